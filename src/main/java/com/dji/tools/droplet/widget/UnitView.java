/*
 * Inflates a settings row with two unit toggles and hides the general unit toggle. The speed unit
 * toggle is shown or hidden as SettingsManager says, and SettingsManager's stored metric choice is
 * applied to it and updated whenever the user changes it. The check listener is attached before
 * loadSettings runs, so any check change made while applying the stored value passes through the
 * same listener.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.SettingsManager;

public class UnitView extends LinearLayout  {
    private boolean speedVisible;
    private boolean speedMetric;
    private ItemViewRadio speedRadio;
    private ItemViewRadio unitRadio;

    public UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.unit_layout, this);
        unitRadio = (ItemViewRadio) findViewById(R.id.unitView);
        speedRadio = (ItemViewRadio) findViewById(R.id.speedUnitView);
        unitRadio.setText(R.string.unit, R.string.unit_metric, R.string.unit_imperial);
        unitRadio.setVisibility(View.GONE);
        // Shown here unconditionally; updateSpeedView hides it again when the speed unit is not
        // meant to be visible.
        speedRadio.setVisibility(View.VISIBLE);
        speedRadio.setText(R.string.unit_speed, R.string.unit_metric_speed_2, R.string.unit_metric_speed);
        // The left radio means metric speed; each change is stored straight into SettingsManager.
        speedRadio.setOnCheckChangedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                speedMetric = checkedId == speedRadio.leftRadio.getId();
                SettingsManager.setSpeedMetric(speedMetric);
            }
        });
        loadSettings();
    }
    private void loadSettings() {
        speedVisible = SettingsManager.isSpeedUnitVisible();
        updateSpeedView();
    }
    /**
     * The toggle is shown only when SettingsManager reports that the speed unit is visible.
     */
    private void updateSpeedView(){//控制显示速度单位
        if(speedVisible){
            speedRadio.setVisibility(View.VISIBLE);
            speedMetric =SettingsManager.isSpeedMetric();
            if(speedMetric){
                // speedMetric is true here, so this is setCheck(true, false), the mirror of the
                // call in the else branch.
                speedRadio.setCheck(speedMetric,false);
            }else {
                speedRadio.setCheck(false,true);
            }
        }else {
            speedRadio.setVisibility(View.GONE);
        }
    }

}
