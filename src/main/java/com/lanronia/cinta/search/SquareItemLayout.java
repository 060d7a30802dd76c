/*
 * Keeps a relative layout square by measuring its children with the measured width for both
 * dimensions, so the height always follows the width.
 */
package com.lanronia.cinta.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout{

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpecs, int heightMeasureSpecs) {
        // With a default of 0, an UNSPECIFIED spec yields 0 and the other modes yield the spec's
        // size.
        int width = getDefaultSize(0, widthMeasureSpecs);
        int height = getDefaultSize(0, heightMeasureSpecs);

        // This call has to come first so that getMeasuredWidth returns this width; super.onMeasure
        // then sets the final size, for example 540 by 540.
        setMeasuredDimension(width, height);
        // Measure children with the width for both dimensions so the item stays square
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, widthSpec);
    }
}
