/*
 * Robolectric tests of the phone screen that requests a PIN. A typed phone is stripped to its
 * digits and stored with the PIN the server issued, and the confirmation screen opens. A malformed
 * phone or an unreachable server each show a toast and keep the screen in front. askPin and
 * issuedPin are shared with PinConfirmationActivityTest.
 */
package ru.galnorio.taxi306.activities.start;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class PinReceiptActivityTest extends AppTest {

    /** Opens the phone screen and asks for a PIN for the typed phone. */
    static PinReceiptActivity askPin(AppRun run, String phone) {
        PinReceiptActivity screen = run.waitFor(PinReceiptActivity.class, 5000);
        // Waits up to 3 s for the button to become enabled; the result is not asserted.
        run.runUntil(() -> screen.findViewById(R.id.button).isEnabled(), 3000);
        ((EditText) screen.findViewById(R.id.phone_EditText)).setText(phone);
        click(screen, R.id.button);
        return screen;
    }

    /** The PIN the server sent to the phone (its SMS). */
    @SuppressWarnings("unchecked")
    static String issuedPin(String phone) throws Exception {
        // Reads TaxiServer's private pins map by reflection, since the server offers no other way
        // to read the PIN it sent.
        Field pins = TaxiServer.class.getDeclaredField("pins");
        pins.setAccessible(true);
        // The map is keyed by the phone with a leading 8, e.g. 9001234567 is looked up as
        // 89001234567.
        return ((Map<String, String>) pins.get(server)).get("8" + phone);
    }

    @Test
    public void phoneGetsPinAndOpensConfirmation() throws Exception {
        run = AppRun.start();
        // Spaces and the dash are dropped, so 9001234567 is stored.
        askPin(run, "900 123-45-67");
        run.waitFor(PinConfirmationActivity.class, 5000);
        assertEquals("9001234567", session().user.phone);
        assertEquals(issuedPin("9001234567"), session().user.pin);
    }

    @Test
    public void malformedPhoneAndServerFailureShowToasts() throws Exception {
        run = AppRun.start();
        // The trailing x fails the format check, so a toast shows and no request is sent.
        PinReceiptActivity screen = askPin(run, "9001234567x");
        assertEquals(getApplication().getString(R.string.pin_receipt__invalid_input_format),
                ShadowToast.getTextOfLatestToast());

        int closed;
        // Binds a free port and closes the socket at once, so connections to that port are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("taxi.server", "http://127.0.0.1:" + closed);
        ((EditText) screen.findViewById(R.id.phone_EditText)).setText("9001234567");
        click(screen, R.id.button);
        String tryAgain = getApplication().getString(R.string.pin_receipt__error_occurred_try_again);
        assertTrue(run.runUntil(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failure, the phone screen stays in front.
        assertSame(screen, run.top());
    }
}
