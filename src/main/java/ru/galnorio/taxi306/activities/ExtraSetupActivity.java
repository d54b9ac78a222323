/*
 * Screen where the user picks a ride category and extra options for the order kept in the session,
 * then saves them. onCreate inflates the layout, binds the views and wires the listeners. onResume
 * loads the session once, keeping Save disabled until it arrives, and refreshViews copies the
 * order into the widgets. onSaveButtonClick copies the widgets back into session.order, saves the
 * session and returns to the previous screen on success. The session field is null until the first
 * load completes, and saving depends on it being set.
 */
package ru.galnorio.taxi306.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Session;
import ru.galnorio.taxi306.views.SegmentedRadioGroup;

import rx.android.app.AppObservable;
import rx.functions.Action1;

public class ExtraSetupActivity extends AppCompatActivity {

    /**
     * Null until refreshViews runs. onResume also uses it as the marker that the load already
     * happened.
     */
    private Session session;

    /**
     * Fields are package-visible rather than private because the generated injector in this
     * package assigns them directly.
     */
    @InjectView(R.id.back_button)                   Button backButton;
    @InjectView(R.id.info_button)                   ImageButton infoButton;
    @InjectView(R.id.tb_toolbar)                    RelativeLayout tbToolbar;
    @InjectView(R.id.save_button)                   Button saveButton;
    @InjectView(R.id.economical_RadioButton)        RadioButton economicalRadioButton;
    @InjectView(R.id.comfort_RadioButton)           RadioButton comfortRadioButton;
    @InjectView(R.id.business_RadioButton)          RadioButton businessRadioButton;
    @InjectView(R.id.urgently_RadioButton)          RadioButton urgentlyRadioButton;
    @InjectView(R.id.category_SegmentedRadioGroup)  SegmentedRadioGroup categorySegmentedRadioGroup;
    @InjectView(R.id.tv_attention)                  TextView tvAttention;
    @InjectView(R.id.attention_LinearLayout)        LinearLayout attentionLinearLayout;
    @InjectView(R.id.withoutSmoking_CheckBox)       CheckBox withoutSmokingCheckBox;
    @InjectView(R.id.withConditionerSurcharge_TextView) TextView withConditionerSurchargeTextView;
    @InjectView(R.id.withConditioner_CheckBox)      CheckBox withConditionerCheckBox;
    @InjectView(R.id.withBigTrunk_CheckBox)         CheckBox withBigTrunkCheckBox;
    @InjectView(R.id.withSmoking_CheckBox)          CheckBox withSmokingCheckBox;
    @InjectView(R.id.withCardsPayment_CheckBox)     CheckBox withCardsPaymentCheckBox;
    @InjectView(R.id.withAnimalsTransit_CheckBox)   CheckBox withAnimalsTransitCheckBox;
    @InjectView(R.id.withChildSeat_CheckBox)        CheckBox withChildSeatCheckBox;
    @InjectView(R.id.et_comment)                    EditText etComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity__extra_setup);

        // Must follow setContentView, since the lookups search the inflated layout. Every listener
        // below dereferences these fields.
        ButterKnife.inject(this);

        // обработчики нажатий

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.showPreviousActivity(ExtraSetupActivity.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveButtonClick(view);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.showNextActivity(ExtraSetupActivity.this, InfoActivity.class);
            }
        });

        // Reads both radio buttons instead of the isChecked argument, so the outcome is the same
        // whichever of them fired. Business checked shows the panel with the business text.
        // Urgently alone shows it with the general text. With neither checked the panel hides and
        // the text is left as it was.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (businessRadioButton.isChecked() || urgentlyRadioButton.isChecked()) {
                    attentionLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    attentionLinearLayout.setVisibility(View.GONE);
                }
                if (businessRadioButton.isChecked()) {
                    tvAttention.setText( R.string.extra_setup__attention_business );
                } else if (urgentlyRadioButton.isChecked()) {
                    tvAttention.setText( R.string.extra_setup__attention );
                }
            }
        };

        // Only these two buttons carry the listener, so the attention panel is recomputed only
        // when one of them changes state.
        businessRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        urgentlyRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);

        // A click listener, not a checked-change one, so the setChecked calls in refreshViews do
        // not trigger it. That is why refreshViews sets the surcharge visibility itself. On a
        // click the box has already toggled, so isChecked gives the new state.
        withConditionerCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withConditionerSurchargeTextView.setVisibility(((CheckBox) view).isChecked() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded once; back from the info screen the unsaved edits stay.
        if (session != null) return;

        // Save stays disabled until refreshViews enables it, which keeps onSaveButtonClick from
        // running while session is still null.
        saveButton.setEnabled(false);

        // The load result is delivered through the activity binding. If the load fails, the error
        // is only printed and Save stays disabled.
        AppObservable.bindActivity(this, Session.load()).subscribe(new Action1<Session>() {
                    @Override
                    public void call(Session session) {
                        refreshViews(session);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Requires session to be set; the enabled state of Save guarantees this. If no category button
     * is checked, the chain leaves the previous category in the order.
     */
    final void onSaveButtonClick(View view) {
        if (economicalRadioButton.isChecked()) {
            session.order.category = "ECONOMICAL";
        } else if (comfortRadioButton.isChecked()) {
            session.order.category = "COMFORT";
        } else if (businessRadioButton.isChecked()) {
            session.order.category = "BUSINESS";
        } else if (urgentlyRadioButton.isChecked()) {
            session.order.category = "URGENTLY";
        }
        session.order.withoutSmoking = withoutSmokingCheckBox.isChecked();
        session.order.withConditioner = withConditionerCheckBox.isChecked();
        session.order.withBigTrunk = withBigTrunkCheckBox.isChecked();
        session.order.withSmoking = withSmokingCheckBox.isChecked();
        session.order.withCardsPayment = withCardsPaymentCheckBox.isChecked();
        session.order.withAnimalsTransit = withAnimalsTransitCheckBox.isChecked();
        session.order.withChildSeat = withChildSeatCheckBox.isChecked();
        // The comment is stored as plain text, possibly empty.
        session.order.comment = etComment.getText().toString();

        // Returns to the previous screen only after the save succeeds. On failure the user stays
        // here with the edits still in the widgets, and the error is printed.
        AppObservable.bindActivity(this, session.save()).subscribe(new Action1<Session>() {
                    @Override
                    public void call(Session session) {
                        ViewManager.showPreviousActivity(ExtraSetupActivity.this);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stores the loaded session first, so the save path can use it, and then enables Save.
     */
    final void refreshViews(Session session) {
        this.session = session;

        saveButton.setEnabled(true);

        // This sets only the starting visibility; the setChecked calls below can override it. Take
        // category BUSINESS as an example. This line hides the panel. Then
        // businessRadioButton.setChecked(true) changes that button's state and fires the shared
        // listener, which shows the panel with the business text.
        attentionLinearLayout.setVisibility(session.order.category.equals("URGENTLY") ? View.VISIBLE : View.GONE);
        // Set here because programmatic setChecked does not reach the conditioner box's click
        // listener.
        withConditionerSurchargeTextView.setVisibility( session.order.withConditioner ? View.VISIBLE : View.GONE);
        economicalRadioButton.setChecked( session.order.category.equals("ECONOMICAL") );
        comfortRadioButton.setChecked( session.order.category.equals("COMFORT") );
        businessRadioButton.setChecked( session.order.category.equals("BUSINESS") );
        urgentlyRadioButton.setChecked( session.order.category.equals("URGENTLY") );
        withoutSmokingCheckBox.setChecked( session.order.withoutSmoking );
        withConditionerCheckBox.setChecked( session.order.withConditioner );
        withBigTrunkCheckBox.setChecked( session.order.withBigTrunk );
        withSmokingCheckBox.setChecked( session.order.withSmoking );
        withCardsPaymentCheckBox.setChecked( session.order.withCardsPayment );
        withAnimalsTransitCheckBox.setChecked( session.order.withAnimalsTransit );
        withChildSeatCheckBox.setChecked( session.order.withChildSeat );
        // The comment box is filled last, from the stored order text.
        etComment.setText( session.order.comment );
    }
}
