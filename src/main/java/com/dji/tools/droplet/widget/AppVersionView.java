/*
 * Compound view that inflates app_version_layout into itself and shows the app's version name with
 * a "V " prefix, so "1.2.0" is shown as "V 1.2.0".
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.CommonUtils;

public class AppVersionView extends LinearLayout {

    private TextView versionView;

    public AppVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.app_version_layout, this);
        versionView = (TextView) findViewById(R.id.version);
        setVersionText(CommonUtils.getVersionName());
    }

    private void setVersionText(String version) {
        // A null or empty version leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(version)) {
            versionView.setText("V " + version);
        }
    }
}
