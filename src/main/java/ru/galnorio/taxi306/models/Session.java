/*
 * Keeps the app's current user and order in memory and moves them to and from the ActiveAndroid
 * database. Each public operation returns a cold RxJava Observable whose work runs on the io
 * scheduler only once subscribed, inside one database transaction that is committed only if no
 * exception was thrown. On success the subscriber gets the session (or a fixed string for reset)
 * followed by completion; on failure it gets a Throwable wrapping the exception. load builds a
 * fresh session through loadData, while save, cancel and finish act on this instance's user and
 * order fields, so every holder of the session sees the replaced order.
 */
package ru.galnorio.taxi306.models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class Session {

    public User user;
    public Order order;

    /**
     * Private: instances come only from load, which overwrites both defaults in loadData.
     */
    private Session() {
        user = new User();
        order = new Order();
    }


    public static Observable<Session> load() {
        return Observable.create((Observable.OnSubscribe<Session>) subscriber -> {

            Session session = new Session();
            Exception exception = null;

            // The deletes that loadData makes on leftover orders run inside this transaction, so
            // they are rolled back if loading fails.
            ActiveAndroid.beginTransaction();
            try {
                session.loadData();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                ActiveAndroid.endTransaction();
            }


            if (exception != null) {
                subscriber.onError(new Throwable(exception));
            } else {
                subscriber.onNext(session);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Session> save() {
        return Observable.create((Observable.OnSubscribe<Session>) subscriber -> {

            Exception exception = null;

            ActiveAndroid.beginTransaction();
            try {
                saveData();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (exception != null) {
                subscriber.onError(new Throwable(exception));
            } else {
                subscriber.onNext(this);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Session> cancel() {
        return Observable.create((Observable.OnSubscribe<Session>) subscriber -> {

            Exception exception = null;

            ActiveAndroid.beginTransaction();
            // The current order is stored with status Canceled, then replaced by a blank Order
            // that saveData writes along with the user; the field is reassigned in memory even
            // when a later step throws and the database writes are rolled back.
            try {
                order.status = Order.Status.Canceled;
                order.save();

                order = new Order();
                saveData();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (exception != null) {
                subscriber.onError(new Throwable(exception));
            } else {
                subscriber.onNext(this);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Session> finish() {
        return Observable.create((Observable.OnSubscribe<Session>) subscriber -> {

            Exception exception = null;

            ActiveAndroid.beginTransaction();
            // Same sequence as cancel, but the closed order is stored as Completed.
            try {
                order.status = Order.Status.Completed;
                order.save();

                order = new Order();
                saveData();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (exception != null) {
                subscriber.onError(new Throwable(exception));
            } else {
                subscriber.onNext(this);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io());
    }

    public static Observable<String> reset() {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {

            Exception exception = null;

            ActiveAndroid.beginTransaction();
            try {
                resetData();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                ActiveAndroid.endTransaction();
            }

            if (exception != null) {
                subscriber.onError(new Throwable(exception));
            } else {
                subscriber.onNext("Reset Data");
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io());
    }


    /**
     * Removes every row of the user, order, city, address and car tables inside the caller's
     * transaction.
     */
    private static void resetData() {
        new Delete().from(User.class).execute();
        new Delete().from(Order.class).execute();

        new Delete().from(City.class).execute();
        new Delete().from(Address.class).execute();
        new Delete().from(Car.class).execute();
    }


    private static final String TAG = Session.class.getSimpleName();

    private void loadData() {

        // executeSingle gives the first user row or null; an empty table yields a blank User.
        user = new Select().from(User.class).executeSingle();
        if (user == null) {
            user = new User();
        }


        List<Order> orders = new Select().from(Order.class).execute();
        List<Order> ordersNew = new ArrayList<>();
        List<Order> notFinished = new ArrayList<>();

        // Orders whose status code is New go to ordersNew, any other code except Finish goes to
        // notFinished, and Finish orders are left alone.
        for (Order order : orders) {
            if (order.status.statusCode() == Order.StatusCode.New) {
                ordersNew.add(order);
            } else if (order.status.statusCode() != Order.StatusCode.Finish) {
                notFinished.add(order);
            }
        }

        // An unfinished order wins over drafts: with New A, New B and an unfinished X, A and B are
        // deleted and X becomes the order; with only A and B, A is kept and B deleted; with
        // neither list filled, a blank Order is used.
        if (notFinished.size() > 0) {

            for (Order item : ordersNew) {
                item.delete();
            }

            order = notFinished.get(0);

        } else if (ordersNew.size() > 0) {
            order = ordersNew.get(0);

            for (int i = 1; i < ordersNew.size(); i++) {
                ordersNew.get(i).delete();
            }

        } else {
            order = new Order();
        }
    }

    private void saveData() {
        // Referenced rows (city, car, addresses) are saved before the user and order that hold
        // them, so ActiveAndroid has their ids when it writes the reference columns.
        if (user != null) {
            if (user.city != null) {
                user.city.save();
            }

            user.save();
        }

        if (order != null) {
            if (order.car != null)
                order.car.save();
            if (order.fromAddress != null)
                order.fromAddress.save();
            if (order.toAddress != null)
                order.toAddress.save();

            order.save();
        }
    }

}
