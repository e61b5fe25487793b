package com.dji.tools.droplet.utils;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * Hides the status bar for this window.
     */
    public static void setFullScreen(Window window) {
        // The mask equals the flag, so only FLAG_FULLSCREEN changes and the window's other flags
        // stay as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
