/*
 * Holds an ordered list of renderers, gives each this overlay and the view's size as bounds, and
 * draws them all in onDraw. Touch reaches a renderer only through directDispatchTouch, and the
 * position getters report where the view sits in its window.
 */
package com.dji.tools.droplet.module.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view over the preview that lays out and draws its renderers (the focus ring).
 */
public class RenderOverlay extends View {

    public interface Renderer {
        boolean handlesTouch();

        boolean onTouchEvent(MotionEvent event);

        void setOverlay(RenderOverlay overlay);

        void setBounds(int left, int top, int right, int bottom);

        void draw(Canvas canvas);
    }

    private final List<Renderer> renderers = new ArrayList<Renderer>();
    /**
     * A reused buffer for getLocationInWindow, which fills x, then y.
     */
    private final int[] position = new int[2];

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        // The renderer gets this overlay before any bounds are set.
        renderer.setOverlay(this);
        // A width of zero means no layout yet; onLayout sets the bounds once it runs.
        if (getWidth() > 0) {
            renderer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void update() {
        // postInvalidate, so update may be called off the main thread.
        postInvalidate();
    }

    public int getWindowPositionX() {
        getLocationInWindow(position);
        return position[0];
    }

    public int getWindowPositionY() {
        getLocationInWindow(position);
        return position[1];
    }

    /**
     * Hands an event, already in this view's coordinates, straight to one renderer.
     */
    public boolean directDispatchTouch(MotionEvent event, Renderer renderer) {
        // There is no handlesTouch check or ordering here; the caller picks the renderer.
        return renderer.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Renderer renderer : renderers) {
            // Bounds are local, starting at 0,0, so a 1080x1440 view gives 0,0,1080,1440 wherever
            // it sits in its parent.
            renderer.setBounds(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in the order added, so later renderers paint over earlier ones.
        for (Renderer renderer : renderers) {
            renderer.draw(canvas);
        }
    }
}
