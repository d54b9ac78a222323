/*
 * Builds and immediately shows light-themed MaterialDialogs for the taxi app's alerts and
 * confirmations, returning each shown dialog, or null when the GPS prompt is skipped. Button
 * presses reach callers through the three small callback interfaces at the end, and each callback
 * is null-checked before use. gpsSettingsDialog keeps a one-time flag in shared preferences, and
 * existsOrderDialog chains into cancelOrderDialog. timePickerDialog fills its custom layout after
 * show(), keeps the picker from going below fifteen minutes from now while today is selected, and
 * on save turns the radio choice and picker values into a Date.
 */
package ru.galnorio.taxi306.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.models.Order;

public class DialogsUtils {

    /**
     * Not cancelable and without buttons, so it stays until the caller dismisses the returned
     * dialog.
     */
    public static MaterialDialog noInternetDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__cannot_create_order_alert_title)
                .content(R.string.dialog_no_internet)

                .cancelable(false)

                .show();
    }

    /**
     * Shown at most once per preferences file: the flag is written before the dialog appears, so
     * later calls skip it even if the first prompt was never answered.
     */
    public static MaterialDialog gpsSettingsDialog(Context context, DialogOkAction okAction, DialogCancelAction cancelAction) {
        SharedPreferences prefs = context.getSharedPreferences("gpsSettingsDialog", Context.MODE_PRIVATE);
        boolean wasShow = prefs.getBoolean("gpsSettingsDialog", false);

        // On a repeat call cancelAction runs at once, as if No had been pressed, and null is
        // returned, so callers must handle a null dialog.
        if (wasShow) {
            if (cancelAction != null) {
                cancelAction.onCancel();
            }
            return null;
        }

        prefs.edit().putBoolean("gpsSettingsDialog", true).apply();


        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.entry__gps_alert_title)
                .content(R.string.entry__gps_alert_message)

                .positiveText(R.string.entry__yes)
                .negativeText(R.string.entry__no)

                .cancelable(false)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (okAction != null) {
                            okAction.onOk();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // No maps to cancelAction, the same callback used when the prompt is
                        // skipped.
                        super.onNegative(dialog);
                        if (cancelAction != null) {
                            cancelAction.onCancel();
                        }
                    }
                })


                .show();
    }

    /**
     * Cancelable notice with a single OK button and no callback; its title is shared with the
     * other order errors.
     */
    public static MaterialDialog createOrderSMSDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__cannot_create_order_alert_title)
                .content(R.string.map__create_order_sms_alert_message)

                .positiveText(R.string.ok)

                .cancelable(true)

                .show();
    }

    /**
     * Same shape as createOrderSMSDialog, differing only in the message.
     */
    public static MaterialDialog createOrderErrorDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__cannot_create_order_alert_title)
                .content(R.string.map__cannot_create_order_alert_message)

                .positiveText(R.string.ok)

                .cancelable(true)

                .show();
    }

    /**
     * Confirms a new order, filling the message with both address names and a when-text; a missing
     * address becomes an empty string.
     */
    public static MaterialDialog createOrderDialog(Context context, Order order, DialogOkAction okAction) {
        String addressFrom = "";
        if (order.fromAddress != null) {
            addressFrom = order.fromAddress.getName();
        }
        String addressTo = "";
        if (order.toAddress != null) {
            addressTo = order.toAddress.getName();
        }

        String time = "";
        Date orderDate = order.dateAndTime;
        Calendar orderCalendar = Calendar.getInstance();
        orderCalendar.setTime(orderDate);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.setTime(new Date());
        tomorrowCalendar.add(Calendar.DATE, 1);

        // Only the day-of-month fields are compared: a day matching today gives the today string
        // plus HH:mm, e.g. 14:30, one matching tomorrow's day gives the tomorrow string, and any
        // other leaves time empty.
        if (nowCalendar.get(Calendar.DAY_OF_MONTH) == orderCalendar.get(Calendar.DAY_OF_MONTH)) {
            time = context.getString(R.string.date_and_time__today) + " " + new SimpleDateFormat("HH:mm").format(orderDate);
        } else if (tomorrowCalendar.get(Calendar.DAY_OF_MONTH) == orderCalendar.get(Calendar.DAY_OF_MONTH)) {
            time = context.getString(R.string.date_and_time__tomorrow) + " " + new SimpleDateFormat("HH:mm").format(orderDate);
        }

        // Only the positive button has a callback; No or a dismiss just closes the dialog.
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__create_order_alert_title)
                .content(context.getString(R.string.map__create_order_alert_message, addressFrom, addressTo, time))

                .positiveText(R.string.map__yes)
                .negativeText(R.string.map__no)

                .cancelable(true)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (okAction != null) {
                            okAction.onOk();
                        }
                    }
                })

                .show();
    }

    /**
     * Asks before resetting data; okAction runs only on the positive button.
     */
    public static MaterialDialog resetDataDialog(Context context, DialogOkAction okAction) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.info__reset_data_alert_title)
                .content(R.string.info__reset_data_alert_message)

                .positiveText(R.string.info__reset_data_alert_button_yes)
                .negativeText(R.string.info__reset_data_alert_button_no)

                .cancelable(true)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (okAction != null) {
                            okAction.onOk();
                        }
                    }
                })


                .show();
    }

    /**
     * Same confirm pattern as resetDataDialog, with the order deletion texts.
     */
    public static MaterialDialog cancelOrderDialog(Context context, DialogOkAction okAction) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__delete_order_alert_title)
                .content(R.string.map__delete_order_alert_message)

                .positiveText(R.string.map__yes)
                .negativeText(R.string.map__no)

                .cancelable(true)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (okAction != null) {
                            okAction.onOk();
                        }
                    }
                })


                .show();
    }

    /**
     * Warns that an order already exists; Yes does not call okAction directly but opens
     * cancelOrderDialog, so okAction runs only after a second confirmation.
     */
    public static MaterialDialog existsOrderDialog(Context context, DialogOkAction okAction) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.map__delete_order_alert_title)
                .content(R.string.map__exists_order_alert_message)

                .positiveText(R.string.map__yes)
                .negativeText(R.string.map__no)

                .cancelable(true)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The same context and okAction are passed on; the second dialog it
                        // returns is not kept.
                        cancelOrderDialog(context, okAction);
                    }
                })


                .show();
    }


    /**
     * Lets the user pick today or tomorrow plus an hour and minute; orderDate only seeds the
     * initial selection, and null means now.
     */
    public static MaterialDialog timePickerDialog(Context context,
                                                  Date orderDate,
                                                  TimePickerDialogSetTimeAction setTimeAction,
                                                  DialogCancelAction cancelAction) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)

                .title(R.string.date_and_time__choose_order_time)

                .customView(R.layout.dialog_date_and_time, true)

                .positiveText(R.string.date_and_time__save)
                .negativeText(R.string.date_and_time__cancel)

                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (cancelAction != null) {
                            cancelAction.onCancel();
                        }
                    }

                    // Builds the result from the current moment, adding one day when tomorrow is
                    // checked and then setting hour and minute, so seconds and milliseconds keep
                    // the current values. E.g. at 10:12:40 with tomorrow and 09:30 chosen, the
                    // Date is tomorrow 09:30:40.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        View view = dialog.getCustomView();
                        // Without the custom view there is nothing to read, so neither
                        // setTimeAction nor cancelAction runs.
                        if (view == null) return;

                        if (setTimeAction != null) {
                            RadioButton tomorrowRadioButton = (RadioButton) view.findViewById(R.id.tomorrow_button);
                            TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

                            Calendar dateCalendar = Calendar.getInstance();
                            dateCalendar.setTime(new Date());

                            if (tomorrowRadioButton.isChecked()) {
                                dateCalendar.add(Calendar.DATE, 1);
                            }

                            dateCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            dateCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                            setTimeAction.onSetTime(dateCalendar.getTime());
                        }
                    }
                })

                .cancelListener(di -> {
                    // Cancelling the dialog without a button press reports a cancel too, like the
                    // negative button.
                    if (cancelAction != null) {
                        cancelAction.onCancel();
                    }
                })

                .show();

        // Setup works on the shown dialog's custom view; onPositive looks up the same views by id
        // when Save is pressed.
        View view = materialDialog.getCustomView();

        if (view != null) {
            RadioButton todayRadioButton = (RadioButton) view.findViewById(R.id.today_button);
            RadioButton tomorrowRadioButton = (RadioButton) view.findViewById(R.id.tomorrow_button);
            TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

            Date date;
            if (orderDate == null) {
                date = new Date();
            } else {
                date = orderDate;
            }

            Calendar orderCalendar = Calendar.getInstance();
            orderCalendar.setTime(date);
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date());
            Calendar tomorrowCalendar = Calendar.getInstance();
            tomorrowCalendar.setTime(new Date());
            tomorrowCalendar.add(Calendar.DATE, 1);


            // Selects the radio matching the order's day of month; a date that is neither today
            // nor tomorrow falls back to today, while the picker still shows that date's hour and
            // minute.
            if (nowCalendar.get(Calendar.DAY_OF_MONTH) == orderCalendar.get(Calendar.DAY_OF_MONTH)) {
                todayRadioButton.setChecked(true);
            } else if (tomorrowCalendar.get(Calendar.DAY_OF_MONTH) == orderCalendar.get(Calendar.DAY_OF_MONTH)) {
                tomorrowRadioButton.setChecked(true);
            } else {
                todayRadioButton.setChecked(true);
            }

            // Follows the device's 12/24-hour setting before the hour and minute are set.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context.getApplicationContext()));
            timePicker.setCurrentHour(orderCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(orderCalendar.get(Calendar.MINUTE));

            // Acts only while today is checked; tomorrow allows any time.
            TimePicker.OnTimeChangedListener clampToday = (picker, hourOfDay, minute) -> {
                if (todayRadioButton.isChecked()) {

                    // Orders for today can't be set earlier than 15 minutes from now
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(System.currentTimeMillis() + 15 * 60 * 1000));

                    // The limit is now plus fifteen minutes, e.g. 13:50 gives 14:05; a picked
                    // 13:30 or 14:00 is replaced by 14:05, while 14:10 is kept.
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = calendar.get(Calendar.MINUTE);

                    boolean validTime = true;
                    if (hourOfDay < currentHour) {
                        validTime = false;
                    } else if (hourOfDay == currentHour) {
                        if (minute < currentMinute) {
                            validTime = false;
                        }
                    }

                    // A valid pick replaces the limit, so the comparisons below leave the picker
                    // unchanged.
                    if (validTime) {
                        currentHour = hourOfDay;
                        currentMinute = minute;
                    }


                    // Setting the picker fires this listener again; those nested calls end once
                    // the picker shows a valid time, since they then change nothing.
                    if (timePicker.getCurrentHour() != currentHour) {
                        timePicker.setCurrentHour(currentHour);
                    }
                    if (timePicker.getCurrentMinute() != currentMinute) {
                        timePicker.setCurrentMinute(currentMinute);
                    }
                }


            };
            timePicker.setOnTimeChangedListener(clampToday);
            // Back to today, the time shown is checked again.
            todayRadioButton.setOnCheckedChangeListener((button, isChecked) ->
                    clampToday.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        }

        return materialDialog;
    }


    /**
     * Called with no arguments when the user confirms.
     */
    public interface DialogOkAction {
        void onOk();
    }

    /**
     * Called when the user declines or cancels, and by gpsSettingsDialog when it is skipped.
     */
    public interface DialogCancelAction {
        void onCancel();
    }

    /**
     * Receives the Date chosen in timePickerDialog.
     */
    public interface TimePickerDialogSetTimeAction {
        void onSetTime(Date date);
    }
}
