package com.dji.tools.droplet.module.camera;

import android.hardware.Camera;

/**
 * Knows the device's cameras and holds the one that is open.
 */
public class CameraHolder {
    private static CameraHolder instance;
    private CameraManager.CameraProxy cameraProxy;

    /**
     * Created on first use; synchronized so two threads cannot create two holders.
     */
    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public Camera.CameraInfo[] getCameraInfos() {
        // The camera infos are read again on every call, not cached.
        Camera.CameraInfo[] cameraInfos = new Camera.CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < cameraInfos.length; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }
        return cameraInfos;
    }

    /**
     * The first back camera, or -1 when there is none.
     */
    public int getDefaultCameraId() {
        Camera.CameraInfo[] cameraInfos = getCameraInfos();
        for (int i = 0; i < cameraInfos.length; i++) {
            if (cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null when the camera cannot be opened (no permission, no such camera).
     */
    public synchronized CameraManager.CameraProxy open(int cameraId) {
        // Any camera held before is released first, so at most one is open at a time.
        release();
        cameraProxy = CameraManager.getInstance().openCamera(cameraId);
        return cameraProxy;
    }

    public synchronized void release() {
        // Does nothing when no camera is held, so it may be called more than once.
        if (cameraProxy != null) {
            cameraProxy.release();
            cameraProxy = null;
        }
    }
}
