/*
 * Static helpers for camera parameters: pick and apply picture sizes, test whether a mode is
 * supported, and log all parameters. Sizes are stored elsewhere as "WxH" strings, which
 * setPictureSizeFromString parses back.
 */
package com.dji.tools.droplet.module.camera;

import android.hardware.Camera;

import com.dji.tools.droplet.utils.DebugLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CameraSettings {
    private static final String TAG = CameraSettings.class.getSimpleName();

    public static Camera.Size setLargestPictureSize(List<Camera.Size> pictureSizes,Camera.Parameters params){
        // An empty list throws here.
        Camera.Size largestSize = pictureSizes.get(0);
        for(Camera.Size size : pictureSizes){
            // A size replaces the current best only if it is at least as wide and as tall;
            // [1920x1080, 4000x3000, 3264x2448] yields 4000x3000, and a wider but shorter size
            // never wins.
            if(size.width < largestSize.width || size.height < largestSize.height){
                continue;
            }

            largestSize = size;
        }

        params.setPictureSize(largestSize.width,largestSize.height);
        return largestSize;
    }

    public static void dumpParameters(Camera.Parameters parameters) {
        Set<String> set = new TreeSet<String>();
        String flattened = parameters.flatten();
        // The sorted set orders entries and drops duplicates.
        set.addAll(Arrays.asList(flattened.split(";")));
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String next = iter.next();
            // Flush the line before it grows past 2044 characters.
            if (sb.length() + next.length() > 4088 / 2) {
                DebugLog.debug(TAG, "Parameters: " + sb.toString());
                sb = new StringBuilder();
            }

            sb.append(next);
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        DebugLog.debug(TAG, "Parameters: " + sb.toString());
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list gives false; indexOf uses equals, so a null value matches only a null entry.
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static boolean setPictureSizeFromString(String pictureSizeString, List<Camera.Size> pictureSizes, Camera.Parameters params){
        // "4000x3000" parses to 4000 and 3000; a string without 'x' returns false, and non-numeric
        // parts throw NumberFormatException.
        int index = pictureSizeString.indexOf('x');

        if(index != -1){
            int width = Integer.parseInt(pictureSizeString.substring(0,index));
            int height = Integer.parseInt(pictureSizeString.substring(index + 1));

            // Only an exact match with a supported size is applied; on false, params are left
            // unchanged.
            for(Camera.Size size : pictureSizes){
                if(size.width == width  && size.height == height){
                    params.setPictureSize(width, height);
                    return true;
                }
            }

            return false;

        }else{
          return false;
        }
    }
}
