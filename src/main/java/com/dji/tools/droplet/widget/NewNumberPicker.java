/*
 * Adds nothing to NumberPicker: both constructor arguments go straight to the platform picker,
 * which does all the work.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The camera screen's position picker.
 */
public class NewNumberPicker extends NumberPicker {
    public NewNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
