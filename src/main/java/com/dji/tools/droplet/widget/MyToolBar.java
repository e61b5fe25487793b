/*
 * Inflates the title bar layout into this LinearLayout and keeps references to its title and five
 * clickable parts. Every listener setter goes through setListener, which attaches the listener and
 * also shows or hides the part. After a setter call, a part's visibility therefore matches whether
 * it has a listener. setToolBarMargin moves the content down by the status bar height.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.ViewUtils;

/**
 * The app's title bar: title, back button, left/right "go" arrows, a "more" view and a right
 * button. Each button shows only once a listener is set.
 */
public class MyToolBar extends LinearLayout {
    public ImageButton leftGoButton;
    public ImageButton rightGoButton;
    private TextView titleView;
    private View backButton;
    private View moreView;
    private View rightButton1;

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views under this bar, so the findViewById calls
        // below can find them; an id missing from my_tool_bar leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.my_tool_bar, this, true);
        titleView = (TextView) findViewById(R.id.toolBarTitle);
        backButton = findViewById(R.id.toolBarBack);
        leftGoButton = (ImageButton) findViewById(R.id.toolBarLeftGo);
        rightGoButton = (ImageButton) findViewById(R.id.toolBarRightGo);
        moreView = findViewById(R.id.toolBarMore);
        rightButton1 = findViewById(R.id.toolBarRightButton1);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackButtonListener(OnClickListener listener) {
        setListener(backButton, listener);
    }

    public void setLeftGoButtonListener(OnClickListener listener) {
        setListener(leftGoButton, listener);
    }

    public void setRightGoButtonListener(OnClickListener listener) {
        setListener(rightGoButton, listener);
    }

    public void setMoreViewListener(OnClickListener listener) {
        setListener(moreView, listener);
    }

    public void setRightButton1Listener(OnClickListener listener) {
        setListener(rightButton1, listener);
    }

    private void setListener(View view, OnClickListener listener) {
        view.setOnClickListener(listener);
        // A null listener hides the part with GONE, so it takes no space; setting a listener again
        // makes it visible.
        view.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the bar below the status bar.
     */
    public void setToolBarMargin() {
        // Replaces only the top padding, so a second call does not add the height twice.
        setPadding(getPaddingLeft(), ViewUtils.getStatusBarHeight(getContext()), getPaddingRight(), getPaddingBottom());
    }
}
