/*
 * One eagerly created shared instance writes a picture's bytes straight to its file, logging write
 * failures through DebugLog2.
 */
package com.dji.tools.droplet.utils;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes captured JPEG data to the picture's path.
 */
public class ImageStorage {
    private static final ImageStorage instance = new ImageStorage();

    public static ImageStorage getInstance() {
        return instance;
    }

    /**
     * Writes jpeg to imagePath, creating its directory; returns whether the file was written.
     */
    public boolean addImage(ContentResolver resolver, Uri uri, String imagePath, Location location,
                            int orientation, byte[] jpeg, int width, int height) {
        File file = new File(imagePath);
        // Missing parent directories are made first; if they still do not exist, opening the
        // stream throws and the method returns false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // An existing file at this path is overwritten.
            out = new FileOutputStream(file);
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            DebugLog2.error("save image failed: " + e.getMessage());
            return false;
        } finally {
            // A failure while closing is only printed; it does not change the result already
            // returned from try or catch.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
