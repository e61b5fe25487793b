package com.dji.tools.droplet.widget;

import android.support.v4.view.ViewPager;

/**
 * Marker type that only reuses the pager's OnPageChangeListener callback interface.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
