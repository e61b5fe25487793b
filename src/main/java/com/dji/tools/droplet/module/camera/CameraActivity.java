package com.dji.tools.droplet.module.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.module.controller.CameraController;
import com.dji.tools.droplet.widget.GradienterView;
import com.dji.tools.droplet.widget.NewNumberPicker;
import com.dji.tools.droplet.widget.ShutterButton;

/**
 * Capture screen, opened for request 55 at a position of a test: preview, position picker and
 * shutter. Each saved photo is recorded and analysed, then the picker moves on; after the photo at
 * the last position the screen closes.
 */
public class CameraActivity extends Activity {
    private CameraModule cameraModule;
    private CameraMenu cameraMenu;
    private final Handler handler = new Handler();
    private boolean cameraReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is in front, so it does not dim between shots.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        FrameLayout root = (FrameLayout) findViewById(R.id.camera_root);

        // The menu exists before the module: the module's focus manager asks for it.
        cameraMenu = new CameraMenu(this);
        cameraMenu.setPreviewView((PreviewSurfaceView) findViewById(R.id.preview_surface_view));
        cameraMenu.setFlashView((ImageView) findViewById(R.id.iv_flash));
        cameraMenu.setSecondView((ImageView) findViewById(R.id.iv_second));
        cameraMenu.setLevelLabel((TextView) findViewById(R.id.iv_level));
        cameraMenu.setGradienterView((GradienterView) findViewById(R.id.gradienter_view));
        cameraMenu.setShutterButton((ShutterButton) findViewById(R.id.shutter_button));
        cameraMenu.setNumberPicker((NewNumberPicker) findViewById(R.id.np_position));

        cameraModule = new CameraModule();
        cameraModule.initialize(this, root);
        ((PreviewFrameLayout) findViewById(R.id.frame)).setOnSizeChangedListener(cameraModule);

        // The picker starts at the position passed as POSITION, 0 when the extra is absent.
        cameraMenu.initialize(getIntent().getIntExtra("POSITION", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraModule.onResume();
        // Set after the module has resumed, so isCameraReady is true only between onResume and
        // onPause.
        cameraReady = true;
    }

    @Override
    protected void onPause() {
        // Cleared before anything is stopped, so isCameraReady already reports false while the
        // camera is being given up.
        cameraReady = false;
        cameraModule.stopListeningPreferences();
        cameraMenu.stopSensors();
        // The camera is released on every pause, so another app can open it while this screen is
        // hidden.
        CameraHolder.getInstance().release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraModule.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both menu handlers see every touch first; the event then still goes on to the views as
        // usual.
        cameraMenu.onGestureTouch(ev);
        cameraMenu.onCameraTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    public CameraMenu getCameraMenu() {
        return cameraMenu;
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    /**
     * The file of the position the picker shows.
     */
    public String getPicturePath() {
        return cameraMenu.getCurrentImagePath();
    }

    /**
     * May be called off the main thread (camera start-up).
     */
    public void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraMenu.refreshView();
            }
        });
    }

    /**
     * Called by the image saver's thread. The photo is recorded and analysed; after the last
     * position the screen closes once the analysis is done.
     */
    public void onPictureSaved(final boolean ok, String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed save records nothing and does not move the picker.
                if (!ok) {
                    return;
                }
                // At the last position the screen closes only when the capture callback runs,
                // posted on this activity's handler, and returns RESULT_OK.
                if (CameraController.getInstance().isToEnd()) {
                    cameraMenu.capture(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, handler);
                } else {
                    cameraMenu.capture();
                }
            }
        });
    }
}
