/*
 * First step of the PIN login: the user enters a phone number, the app requests a PIN for it,
 * saves it into the session and then opens the confirmation screen. onResume registers the
 * connectivity receiver, clears the block flag and keeps the button disabled until Session.load
 * delivers, and onPause unregisters the receiver. onGetCodeButtonClick validates the number,
 * normalises it to digits, stores it in the session and calls ModelManager.getPin. Only the first
 * PIN it receives is saved, and PinConfirmationActivity opens once that save has emitted.
 */
package ru.galnorio.taxi306.activities.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.ConnectionChangeReceiver;
import ru.galnorio.taxi306.utils.DialogsUtils;
import ru.galnorio.taxi306.utils.Validator;

import rx.android.app.AppObservable;
import rx.functions.Action1;

public class PinReceiptActivity extends AppCompatActivity {

    @InjectView(R.id.phone_EditText)
    EditText phoneEditText;

    @InjectView(R.id.button)
    Button button;

    @InjectView(R.id.tb_toolbar)
    RelativeLayout tbToolbar;

    /**
     * Set by the load in onResume; onGetCodeButtonClick relies on it, and the button is enabled
     * only after it is assigned.
     */
    private Session session;

    /**
     * True once a PIN has been taken; reset in onResume so that returning to this screen can
     * accept a new PIN.
     */
    private boolean block = false;

    /**
     * Shows a no-internet dialog on disconnect and dismisses it on reconnect; the dialog field
     * remembers the one shown.
     */
    private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver() {
        private MaterialDialog dialog;

        @Override
        public void onConnectionChanged(boolean connect) {
            if (!connect) {
                // Two disconnect events in a row produce one dialog, because a new one is created
                // only when none is showing.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = DialogsUtils.noInternetDialog(PinReceiptActivity.this);
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(R.layout.activity__pin_receipt);
        ButterKnife.inject(this);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeButtonClick(view);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the receiver is registered only while the
        // screen is in the foreground.
        connectionChangeReceiver.register(this);

        block = false;

        // Stays disabled until the session is loaded, because the click handler writes into it.
        button.setEnabled(false);

        AppObservable.bindActivity(this, Session.load())
                .subscribe(new Action1<Session>() {
                    @Override
                    public void call(Session session) {
                        PinReceiptActivity.this.session = session;
                        button.setEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();

        connectionChangeReceiver.unregister(this);
    }

    final void onGetCodeButtonClick(View view) {
        String phone = phoneEditText.getText().toString();

        // The entry is validated with the country prefix added, so "9001234567" is checked as
        // "+79001234567".
        if (Validator.isValidPhone("+7" + phone)) {
            // Keeps digits only, so "(900) 123-45-67" becomes "9001234567"; the stored and sent
            // phone carries no +7.
            phone = phone.replaceAll("[^\\d]", "");

            // Changes only the in-memory session; it is saved after a PIN arrives.
            session.user.phone = phone;

            AppObservable.bindActivity(this, ModelManager.getPin(phone))
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String pin) {
                            // Only the first received PIN is saved until the next resume
                            if (!block) {
                                // Set before the asynchronous save starts, so a PIN that arrives
                                // while saving is in progress is ignored too.
                                block = true;
                                session.user.pin = pin;
                                AppObservable.bindActivity(PinReceiptActivity.this, session.save())
                                        .subscribe(new Action1<Session>() {
                                            @Override
                                            public void call(Session session) {
                                                // Navigation waits for the save to emit, so the new
                                                // phone and PIN have been written before the
                                                // confirmation screen opens.
                                                ViewManager.showNextActivity(PinReceiptActivity.this, PinConfirmationActivity.class);
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // A failed save is only printed; block stays true,
                                                // so the screen stays put and later PINs are ignored
                                                // until the next resume.
                                                throwable.printStackTrace();
                                            }
                                        });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();

                            // block is untouched here, so another tap can still take a PIN if none
                            // was received.
                            Toast.makeText(getApplicationContext(), getString(R.string.pin_receipt__error_occurred_try_again), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            // Nothing is sent and the session is left unchanged when the format is rejected.
            Toast.makeText(getApplicationContext(), getString(R.string.pin_receipt__invalid_input_format), Toast.LENGTH_LONG).show();
        }
    }

}
