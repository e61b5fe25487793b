package com.dji.tools.droplet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot filled. The number of dots is set apart
 * from the pager, so a looping pager with more positions than views maps each position onto its
 * view (position modulo the count).
 */
public class LoopCirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int viewsCount;
    private int currentPosition;

    public LoopCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp, in pixels.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        // Reading the current item marks the right dot before the first page change.
        currentPosition = viewPager.getCurrentItem();
        invalidate();
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
        // The measured width depends on the count, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * The dot marked as current, or -1 without dots.
     */
    public int getCurrentPage() {
        // Looping positions map to views by modulo. Example: position 7 with 3 views marks dot 1.
        return viewsCount > 0 ? currentPosition % viewsCount : -1;
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 4 radii: its diameter plus a diameter of gap. Example: 5 dots of radius 8
        // px need 160 px plus padding.
        int width = (int) (viewsCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = viewsCount * radius * 4;
        // The row is centred in the view, and each dot's centre sits 2 radii into its slot.
        // Example: width 200 and row 160 put the first centre at 20 + 16 = 36.
        float x = (getWidth() - rowWidth) / 2 + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < viewsCount; i++) {
            paint.setColor(i == getCurrentPage() ? Color.rgb(30, 136, 229) : Color.LTGRAY);
            canvas.drawCircle(x + i * radius * 4, y, radius, paint);
        }
    }
}
