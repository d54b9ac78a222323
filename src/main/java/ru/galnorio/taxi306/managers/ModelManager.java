/*
 * Wraps the taxi server's web order API and the Android Geocoder as cold RxJava 1 observables that
 * yield the app's models. Each server call builds a GET request to one URL whose action query
 * parameter picks the operation, then passes it to networkActionObservable. That method runs it on
 * the io scheduler through processNetworkActionInMethodWithName, which turns transport faults,
 * non-200 codes, unparseable bodies and non-success statuses into Fault exceptions. The flatMap
 * that follows therefore only sees a parsed JsonDataResponse and converts its data into a City,
 * Address, price, pin or OrderInfo. Nothing runs until subscription, and each subscription repeats
 * the request.
 */
package ru.galnorio.taxi306.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.galnorio.taxi306.models.City;
import ru.galnorio.taxi306.models.Order;
import ru.galnorio.taxi306.models.OrderInfo;
import ru.galnorio.taxi306.models.User;
import ru.galnorio.taxi306.utils.fault.Fault;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ModelManager {
    /**
     * Log tag shared by every Log.d call in this class, equal to the simple class name
     * "ModelManager".
     */
    private static final String TAG = ModelManager.class.getSimpleName();

    /**
     * The taxi server's address: the system property "taxi.server" when it is set, else the default.
     */
    public static String server(String defaultAddress) {
        // Every request URL below calls this with the same default, so setting the system property
        // before an observable is built redirects all actions at once. The value is read when the
        // URL is built, not when the request runs.
        return System.getProperty("taxi.server", defaultAddress);
    }

    // WORKERS
    private static JsonDataResponse processNetworkActionInMethodWithName(NetworkAction networkAction) throws Throwable {
        // Frame 0 is usually getStackTrace itself and frame 1 this method, so index 2 names the
        // immediate caller. The resulting label is only used inside the fault messages below.
        String methodName = ModelManager.class.getSimpleName() + "+" +
                Thread.currentThread().getStackTrace()[2].getMethodName();
        // Performs the request synchronously on the current thread; the checks below read only the
        // fields act() fills in: the fault list, rsCode and rsBody.
        networkAction.act();
        Log.d(TAG, networkAction.toString());
        // The checks run from the lowest layer up: transport fault, then HTTP code, then JSON
        // shape, then the server's own status. The first failing one throws, so each error code
        // names the earliest layer that broke.
        if (networkAction.haveFault()) {
            throw Fault.FaultBuilder.
                    newInstance("ModelManager", "BAD_CONNECTION").
                    message(methodName + " FAIL!").
                    detail("network_act", networkAction.toString()).
                    reason(networkAction.getFirstFault()).
                    build().
                    toFaultException();
        }
        // Any code other than 200, including other 2xx codes, is treated as a failed response even
        // if the body would parse.
        if (networkAction.rsCode != HttpURLConnection.HTTP_OK) {
            throw Fault.FaultBuilder.
                    newInstance("ModelManager", "BAD_RESPONSE").
                    message(methodName + " FAIL!").
                    detail("network_act", networkAction.toString()).
                    build().
                    toFaultException();
        }
        // Returns null when the body is not JSON or lacks any of status, message or data, which is
        // reported as BAD_JSON rather than a crash.
        JsonDataResponse jsonResponse = JsonDataResponse.jsonResponseFromJsonString(networkAction.rsBody);
        if (jsonResponse == null) {
            throw Fault.FaultBuilder.
                    newInstance("ModelManager", "BAD_JSON").
                    message(methodName + " FAIL!").
                    detail("network_act", networkAction.toString()).
                    build().
                    toFaultException();
        }
        // A well-formed reply whose status is anything but exactly "success" still fails here, so
        // callers never receive an error payload as data.
        if (!jsonResponse.isSuccess()) {
            throw Fault.FaultBuilder.
                    newInstance("ModelManager", "BAD_STATUS").
                    message(methodName + " FAIL!").
                    detail("network_act", networkAction.toString()).
                    build().
                    toFaultException();
        }

        // NO ERROR
        jsonResponse.detail("network_act", networkAction.toString());
        return jsonResponse;
    }

    private static Observable<JsonDataResponse> networkActionObservable(final NetworkAction networkAction) {
        // Created with Observable.create, so the request runs again for every subscriber and never
        // before the first subscription.
        return Observable.create((Observable.OnSubscribe<JsonDataResponse>) subscriber -> {
            try {
                JsonDataResponse jsonResponse = processNetworkActionInMethodWithName(networkAction);
                subscriber.onNext(jsonResponse);
                subscriber.onCompleted();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                subscriber.onError(throwable);
            }
        }).subscribeOn(Schedulers.io());
    }


    // INTERACTION
    public static Observable<City> getCity(final Context context, double latitude, double longitude) {
        // Reverse-geocodes the point to a locality name, then lets City resolve or create the
        // matching City and forwards its single value or error to this subscriber.
        return Observable.create((Observable.OnSubscribe<City>) subscriber -> {
            try {
                // Geocoder lookups block, which is why the whole observable is subscribed on
                // Schedulers.io below.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Asks for at most one match; the locality of that first address becomes the city
                // name.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Log.d(TAG, "addresses" + addresses);
                City.findOrCreateObservable(addresses.get(0).getLocality(), latitude, longitude)
                        .subscribe(city -> {
                                    subscriber.onNext(city);
                                    subscriber.onCompleted();
                                },
                                throwable -> subscriber.onError(throwable));
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }) .subscribeOn(Schedulers.io());
    }

    public static Observable<LatLng> getLatLng(final Context context, City city,
                                               ru.galnorio.taxi306.models.Address address) {
        // Forward-geocodes a house, street and city to coordinates, emitting null rather than an
        // error when nothing matches.
        return Observable.create((Observable.OnSubscribe<LatLng>) subscriber -> {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Builds "house street, city, " followed by the country name; for example house
                // "12", street "Main", city name "Town" gives "12 Main, Town, Россия".
                String addressStr = String.format("%s %s, %s, Россия",
                        address.house, address.street, city.name);
                Log.d(TAG, "addressStr" + addressStr);
                List<Address> addresses = geocoder.getFromLocationName(addressStr, 1);
                Log.d(TAG, "addresses" + addresses);
                // An empty or null result, or a null first entry, completes with a null value, so
                // subscribers must handle null instead of waiting for onError.
                if (addresses == null || addresses.size() == 0 || addresses.get(0) == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    Address found = addresses.get(0);
                    subscriber.onNext(new LatLng(found.getLatitude(), found.getLongitude()));
                    subscriber.onCompleted();
                }
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the server's list of cities and returns them as one list, emitted once all per-item
     * City lookups have finished.
     */
    public static Observable<List<City>> getAvailableCities() {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "location.get")
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> fromJSONArray((JSONArray) jsonResponse.data)).
                flatMap(o -> City.findOrCreateObservable((JSONObject) o)).
                toList();
    }
    /**
     * Re-emits each object of a JSON array as its own item so flatMap can handle cities one at a
     * time; it runs synchronously on the thread it is subscribed on.
     */
    private static Observable<JSONObject> fromJSONArray(final JSONArray array) {
        return Observable.create((Observable.OnSubscribe<JSONObject>) subscriber -> {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.opt(i);
                // opt returns null for missing indexes, and those entries are skipped instead of
                // being emitted.
                if (item != null) {
                    subscriber.onNext(item);
                }
            }
            subscriber.onCompleted();
        });
    }

    /**
     * Asks the server for the street address at the given coordinates and wraps the data object in
     * an Address.
     */
    public static Observable<ru.galnorio.taxi306.models.Address> getAddress(double latitude, double longitude) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "location.getAddressByCoords")
                        .appendQueryParameter("latitude", "" + latitude)
                        .appendQueryParameter("longitude", "" + longitude)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create(
                        (Observable.OnSubscribe<ru.galnorio.taxi306.models.Address>) subscriber -> {
                    // The data field is cast directly, so this path assumes the server answers
                    // this action with a JSON object.
                    JSONObject jsonObject = (JSONObject) jsonResponse.data;
                    ru.galnorio.taxi306.models.Address address =
                            new ru.galnorio.taxi306.models.Address(jsonObject);
                    subscriber.onNext(address);
                    subscriber.onCompleted();
                }));
    }

    /**
     * Searches server addresses by free text and emits all matches together as one list; an empty
     * data array yields an empty list.
     */
    public static Observable<List<ru.galnorio.taxi306.models.Address>> getAddresses(String searchQuery) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "location.getAdressList")
                        .appendQueryParameter("search_str", searchQuery)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create(
                        (Observable.OnSubscribe<List<ru.galnorio.taxi306.models.Address>>) subscriber -> {
                    try {
                        List<ru.galnorio.taxi306.models.Address> addresses = new ArrayList<>();
                        JSONArray jsonArray = (JSONArray) jsonResponse.data;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // get throws JSONException for a bad index, which the catch below
                            // forwards to onError instead of emitting a partial list.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            ru.galnorio.taxi306.models.Address address =
                                    new ru.galnorio.taxi306.models.Address(jsonObject);
                            addresses.add(address);
                        }
                        subscriber.onNext(addresses);
                        subscriber.onCompleted();
                    } catch (JSONException e) {
                        subscriber.onError(e);
                    }
                }));
    }

    // ORDER METHODS

    public static Observable<String> getPin(String phone) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.getPin")
                        .appendQueryParameter("phone", "8" + phone)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonResponse.data;
                        String pin = jsonObject.getString("api_requestpin");
                        // A pin of zero or one character, such as "0" or "", is treated as a
                        // rejection and reported as an error with no message.
                        if (pin.length() > 1) {
                            subscriber.onNext(pin);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    } catch (JSONException e) {
                        subscriber.onError(e);
                    }
                }));
    }

    /**
     * Requests the estimated fare for the order's route, time, option id and extras, authenticated
     * by the user's phone and pin.
     */
    public static Observable<String> getPrice(Order order, User user) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.getPrice")
                        .appendQueryParameter("pin", user.pin)
                        .appendQueryParameter("phone", "8" + user.phone)
                        .appendQueryParameter("fromulica", order.fromAddress.street)
                        .appendQueryParameter("fromhouse", order.fromAddress.house)
                        .appendQueryParameter("frompodezd", order.fromAddress.entrance)
                        .appendQueryParameter("toulica", order.toAddress.street)
                        .appendQueryParameter("tohouse", order.toAddress.house)
                        .appendQueryParameter("endtime", new SimpleDateFormat("HH:mm dd.MM.yyyy").format(order.dateAndTime))
                        .appendQueryParameter("optionid", "" + order.getOptionIdForPrice())
                        .appendQueryParameter("features", order.getExtraFeaturesString())
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonResponse.data;
                        // A JSON null estimcost becomes an empty string, so subscribers get ""
                        // instead of an error when the server has no estimate.
                        subscriber.onNext(jsonObject.isNull("estimcost") ? "" : jsonObject.getString("estimcost"));
                        subscriber.onCompleted();
                    } catch (JSONException e) {
                        subscriber.onError(e);
                    }
                }));
    }

    /**
     * Places the order with the same route fields as getPrice plus reference id, device tag and
     * comment, and emits a string once the server reports success.
     */
    public static Observable<String> createOrder(Order order, User user) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.create")
                        .appendQueryParameter("pin", user.pin)
                        .appendQueryParameter("phone", "8" + user.phone)
                        .appendQueryParameter("fromulica", order.fromAddress.street)
                        .appendQueryParameter("fromhouse", order.fromAddress.house)
                        .appendQueryParameter("frompodezd", order.fromAddress.entrance)
                        .appendQueryParameter("toulica", order.toAddress.street)
                        .appendQueryParameter("tohouse", order.toAddress.house)
                        .appendQueryParameter("endtime", order.forNow ? new SimpleDateFormat("HH:mm dd.MM.yyyy").
                                format(new Date(System.currentTimeMillis() + 15*60*1000)) :
                                new SimpleDateFormat("HH:mm dd.MM.yyyy").
                                        format(order.dateAndTime))
                        .appendQueryParameter("optionid", "" + order.getOptionId())
                        .appendQueryParameter("features", order.getExtraFeaturesString())
                        .appendQueryParameter("refid", order.refId)
                        .appendQueryParameter("name", "")
                        .appendQueryParameter("device", "android-app")
                        .appendQueryParameter("comment", order.comment)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    // Reads from the details map that processNetworkActionInMethodWithName filled
                    // on success, not from the response data.
                    String refid = jsonResponse.details.get("network_act");
                    subscriber.onNext(refid);
                    subscriber.onCompleted();
                }));
    }

    /**
     * Polls the server for the current state of an already created order, identified by its
     * reference id and option id, and parses it into an OrderInfo.
     */
    public static Observable<OrderInfo> getOrderStatus(Order order, User user) {
        Log.d(TAG, "getOrderStatus");
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.getStatus")
                        .appendQueryParameter("phone", "8" + user.phone)
                        .appendQueryParameter("pin", user.pin)
                        .appendQueryParameter("refid", order.refId)
                        .appendQueryParameter("optionid", "" + order.getOptionId())
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<OrderInfo>) subscriber -> {
                    JSONObject jsonObject = (JSONObject) jsonResponse.data;
                    // All parsing of the status payload is done by OrderInfo; this lambda only
                    // casts data to a JSON object and forwards the result.
                    OrderInfo orderInfo = OrderInfo.orderInfoFromJsonObject(jsonObject);
                    subscriber.onNext(orderInfo);
                    subscriber.onCompleted();
                }));
    }

    /**
     * Tells the server to accept the order with this reference id; the emitted string only signals
     * success.
     */
    public static Observable<String> confirmOrder(Order order) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.acceptOrder")
                        .appendQueryParameter("refid", order.refId)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    // processNetworkActionInMethodWithName has already thrown for non-success
                    // statuses, so in practice only the first branch is reached from this chain.
                    if (jsonResponse.isSuccess()) {
                        subscriber.onNext("confirmOrder");
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable(jsonResponse.message));
                    }
                }));

    }

    /**
     * Cancels the order with this reference id on the server, emitting the string "deleteOrder" on
     * success.
     */
    public static Observable<String> deleteOrder(Order order) {
        // Create action
        NetworkAction networkAction = NetworkAction.NetworkActionBuilder.newInstance()
                .method("GET")
                .url(Uri.parse(server("http://taxi-api.example") + "/weborder/api.php").buildUpon()
                        .appendQueryParameter("action", "order.cancelOrder")
                        .appendQueryParameter("refid", order.refId)
                        .build().toString())
                .timeout(30000)
                .gnConnection("Keep-Alive")
                .rqAccept("application/json")
                .build();
        // After going...
        return networkActionObservable(networkAction).
                flatMap(jsonResponse -> Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    if (jsonResponse.isSuccess()) {
                        subscriber.onNext("deleteOrder");
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable(jsonResponse.message));
                    }
                }));
    }

    /**
     * Parsed form of the server's envelope of status, message and data; data may be a JSONObject
     * or JSONArray depending on the action, and callers cast it.
     */
    public static class JsonDataResponse {
        public final String status;
        public final String message;
        public final Object data;
        /**
         * The only mutable part of the response; filled through detail() after parsing.
         */
        public final Map<String, String> details;

        // Returns null when the string is not a valid response
        public static JsonDataResponse jsonResponseFromJsonString(String jsonString) {
            try {
                // Any exception, including a null string or a missing key, is caught below and
                // turned into null, so callers test for null rather than catch.
                JSONObject jsonObject = new JSONObject(jsonString);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // get rather than opt makes data mandatory; a response without a data key fails to
                // parse.
                Object data = jsonObject.get("data");
                return new JsonDataResponse(status, message, data);
            } catch (Exception e) {
                return null;
            }
        }

        private JsonDataResponse(String status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
            this.details = new HashMap<>();
        }

        /**
         * Exact, case-sensitive comparison, so "Success" or "ok" count as failures; status is
         * never null because getString throws for missing keys.
         */
        public boolean isSuccess() {
            return status.equals("success");
        }

        /**
         * Returns this so calls can be chained; a repeated key replaces the earlier value.
         */
        public JsonDataResponse detail(String key, String value) {
            details.put(key, value);
            return this;
        }
    }
}
