package com.dji.tools.droplet.module.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Hands an image crop to the platform's crop action, reading from the source URI and writing to
 * the destination URI.
 */
public class CropLauncher {
    public static final int REQUEST_CROP = 6709;
    private final Intent intent = new Intent("com.android.camera.action.CROP");

    private CropLauncher(Uri source, Uri destination) {
        intent.setDataAndType(source, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static CropLauncher of(Uri source, Uri destination) {
        return new CropLauncher(source, destination);
    }

    public CropLauncher prepare() {
        intent.putExtra("crop", "true");
        // The crop app needs these grants to read the source URI and write the destination URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return this;
    }

    public void start(Activity activity) {
        // The result comes back to the activity's onActivityResult with request code 6709.
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
