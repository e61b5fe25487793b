package com.dji.tools.droplet.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.image.ImageParam;

/**
 * The app's settings, kept in the default SharedPreferences: camera picture size and flash mode,
 * the level overlay, chart value labels, the speed unit, and the device circle measured from a
 * photo.
 */
public class SettingsManager {
    private static final String KEY_LEVEL = "level_enabled";
    private static final String KEY_SHOW_VALUES = "show_values";
    private static final String KEY_SPEED_METRIC = "speed_metric";
    private static final String KEY_SPEED_UNIT_VISIBLE = "speed_unit_visible";
    private static final String KEY_PICTURE_SIZE = "picture_size";
    private static final String KEY_FLASH_MODE = "flash_mode";
    private static final String KEY_CIRCLE_DIAMETER = "circle_diameter";
    private static final String KEY_CIRCLE_SAVED = "circle_saved";

    /**
     * Created lazily on first getInstance; synchronized so threads get one instance.
     */
    private static SettingsManager instance;
    private final SharedPreferences preferences;

    private SettingsManager() {
        // MyApplication.instance must be set before the first getInstance call.
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 0 when the key was never stored.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; the new value is visible to reads at once.
        preferences.edit().putInt(key, value).apply();
    }

    public boolean isLevelEnabled() {
        return preferences.getBoolean(KEY_LEVEL, false);
    }

    public void setLevelEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_LEVEL, enabled).apply();
    }

    /**
     * "WxH" of the camera picture, null until the camera stored one.
     */
    public String getPictureSize() {
        return preferences.getString(KEY_PICTURE_SIZE, null);
    }

    public void setPictureSize(String pictureSize) {
        preferences.edit().putString(KEY_PICTURE_SIZE, pictureSize).apply();
    }

    /**
     * A Camera.Parameters flash mode, null until the camera stored one.
     */
    public String getFlashMode() {
        return preferences.getString(KEY_FLASH_MODE, null);
    }

    public void setFlashMode(String flashMode) {
        preferences.edit().putString(KEY_FLASH_MODE, flashMode).apply();
    }

    /**
     * Whether the coverage charts label their points with values; on by default.
     */
    public static boolean isShowValues() {
        // The static accessors go through the same singleton preferences.
        return getInstance().preferences.getBoolean(KEY_SHOW_VALUES, true);
    }

    /**
     * The speed-unit choice of UnitView: true for its left (second metric) unit.
     */
    public static boolean isSpeedMetric() {
        return getInstance().preferences.getBoolean(KEY_SPEED_METRIC, false);
    }

    public static void setSpeedMetric(boolean speedMetric) {
        getInstance().preferences.edit().putBoolean(KEY_SPEED_METRIC, speedMetric).apply();
    }

    public static boolean isSpeedUnitVisible() {
        return getInstance().preferences.getBoolean(KEY_SPEED_UNIT_VISIBLE, true);
    }

    /**
     * Stores the diameter, in photo pixels, of the device's circle; false when it was not written.
     */
    public static boolean saveCircleDiameter(int circleDiameter) {
        // commit writes on the calling thread and reports success, unlike the apply used
        // elsewhere.
        return getInstance().preferences.edit().putInt(KEY_CIRCLE_DIAMETER, circleDiameter).commit();
    }

    public static void setCircleSaved(boolean saved) {
        getInstance().preferences.edit().putBoolean(KEY_CIRCLE_SAVED, saved).apply();
    }

    /**
     * Called before each analysis. With a saved circle diameter, the real side length of the
     * analysed picture (CROP_IMAGE_SIZE pixels) follows from the circle being DEVICE_DIAMETER mm
     * across, and the picture area (cm²) from that; with none saved, ImageParam keeps its values.
     */
    public static void prepare() {
        SharedPreferences preferences = getInstance().preferences;
        int circleDiameter = preferences.getInt(KEY_CIRCLE_DIAMETER, 0);
        // Both the saved flag and a positive diameter are needed; a zero diameter would divide by
        // zero below.
        if (!preferences.getBoolean(KEY_CIRCLE_SAVED, false) || circleDiameter <= 0) {
            return;
        }
        // Example: a circle 400 pixels across in an 800-pixel crop makes the side twice
        // DEVICE_DIAMETER.
        ImageParam.IMAGE_SIDE_LENGTH = ImageParam.CROP_IMAGE_SIZE * ImageParam.DEVICE_DIAMETER / circleDiameter;
        // Side in mm squared gives mm², and dividing by 100 gives cm².
        ImageParam.IMAGE_AREA = (ImageParam.IMAGE_SIDE_LENGTH * ImageParam.IMAGE_SIDE_LENGTH) / 100;
    }
}
