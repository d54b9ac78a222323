/*
 * Shows the info screen, with a way back and a data reset. The reset button opens a confirmation
 * dialog from DialogsUtils and hands it resetData as the action to run. resetData clears the
 * stored Session and the PIN flag, then restarts the app flow from its entry screen.
 */
package ru.galnorio.taxi306.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.start.EntryActivity;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.utils.DialogsUtils;
import ru.galnorio.taxi306.utils.StateHandler;

import rx.android.app.AppObservable;

public class InfoActivity extends AppCompatActivity {

    @InjectView(R.id.tb_toolbar) RelativeLayout tbToolbar;
    @InjectView(R.id.back_button) Button backButton;
    @InjectView(R.id.reset_button) Button resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__info);
        ButterKnife.inject(this);

        backButton.setOnClickListener(v -> ViewManager.showPreviousActivity(this));
        // The method reference defers resetData until the dialog invokes it.
        resetButton.setOnClickListener(v -> DialogsUtils.resetDataDialog(this, this::resetData));
    }

    /**
     * Deletes all stored data and the PIN flag, then starts over from EntryActivity in a new task,
     * so the map below this screen is gone and the phone is asked for again.
     */
    final void resetData() {
        // The PIN flag is cleared only after Session.reset emits. If the reset fails, the flag and
        // this screen stay as they were.
        AppObservable.bindActivity(this, Session.reset()).subscribe(s -> {
            StateHandler.setPinOk(this, false);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, EntryActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }, Throwable::printStackTrace);
    }
}
