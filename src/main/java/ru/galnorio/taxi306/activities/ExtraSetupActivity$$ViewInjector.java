/*
 * Binds the twenty widgets of the extra-setup screen to the matching fields of an
 * ExtraSetupActivity, and later clears them. inject looks up each view by resource id through the
 * ButterKnife finder in the given source, then casts it to the type of the field it fills. reset
 * sets those same fields back to null, which drops the activity's references to the views. inject
 * can only succeed once the layout holding these ids exists in the source, because every lookup is
 * required.
 */
package ru.galnorio.taxi306.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.views.SegmentedRadioGroup;

public class ExtraSetupActivity$$ViewInjector {
  /**
   * Each lookup is required: if an id is missing from the source, the finder fails, and the quoted
   * field name in the third argument identifies the field in that error. A view whose class
   * differs from the field type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final ExtraSetupActivity target, Object source) {
    // One local is reused for every lookup, since each view is cast and stored in its field right
    // away.
    View view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = (Button) view;
    view = finder.findRequiredView(source, R.id.info_button, "field 'infoButton'");
    target.infoButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'tbToolbar'");
    target.tbToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = (Button) view;
    view = finder.findRequiredView(source, R.id.economical_RadioButton, "field 'economicalRadioButton'");
    target.economicalRadioButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.comfort_RadioButton, "field 'comfortRadioButton'");
    target.comfortRadioButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.business_RadioButton, "field 'businessRadioButton'");
    target.businessRadioButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.urgently_RadioButton, "field 'urgentlyRadioButton'");
    target.urgentlyRadioButton = (RadioButton) view;
    // The layout must declare this id as the custom SegmentedRadioGroup, or the cast throws.
    view = finder.findRequiredView(source, R.id.category_SegmentedRadioGroup, "field 'categorySegmentedRadioGroup'");
    target.categorySegmentedRadioGroup = (SegmentedRadioGroup) view;
    view = finder.findRequiredView(source, R.id.tv_attention, "field 'tvAttention'");
    target.tvAttention = (TextView) view;
    view = finder.findRequiredView(source, R.id.attention_LinearLayout, "field 'attentionLinearLayout'");
    target.attentionLinearLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.withoutSmoking_CheckBox, "field 'withoutSmokingCheckBox'");
    target.withoutSmokingCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withConditionerSurcharge_TextView, "field 'withConditionerSurchargeTextView'");
    target.withConditionerSurchargeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.withConditioner_CheckBox, "field 'withConditionerCheckBox'");
    target.withConditionerCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withBigTrunk_CheckBox, "field 'withBigTrunkCheckBox'");
    target.withBigTrunkCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withSmoking_CheckBox, "field 'withSmokingCheckBox'");
    target.withSmokingCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withCardsPayment_CheckBox, "field 'withCardsPaymentCheckBox'");
    target.withCardsPaymentCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withAnimalsTransit_CheckBox, "field 'withAnimalsTransitCheckBox'");
    target.withAnimalsTransitCheckBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.withChildSeat_CheckBox, "field 'withChildSeatCheckBox'");
    target.withChildSeatCheckBox = (CheckBox) view;
    // The comment box is the last binding; inject assigns the fields in this fixed order, and no
    // field depends on another.
    view = finder.findRequiredView(source, R.id.et_comment, "field 'etComment'");
    target.etComment = (EditText) view;
  }

  /**
   * Clears exactly the fields inject assigns, in the same order. A field added to inject must also
   * be added here, or the activity keeps holding that view after reset.
   */
  public static void reset(ExtraSetupActivity target) {
    target.backButton = null;
    target.infoButton = null;
    target.tbToolbar = null;
    target.saveButton = null;
    target.economicalRadioButton = null;
    target.comfortRadioButton = null;
    target.businessRadioButton = null;
    target.urgentlyRadioButton = null;
    target.categorySegmentedRadioGroup = null;
    target.tvAttention = null;
    target.attentionLinearLayout = null;
    target.withoutSmokingCheckBox = null;
    target.withConditionerSurchargeTextView = null;
    target.withConditionerCheckBox = null;
    target.withBigTrunkCheckBox = null;
    target.withSmokingCheckBox = null;
    target.withCardsPaymentCheckBox = null;
    target.withAnimalsTransitCheckBox = null;
    target.withChildSeatCheckBox = null;
    target.etComment = null;
  }
}
