/*
 * Declares the native calcHist, which takes a long named mat and returns ints.
 */
package com.dji.tools.droplet.widget;

public class ImageProc {
    public static native int[] calcHist(long mat);
}
