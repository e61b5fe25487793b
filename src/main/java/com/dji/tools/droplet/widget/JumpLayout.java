/*
 * A clickable settings row that, when tapped, posts the settings stage to open on EventBus. Its
 * stage id and title resource come from the setting_ui styleable in XML, and the title is shown in
 * an inflated text view.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.widget.sdk.SettingUIStageWrapper;

import de.greenrobot.event.EventBus;

public class JumpLayout extends LinearLayout {
    private TextView titleView;
    private int titleResId;
    private int stageId;

    public JumpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read first, because bindTitle sets the text from titleResId.
        readAttributes(context, attrs);
        bindTitle(context);
    }

    private void bindTitle(Context context) {
        LayoutInflater.from(context).inflate(R.layout.jump_layout, this);
        titleView = findViewById(R.id.titleView);
        titleView.setText(titleResId);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.setting_ui);
        // Styleable indices 2 and 0 are read directly; an attribute that is missing gives -1.
        stageId = typedArray.getResourceId(2, -1);
        titleResId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick flags as too quick are dropped. Each event carries
                // the stage id, the title and this view.
                if (!CommonUtils.isFastDoubleClick()) {
                    EventBus.getDefault().post(new SettingUIStageWrapper(stageId, titleResId, JumpLayout.this));
                }
            }
        });
    }

    public int getTitleResId() {
        return titleResId;
    }
}
