/*
 * Only passes context and attributes to NumberPicker, so layouts can name this class while the
 * platform picker does everything.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The offset picker of XCoordsDialog.
 */
public class NewNumberPicker2 extends NumberPicker {
    public NewNumberPicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
