/*
 * Wraps the generic two-thumb range bar with fixed age bounds and sends each range change to one
 * optional listener. The listener gets the bar and the selected minimum and maximum.
 */
package com.lanronia.cinta.extras;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-thumb bar for an age range, from 18 (the youngest user) to 60.
 */
public class RangeSeekBarAge<T extends Number> extends RangeSeekBar<T> {

    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBarAge(Context context) {
        this(context, null);
    }

    public RangeSeekBarAge(Context context, AttributeSet attrs) {
        // Both constructors end here, so a bar inflated from a layout gets the same bounds.
        super(context, attrs, 18, 60);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void notifyRangeChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBarAge<?> bar, T minValue, T maxValue);
    }
}
