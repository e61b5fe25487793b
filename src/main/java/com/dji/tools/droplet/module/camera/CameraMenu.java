/*
 * Drives the capture screen. It reads the curve from the launching Intent and the database, fills
 * a NumberPicker with positions along a measured line, tracks the position the next picture
 * belongs to, and shows a bubble level driven by the orientation sensor. The setter methods must
 * supply the views before initialize, which dereferences them and wires their listeners. Index i
 * maps to the coordinate coordsStep*i - coordsLength/2. Each capture saves the group number, runs
 * image analysis on the current DropletImage, then advances the index with wraparound and builds
 * the next DropletImage.
 */
package com.dji.tools.droplet.module.camera;

import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.controller.CameraController;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.widget.GradienterView;
import com.dji.tools.droplet.widget.NewNumberPicker;
import com.dji.tools.droplet.widget.ShutterButton;

import java.util.ArrayList;
import java.util.List;

public class CameraMenu implements SensorEventListener, GestureDetector.OnGestureListener, View.OnClickListener, NumberPicker.OnValueChangeListener, ShutterButton.OnShutterButtonListener {
    private static final String TAG = CameraMenu.class.getSimpleName();
    private CameraModule cameraModule;
    private CameraActivity activity;
    private SurfaceView previewView;
    private ImageView flashView, secondView;
    private TextView levelLabel;
    private ShutterButton shutterButton;
    private List<View> touchableViews;
    private GradienterView gradienterView;
    private NewNumberPicker numberPicker;
    private SensorManager sensorManager;
    /**
     * Degrees of tilt that map to the bubble's full travel from centre to edge.
     */
    private final int maxTiltAngle = 30;
    /**
     * The defaults 600 and 10 give 600/10 = 60 steps, that is 61 picker entries; loadIntent
     * replaces them with the droplet's values when those are positive.
     */
    private int coordsLength = 600;
    private int coordsStep = 10;
    /**
     * Picker index of the next capture, kept within 0..maxIndex.
     */
    private int selectedIndex = 0;
    private int maxIndex = 0;
    /**
     * A reused buffer for getLocationInWindow, so touch checks do not allocate.
     */
    private int[] location = new int[2];
    private Droplet2 droplet2;
    private DropletDatabase database;
    private String imagePath;
    private int imageIndex;
    private String curveName;
    private Thread thread = null;
    private int curveId;
    private GestureDetector gestureDetector;
    /**
     * Computed from the bitmap sizes on the first sensor event; maxOffsetX of 0 means not yet
     * computed.
     */
    private float maxOffsetX, maxOffsetY, maxRadius;
    /**
     * Time of the last accepted shutter click, used by the 800 ms debounce.
     */
    private long lastTriggerTime = 0;

    public CameraMenu(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing CURVE_ID gives -1 and a missing IMAGE_NAME gives 0. imageIndex is incremented once
     * here and again after each capture.
     */
    private void loadIntent() {
        Intent intent = activity.getIntent();
        imagePath = intent.getStringExtra("IMAGE_PATH");
        curveName = intent.getStringExtra("CURVE_NAME");
        curveId = intent.getIntExtra("CURVE_ID", -1);
        imageIndex = intent.getIntExtra("IMAGE_NAME", 0);
        imageIndex++;

        if (null == database)
            database = DropletDatabase.getInstance();
        droplet2 = database.getDroplet(curveId);

        // Values of zero or below keep the defaults, which also keeps coordsStep nonzero for the
        // division in initialize.
        if (droplet2 != null) {
            if (droplet2.getExamPlaceLength() > 0)
                coordsLength = droplet2.getExamPlaceLength();
            if (droplet2.getIntervalSpace() > 0)
                coordsStep = droplet2.getIntervalSpace();
        }
    }


    /**
     * Reloads the droplet before writing the group; a missing curve id gives a null droplet
     * here, and no group is written.
     */
    private void saveCurrent() {
        if (null == database)
            database = DropletDatabase.getInstance();
        droplet2 = database.getDroplet(curveId);
        //抓拍保存当前的图片编号
        if (droplet2 != null) {
            droplet2.setGroup(imageIndex);
            database.updateDroplet(droplet2);
        }
    }

    /**
     * index is the starting picker position. The map from index to coordinate is fixed by the
     * loadIntent call that runs first.
     */
    public void initialize(int index) {
        loadIntent();
        selectedIndex = index;
        cameraModule = activity.getCameraModule();
        flashView.setOnClickListener(this);
        secondView.setOnClickListener(this);
        levelLabel.setOnClickListener(this);
        shutterButton.setOnShutterButtonListener(this);

        // Integer division: 600/10 gives 60. 605/10 also gives 60, with the last position at 10*60
        // - 605/2 = 600 - 302 = 298.
        maxIndex = coordsLength / coordsStep;
        final String[] nums = new String[maxIndex + 1];
        for (int i = 0; i <= maxIndex; i++) {
            nums[i] = formatValue(i) + UnitUtils.lengthUnit(MyApplication.instance);
        }
        // The label array has maxIndex+1 entries, one for each value in the 0..maxIndex range set
        // just after.
        numberPicker.setDisplayedValues(nums);
        numberPicker.setOnValueChangedListener(this);
        numberPicker.setMaxValue(maxIndex);
        numberPicker.setMinValue(0);
        numberPicker.setValue(index);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        dropletImage = new DropletImage(imagePath, getImageNameAt(toCoords(index)));
        currentPath = dropletImage.getImagePath() + dropletImage.getImageName();
        fillImageInfo(dropletImage, curveName, curveId, index);
        gestureDetector = new GestureDetector(this);
        // Only fetched here; the listener is registered in showLevel.
        sensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);
        addTouchableView(flashView);
        addTouchableView(secondView);
        addTouchableView(levelLabel);
        addTouchableView(shutterButton);
        addTouchableView(numberPicker);
    }

    public void setPreviewView(SurfaceView previewView) {
        this.previewView = previewView;
    }

    public void addTouchableView(View touchableView) {
        if (null == touchableViews)
            touchableViews = new ArrayList<>();
        touchableViews.add(touchableView);
    }

    public void setFlashView(ImageView flashView) {
        this.flashView = flashView;
    }

    public void setLevelLabel(TextView level) {
        this.levelLabel = level;
    }

    public void setGradienterView(GradienterView gradienterView) {
        this.gradienterView = gradienterView;
    }

    public void setNumberPicker(NewNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    public void setShutterButton(ShutterButton shutterButton) {
        this.shutterButton = shutterButton;
    }

    /**
     * Angle in degrees from atan2, in the range -180..180, with y growing downward on screen.
     */
    private float angleBetween(float startX, float startY, float endX, float endY) {
        PointF start = new PointF(startX, startY);
        PointF end = new PointF(endX, endY);
        return (float) (180 / Math.PI * (Math.atan2(end.y - start.y, end.x - start.x)));
    }

    /**
     * Puts the bubble on the circle of radius maxRadius around (maxOffsetX, maxOffsetY). After
     * negative angles are shifted into 0..360, each quadrant branch works out to x = r*cos(angle)
     * and y = r*sin(angle). For example, 225 gives sin(-315°) = 0.707, so x = -0.707r and y =
     * -0.707r.
     */
    private void moveLevelBubble(float angle) {
        if (angle < 0) {
            angle += 360;
        }
        double x = 0;
        double y = 0;
        if (angle >= 0 && angle <= 90) {
            x = maxRadius * Math.sin(Math.toRadians(90 - angle));
            y = maxRadius * Math.cos(Math.toRadians(90 - angle));
        } else if (angle > 90 && angle <= 180) {
            x = 0 - maxRadius * Math.sin(Math.toRadians(angle - 90));
            y = maxRadius * Math.cos(Math.toRadians(angle - 90));
        } else if (angle > 180 && angle <= 270) {
            x = 0 - maxRadius * Math.sin(Math.toRadians(90 - angle - 180));
            y = 0 - maxRadius * Math.cos(Math.toRadians(90 - angle - 180));
        } else if (angle > 270 && angle <= 360) {
            x = maxRadius * Math.sin(Math.toRadians(angle - 270));
            y = 0 - maxRadius * Math.cos(Math.toRadians(angle - 270));
        }
        gradienterView.offsetY = (int) (y + maxOffsetY);
        gradienterView.offsetX = (int) (x + maxOffsetX);
    }

    private void fillImageInfo(DropletImage image, String name, int curveId, int index) {
        image.setCurveName(name);
        image.setCurveId(curveId);
        image.setCoords(toCoords(index));
    }

    /**
     * Compares the bubble's centre (half the small bitmap plus the offset) with the big bitmap's
     * centre. For a 200 px level and a 40 px bubble, the bubble is inside below a distance of 80,
     * and aligned below 0.025*80 = 2 px.
     */
    private boolean checkAlignment(int offsetX, int offsetY) {
        boolean inside = true;
        int x = gradienterView.levelOffBitmap.getWidth() / 2 + offsetX;
        int y = gradienterView.levelOffBitmap.getHeight() / 2 + offsetY;
        int centerX = gradienterView.levelBitmap.getWidth() / 2;
        int centerY = gradienterView.levelBitmap.getHeight() / 2;
        double distance = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
        if (distance < ((gradienterView.levelBitmap.getWidth() - gradienterView.levelOffBitmap.getWidth()) / 2)) {
            if (distance < 0.025f * maxRadius) {
                gradienterView.aligned = true;
            } else {
                gradienterView.aligned = false;
            }

        } else {
            inside = false;
            gradienterView.aligned = false;
        }
        return inside;
    }

    private boolean isTouchInside(MotionEvent event, View touchableView) {
        // Compares the event's coordinates with the view's window position. The right and bottom
        // edges are exclusive, and a view that is not VISIBLE never matches.
        touchableView.getLocationInWindow(location);
        return touchableView.getVisibility() == View.VISIBLE && event.getX() >= location[0]
                && event.getX() < location[0] + touchableView.getWidth()
                && event.getY() >= location[1]
                && event.getY() < location[1] + touchableView.getHeight();
    }


    public boolean onGestureTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onCameraTouch(MotionEvent event) {
        return cameraModule.getFocusOverlayManager().onTouchEvent(event);
    }

    /**
     * Checks views in the order added and stops at the first hit; false before any view is added.
     */
    public boolean isTouchOnViews(MotionEvent event) {
        if (null != touchableViews) {
            for (View v : touchableViews) {
                if (isTouchInside(event, v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For length 600 and step 10: index 0 gives -300, 30 gives 0 and 60 gives 300.
     */
    public int toCoords(int value) {
        return coordsStep * value - coordsLength / 2;
    }

    private String getImageNameAt(int value) {
        return DropletPaths.getImageName(droplet2, value);
    }

    /**
     * Needs initialize to have set sensorManager.
     */
    public void stopSensors() {
        sensorManager.unregisterListener(this);
    }

    public void refreshView() {
        // Returns early until initialize and the setters have run.
        if (cameraModule == null || levelLabel == null || flashView == null)
            return;
        // Index 0 shows flash on, 1 off and 2 auto; any other value leaves the icon unchanged.
        int flashMode = cameraModule.getFlashModeIndex();
        if (flashMode == 2) {
            flashView.setBackgroundResource(R.drawable.btn_ic_flashauto);
        } else if (flashMode == 0) {
            flashView.setBackgroundResource(R.drawable.btn_ic_flashon);
        } else if (flashMode == 1) {
            flashView.setBackgroundResource(R.drawable.btn_ic_flashoff);
        }
        if (SettingsManager.getInstance().isLevelEnabled()) {
            gradienterView.setVisibility(View.VISIBLE);
        } else {
            gradienterView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onClick(View arg0) {
        // Only the level label is handled. It toggles the level and saves the choice in
        // SettingsManager.
        switch (arg0.getId()) {
            case R.id.iv_level:
                if (gradienterView.getVisibility() == View.VISIBLE) {
                    levelLabel.setTextColor(CommonUtils.getColor(R.color.white));
                    gradienterView.setVisibility(View.INVISIBLE);
                    sensorManager.unregisterListener(this);
                    SettingsManager.getInstance().setLevelEnabled(false);
                } else {
                    showLevel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int offsetY = 0;
        float[] values = event.values;
        int sensorType = event.sensor.getType();

        // Computed once, as soon as the bitmap sizes give a nonzero span; if the result is 0 it is
        // computed again on the next event.
        if (maxOffsetX == 0) {
            maxOffsetX = (gradienterView.levelBitmap.getWidth() - gradienterView.levelOffBitmap.getWidth()) / 2;
            maxOffsetY = (gradienterView.levelBitmap.getHeight() - gradienterView.levelOffBitmap.getHeight()) / 2;
            maxRadius = maxOffsetX;

        }
        switch (sensorType) {
            case Sensor.TYPE_ORIENTATION:
                // For TYPE_ORIENTATION, values[1] is pitch and values[2] is roll, in degrees.
                float y = values[1];
                float x = values[2];
                int centerX = (gradienterView.levelBitmap.getWidth() - gradienterView.levelOffBitmap.getWidth()) / 2;
                int centerY = (gradienterView.levelBitmap.getHeight() - gradienterView.levelOffBitmap.getHeight()) / 2;
                int offsetX;
                // Tilt within 30 degrees moves the bubble proportionally, beyond that it sticks to the edge
                if (Math.abs(x) <= maxTiltAngle) {
                    // With a span of 80 (200 - 40, halved) and a roll of 15: offsetX = 80 -
                    // 15*80/30 = 40. A roll above 30 pins the bubble at 0, and below -30 at 160.
                    offsetX = centerX - (int) (x * ((gradienterView.levelBitmap.getWidth() - gradienterView.levelOffBitmap.getWidth()) / 2) / maxTiltAngle);
                } else if (x > maxTiltAngle) {
                    offsetX = 0;
                } else {
                    offsetX = gradienterView.levelBitmap.getWidth() - gradienterView.levelOffBitmap.getWidth();
                }
                if (Math.abs(y) <= maxTiltAngle) {
                    offsetY = centerY - (int) ((gradienterView.levelBitmap.getHeight() - gradienterView.levelOffBitmap.getHeight()) / 2 * y / maxTiltAngle);
                } else if (!(y > maxTiltAngle)) {
                    offsetY = gradienterView.levelBitmap.getHeight() - gradienterView.levelOffBitmap.getHeight();
                }
                // Inside the circle the raw offset is used. Outside it, the bubble is placed on
                // the rim in the direction from the centre to the raw offset.
                if (checkAlignment(offsetX, offsetY)) {
                    gradienterView.offsetX = offsetX;
                    gradienterView.offsetY = offsetY;
                } else {
                    moveLevelBubble(angleBetween(maxOffsetX, maxOffsetY, offsetX, offsetY));
                }

                gradienterView.postInvalidate();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPressedChanged(boolean pressed) {
    }

    @Override
    public void onShutterClick() {
        if (canTrigger() && activity.isCameraReady()) {
            updateToEnd();
            activity.getCameraModule().takePicture();
        }
    }

    private void updateToEnd() {
        boolean isToEnd = false;
        int locateValue = toCoords(selectedIndex);
        // For length 600 and step 10: index 60 gives 300 - 300 = 0 < 10, so true; index 59 gives
        // 300 - 290 = 10, not below 10, so false. Only the last position counts as the end.
        isToEnd = (coordsLength / 2 - locateValue) < coordsStep;
        CameraController.getInstance().setToEnd(isToEnd);
        DebugLog2.debug("isToEnd=" + isToEnd + ",coordsLength=" + coordsLength
                + "，locateValue＝" + locateValue);
    }

    private boolean canTrigger() {
        // lastTriggerTime moves only on accepted clicks, so taps within 800 ms of an accepted one
        // are rejected.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastTriggerTime) > 800) {
            lastTriggerTime = currentTime;
            return true;
        }
        return false;
    }


    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Shows the converted coordinate divided by 100, with one decimal; used for the picker labels.
     */
    public String formatValue(int value) {
        DebugLog.debug(TAG, "format,value =" + value);
        return FormatUtils.format(
                UnitUtils.convertLength(toCoords(value)) / 100f, 1);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int xCoords = toCoords(newVal);
        selectedIndex = newVal;
        dropletImage.setCoords(xCoords);
        DebugLog.debug(TAG, "onValueChange,oldVal =" + oldVal + ",newVal =" + newVal + ",xCoords =" + xCoords);
        dropletImage.setImageName(getImageNameAt(xCoords));
    }


    /**
     * The image the next capture will analyse; replaced after each capture.
     */
    private DropletImage dropletImage;
    private String currentPath;

    /**
     * Order matters: saveCurrent stores imageIndex before it is incremented, and analysis uses the
     * current dropletImage before it is replaced. Adding maxIndex+1 before the modulo keeps the
     * index at zero or above, and maxIndex wraps to 0.
     */
    public void capture() {
        saveCurrent();
        ImageUtils.runImageAnalysis(activity, null, null, dropletImage, droplet2 == null ? 0 : droplet2.getCurveType());
        imageIndex++;
        selectedIndex++;
        selectedIndex = (selectedIndex + (maxIndex + 1)) % (maxIndex + 1);
        numberPicker.setValue(selectedIndex);
        dropletImage = new DropletImage(imagePath, getImageNameAt(toCoords(selectedIndex)));
        currentPath = dropletImage.getImagePath() + dropletImage.getImageName();
        fillImageInfo(dropletImage, curveName, curveId, selectedIndex);
    }

    /**
     * The same steps as capture(), except that the runnable and handler are passed on to the image
     * analysis.
     */
    public void capture(Runnable runnable, Handler handler) {
        saveCurrent();
        ImageUtils.runImageAnalysis(activity, runnable, handler, dropletImage, droplet2 == null ? 0 : droplet2.getCurveType());
        imageIndex++;
        selectedIndex++;
        selectedIndex = (selectedIndex + (maxIndex + 1)) % (maxIndex + 1);
        numberPicker.setValue(selectedIndex);
        dropletImage = new DropletImage(imagePath, getImageNameAt(toCoords(selectedIndex)));
        currentPath = dropletImage.getImagePath() + dropletImage.getImageName();
        fillImageInfo(dropletImage, curveName, curveId, selectedIndex);
    }

    public void setSecondView(ImageView v) {
        this.secondView = v;
    }

    /**
     * After 300 ms, showLevel runs whatever the level's previous state. It registers the sensor
     * again and saves the level as enabled.
     */
    public void hideLevelTemporarily() {
        gradienterView.setVisibility(View.GONE);
        levelLabel.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLevel();
            }
        }, 300);
    }

    private void showLevel() {
        // Registered at SENSOR_DELAY_GAME; the enabled state is saved so refreshView shows the
        // level later.
        levelLabel.setTextColor(CommonUtils.getColor(R.color.main_view));
        gradienterView.setVisibility(View.VISIBLE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        SettingsManager.getInstance().setLevelEnabled(true);
    }

    public String getCurrentImagePath() {
        // Built from the live dropletImage, so it reflects picker changes made since the last
        // capture.
        return dropletImage.getImagePath() + dropletImage.getImageName();
    }
}
