// Stand-in for OpenCV's Android-only loader (the Android SDK part of OpenCV is not served): loads
// Debian's OpenCV Java native library instead.
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
