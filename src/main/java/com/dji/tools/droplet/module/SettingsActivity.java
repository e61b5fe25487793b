package com.dji.tools.droplet.module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.dji.tools.droplet.R;

/**
 * Preference screen built from R.xml.default_values and stored in the SharedPreferences file named
 * defaults. While the activity is in the foreground, it listens for changes in that file and
 * rewrites the matching preference's summary. A change under the debug screen key opens
 * DebugActivity. The KEY_ constants hold the keys the XML must use.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    //配置项key

    public static String KEY_LED = "cb_led";

    public static String KEY_START_DEBUG = "cbp_start_debug";
    public static String KEY_DEBUG_SCREEN = "debug_screen_preference";

    public static String KEY_TEST_LENGTH = "et_test_length";
    public static String KEY_TEST_SPACE = "et_test_space";
    public static String KEY_IMAGE_SIZE = "ls_image_size";

    //控件思路,修改对应配置项,更新对应summary
    private CheckBoxPreference ledPreference;
    private EditTextPreference testLengthPreference;
    private EditTextPreference testSpacePreference;
    private ListPreference imageSizePreference;
    private CheckBoxPreference startDebugPreference;
    private PreferenceScreen debugScreenPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示返回键
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //所有的Preference的名称必须和default_values中的K/V同步！
        getPreferenceManager().setSharedPreferencesName("defaults");
        addPreferencesFromResource(R.xml.default_values);
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this);
        boolean ledOpen = pm.getBoolean("cb_led", false);
        //这里控件的名称是xml配的
        ledPreference = (CheckBoxPreference) findPreference("cb_led");
        //测试长度
        testLengthPreference = (EditTextPreference) findPreference("et_test_length");
        testSpacePreference = (EditTextPreference) findPreference("et_test_space");
        imageSizePreference = (ListPreference) findPreference("ls_image_size");
        startDebugPreference = (CheckBoxPreference) findPreference("cbp_start_debug");
        debugScreenPreference = (PreferenceScreen) findPreference("debug_screen_preference");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so changes made while the screen is hidden
        // do not update summaries.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    //修改数值后回调这里
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Summaries change only here, after a value changes, and keys not listed are ignored; for
        // example, ticking the LED box stores true and sets the summary to R.string.open.
        if (key.equals(KEY_LED)) {
            boolean value = sharedPreferences.getBoolean(key, false);
            ledPreference.setSummary(value ? R.string.open : R.string.close);
        } else if (key.equals(KEY_TEST_LENGTH)) {
            // The default resource string is used only when the key has no stored value.
            String value = sharedPreferences.getString(key, getResources().getString(R.string.default_value_test_length));
            testLengthPreference.setSummary(value);
        } else if (key.equals(KEY_TEST_SPACE)) {
            String value = sharedPreferences.getString(key, getResources().getString(R.string.default_value_test_space));
            testSpacePreference.setSummary(value);
        } else if (key.equals(KEY_IMAGE_SIZE)) {
            String value = sharedPreferences.getString(key, getResources().getString(R.string.default_value_list_preference));
            imageSizePreference.setSummary(value);
        }else if(key.equals(KEY_DEBUG_SCREEN)){
            // Triggered by a stored change under the debug screen key, not by a click on it.
            startActivity(new Intent(SettingsActivity.this, DebugActivity.class));
        }
    }
}
