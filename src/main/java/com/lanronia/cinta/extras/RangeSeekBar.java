/*
 * Keeps two int values inside fixed bounds and draws them as thumbs on a track. On ACTION_DOWN a
 * touch picks the nearer thumb, then every move sets that thumb to the touched value without
 * letting it pass the other one and reports each step to the listener. The setters clamp the same
 * way but only redraw. Values are held as int and returned boxed as Integer.
 */
package com.lanronia.cinta.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that selects a range of whole numbers between fixed bounds. This one
 * picks a distance from 0 to 100, where 100 stands for "unlimited". Dragging a thumb reports the
 * new range to the listener; the setters do not.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Fixed bounds; the selection starts as the full range between them.
     */
    private final int absoluteMinValue;
    private final int absoluteMaxValue;
    private int selectedMinValue;
    private int selectedMaxValue;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 100);
    }

    protected RangeSeekBar(Context context, AttributeSet attrs, int absoluteMinValue, int absoluteMaxValue) {
        super(context, attrs);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        // 12 dp in pixels; the track is inset by this much at each end so the thumbs fit.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMinValue() {
        return (T) Integer.valueOf(selectedMinValue);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMaxValue() {
        return (T) Integer.valueOf(selectedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to at least the lower bound and at most the current max, so order matters: from
        // [0, 20], setting min 50 first gives 20, while setting max 80 first and then min 50
        // reaches [50, 80].
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value.intValue(), selectedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to at least the current min and at most the upper bound.
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value.intValue(), selectedMinValue));
        invalidate();
    }

    protected void notifyRangeChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar takes 200 px; height is always three thumb radii, whatever
        // the parent asks.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (thumbRadius * 3));
    }

    private float valueToX(int value) {
        float usable = getWidth() - 2 * thumbRadius;
        // Linear value-to-pixel map: width 424 and radius 12 leave 400 usable, so 25 in 0..100
        // lands at 12 + 100 = 112.
        return thumbRadius + usable * (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    private int xToValue(float x) {
        // Usable width is at least 1, so a bar not yet laid out does not divide by zero.
        float usable = Math.max(1, getWidth() - 2 * thumbRadius);
        // The ratio is clamped to 0..1, so touches beyond either end give the bound; x 112 in the
        // example above gives 0.25 and value 25.
        float ratio = Math.max(0, Math.min(1, (x - thumbRadius) / usable));
        return Math.round(absoluteMinValue + ratio * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the touch to other views.
            return false;
        }
        int value = xToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the upper one, so a bar whose thumbs meet at
                // the lower bound can still be opened.
                draggingMax = Math.abs(value - selectedMaxValue) <= Math.abs(value - selectedMinValue);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point already moves the thumb
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMax) {
                    // Each thumb stops at the other, so the two can meet but never cross.
                    selectedMaxValue = Math.max(value, selectedMinValue);
                } else {
                    selectedMinValue = Math.min(value, selectedMaxValue);
                }
                invalidate();
                // Called on every move, even when the value has not changed.
                notifyRangeChanged();
                return true;
            default:
                // Other actions, cancel among them, are consumed without changing the values.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The grey track spans the usable width; the coloured segment and both thumbs are drawn
        // over it.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(194, 24, 91));
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    /**
     * Receives the bar and both selected values after each touch step.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
