/*
 * Draws a stroked circle of fixed size at the last focus point, coloured by the focus state. Each
 * FocusIndicator call recolours the one shared paint and changes visibility, while setFocus only
 * moves the centre.
 */
package com.dji.tools.droplet.module.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The focus ring drawn where the preview was tapped: white while focusing, green on success, red
 * on failure.
 */
public class PieRenderer extends OverlayRenderer implements FocusIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private int focusX;
    private int focusY;

    public PieRenderer(Context context) {
        // 72 dp in pixels, for example 144 at density 2.
        size = (int) (72 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 1/24 of the diameter, which is 6 px for that 144 px ring.
        paint.setStrokeWidth(size / 24f);
    }

    /**
     * Diameter of the ring in pixels.
     */
    public int getSize() {
        return size;
    }

    public void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The radius is half the size, and the stroke straddles that circle.
        canvas.drawCircle(focusX, focusY, size / 2f, paint);
    }

    @Override
    public void clearFocus() {
        // Hides the ring but keeps its colour and centre until the next show or setFocus.
        setVisible(false);
    }

    @Override
    public void showStart() {
        show(Color.WHITE);
    }

    @Override
    public void showSuccess(boolean timeOut) {
        // timeOut is ignored, so a timed-out success looks like any other.
        show(Color.GREEN);
    }

    @Override
    public void showFail(boolean timeOut) {
        show(Color.RED);
    }

    private void show(int color) {
        paint.setColor(color);
        setVisible(true);
    }
}
