/*
 * Level indicator that draws a background bitmap near the top-right of the screen and, on top of
 * it, one of two marker bitmaps shifted by offsetX and offsetY; aligned chooses the marker.
 * Callers set the public fields, and the new state appears only once the view is invalidated and
 * redrawn.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.ScreenUtils;

public class GradienterView extends View {
    public boolean aligned = false;
    public Bitmap levelBitmap = null, alignedBitmap = null, levelOffBitmap = null;
    public int offsetX, offsetY;

    public GradienterView(Context context, AttributeSet set) {
        super(context, set);
        levelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuiping);
        levelOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuipingyi);
        alignedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bingo);
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {

        super.onDraw(paramCanvas);
        // The left edge is the screen width minus 1.1 bitmap widths, so a 1080px screen and a
        // 200px bitmap give 860, leaving a 20px margin. The top is half the bitmap height. It uses
        // the screen width, not the view's width.
        int curLeft = (int) (ScreenUtils.getScreenWidth(getContext()) - levelBitmap.getWidth() * 1.1);
        int curTop = (int) (levelBitmap.getHeight() * 0.5);
        paramCanvas.drawBitmap(levelBitmap, curLeft, curTop, null);
        if (this.aligned) {
            paramCanvas.drawBitmap(alignedBitmap, curLeft + offsetX, curTop + offsetY, null);
        } else {
            paramCanvas.drawBitmap(levelOffBitmap, curLeft + offsetX, curTop + offsetY, null);
        }

    }

}
