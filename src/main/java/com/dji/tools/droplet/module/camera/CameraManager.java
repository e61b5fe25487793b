/*
 * Wraps one android.hardware.Camera in a process-wide singleton and runs the camera calls on one
 * dedicated handler thread. openCamera opens the device on the caller's thread and returns a
 * CameraProxy. Proxy methods post numbered messages, or a Runnable for takePicture, to
 * CameraHandler, which runs them against mCamera in posting order. Blocking proxy calls close the
 * shared ConditionVariable, post, and wait until the handler opens it, and the handler hands
 * results back through the shared parameters and exception fields. A runtime failure while
 * handling a message releases the camera and clears mCamera and proxy, so later messages do
 * nothing and only release any waiting caller.
 */
package com.dji.tools.droplet.module.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.log.LogFileUtil;
import com.dji.tools.droplet.utils.permissionHandler.PermissionChecker;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

public class CameraManager {

    /**
     * Created in the static initializer, so the handler thread starts as soon as the class loads.
     */
    private static CameraManager instance;
    /**
     * Written by openCamera on the caller's thread; read and cleared on the handler thread. Null
     * means no camera is open, or it was released or dropped after a failure.
     */
    Camera mCamera;
    private Handler handler;
    private CameraProxy proxy;
    /**
     * Written by message 2 on the handler thread and read by reconnect after its block returns.
     */
    private IOException exception;
    /**
     * One gate shared by every blocking proxy call: the caller closes it, posts, then blocks, and
     * the handler opens it once the message is done, whether it succeeded, failed or found no
     * camera.
     */
    ConditionVariable condition = new ConditionVariable();
    /**
     * Holds the last value fetched by message 20; getParameters returns it after the block.
     */
    private Camera.Parameters parameters;

    static {
        instance = new CameraManager();
    }

    /**
     * The HandlerThread is never quit here, so its looper serves every camera call for the life of
     * the process.
     */
    private CameraManager() {
        HandlerThread thread = new HandlerThread("Camera Handler Thread");
        thread.start();
        this.handler = new CameraHandler(thread.getLooper());
    }

    private class CameraHandler extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                // A released or dropped camera does nothing; the waiting caller is released
                if (mCamera == null) {
                    condition.open();
                    return;
                }
                switch (msg.what) {
                    // After release, mCamera is null, so every later message returns early.
                    case 1:
                        mCamera.release();
                        mCamera = null;
                        proxy = null;
                        break;
                    // Messages 19 and 21 both apply parameters. 19 opens the condition for the
                    // blocking setParameters; 21 is the deferred form and returns without opening
                    // it.
                    case 19:
                        applyParameters(msg.obj);
                        break;
                    case 20:
                        if (mCamera != null) {
                            parameters = mCamera.getParameters();
                        } else {
                            DebugLog2.error("mCamera == null");
                        }
                        break;
                    case 21:
                        applyParameters(msg.obj);
                        return;
                    case 6:
                        mCamera.startPreview();
                        return;
                    case 13:
                        mCamera.setDisplayOrientation(msg.arg1);
                        break;
                    case 10:
                        // Autofocus failures are reported to crash reporting and swallowed here,
                        // so they never reach the outer catch that would drop the camera.
                        try {
                            mCamera.autoFocus((Camera.AutoFocusCallback) msg.obj);
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                        break;
                    case 7:
                        mCamera.stopPreview();
                        break;
                    case 18:
                        mCamera.setErrorCallback((Camera.ErrorCallback) msg.obj);
                        break;
                    case 11:
                        mCamera.cancelAutoFocus();
                        break;
                    case 2:
                        // Reset before each attempt so an earlier failure is not rethrown. The
                        // IOException is stored rather than thrown, so the camera stays open and
                        // reconnect rethrows it on the caller's thread.
                        exception = null;
                        try {
                            mCamera.reconnect();
                        } catch (IOException e) {
                            exception = e;
                        }
                        break;
                    case 3:
                        mCamera.unlock();
                        break;
                    case 4:
                        mCamera.lock();
                        break;
                    case 25:
                        enableShutterSound(msg.arg1 == 1);
                        break;
                    case 5:
                        setPreviewTexture(msg.obj);
                        return;
                    case 23:
                        try {
                            mCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
                            return;
                        } catch (IOException e2) {
                            // Wrapping in a RuntimeException sends the failure to the outer catch,
                            // which releases the camera.
                            throw new RuntimeException(e2);
                        }
                    case 24:
                        mCamera.setPreviewCallback((Camera.PreviewCallback) msg.obj);
                        break;
                    case 8:
                        mCamera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) msg.obj);
                        break;
                    case 9:
                        mCamera.addCallbackBuffer((byte[]) msg.obj);
                        break;
                    case 14:
                        mCamera.setZoomChangeListener((Camera.OnZoomChangeListener) msg.obj);
                        break;
                    case 22:
                        break;
                    case 15:
                        setFaceDetectionListener((Camera.FaceDetectionListener) msg.obj);
                        break;
                    case 16:
                        startFaceDetection();
                        break;
                    case 17:
                        stopFaceDetection();
                        break;
                    case 30:
                        break;
                    case 12:
                        setAutoFocusMoveCallback(mCamera, msg.obj);
                        break;
                    default:
                        // An unknown id goes through the outer catch like any other failure, so it
                        // also drops the camera.
                        throw new RuntimeException("Invalid CameraProxy message=" + msg.what);
                }
                condition.open();
            } catch (RuntimeException e3) {
                // Any runtime failure other than during release drops the camera so later messages
                // return early, then the waiting caller is released.
                if (msg.what != 1 && mCamera != null) {
                    try {
                        LogFileUtil.saveLog("CameraManager handle msg occur Exception,and try to release camera");
                        mCamera.release();
                    } catch (Exception e4) {
                        Log.e("CameraManager", "Fail to release the camera.");
                    }
                    mCamera = null;
                    proxy = null;
                } else if (mCamera == null) {
                    LogFileUtil.saveLog("CameraManager handleMessage:mCamera is null");
                }
                // Opened on every failure path too, so a blocked caller does not wait forever on a
                // failed message.
                condition.open();
            }
        }

        /**
         * These TargetApi wrappers run only from handleMessage, after its null check, and each
         * forwards one call to mCamera.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void startFaceDetection() {
            mCamera.startFaceDetection();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void stopFaceDetection() {
            mCamera.stopFaceDetection();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private void enableShutterSound(boolean enable) {
            mCamera.enableShutterSound(enable);
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setPreviewTexture(Object surfaceTexture) {
            try {
                mCamera.setPreviewTexture((SurfaceTexture) surfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Runs on the caller's thread, not the handler's. A failed permission check or open is logged
     * and swallowed; null is returned when mCamera is null afterwards, and otherwise proxy is
     * replaced by a new CameraProxy.
     */
    CameraProxy openCamera(int index) {
        try {

            PermissionChecker.check();
            mCamera = Camera.open(index);
        } catch (Exception e) {
            DebugLog2.error(e.getMessage());
        }
        if (null == mCamera) {
            return null;
        }
        proxy = new CameraProxy();
        return proxy;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAutoFocusMoveCallback(Camera camera, Object cb) {
        camera.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) cb);
    }

    /**
     * Objects that are not Camera.Parameters are ignored. The given object has its flash mode
     * forced off before it is set, so any flash mode a caller asks for through this path is
     * overridden.
     */
    private void applyParameters(Object obj) {
        if (mCamera == null) {
            DebugLog2.error("mCamera = null");
            return;
        }
        if (!(obj instanceof Camera.Parameters)) {
            return;
        }
        if (mCamera != null) {
            Camera.Parameters parameters = (Camera.Parameters) obj;
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * An inner class, so it reaches the manager's handler, condition and result fields. The
     * private constructor asserts that a camera is open, and openCamera is the only place shown
     * that creates one.
     */
    public class CameraProxy {
        private CameraProxy() {
            ImageUtils.checkAssertion(mCamera != null);
        }

        /**
         * Blocks until the camera is released; returns at once if it was already released.
         */
        public void release() {
            condition.close();
            handler.sendEmptyMessage(1);
            condition.block();
        }

        /**
         * The handler stores any IOException in the shared exception field; it is rethrown here
         * once the block returns.
         */
        public void reconnect() throws IOException {
            condition.close();
            handler.sendEmptyMessage(2);
            condition.block();
            if (exception != null) {
                throw exception;
            }
        }

        /**
         * Removing pending 21 messages first means only the latest queued parameters are applied.
         * The call does not wait.
         */
        public void setParametersDeferred(Camera.Parameters parameters) {
            handler.removeMessages(21);
            handler.obtainMessage(21, parameters).sendToTarget();
        }

        public void setParameters(Camera.Parameters parameters) {
            condition.close();
            handler.obtainMessage(19, parameters).sendToTarget();
            condition.block();
        }

        /**
         * Returns the value fetched by the handler; if the camera is null, the value fetched last.
         */
        public Camera.Parameters getParameters() {
            condition.close();
            handler.sendEmptyMessage(20);
            condition.block();
            return parameters;
        }

        /**
         * Fire-and-forget: message 6 returns without opening the condition, so nothing here waits
         * for the preview to start.
         */
        public void startPreview() {
            handler.sendEmptyMessage(6);
        }

        public void stopPreview() {
            condition.close();
            handler.sendEmptyMessage(7);
            condition.block();
        }

        /**
         * Blocks only until autoFocus has been started; the callback comes later, on the camera's
         * own schedule.
         */
        public void autoFocus(final Camera.AutoFocusCallback autoFocusCallback) {
            condition.close();
            handler.obtainMessage(10, autoFocusCallback).sendToTarget();
            condition.block();
        }

        /**
         * If takePicture throws, the exception is logged and no picture comes.
         */
        public void takePicture(
                final Camera.ShutterCallback shutterCallback,
                final Camera.PictureCallback rawCallback,
                final Camera.PictureCallback postviewCallback,
                final Camera.PictureCallback jpegCallback) {
            condition.close();
            // Posted as a Runnable, so it bypasses handleMessage's null check and outer catch. A
            // null mCamera or a takePicture error is caught here, and the condition is opened in
            // both branches.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mCamera.takePicture(shutterCallback, rawCallback,
                                postviewCallback, jpegCallback);
                        condition.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogFileUtil.saveLog(e.getMessage());
                        condition.open();
                    }

                }
            });
            condition.block();
        }

        public void setDisplayOrientation(int orientation) {
            condition.close();
            // The orientation travels in arg1, which case 13 reads.
            handler.obtainMessage(13, orientation, 0).sendToTarget();
            condition.block();
        }

        public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
            // Does not wait. An IOException on the handler is wrapped and ends in the camera being
            // released.
            handler.obtainMessage(23, surfaceHolder).sendToTarget();
        }
    }

}
