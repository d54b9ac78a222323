/*
 * Checks a PIN the user types against the PIN stored in the saved session. onCreate inflates the
 * layout, binds the views and wires the refuse and confirm buttons. onResume disables the confirm
 * button and re-enables it only after Session.load delivers a session, so the check in
 * onConfirmCodeButtonClick runs against a loaded session. A match sets the pin-ok flag through
 * StateHandler and opens EntryActivity, while a mismatch only shows a toast.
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

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.StateHandler;

import rx.android.app.AppObservable;
import rx.functions.Action1;

public class PinConfirmationActivity extends AppCompatActivity {

    @InjectView(R.id.pin_EditText)
    EditText pinEditText;

    @InjectView(R.id.refuse_Button)
    Button refuseButton;

    @InjectView(R.id.button)
    Button button;

    @InjectView(R.id.tb_toolbar)
    RelativeLayout tbToolbar;

    private Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(R.layout.activity__pin_confirmation);
        // Must follow setContentView, since the views are looked up in the layout inflated there.
        ButterKnife.inject(this);

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.showPreviousActivity(PinConfirmationActivity.this);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmCodeButtonClick(view);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Disabled on every resume until a session arrives; if loading fails the button stays
        // disabled and only the error message is shown.
        button.setEnabled(false);

        AppObservable.bindActivity(this, Session.load())
                .subscribe(new Action1<Session>() {
                    @Override
                    public void call(Session session) {
                        // Replaces any session from an earlier resume with the freshly loaded one.
                        PinConfirmationActivity.this.session = session;
                        button.setEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    final void onConfirmCodeButtonClick(View view) {
        String pin = pinEditText.getText().toString();

        // An exact string comparison with no trimming, so " 1234" does not match a stored "1234".
        if (session.user.pin.equals(pin)) {
            StateHandler.setPinOk(this, true);
            ViewManager.showActivity(this, EntryActivity.class);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pin_confirmation__wrong_pin_code), Toast.LENGTH_LONG).show();
        }
    }

}
