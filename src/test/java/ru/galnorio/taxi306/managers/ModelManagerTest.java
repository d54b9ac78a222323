/*
 * Checks which fault code ModelManager.getAvailableCities reports. Canned replies are served from
 * a JDK HttpServer on the loopback address, and the app is pointed at it through the taxi.server
 * property. Each fault call stores the status and body that the handler reads on its next request,
 * runs the request blocking, and unwraps the FaultException carried as the cause of the thrown
 * RuntimeException. The last case runs after the server is stopped, so nothing answers at that
 * address.
 */
package ru.galnorio.taxi306.managers;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.utils.fault.FaultException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ModelManagerTest extends AppTest {
    private int code;
    private String body;

    @Test
    public void faultsForConnectionResponseJsonAndStatus() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the url.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/weborder/api.php", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer no body follows; 0 would mean a chunked body of
            // unknown length.
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("taxi.server", url);
        try {
            // A 500 status is a bad response even when its body is a valid success answer.
            assertEquals("BAD_RESPONSE", fault(500, "{\"status\":\"success\",\"message\":\"\",\"data\":[]}"));
            assertEquals("BAD_RESPONSE", fault(503, "")); // an error status without a body
            assertEquals("BAD_JSON", fault(200, "<html>not json</html>"));
            assertEquals("BAD_STATUS", fault(200, "{\"status\":\"error\",\"message\":\"no\",\"data\":[]}"));
        } finally {
            http.stop(0);
        }
        assertEquals("BAD_CONNECTION", fault(200, "")); // nobody listens there now
    }

    private String fault(int code, String body) {
        this.code = code;
        this.body = body;
        try {
            ModelManager.getAvailableCities().toBlocking().single();
        } catch (RuntimeException e) {
            return ((FaultException) e.getCause()).code;
        }
        fail("no fault for " + code + " " + body);
        return null;
    }
}
