/*
 * A settings row made of a title and a radio group with left and right buttons, inflated into this
 * LinearLayout when it is built from XML. Callers set the texts by resource id, set both checked
 * states directly and listen for changes on the group. The two radios are public fields, so
 * callers can also reach them directly.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dji.tools.droplet.R;

public class ItemViewRadio extends LinearLayout {

    protected TextView titleView;
    protected RadioGroup radioGroup;
    public RadioButton leftRadio;
    public RadioButton rightRadio;

    public ItemViewRadio(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context, attr);
    }

    private void initView(Context context, AttributeSet attr) {
        LayoutInflater.from(getContext()).inflate(R.layout.setting_ui_widget_item_radio, this);
        titleView = findViewById(R.id.setting_ui_item_title);
        radioGroup = findViewById(R.id.setting_ui_item_radiogroup);
        leftRadio = findViewById(R.id.setting_ui_item_radio_left);
        rightRadio = findViewById(R.id.setting_ui_item_radio_right);
    }

    /**
     * A change of checked state made here reaches any listener already set on the group. Set the
     * listener after the initial state if that first callback is not wanted.
     */
    public void setCheck(boolean leftRadioCheck, boolean rightRadioCheck) {
        leftRadio.setChecked(leftRadioCheck);
        rightRadio.setChecked(rightRadioCheck);
    }

    public void setOnCheckChangedListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }

    public void setText(int titleId, int leftRadioId, int rightRadioId) {
        titleView.setText(titleId);
        leftRadio.setText(leftRadioId);
        rightRadio.setText(rightRadioId);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }
}
