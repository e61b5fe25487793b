/*
 * Draws a bitmap icon centred in the view and, while badgeVisible is true, a filled circle near
 * the icon's top-right corner. The view sizes itself to the icon plus twice the badge radius and
 * its padding. Attributes are read only outside edit mode, and onDraw and onMeasure rely on the
 * icon loaded there.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dji.tools.droplet.R;

public class UpdateBadgeView extends View {
    private int badgeInset;
    private int badgePadding;
    private float badgeRadius;
    private Bitmap icon;
    private boolean badgeVisible=true;
    private Paint badgePaint;

    public UpdateBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            readAttributes(context,attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        int iconResId=array.getResourceId(0,-1);
        // Defaults when an attribute is absent: no icon resource (-1), inset 0, red, and radius 6
        // as a raw value.
        badgeInset=(int)array.getDimension(3,0);
        int color=array.getColor(2, Color.RED);
        badgeRadius=array.getDimension(1,6);
        array.recycle();
        badgePadding=(int) (badgeRadius*2);
        this.icon= BitmapFactory.decodeResource(context.getResources(),iconResId);
        badgePaint=new Paint();
        badgePaint.setColor(color);
        badgePaint.setStyle(Paint.Style.FILL);

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left=(getWidth()-icon.getWidth())/2;
        int top=(getHeight()-icon.getHeight())/2;
        canvas.drawBitmap(icon, left, top, null);
        if(badgeVisible){
            // Example: a 60x60 view with a 40x40 icon, inset 4 and radius 6 draws the icon at
            // (10,10) and centres the circle at (46,14).
            canvas.drawCircle((getWidth()/2+icon.getWidth()/2)-badgeInset, getHeight()/2-icon.getHeight()/2+badgeInset, badgeRadius, badgePaint);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super chose and ignores the measure specs: a 40x40 icon with radius 6
        // and no padding measures 52x52.
        setMeasuredDimension(icon.getWidth()+badgePadding+getPaddingLeft()+getPaddingRight(),icon.getHeight()+badgePadding+getPaddingBottom()+getPaddingTop());
    }

    public void setBadgeVisible(boolean vis) {
        this.badgeVisible = vis;
        invalidate();
    }
}
