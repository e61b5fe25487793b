/*
 * Splash screen that fades the welcome view out and back in, then checks for a saved account id.
 * If one exists, it moves on through ActivityHelper.start. Without one, it asks ActivationManager
 * for an id over the network, saves the first non-empty entry of the response's data array and
 * moves on; on any failure or empty answer it calls navigateToMain instead. Full screen is
 * reapplied on every resume and pause.
 */
package com.dji.tools.droplet.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.module.activate.ActivationManager;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ScreenUtils;
import com.dji.tools.droplet.utils.WindowUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏界面
 *
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Milliseconds per pass; with one reversed repeat, the whole fade lasts 2400 ms before
     * checkActivation runs.
     */
    private final int splashDuration = 1200;
    private View welcomeView = null;

    class SplashAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation arg0) {
            checkActivation();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }

    // 没有保存的账号时先向服务器获取，再跳转
    private void checkActivation() {
        String accountId = ActivationManager.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            ActivationManager.requestAccountId(new Callback() {

                @Override
                public void onFailure(Call arg0, IOException arg1) {
                    CommonUtils.showToast(R.string.net_error);
                    navigateToMain();
                }

                @Override
                public void onResponse(Call arg0, Response arg1) throws IOException {
                    // This OkHttp callback runs off the UI thread, and the response body can be
                    // read only once.
                    String result = arg1.body().string();
                    DebugLog2.debug("" + result);
                    try {
                        // A cheap text test before parsing. A response without data, with an empty
                        // array or with a blank first entry skips the save and falls through to
                        // navigateToMain.
                        if (result.contains("data")) {
                            JSONObject json = new JSONObject(result);
                            JSONArray accountList = json.getJSONArray("data");
                            if (accountList.length() > 0 && !TextUtils.isEmpty(accountList.getString(0))) {
                                ActivationManager.setAccountId(accountList.getString(0));
                                ActivityHelper.start(WelcomeActivity.this);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged and then also ends in navigateToMain.
                        DebugLog2.error("" + e.getMessage());
                    }
                    navigateToMain();
                }

            });
        } else {
            ActivityHelper.start(this);
        }
    }

    private void navigateToMain() {
        ActivityHelper.start(WelcomeActivity.this, R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought to the front, this new instance closes at once so the
        // splash and the account check do not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.welcome);
        WindowUtils.setFullScreen(getWindow());
        ScreenUtils.init(this);

        welcomeView = findViewById(R.id.welcome_view);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(splashDuration);
        // One reversed repeat makes the alpha go from 1.0 to 0.3 and back to 1.0.
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setAnimationListener(new SplashAnimationListener());
        welcomeView.startAnimation(alphaAnimation);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reapplied on both pause and resume so the window returns to full screen whenever the
        // activity comes back into view.
        WindowUtils.setFullScreen(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowUtils.setFullScreen(getWindow());
    }


}
