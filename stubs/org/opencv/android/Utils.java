// Stand-in for OpenCV's Android-only Utils (the Android SDK part of OpenCV is not served): copies
// a Mat into an ARGB_8888 Bitmap of the same size through Debian's OpenCV, taking a 3-channel Mat
// as RGB and a 1-channel Mat as grey, as the Android library does.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        int width = rgba.cols();
        int height = rgba.rows();
        byte[] data = new byte[width * height * 4];
        rgba.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[4 * i + 3] & 0xff) << 24 | (data[4 * i] & 0xff) << 16
                    | (data[4 * i + 1] & 0xff) << 8 | (data[4 * i + 2] & 0xff);
        }
        // A bigger bitmap is filled top-left only; the library requires equal sizes.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        rgba.release();
    }
}
