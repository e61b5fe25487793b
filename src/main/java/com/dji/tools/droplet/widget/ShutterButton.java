/*
 * Turns an ImageView into a shutter control that tells one optional listener when its pressed
 * state changes and when it is clicked. While the enabled flag is false, touch events are not
 * dispatched and dispatchTouchEvent returns false.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ShutterButton extends ImageView{
    public interface OnShutterButtonListener{
        public abstract void onPressedChanged(boolean pressed);
        public abstract void onShutterClick();
    }
    private boolean wasPressed;
    private OnShutterButtonListener listener;
    private boolean enabled=true;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    private void dispatchPressed(boolean pressed){
        if(listener!=null){
            listener.onPressedChanged(pressed);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return enabled?super.dispatchTouchEvent(ev):false;
    }
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed=isPressed();
        // Only changes from the last reported state are passed on, so repeated refreshes with the
        // same pressed value send nothing.
        if (pressed!=wasPressed){
            if (!pressed){
                // A press is reported at once, but a release is posted to the view's message queue
                // and reaches the listener on a later pass.
                post(new Runnable() {
                    public void run() {
                        dispatchPressed(pressed);
                    }
                });
            }else {
                dispatchPressed(pressed);
            }
            wasPressed=pressed;
        }
    }

    public boolean performClick() {
        boolean handled=super.performClick();
        if (listener!=null){
            // The listener hears of every click, whatever super.performClick returned.
            listener.onShutterClick();
        }
        return handled;
    }

    public void setOnShutterButtonListener(
            OnShutterButtonListener listener) {
        this.listener=listener;
    }
}
