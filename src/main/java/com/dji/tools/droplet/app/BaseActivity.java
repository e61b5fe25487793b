/*
 * Base for the app's activities. On create it registers itself in MyApplication's activity list,
 * which it leaves again on destroy, sets up ActivityUtils with MainActivity and sets
 * ViewConfiguration's sHasPermanentMenuKey through reflection. It also wraps the toolbar found at
 * R.id.toolBar, hides the soft keyboard when a touch lands outside the focused view, and pairs
 * starting and finishing with slide transitions. closeActivity finishes without the closing slide,
 * and MyApplication.finishAllActivities uses it.
 */
package com.dji.tools.droplet.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.module.collect.CollectActivity;
import com.dji.tools.droplet.module.main.MainActivity;
import com.dji.tools.droplet.utils.ActivityUtils;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ViewUtils;
import com.dji.tools.droplet.widget.MyToolBar;

import java.lang.reflect.Field;

/**
 * baseActivity
 *
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by setupToolBar or setToolBarTitle; it stays null until one of them runs after
     * setContentView with a layout holding R.id.toolBar.
     */
    public MyToolBar toolBar;

    /**
     * 设置标题
     */
    public void setupToolBar(String title) {
        // The toolbar is looked up on each call, so this must come after setContentView; an empty
        // or null title keeps whatever title the toolbar already shows.
        toolBar = (MyToolBar) findViewById(R.id.toolBar);
        ViewUtils.setStatusBarTint(this);
        if (!TextUtils.isEmpty(title)) {
            toolBar.setTitle(title);
        }
        toolBar.setToolBarMargin();
    }

    public void setupToolBarRes(int res) {
        setupToolBar(CommonUtils.getString(this, res));
    }

    /**
     * Works like setupToolBar but leaves the status bar tint untouched.
     */
    public void setToolBarTitle(String title) {
        this.toolBar = (MyToolBar) findViewById(R.id.toolBar);
        if (!TextUtils.isEmpty(title)) {
            toolBar.setTitle(title);
        }
        toolBar.setToolBarMargin();
    }

    /**
     * 利用反射修改sHasPermanentMenuKey，强制显示溢出菜单
     */
    protected void setHasPermanentMenuKey(boolean flag) {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // This is a private platform field read by ViewConfiguration; a missing field or
            // denied access lands in the catch, which only logs.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(flag);
            menuKeyField.setBoolean(config, !flag);
        } catch (Exception e) {
            DebugLog2.error("");
            e.printStackTrace();
        }
    }

    /**
     * 触摸弹出键盘时，点击其他view的时候需要关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so a drag that starts in the focused view
        // and then leaves it keeps the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtils.isTouchOutside(v, ev)) {
                hideKeyboard();
            }
        }
        // Dispatch order matches the platform default: the window's views get the event first, and
        // only if none consumes it does this activity's onTouchEvent run.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        } else {
            return onTouchEvent(ev);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the closing slide replaces the default exit animation.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    // 在界面初始化进行前的准备工作
    public void onPrepare() {
    }

    /**
     * 关闭界面
     */
    public void closeActivity() {
        // Calls the superclass finish directly, skipping this class's finish override and its
        // slide animation.
        super.finish();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's own token, as no view may hold the focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        DebugLog2.debug(getClass().getSimpleName());
        MyApplication.addActivity(this);
        // This runs for every subclass before its own onCreate body continues, so subclasses must
        // call super.onCreate first.
        ActivityUtils.init(this, MainActivity.class);
        setHasPermanentMenuKey(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog2.debug(getClass().getSimpleName());
        MyApplication.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog2.debug(getClass().getSimpleName());
    }

    @Override
    public void setContentView(int resID) {
        super.setContentView(resID);
    }

    /**
     * 开启新的界面
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Activities started from a CollectActivity keep the default transition instead of the
        // slide.
        if(this instanceof CollectActivity){
            return;
        }
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * 开启新的界面
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }


}
