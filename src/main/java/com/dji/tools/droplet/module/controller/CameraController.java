package com.dji.tools.droplet.module.controller;

/**
 * Shared capture state: whether the photo being taken is the one at the last position.
 */
public class CameraController {
    private static final CameraController instance = new CameraController();
    private volatile boolean toEnd;

    public static CameraController getInstance() {
        return instance;
    }

    public void setToEnd(boolean toEnd) {
        // volatile, so a value set on another thread is seen by the UI thread that reads it in
        // onPictureSaved.
        this.toEnd = toEnd;
    }

    public boolean isToEnd() {
        return toEnd;
    }
}
