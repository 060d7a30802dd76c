/*
 * TimePicker subclass with no added behavior; it only exposes the constructor that takes a
 * context, attributes and a default style.
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {
    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
