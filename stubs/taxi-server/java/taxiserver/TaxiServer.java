/*
 * A stand-in for the app's taxi server (which can't be had): it answers the app's API
 * (/weborder/api.php?action=...) on this machine from its small data file,
 * stubs/taxi-server/data.json (cities, streets, tariffs, feature surcharges, cars).
 */
package taxiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxiServer {
    private static final String DIR = "stubs/taxi-server/";
    // Order steps as the app's Order.Status.status reads them, with their codes.
    private static final String[] TEXTS = {"Поиск авто", "Подтверждение заказа автомобилю",
            "Авто едет к клиенту", "Авто стоит по адресу", "Запущен таксометр", "Завершен успешно"};
    private static final int[] CODES = {3, 7, 10, 11, 13, 14};
    private static final int CONFIRM = 1, LAST = 5;
    private static final String CANCELLED = "C\u043d\u044f\u0442"; // the leading C is Latin

    private static class Ord {
        String street;
        int step;
        boolean accepted, cancelled;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final byte[] carPng;
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, Ord> orders = new HashMap<>();
    private final Random random = new Random();

    private TaxiServer(int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("bad " + DIR + "data.json", e);
        }
        carPng = Files.readAllBytes(Paths.get(DIR + "car.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/weborder/api.php", this::api);
        http.createContext("/weborder/create_order_carimage.php", ex -> send(ex, "image/png", carPng));
        http.start();
    }

    public static TaxiServer start(int port) throws IOException {
        return new TaxiServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8306).url());
    }

    private void api(HttpExchange ex) throws IOException {
        String body;
        try {
            body = answer(query(ex.getRequestURI().getRawQuery())).toString();
        } catch (Exception e) {
            body = "{\"status\":\"error\",\"message\":\"bad request\",\"data\":{}}";
        }
        send(ex, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private synchronized JSONObject answer(Map<String, String> q) throws Exception {
        String refid = q.getOrDefault("refid", "");
        Ord o = orders.get(refid);
        switch (q.getOrDefault("action", "")) {
            case "location.get":
                return ok(data.getJSONArray("cities"));
            case "location.getAddressByCoords": {
                double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
                JSONArray streets = data.getJSONArray("streets");
                JSONObject best = null;
                for (int i = 0; i < streets.length(); i++) {
                    JSONObject s = streets.getJSONObject(i);
                    if (best == null || km(lat, lon, s) < km(lat, lon, best)) best = s;
                }
                return ok(address(best));
            }
            case "location.getAdressList": {
                String find = q.getOrDefault("search_str", "").toLowerCase();
                JSONArray streets = data.getJSONArray("streets"), found = new JSONArray();
                for (int i = 0; i < streets.length(); i++) {
                    JSONObject s = streets.getJSONObject(i);
                    if (s.getString("street").toLowerCase().contains(find)) found.put(address(s));
                }
                return ok(found);
            }
            case "order.getPin": {
                String phone = q.getOrDefault("phone", "");
                if (!phone.matches("8\\d{10}")) return fail("Неверный номер телефона");
                String pin = String.valueOf(1000 + random.nextInt(9000));
                pins.put(phone, pin);
                System.out.println("SMS to " + phone + ": PIN " + pin);
                return ok(new JSONObject().put("api_requestpin", pin));
            }
            case "order.getPrice": {
                JSONObject from = street(q.get("fromulica")), to = street(q.get("toulica"));
                JSONObject tariff = data.getJSONObject("tariffs").optJSONObject(q.getOrDefault("optionid", ""));
                Object cost = JSONObject.NULL;
                if (from != null && to != null && tariff != null) {
                    double c = tariff.getDouble("base") + tariff.getDouble("per_km")
                            * km(from.getDouble("latitude"), from.getDouble("longitude"), to);
                    // features come as "{4,7}"
                    for (String f : q.getOrDefault("features", "").replaceAll("[{}\\s]", "").split(",")) {
                        c += data.getJSONObject("features").optDouble(f, 0);
                    }
                    cost = String.valueOf(Math.round(c));
                }
                return ok(new JSONObject().put("estimcost", cost));
            }
            case "order.create": {
                String pin = pins.get(q.getOrDefault("phone", ""));
                if (pin == null || !pin.equals(q.get("pin"))) return fail("Неверный PIN");
                if (refid.isEmpty()) return fail("Нет refid");
                Ord n = new Ord();
                n.street = q.getOrDefault("fromulica", "");
                orders.put(refid, n);
                return ok(new JSONObject().put("refid", refid));
            }
            case "order.getStatus": {
                if (o == null) return fail("Заказ не найден");
                JSONObject r = status(refid, o);
                // each poll moves one step on; confirmation waits for acceptOrder
                if (!o.cancelled && o.step < LAST && (o.step != CONFIRM || o.accepted)) o.step++;
                return ok(r);
            }
            case "order.acceptOrder":
                if (o == null) return fail("Заказ не найден");
                o.accepted = true;
                return ok(new JSONObject());
            case "order.cancelOrder":
                if (o == null) return fail("Заказ не найден");
                o.cancelled = true;
                return ok(new JSONObject());
            default:
                return fail("Неизвестное действие");
        }
    }

    private JSONObject status(String refid, Ord o) throws Exception {
        int s = o.step;
        JSONObject r = new JSONObject()
                .put("statuscode", String.valueOf(o.cancelled ? 15 : CODES[s]))
                .put("statustext", o.cancelled ? CANCELLED : TEXTS[s])
                .put("operator_phone", data.getString("operator_phone"));
        if (o.cancelled || s < CONFIRM) {
            return r.put("auto_model", "").put("auto_color", "").put("auto_number", "n/a");
        }
        JSONArray cars = data.getJSONArray("cars");
        JSONObject car = cars.getJSONObject(Math.abs(refid.hashCode() % cars.length()));
        double lat = car.getDouble("latitude"), lon = car.getDouble("longitude");
        JSONObject to = street(o.street);
        if (to != null) { // the car nears the pickup street: there from "Авто стоит по адресу" on
            double f = Math.min(1, (s - CONFIRM) / 2.0);
            lat += (to.getDouble("latitude") - lat) * f;
            lon += (to.getDouble("longitude") - lon) * f;
        }
        return r.put("auto_model", car.getString("model"))
                .put("auto_color", car.getString("color"))
                .put("auto_number", car.getString("number"))
                .put("autolat", lat)
                .put("autolon", lon)
                .put("ostalos", Math.max(0, (3 - s) * 5) + " мин")
                .put("driver_phone", car.getString("driver_phone"));
    }

    private JSONObject street(String name) throws Exception {
        JSONArray streets = data.getJSONArray("streets");
        for (int i = 0; name != null && i < streets.length(); i++) {
            if (streets.getJSONObject(i).getString("street").equalsIgnoreCase(name.trim())) {
                return streets.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject address(JSONObject s) throws Exception {
        JSONArray houses = s.getJSONArray("houses");
        String home = houses.length() > 0 ? houses.getString(0) : "";
        return new JSONObject()
                .put("city", data.getJSONArray("cities").getJSONObject(0).getString("name"))
                .put("name", (s.getString("street") + " " + home).trim())
                .put("street", s.getString("street"))
                .put("home", home)
                .put("entrance", "");
    }

    // great-circle distance in km from a point to a street
    private static double km(double lat, double lon, JSONObject s) throws Exception {
        double p = Math.PI / 180, lat2 = s.getDouble("latitude"), lon2 = s.getDouble("longitude");
        double a = Math.pow(Math.sin((lat2 - lat) * p / 2), 2)
                + Math.cos(lat * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon) * p / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject ok(Object d) throws Exception {
        return new JSONObject().put("status", "success").put("message", "").put("data", d);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "error").put("message", message).put("data", new JSONObject());
    }
}
