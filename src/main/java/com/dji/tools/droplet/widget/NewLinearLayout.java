package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row that takes every touch itself, so a tap on the field inside it clicks the row.
 */
public class NewLinearLayout extends LinearLayout {

    public NewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get any touch event, not even the down. Every tap reaches the row's own
        // click handling.
        return true;
    }
}
