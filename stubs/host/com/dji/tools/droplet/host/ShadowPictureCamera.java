// Stands in for the device's camera hardware when it takes a picture: Robolectric's ShadowCamera
// answers only the 3-argument takePicture, so the 4-argument one the app calls is answered here,
// on the main looper as the real camera does, with the bytes of the JPEG file set by setPicture.
package com.dji.tools.droplet.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    private static File picture;
    @RealObject
    private Camera camera;

    public static void setPicture(File jpeg) {
        picture = jpeg;
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // raw and postview are never called here; the real camera also calls raw.
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    try {
                        jpeg.onPictureTaken(picture == null ? new byte[0] : Files.readAllBytes(picture.toPath()), camera);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
