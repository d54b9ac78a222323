/*
 * Stores a taxi order as an ActiveAndroid table row and translates it to and from the dispatcher's
 * codes. Server status texts become a detailed Status through Status.status, and statusCode folds
 * that into six coarse StatusCode stages. Order type, category, the conditioner flag and whether a
 * price is set combine in getOptionId into a numeric option ID. getExtraFeaturesString packs some
 * feature flags into a braced code list. Two Rx queries load saved orders on the io scheduler, the
 * second narrowing the first to finished ones. refId starts empty until newRefId fills it, and
 * getCarImageUrl builds on it.
 */
package ru.galnorio.taxi306.models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import ru.galnorio.taxi306.managers.ModelManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Table(name = "_order_")
public class Order extends BaseModel {

    /**
     * Empty until newRefId runs; getCarImageUrl appends it as the refid query parameter.
     */
    @Column(name = "_refId_") public String refId = "";

    @Column(name = "_status_") public Status status = Status.New;

    @Column(name = "_orderType_") public OrderType orderType = OrderType.TAXI;

    @Column(name = "_fromAddress_") public Address fromAddress = new Address();

    @Column(name = "_toAddress_") public Address toAddress = new Address();

    /**
     * Defaults to 15 minutes after construction: 15 * 60 * 1000 = 900000 ms added to the current
     * time.
     */
    @Column(name = "_dateAndTime_") public Date dateAndTime = new Date(new Date().getTime() + (15 * 60 * 1000));

    @Column(name = "_for_now_") public boolean forNow = true;

    @Column(name = "_withoutSmoking_") public boolean withoutSmoking;

    @Column(name = "_withConditioner_") public boolean withConditioner;

    @Column(name = "_withBigTrunk_") public boolean withBigTrunk;

    @Column(name = "_withSmoking_") public boolean withSmoking;

    @Column(name = "_withCardsPayment_") public boolean withCardsPayment;

    @Column(name = "_withDiscountCard_") public boolean withDiscountCard;

    @Column(name = "_withAnimalsTransit_") public boolean withAnimalsTransit;

    @Column(name = "_withChildSeat_") public boolean withChildSeat;

    /**
     * An empty price means the order is metered: withTaximeter is true exactly when this is empty
     * or null, which changes the TAXI option ID.
     */
    @Column(name = "_price_") public String price = "";

    /**
     * Economical, urgently, comfort, business
     */
    @Column(name = "_category_") public String category = "COMFORT";

    @Column(name = "_comment_") public String comment = "";

    /**
     * No default, so it is null on a new order and toString prints null for it.
     */
    @Column(name = "_car_") public Car car;

    /**
     * Declaration order matches the numbered trailing comments, so ordinal() equals each listed
     * code, 0 for New through 15 for Canceled.
     */
    public enum Status {
        New,                            //  0 - Новый
        PreReserved,                    //  1 - Предварительный забронированный
        ConfirmationReserve,            //  2 - Подтверждение брони
        SearchCars,                     //  3 - Поиск авто
        PreliminaryFree,                //  4 - Предварительный свободный
        OfferCar,                       //  5 - Предложение заказа автомобилю
        WaitingCar,                     //  6 - Предварительный ожидает освобождения авто
        OrderConfirmation,              //  7 - Подтверждение заказа автомобилю
        OrderManualConfirmation,        //  8 - Ручное подтверждение заказа
        CallBackFindCar,                //  9 - отзвон - найден авто
        CarGoesToCustomer,              // 10 - Авто едет к клиенту
        CarOnAddress,                   // 11 - Авто стоит по адресу
        CallBackCarOnAddress,           // 12 - отзвон - авто по адресу
        StartTaximeter,                 // 13 - Запущен таксометр
        Completed,                      // 14 - Завершен успешно
        Canceled;                       // 15 - Снят

        /**
         * Matches the exact server text, case and punctuation included. Any unlisted text,
         * including an empty one, falls back to New. A null text makes the String switch throw
         * NullPointerException.
         */
        public static Status status(String code, String text) {

            Status status;

            switch (text) {
                case "Предварительный забронированный":
                    status = PreReserved;
                    break;
                case "Подтверждение брони":
                    status = ConfirmationReserve;
                    break;
                case "Поиск авто":
                    status = SearchCars;
                    break;
                case "Предварительный свободный":
                    status = PreliminaryFree;
                    break;
                case "Предложение заказа автомобилю":
                    status = OfferCar;
                    break;
                case "Предварительный ожидает освобождения авто":
                    status = WaitingCar;
                    break;
                case "Подтверждение заказа автомобилю":
                    status = OrderConfirmation;
                    break;
                case "Ручное подтверждение заказа":
                    status = OrderManualConfirmation;
                    break;
                case "Отзвон - найден авто":
                    status = CallBackFindCar;
                    break;
                case "Авто едет к клиенту":
                    status = CarGoesToCustomer;
                    break;
                case "Авто стоит по адресу":
                    status = CarOnAddress;
                    break;
                case "Отзвон - авто по адресу":
                    status = CallBackCarOnAddress;
                    break;
                case "Запущен таксометр":
                    status = StartTaximeter;
                    break;
                case "Завершен успешно":
                    status = Completed;
                    break;
                // the leading "C" is a Latin letter
                case "C\u043d\u044f\u0442":
                    status = Canceled;
                    break;
                default:
                    status = New;
                    break;
            }

            return status;
        }

        /**
         * Folds the sixteen detailed states into six stages. For example, OfferCar and WaitingCar
         * both give Searching, and Completed and Canceled both give Finish. Every constant is
         * listed, so the default branch is not reached.
         */
        public StatusCode statusCode() {
            StatusCode abstractStatus;

            switch (this) {
                case New:
                    abstractStatus = StatusCode.New;
                    break;
                case PreReserved:
                case ConfirmationReserve:
                    abstractStatus = StatusCode.Waiting;
                    break;
                case SearchCars:
                case PreliminaryFree:
                case OfferCar:
                case WaitingCar:
                    abstractStatus = StatusCode.Searching;
                    break;
                case OrderConfirmation:
                case OrderManualConfirmation:
                    abstractStatus = StatusCode.Confirm;
                    break;
                case CallBackFindCar:
                case CarGoesToCustomer:
                case CarOnAddress:
                case CallBackCarOnAddress:
                case StartTaximeter:
                    abstractStatus = StatusCode.CarFound;
                    break;
                case Completed:
                case Canceled:
                    abstractStatus = StatusCode.Finish;
                    break;
                default:
                    abstractStatus = StatusCode.New;
                    break;
            }

            return abstractStatus;
        }
    }

    /**
     * Coarse stages produced by Status.statusCode; finishedOrdersObservable selects orders whose
     * stage is Finish.
     */
    public enum StatusCode {
        New,
        Waiting,
        Searching,
        Confirm,
        CarFound,
        Finish
    }

    public enum OrderType {
        TAXI,
        EVACUATOR,
        FLOWERS
    }

    /**
     * Emits a single list of stored orders, then completes. The list may be empty. Rows whose
     * fromAddress street is empty or null are dropped, since TextUtils.isEmpty treats both alike.
     * The query runs only on subscription, on the io scheduler.
     */
    public static Observable<List<Order>> ordersObservable() {
        return Observable.create(new Observable.OnSubscribe<List<Order>>() {
            @Override
            public void call(Subscriber<? super List<Order>> subscriber) {
                // Reads every row of the table in one query with no ordering requested, so the
                // list order follows whatever the database returns.
                List<Order> orderList = new Select().from(Order.class).execute();
                subscriber.onNext(orderList);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<Order>, Observable<Order>>() {
            @Override
            public Observable<Order> call(List<Order> orders) {
                return Observable.from(orders);
            }
        }).filter(new Func1<Order, Boolean>() {
            @Override
            public Boolean call(Order order) {
                return !TextUtils.isEmpty(order.fromAddress.street);
            }
        }).toList().subscribeOn(Schedulers.io());
    }

    /**
     * Reuses ordersObservable, so orders without a from-street are already excluded. It then keeps
     * only those whose status maps to Finish, meaning Completed or Canceled. An order still in
     * CarOnAddress, for example, is dropped.
     */
    public static Observable<List<Order>> finishedOrdersObservable() {
        return ordersObservable().flatMap(new Func1<List<Order>, Observable<Order>>() {
            @Override
            public Observable<Order> call(List<Order> orders) {
                return Observable.from(orders);
            }
        }).filter(new Func1<Order, Boolean>() {
            @Override
            public Boolean call(Order order) {
                return order.status.statusCode() == StatusCode.Finish;
            }
        }).toList().subscribeOn(Schedulers.io());
    }

    /**
     * Prints fields in a fixed order for logging; forNow and orderType are not included.
     */
    @Override
    public String toString() {
        String fmt = "<%s | '%s', '%s', %s, %s, '%s', '%s', %s, %s, %s, %s, %s, %s, %s, %s, '%s', %s'%s'>";
        return String.format(fmt,
                getClass().getSimpleName(),
                refId,
                status,
                fromAddress,
                toAddress,
                category,
                dateAndTime,
                withoutSmoking,
                withConditioner,
                withBigTrunk,
                withSmoking,
                withCardsPayment,
                withAnimalsTransit,
                withChildSeat,
                withDiscountCard,
                price,
                car,
                comment);
    }

    /*
        {"value":"2","text":"Безналичный расчёт"},
        {"value":"3","text":"Багажник"},
        {"value":"4","text":"Без курения"},
        {"value":"7","text":"Кондиционер"},
        {"value":"8","text":"Можно с курением"}
     */
    public String getExtraFeaturesString() {
        // Builds a braced, comma-separated list of the codes from the block above, in the fixed
        // order 4, 7, 3, 8, 2, and only these five flags take part. For example, withoutSmoking
        // plus withCardsPayment gives "{4,2}", and no flags give "{}".
        String str = "";
        if (withoutSmoking) {
            str += "4,";
        }
        if (withConditioner) {
            str += "7,";
        }
        if (withBigTrunk) {
            str += "3,";
        }
        if (withSmoking) {
            str += "8,";
        }
        if (withCardsPayment) {
            str += "2,";
        }
        // Strips the trailing comma that each appended code carries. The check skips this when
        // nothing was appended, because substring would otherwise get -1.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        str = "{" + str + "}";
        return str;
    }

    /**
     * Picks the dispatcher option ID from the order type. EVACUATOR and FLOWERS get fixed IDs.
     * TAXI uses the category table, with the metered flag taken from withTaximeter. Every case
     * overwrites the starting 6, and a null orderType makes the switch throw NullPointerException.
     */
    public int getOptionId() {

        int optionId = 6;

        switch (orderType) {
            case TAXI:
                optionId = getTaxiOptionId(withTaximeter());
                break;
            case EVACUATOR:
                optionId = 47;
                break;
            case FLOWERS:
                optionId = 46;
                break;
            default:
                optionId = getTaxiOptionId(withTaximeter());
                break;
        }

        return optionId;
    }

    /**
     * Unknown categories keep the initial 8 or 6, the same as COMFORT without conditioner.
     * BUSINESS and URGENTLY ignore withTaximeter and give the same ID either way.
     */
    private int getTaxiOptionId(boolean withTaximeter) {

        int optionId = withTaximeter ? 8 : 6;

        // Category must match exactly in upper case, and a null category throws
        // NullPointerException. For example, ECONOMICAL with conditioner and an empty price gives
        // 41, while the same order with a price set gives 40.
        switch (category) {
            case "ECONOMICAL":
                if (withConditioner) {
                    if (withTaximeter) {
                        // Эконом с кондиционером с таксометром
                        optionId = 41;
                    } else {
                        // Эконом с кондиционером без таксометра
                        optionId = 40;
                    }
                } else {
                    if (withTaximeter) {
                        // Эконом с таксометром
                        optionId = 33;
                    } else {
                        // Эконом без таксометра
                        optionId = 32;
                    }
                }
                break;
            case "COMFORT":
                if (withConditioner) {
                    if (withTaximeter) {
                        // Cтандарт с кондиционером с таксометром
                        optionId = 39;
                    } else {
                        // Cтандарт с кондиционером без таксометра
                        optionId = 38;
                    }
                } else {
                    if (withTaximeter) {
                        // Cтандарт с таксометром
                        optionId = 8;
                    } else {
                        // Cтандарт без таксометра
                        optionId = 6;
                    }
                }
                break;
            case "BUSINESS":
                if (withConditioner) {
                    // Бизнес с кондиционером
                    optionId = 42;
                } else {
                    // Бизнес
                    optionId = 34;
                }
                break;
            case "URGENTLY":
                if (withConditioner) {
                    // Вип с кондиционером
                    optionId = 43;
                } else {
                    // Вип
                    optionId = 21;
                }
                break;
            default:
                break;
        }

        return optionId;
    }

    /**
     * Always asks the taxi table for the unmetered ID, ignoring orderType and price. For example,
     * a COMFORT order without conditioner gets 6 here even when getOptionId would give 8.
     */
    public int getOptionIdForPrice() {
        return getTaxiOptionId(false);
    }

    /**
     * Prefixes the host returned by ModelManager.server and passes refId as the refid parameter,
     * which stays empty until newRefId has run.
     */
    public String getCarImageUrl() {
        return ModelManager.server("http://taxi-orders.example") + "/weborder/create_order_carimage.php?refid=" + refId;
    }

    /**
     * Metered when no price is set; an empty string and null both count as no price.
     */
    public boolean withTaximeter() {
        return TextUtils.isEmpty(price);
    }


    /**
     * One generator shared by every order, created once when the class loads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a decimal number from 65536 to 131071, so five or six digits. For example, nextInt
     * returning 0 yields "65536".
     */
    private String hex() {
        int h = 65536 + RANDOM.nextInt(65536);
        return "" + h;
    }


    /**
     * Replaces refId with seven random numbers grouped two, one, one and three, joined by hyphens.
     * Each part has five or six digits, so the result is 38 to 45 characters long.
     */
    public void newRefId() {
        refId = hex() + hex() + "-" + hex() + "-" + hex() + "-" + hex() + hex() + hex();
    }
}
