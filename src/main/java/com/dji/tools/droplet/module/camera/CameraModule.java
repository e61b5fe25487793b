/*
 * Runs an Android camera preview and still capture for a CameraActivity, with tap-to-focus handled
 * through FocusOverlayManager. initialize must run before onResume, which starts a
 * CameraStartUpThread that opens the default camera, applies stored settings and posts
 * PARAMS_READY then SURFACE_READY to mainHandler, which lays out and starts the preview.
 * takePicture sets rotation and quality, and the JPEG callback queues the data on the ImageSaver
 * thread and restarts the preview. previewState, parameters and cameraProxy are shared by the
 * start-up thread, the handler and the camera callbacks.
 */
package com.dji.tools.droplet.module.camera;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ExifUtil;
import com.dji.tools.droplet.utils.ImageStorage;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.log.LogFileUtil;
import com.dji.tools.droplet.utils.permissionHandler.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CameraModule implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        SurfaceHolder.Callback,
        FocusOverlayManager.Listener, PreviewFrameLayout.OnSizeChangedListener {

    private static final String TAG = CameraModule.class.getSimpleName();
    /**
     * One instance is reused for every autoFocus request.
     */
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    /**
     * Preview states are 0 stopped, 1 previewing, 2 autofocusing and 3 focus locked.
     * PREV_STATE_PREVIEW and PREVIEW_SET share the value 1, so code cannot tell them apart.
     */
    private final int PREV_STATE_PREVIEW = 1;
    private final int PREV_STATE_FOCUS_LOCKED = 3;

    private CameraActivity activity;
    private ContentResolver contentResolver;
    private CameraManager.CameraProxy cameraProxy;
    private PreviewSurfaceView previewSurfaceView;
    private PreviewFrameLayout previewFrameLayout;

    private CameraStartUpThread startUpThread;

    /**
     * Holds PREVIEW_STOPPED, PREVIEW_SET (same value as PREV_STATE_PREVIEW), PREV_STATE_AUTOFOCUS
     * or PREV_STATE_FOCUS_LOCKED, written through setState.
     */
    private int previewState = 0;
    private int cameraOrientation;
    private Camera.Parameters parameters;

    /**
     * Written by the surface callbacks (null after surfaceDestroyed) and read by startPreview when
     * it attaches the display.
     */
    private volatile SurfaceHolder surfaceHolder;

    /**
     * Set by updateParameters when a new picture size forced the preview to stop;
     * onSharedPreferenceChanged restarts the preview and resets it.
     */
    private boolean aspectRatioChanged = false;
    private int orientation = 0;
    private long autoFocusStartTime;
    private long mAutoFocusTime;
    FocusOverlayManager focusOverlayManager;


    @Override
    public void onSizeChanged(int width, int height) {
        // Size changes can arrive before initialize has created the manager.
        if (focusOverlayManager != null) {
            focusOverlayManager.setPreviewSize(width, height);
        }
    }


    private final class AutoFocusCallback implements Camera.AutoFocusCallback {


        @Override
        public void onAutoFocus(boolean focused, Camera camera) {

            // Elapsed time since autoFocus was called, e.g. started at 10,000 ms and reported at
            // 10,350 ms gives 350 ms.
            mAutoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            DebugLog.debug(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms");
            // State returns to previewing whether or not focus succeeded.
            setState(PREV_STATE_PREVIEW);
            focusOverlayManager.onAutoFocusComplete(focused, false);
        }
    }


    private ImageSaver imageSaver;

    /**
     * Worker thread that saves captured JPEGs in arrival order; the constructor starts it, so
     * creating it in initialize starts the worker. Its own monitor guards queue and stopRequested,
     * and enqueue and run wake each other with notifyAll.
     */
    private class ImageSaver extends Thread {
        private ArrayList<SaveRequest> queue;
        private boolean stopRequested;


        public ImageSaver() {
            queue = new ArrayList<SaveRequest>();
            start();
        }


        private void saveImage(byte[] jpegData, Uri uri,
                               String imagePath, Location loc, int width, int height, int orientation) {
            // The media broadcast and activity notice happen only when addImage reports success;
            // on false nothing further is done.
            if (ImageStorage.getInstance().addImage(contentResolver,
                    uri, imagePath, loc, orientation, jpegData,
                    width, height)) {
                ImageUtils.broadcastNewPicture(activity, uri);
                activity.onPictureSaved(true, imagePath);
            }
        }

        public void enqueue(byte[] bytes, Uri uri, String title, Location location, int pictureWidth, int pictureHeight, int exifOrientation) {
            SaveRequest r = new SaveRequest();
            r.data = bytes;
            r.uri = uri;
            r.title = title;
            // A copy is queued, so later changes to the caller's Location do not reach the pending
            // save.
            r.location = (location == null) ? null
                    : new Location(location);
            r.width = pictureWidth;
            r.height = pictureHeight;
            r.orientation = exifOrientation;
            synchronized (this) {
                // The producer blocks while three requests are pending; the head stays in the
                // queue while it is being saved, so it counts toward the three. Interrupts are
                // swallowed and the wait resumes.
                while (queue.size() >= 3) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // ignore.
                    }
                }
                queue.add(r);
                notifyAll(); // Tell saver thread there is new work to do.
            }
        }


        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (queue.isEmpty()) {
                        notifyAll(); // wake up anyone waiting for the queue to drain

                        // Note that we can only stop after we saved all images
                        // in the queue.
                        if (stopRequested)
                            break;
                        try {
                            wait();
                        } catch (InterruptedException ie) {
                            // ignore, and continue
                        }
                        continue;
                    }
                    // The head is read but not removed, so saving runs outside the lock while
                    // enqueue still counts it as pending.
                    r = queue.get(0);
                }
                saveImage(r.data, r.uri, r.title, r.location, r.width,
                        r.height, r.orientation);
                synchronized (this) {
                    // Removed only after saveImage returns; an exception from saveImage leaves run
                    // with the request still queued.
                    queue.remove(0);
                    notifyAll(); // enqueue() may be waiting for free space
                }
            }
        }
    }

    /**
     * One pending save, filled by enqueue.
     */
    private static class SaveRequest {
        byte[] data;
        Uri uri;
        String title;
        Location location;
        int width;
        int height;
        int orientation;
    }

    private final class JpegPictureCallback implements Camera.PictureCallback {
        Location location;

        public JpegPictureCallback(Location loc) {
            location = loc;
        }


        @Override
        public void onPictureTaken(final byte[] jpegData, Camera camera) {

            DebugLog.debug(TAG, "onPictureTaken: ");

            // Uses the parameters field, which takePicture refreshed just before capture.
            Camera.Size pictureSize = parameters.getPictureSize();
            int pictureWidth = -1;
            int pictureHeight = -1;
            int orientation = ExifUtil.getOrientation(jpegData);
            // Swap when the combined rotation is a quarter turn: a 4000x3000 picture with
            // jpegRotation 90 and EXIF orientation 0 gives 90 % 180 != 0, so it is saved as 3000
            // wide and 4000 high.
            if ((jpegRotation + orientation) % 180 == 0) {
                pictureWidth = pictureSize.width;
                pictureHeight = pictureSize.height;
            } else {
                pictureWidth = pictureSize.height;
                pictureHeight = pictureSize.width;
            }
            // The file path comes from the activity, and the Uri is built from that path.
            String title = activity.getPicturePath();
            Uri uri = Uri.fromFile(new File(title));
            imageSaver.enqueue(jpegData, uri, title, location, pictureWidth, pictureHeight, orientation);
            // The camera stops its preview after takePicture, so it is restarted here.
            setupPreview();
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {

        public ShutterCallback() {
        }

        @Override
        public void onShutter() {
        }
    }

    private int cameraIndex;

    /**
     * Set by takePicture and read by JpegPictureCallback to decide whether width and height swap.
     */
    private int jpegRotation;

    /**
     * The argument is ignored; the shared parameters field is always the one updated.
     */
    private void applyCurrentParameters(int Paratype) {
        updateParameters(parameters);
    }


    private void updateParameters(Camera.Parameters params) {
        // With no parameters given, the camera's current ones are read.
        if (params == null) {
            DebugLog2.log("");
            params = cameraProxy.getParameters();
        }

        // Set picture size.
        String pictureSize = settingsManager.getPictureSize();

        // First run: the largest supported size is chosen and stored back as "WxH", e.g.
        // "4000x3000".
        if (pictureSize == null) {
            Camera.Size largestSize = CameraSettings.setLargestPictureSize(params.getSupportedPictureSizes(),params);

            pictureSize = largestSize.width+"x"+largestSize.height;

            // inited the picture size, write it back to preference.
            settingsManager.setPictureSize(pictureSize);
        } else {
            // If the stored size is unsupported, setPictureSizeFromString leaves params unchanged,
            // so oldSize equals newSize and nothing restarts.
            Camera.Size oldSize = params.getPictureSize();

            CameraSettings.setPictureSizeFromString(pictureSize,
                    params.getSupportedPictureSizes(),params);

            Camera.Size newSize = params.getPictureSize();
            // Only a real size change while the preview runs stops it; the restart happens later
            // in onSharedPreferenceChanged.
            if (oldSize != null && newSize != null && !newSize.equals(oldSize)
                    && previewState != PREVIEW_STOPPED) {
                Log.d(TAG, "Picture size changed. Restart preview");
                aspectRatioChanged = true;
                stopPreview();
                try {
                    // Blocks the calling thread for 500 ms after stopping.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Pick a preview size that matches the aspect ratio of the picture size.
        Camera.Size size = params.getPictureSize();
        // A 4000x3000 picture gives 1.333, which ImageUtils.getOptimalPreviewSize uses to pick a
        // preview size.
        double targetRatio = (double) size.width / size.height;
        List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();

        Camera.Size optimalPreviewSize = ImageUtils.getOptimalPreviewSize(activity, supportedSizes, targetRatio);
        Camera.Size original = params.getPreviewSize();
        // A different preview size is pushed to the camera at once, and the rest of this method
        // works on the parameters read back from it.
        if (!original.equals(optimalPreviewSize)) {
            params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            cameraProxy.setParameters(params);
            params = cameraProxy.getParameters();
            DebugLog.debug(TAG, "Preview size is " + optimalPreviewSize.width + "x" + optimalPreviewSize.height);
        }

        // Use the stored flash mode if supported, otherwise store the current one.
        String flashMode = settingsManager.getFlashMode();
        // isSupported is false for a null list, so the stored mode is then replaced in settings by
        // the camera's current mode.
        if (CameraSettings.isSupported(flashMode,
                params.getSupportedFlashModes())) {
            params.setFlashMode(flashMode);
        } else {
            flashMode = params.getFlashMode();
            settingsManager.setFlashMode(flashMode);
        }

        activity.refreshUi();
    }

    private void setFocusAreas(List<Camera.Area> focusAreas) {
        // Skipped when autofocus is unsupported or the list is null; only the field changes, and
        // the caller pushes it to the camera.
        if (ImageUtils.supportsAutoFocus(parameters) && focusAreas != null) {
            parameters.setFocusAreas(focusAreas);
        }
    }


    private void setState(int state) {
        previewState = state;
    }


    private void setMeteringAreas(List<Camera.Area> meteringAreas) {
        if (ImageUtils.supportsMeteringAreas(parameters) && meteringAreas != null) {
            parameters.setMeteringAreas(meteringAreas);
        }
    }

    private void reapplyParameters(int Paratype) {

        if (cameraProxy != null) {
            applyCurrentParameters(-1);
        }
    }

    private void stopPreview() {
        // The camera is told to stop only when the preview runs, but the state always becomes
        // PREVIEW_STOPPED.
        if (cameraProxy != null && previewState != PREVIEW_STOPPED) {
            DebugLog.debug(TAG, "stopPreview");
            cameraProxy.stopPreview();
        }
        setState(PREVIEW_STOPPED);

    }

    private void startPreview() {
        DebugLog.debug(TAG, "startPreview  start");
        // A running preview is stopped first; the focus-locked state skips this stop.
        if (previewState != PREVIEW_STOPPED && previewState != PREV_STATE_FOCUS_LOCKED) {
            stopPreview();
        }
        // Orientation and surface are set on the camera before the preview starts.
        updateDisplayOrientation();
        cameraProxy.setDisplayOrientation(displayOrientation);
        cameraProxy.setPreviewDisplay(surfaceHolder);

        if (parameters == null) {
            parameters = cameraProxy.getParameters();
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Macro focus is preferred when supported, otherwise auto.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        } else {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Stored settings are merged into the field, pushed, logged, and only then is the preview
        // started.
        updateParameters(parameters);
        cameraProxy.setParameters(parameters);
        CameraSettings.dumpParameters(parameters);
        cameraProxy.startPreview();

        // The handler clears startUpThread on this message, letting surfaceCreated attach later
        // surfaces directly.
        mainHandler.sendEmptyMessage(MainHandler.ON_START_PREVIEW_FINISHED);

        DebugLog.debug(TAG, "startPreview end");


    }


    private void updateDisplayOrientation() {
        deviceRotation = ImageUtils.getScreenRotation(activity);
        // displayOrientation follows the current screen rotation; cameraOrientation is the same
        // value computed for rotation 0.
        displayOrientation = ImageUtils.cameraDisplayOrientation(deviceRotation, cameraIndex);
        cameraOrientation = ImageUtils.cameraDisplayOrientation(0, cameraIndex);
    }

    private void setupPreview() {
        DebugLog.debug(TAG, "setupPreview");
        startPreview();
        // startPreview leaves previewState at PREVIEW_STOPPED when it had to stop first, so the
        // running state is set here afterwards.
        setState(PREVIEW_SET);
    }

    private void initializeAfterCameraOpen() {
        DebugLog.debug(TAG, "initializeAfterCameraOpen");
        // Sizes the frame to the preview size before the overlay manager takes the frame's
        // dimensions for its tap mapping.
        updateViewSize();
        focusOverlayManager.setPreviewSize(previewFrameLayout.getWidth(), previewFrameLayout.getHeight());
    }

    public FocusOverlayManager getFocusOverlayManager() {
        return focusOverlayManager;
    }


    /**
     * Must run before onResume: it creates the saver thread, the settings manager and the focus
     * manager and registers the surface callback.
     */
    public void initialize(CameraActivity activity, FrameLayout moduleRoot) {
        this.activity = activity;
        previewFrameLayout = (PreviewFrameLayout) moduleRoot.findViewById(R.id.frame);
        previewSurfaceView = (PreviewSurfaceView) moduleRoot.findViewById(R.id.preview_surface_view);
        previewSurfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = previewSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        contentResolver = activity.getContentResolver();
        imageSaver = new ImageSaver();
        settingsManager = SettingsManager.getInstance();

        focusOverlayManager = new FocusOverlayManager(activity, moduleRoot, this);
    }

    private class CameraStartUpThread extends Thread {
        private volatile boolean cancelled;

        @Override
        public void run() {
            try {
                // Checked once, before the camera is opened.
                if (!cancelled) {
                    int cameraId = CameraHolder.getInstance().getDefaultCameraId();
                    CameraHolder cameraHolder = CameraHolder.getInstance();
                    // The camera is opened on this background thread.
                    cameraProxy = cameraHolder.open(cameraId);

                    parameters = cameraProxy.getParameters();

                    cameraIndex = cameraId;

                    // Applies stored picture size, preview size and flash mode to the parameters
                    // field.
                    applyCurrentParameters(-1);

                    // Both go to the same handler and run in order: layout and overlay sizing
                    // first, then setupPreview. If anything above throws, neither is sent and the
                    // preview does not start.
                    mainHandler.sendEmptyMessage(MainHandler.PARAMS_READY);
                    mainHandler.sendEmptyMessage(MainHandler.SURFACE_READY);
                }
            } catch (Exception e) {
                DebugLog.error(TAG, e, " CameraStartUpThread error");
            }

        }
    }

    private int deviceRotation;
    private int displayOrientation;
    private SettingsManager settingsManager;

    @Override
    public void autoFocus() {
        // Skipped when focus is locked; otherwise the state becomes PREV_STATE_AUTOFOCUS until the
        // callback resets it.
        if (previewState != PREV_STATE_FOCUS_LOCKED) {
            autoFocusStartTime = System.currentTimeMillis();
            cameraProxy.autoFocus(autoFocusCallback);
            setState(PREV_STATE_AUTOFOCUS);

        }
    }

    public void stopListeningPreferences() {
        if (settingsManager != null) {
            settingsManager.getPreferences().unregisterOnSharedPreferenceChangeListener(CameraModule.this);
        }
    }

    /**
     * The screen is going away: the image saver writes what is queued, then its thread ends.
     */
    public void onDestroy() {
        // The flag is written under the saver's monitor, where run reads it; notifyAll wakes an
        // idle saver so it sees the flag.
        synchronized (imageSaver) {
            imageSaver.stopRequested = true;
            imageSaver.notifyAll();
        }
    }

    int lastCameraId;

    int cameraId;

    public void onResume() {
        DebugLog.debug(TAG, "onResume");
        lastCameraId = cameraId;
        // Each resume starts a new start-up thread; while startUpThread is non-null,
        // surfaceCreated leaves starting the preview to the handler.
        startUpThread = new CameraStartUpThread();
        startUpThread.start();
        settingsManager.getPreferences().registerOnSharedPreferenceChangeListener(CameraModule.this);

        if (focusOverlayManager != null) {
            focusOverlayManager.setEnabled(true);
        }
    }


    @Override
    public void updateFocusAreas() {
        // Fresh camera parameters replace the field before the areas are added and pushed back.
        parameters = cameraProxy.getParameters();
        setMeteringAreas(focusOverlayManager.getMeteringAreas());
        setFocusAreas(focusOverlayManager.getFocusAreas());
        cameraProxy.setParameters(parameters);
    }

    void updateViewSize() {
        if (parameters != null) {
            Camera.Size size = parameters.getPreviewSize();
            previewFrameLayout.setViewSize(size);
        }
    }

    /**
     * Auto maps to 2, off to 1, and on, any other mode or no camera to 0.
     */
    public int getFlashModeIndex() {
        int index = 0;
        if (cameraProxy != null) {
            Camera.Parameters parameters = cameraProxy.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode))
                    index = 2;
                else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode))
                    ;
                else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode))
                    index = 1;
            }
        }
        return index;
    }

    public void takePicture() {

        // Returns without effect unless all permissions are granted.
        if (!PermissionChecker.checkAllPermissions()) {
            return;
        }
        Location loc = null;

        if (cameraProxy == null) {
            CommonUtils.logError(TAG + " takePicture(), but the mCameraDevice is null");
            return;
        }

        parameters = cameraProxy.getParameters();
        // Computed from the camera index and the orientation field, then stored for
        // JpegPictureCallback.
        jpegRotation = ImageUtils.cachedCameraOrientation(cameraIndex, this.orientation);

        parameters.setRotation(jpegRotation);

        // 100 is the highest quality the Camera API accepts.
        parameters.setJpegQuality(100);

        cameraProxy.setParameters(parameters);

        // Raw and postview callbacks are null, so only the JPEG callback receives data; loc is
        // null here, so requests carry no location.
        cameraProxy.takePicture(new ShutterCallback(), null, null, new JpegPictureCallback(loc));

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        try {


            // The changed key is not inspected; any change re-applies all stored settings.
            reapplyParameters(4);
            updateViewSize();
            if (aspectRatioChanged) {
                Log.e(TAG, "Aspect ratio changed, restarting preview");
                startPreview();
                aspectRatioChanged = false;
            }
        } catch (Exception e) {
            // Any exception is only written to the log file by its message.
            LogFileUtil.saveLog(e.getMessage());
        }

    }

    private static final int PREVIEW_STOPPED = 0;
    private static final int PREVIEW_SET = 1;
    private static final int PREV_STATE_AUTOFOCUS = 2;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.debug(TAG, "surfaceChanged:" + holder + " width=" + width + ". height=" + height);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        DebugLog.debug(TAG, "surfaceCreated: " + holder);

        // Stored even before the camera opens, since startPreview reads it later.
        surfaceHolder = holder;
        if (cameraProxy != null) {
            // Only after the start-up sequence has finished; until then the SURFACE_READY message
            // starts the preview.
            if (startUpThread == null) {
                cameraProxy.setPreviewDisplay(holder);
                if (previewState == PREVIEW_STOPPED) {
                    setupPreview();
                }
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.debug(TAG, "surfaceDestroyed: " + holder);
        surfaceHolder = null;
    }


    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the module.
     */
    private class MainHandler extends Handler {
        static final int SURFACE_READY = 1;
        static final int PARAMS_READY = 9;
        static final int ON_START_PREVIEW_FINISHED = 10;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 3 clears the keep-screen-on window flag.
                case 3:
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case PARAMS_READY:
                    initializeAfterCameraOpen();
                    break;
                case ON_START_PREVIEW_FINISHED:
                    startUpThread = null;
                    break;
                // Messages 11 and 12 also clear startUpThread, like ON_START_PREVIEW_FINISHED.
                case 11:
                    startUpThread = null;
                    break;
                case 12:
                    startUpThread = null;
                    break;
                case SURFACE_READY:
                    setupPreview();
                    break;
                default:
                    break;
            }
        }
    }

    private final Handler mainHandler = new MainHandler();

    /**
     * A raw Comparator: compare casts both arguments to Camera.Size, so any other type throws
     * ClassCastException.
     */
    private static class CameraSizeComparator
      implements Comparator
    {
      /**
       * Returns 1 when size2 is taller, or as tall and wider, so sorting puts larger sizes first.
       */
      public int compareSizes(Camera.Size size1, Camera.Size size2){
        if((size2.height > size1.height) || (size2.height == size1.height && size2.width > size1.width)){
          return 1;
        }else if((size2.height == size1.height) && (size2.width == size1.width)){
          return 0;
        }else{
          return -1;
        }
      }

      @Override
      public int compare(Object lhs, Object rhs) {
        return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
      }
    }

}
