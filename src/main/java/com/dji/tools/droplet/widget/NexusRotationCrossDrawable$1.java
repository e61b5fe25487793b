package com.dji.tools.droplet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Ping-pong listener: after each run it chooses the next half turn and its delay, then restarts
 * the animator.
 */
class NexusRotationCrossDrawable$1 extends AnimatorListenerAdapter {

    NexusRotationCrossDrawable drawable;
    ObjectAnimator animator;

    NexusRotationCrossDrawable$1() {
    }

    public void onAnimationEnd(Animator animation) {
        // Having stopped at 180, it continues to 360 after a 600 ms pause; otherwise it resets to
        // 0 and turns to 180 after 300 ms.
        if(this.drawable.rotation == 180) {
            this.animator.setIntValues(new int[]{180, 360});
            this.animator.setStartDelay(600L);
        } else {
            this.animator.setIntValues(new int[]{0, 180});
            this.animator.setStartDelay(300L);
            // Setting rotation back to 0 makes 360 and 0 draw the same, so the loop shows no jump.
            this.drawable.rotation = 0;
        }
        this.animator.start();
    }
}
