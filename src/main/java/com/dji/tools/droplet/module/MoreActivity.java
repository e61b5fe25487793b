/*
 * Shows the more page and keeps its toolbar title in step with the setting stage on top. Stages
 * opened inside the page arrive as SettingUIStageWrapper events on the default EventBus, and back
 * presses pop stages before the page closes. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.dji.tools.droplet.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.widget.sdk.SettingUIStageView;
import com.dji.tools.droplet.widget.sdk.SettingUIStageWrapper;

import de.greenrobot.event.EventBus;

/**
 * The more page: setting stages (units), the way into SettingsActivity and the app version.
 * Back leaves the open stage first, then the page.
 */
public class MoreActivity extends BaseActivity {
    private SettingUIStageView stageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        stageView = (SettingUIStageView) findViewById(R.id.stageView);
        // The title starts as the root stage's title; later stage changes replace it.
        setupToolBarRes(stageView.getTitleId());
        // The toolbar's back arrow goes through onBackPressed, so it pops stages the same way the
        // device back key does.
        toolBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.settingsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, SettingsActivity.class));
            }
        });
        // Registered for the whole life of the activity, so title events are handled from creation
        // until onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * A stage opened by a JumpLayout of this page gives the toolbar its title.
     */
    public void onEventMainThread(SettingUIStageWrapper wrapper) {
        // Identity check: wrappers posted for any other stage view are ignored.
        if (wrapper.getStageView() == stageView) {
            setToolBarTitle(getString(wrapper.getTitleId()));
        }
    }

    @Override
    public void onBackPressed() {
        // A count above one means a stage sits above the root; with only the root left, the
        // activity closes.
        if (stageView.getViewCount() > 1) {
            stageView.popStage();
            // Read after popStage, so the title is the one of the stage now shown.
            setToolBarTitle(getString(stageView.getTitleId()));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
