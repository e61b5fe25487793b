package com.dji.tools.droplet.module.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the preview: it keeps the preview's aspect ratio inside the space it is given and
 * reports its size.
 */
public class PreviewFrameLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private double aspectRatio;
    private OnSizeChangedListener listener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The long side of the frame follows the long side of the preview size, so a 640x480 preview
     * gives 4:3 in portrait and in landscape.
     */
    public void setViewSize(Camera.Size size) {
        double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
        // An unchanged ratio skips requestLayout, so setting the same preview size again causes no
        // relayout.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        // Before a ratio is set, or when a side is 0, the given specs pass through unchanged.
        if (aspectRatio > 0 && width > 0 && height > 0) {
            int longSide = Math.max(width, height);
            int shortSide = Math.min(width, height);
            // Whichever side is too long for the ratio is shortened: 1920x1080 at 4:3 becomes
            // 1440x1080, and 1000x900 becomes 1000x750.
            if (longSide > shortSide * aspectRatio) {
                longSide = (int) (shortSide * aspectRatio);
            } else {
                shortSide = (int) (longSide / aspectRatio);
            }
            // The orientation of the given space is kept; a square space is treated as portrait.
            if (width > height) {
                width = longSide;
                height = shortSide;
            } else {
                width = shortSide;
                height = longSide;
            }
            // EXACTLY forces these sizes, so the frame never takes a size off the ratio.
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h);
        }
    }
}
