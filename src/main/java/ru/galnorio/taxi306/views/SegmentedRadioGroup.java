/*
 * A RadioGroup subclass with only the two standard view constructors, so it can be built in code
 * or inflated from XML. It adds no behaviour of its own.
 */
package ru.galnorio.taxi306.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Группа кнопок-сегментов: отмечена только одна.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
