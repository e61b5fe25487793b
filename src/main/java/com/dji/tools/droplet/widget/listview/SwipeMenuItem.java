package com.dji.tools.droplet.widget.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its id, background, width in pixels and icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private int id;
    /**
     * Defaults to 0. A zero-width item adds no button width, and a menu totalling 0 never swipes.
     */
    private int width;
    private Drawable background;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Takes a drawable or a colour resource. */
    public void setBackground(int resId) {
        // Context.getDrawable needs API 21. An unknown resource id throws here, not when the menu
        // is drawn.
        background = context.getDrawable(resId);
    }

    Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        icon = context.getDrawable(resId);
    }

    Drawable getIcon() {
        return icon;
    }
}
