package com.dji.tools.droplet.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picked content.
 */
public class UriUtils {

    /**
     * The file path of a file uri or of a media-store image; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path, so no query is made.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only content that exposes the DATA column yields a path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column gives -1, and an empty cursor fails moveToFirst; either way the
            // path stays null.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
