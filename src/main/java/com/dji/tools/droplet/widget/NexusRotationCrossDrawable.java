/*
 * Draws a four-armed figure from one five-point polygon. onBoundsChange rebuilds the points from
 * the bounds. draw traces them into a closed path and paints it four times, each copy a further
 * quarter turn around (centerX, centerX), after first turning the whole figure by the rotation
 * field. Alpha and colour filters go to all four paints together, and the Drawable.Callback
 * methods pass each request to this drawable's own callback with itself as the source. The nested
 * listener drives rotation back and forth by restarting its animator each time a run ends.
 */
package com.dji.tools.droplet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class NexusRotationCrossDrawable extends Drawable implements Drawable.Callback {

    private static final Interpolator linearInterpolator=new LinearInterpolator();
    private int centerX;
    /**
     * Filled only by computePoints, so draw needs onBoundsChange to have run at least once, or
     * these slots are still null.
     */
    private Point[] points = new Point[5];
    private Path path = new Path();
    private Paint paintOriginal = new Paint();
    private Paint paintRotated90 = new Paint();
    private Paint paintRotated180 = new Paint();
    private Paint paintRotated270 = new Paint();
    int rotation;


    private void drawCross(Canvas canvas){
        // The base rotation is saved and restored at the end, so the canvas passed in is left as
        // it came; each inner save/restore adds a further quarter turn on top of it.
        canvas.save();
        // The pivot uses centerX for both coordinates, so it lies on the diagonal where x equals
        // y.
        canvas.rotate(rotation,centerX,centerX);
        path.reset();
        path.moveTo(points[0].x,points[0].y);
        // The path runs through points 0 to 4 and back to 0, closing the outline of one arm.
        for (int i=1;i<points.length;i++){
            path.lineTo(points[i].x,points[i].y);
        }
        path.lineTo(points[0].x,points[0].y);
        canvas.save();
        canvas.drawPath(path,paintOriginal);
        canvas.restore();
        canvas.save();
        canvas.rotate(90f,centerX,centerX);
        canvas.drawPath(path,paintRotated90);
        canvas.restore();
        canvas.save();
        canvas.rotate(180f,centerX,centerX);
        canvas.drawPath(path,paintRotated180);
        canvas.restore();
        canvas.save();
        canvas.rotate(270f,centerX,centerX);
        canvas.drawPath(path,paintRotated270);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Fills the five slots of the points array.
     */
    private void computePoints(Rect bounds){
        centerX=bounds.centerX();
        int yShift=bounds.width()/50;
        int outerShift=bounds.width()/15;
        // For a 300-wide box at the origin: centerX is 150, yShift 6, outerShift 20, and
        // outerOffset is 150 minus (int)106.07, which is 44. That gives the points (144,144),
        // (144,124), (64,44), (44,64) and (124,144): one arm reaching from near the centre toward
        // the top-left corner.
        int outerOffset=centerX-(int)((double)centerX/Math.sqrt(2));
        points[0]=new Point(centerX- yShift,centerX-yShift);
        points[1]=new Point(points[0].x,points[0].y-outerShift);
        points[2]=new Point(outerOffset+outerShift,outerOffset);
        points[3]=new Point(outerOffset,outerOffset+outerShift);
        points[4]=new Point(points[0].x-outerShift,points[0].y);
    }

    @Override
    public void draw(Canvas canvas) {
        drawCross(canvas);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public void invalidateDrawable(Drawable who) {
        Callback callback=getCallback();
        if (callback!=null){
            callback.invalidateDrawable(this);
        }
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        computePoints(bounds);
    }
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback=getCallback();
        if (callback!=null){
            callback.scheduleDrawable(this,what,when);
        }
    }
    @Override
    public void setAlpha(int alpha) {
        paintOriginal.setAlpha(alpha);
        paintRotated90.setAlpha(alpha);
        paintRotated180.setAlpha(alpha);
        paintRotated270.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        paintOriginal.setColorFilter(cf);
        paintRotated90.setColorFilter(cf);
        paintRotated180.setColorFilter(cf);
        paintRotated270.setColorFilter(cf);
    }
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
    public static class Builder{

    }

    static class PingPongRotationListener extends AnimatorListenerAdapter {

        NexusRotationCrossDrawable drawable;
        ObjectAnimator animator;

        PingPongRotationListener() {
        }

        public void onAnimationEnd(Animator animation) {
            // A 0-to-180 run ends at 180, so the next run goes on to 360 after a 600 ms pause. A
            // run ending at 360 falls to the else branch, which sets rotation back to 0 and plays
            // 0 to 180 after 300 ms.
            if(this.drawable.rotation == 180) {
                this.animator.setIntValues(180, 360);
                this.animator.setStartDelay(600L);
            } else {
                this.animator.setIntValues(0, 180);
                this.animator.setStartDelay(300L);
                this.drawable.rotation = 0;
            }
            this.animator.start();
        }
    }
}
