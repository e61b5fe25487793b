/*
 * Exercises photo capture end to end on a stored test with three positions. The test is opened in
 * CollectActivity, and tapping a grid slot gives the intent that starts CameraActivity, or
 * PermissionsActivity when permissions are missing. The tests then drive the shutter, pause and
 * resume, or refused permissions. They check the photo file, the image rows in DropletDatabase,
 * the position picker and the form's grid. The photo is saved and analysed off the main thread, so
 * helpers keep idling the main looper until the expected state arrives, with a watchdog for a
 * screen blocked on the camera.
 */
package com.dji.tools.droplet.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.host.ShadowPictureCamera;
import com.dji.tools.droplet.module.collect.CollectActivity;
import com.dji.tools.droplet.utils.permissionHandler.PermissionsActivity;
import com.dji.tools.droplet.widget.ImageAdapter;
import com.dji.tools.droplet.widget.NewNumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * The stored test shared by every case; its database id is what the form and the camera
     * intents carry as CURVE_ID.
     */
    private Droplet2 curve;
    private CollectActivity form;
    private Intent captureIntent;
    /**
     * Set only by openCameraAt. It is nulled once a test has destroyed the screen itself, so
     * teardown does not destroy it twice.
     */
    private ActivityController<CameraActivity> capture;

    /** A stored test of length 2.00 and interval 1.00: positions -1.0, 0, 1.0; a back camera. */
    @Before
    public void setUp() {
        DropletDatabase.getInstance().closeDatabase();
        curve = new Droplet2();
        curve.setCurveName("capture");
        curve.setExamPlaceLength(200);
        curve.setIntervalSpace(100);
        // insert returns the new row id as a long. It is cast to int because the intents pass it
        // as an int extra.
        curve.setDropletId((int) DropletDatabase.getInstance().insert(curve));
        // Registers camera 0 as back-facing with orientation 90, so the capture screen finds a
        // back camera in the shadow camera list.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The fake camera hands back this file as the taken picture; its analysis is what makes
        // the stored coverage above zero.
        ShadowPictureCamera.setPicture(new File("res/raw/test.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class);
        // Status 1 is the extra the detail screen's edit button sends, so the form opens this
        // stored test rather than a new one.
        form = Robolectric.buildActivity(CollectActivity.class,
                intent.putExtra("CURVE_ID", curve.getDropletId()).putExtra("status", 1)).setup().get();
        // Runs the form's posted work so the grid holds its three slots before any test taps one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeDatabase() {
        // Null when the test never opened the camera or already closed it itself.
        if (capture != null) {
            capture.pause().stop().destroy();
        }
        DropletDatabase.getInstance().closeDatabase();
    }

    private GridView grid() {
        return form.findViewById(R.id.mGridView);
    }

    private Intent tapSlot(int position) {
        // The item id is read from the adapter so the click reaches the listener with the same id
        // a real tap would give.
        grid().performItemClick(null, position, grid().getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes, and so consumes, the activity the form started for result. With both permissions
        // this is CameraActivity; without them it is PermissionsActivity.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /**
     * Polls up to 1500 times with 10 ms sleeps, about 15 s, idling the main looper each round so
     * results posted from background threads get delivered. If the condition is still false at the
     * end, the test fails.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Runs step; a screen still waiting on the camera after 10 s has hung: it is freed and the test fails. */
    private static void withoutHang(Runnable step) {
        // done is set by the calling thread when the step ends; hung records that the watch had to
        // step in.
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicBoolean hung = new AtomicBoolean();
        new Thread(() -> {
            try {
                // Counts 100 ms ticks. After more than 100 ticks, about 10 s, each tick opens
                // CameraManager's condition to free a main thread blocked on it, and marks the run
                // hung so the assertion below fails even though the step then returns.
                for (int i = 0; !done.get(); i++, Thread.sleep(100)) {
                    if (i > 100) {
                        hung.set(true);
                        CameraManager.getInstance().condition.open();
                    }
                }
            } catch (InterruptedException e) {
                // ends the watch
            }
        }).start();
        try {
            step.run();
        } finally {
            done.set(true);
        }
        assertFalse("the screen hung waiting on the camera", hung.get());
    }

    private CameraActivity openCameraAt(int slot) throws Exception {
        // With both permissions granted, the slot tap starts the camera screen instead of the
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        captureIntent = tapSlot(slot);
        // The tapped slot index travels to the camera screen as the POSITION extra.
        assertEquals(slot, captureIntent.getIntExtra("POSITION", -1));
        capture = Robolectric.buildActivity(CameraActivity.class, captureIntent).setup();
        // The camera is not yet previewing when setup returns, so the helper waits until
        // CameraManager holds an open camera that is previewing.
        await(() -> CameraManager.getInstance().mCamera != null && shadowOf(CameraManager.getInstance().mCamera).isPreviewing());
        return capture.get();
    }

    @Test
    public void shutterStoresAnalysedPhotoAndMovesToNextPosition() throws Exception {
        // Snapshot of running threads, so the check at the end looks only at threads started
        // during this test.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        final CameraActivity camera = openCameraAt(0);
        final NewNumberPicker picker = camera.findViewById(R.id.np_position);
        camera.findViewById(R.id.shutter_button).performClick();
        // Slot 0 is position -1.00, stored in hundredths as -100, which is the value the image
        // name is built from.
        final String name = DropletPaths.getImageName(curve, -100);
        // The picker moving to position 1 together with one image row shows the photo was both
        // saved and analysed.
        await(() -> picker.getValue() == 1 && DropletDatabase.getInstance().getImages(curve.getDropletId()).size() == 1);
        File photo = new File(DropletPaths.getDropletDirectory(curve), name);
        assertTrue(photo.length() > 0);
        DropletImage stored = DropletDatabase.getInstance().getImages(curve.getDropletId()).get(0);
        assertEquals(name, stored.getImageName());
        assertTrue(stored.getCoverage() > 0);
        // Closing the screen ends the thread that saved the photo.
        capture.pause().stop().destroy();
        capture = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Saver threads are matched by class simple name. Each one must end within 5 s of the
            // screen being destroyed.
            if (!before.contains(thread) && thread.getClass().getSimpleName().equals("ImageSaver")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void leavingBeforeThePhotoArrivesStillRecordsItAndPreviewReturns() throws Exception {
        final CameraActivity camera = openCameraAt(0);
        final NewNumberPicker picker = camera.findViewById(R.id.np_position);
        camera.findViewById(R.id.shutter_button).performClick();
        // Pausing while the picture is still on its way must not leave the main thread waiting on
        // the camera.
        withoutHang(() -> {
            capture.pause();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Even after the pause, the photo is still stored and the picker still advances.
        await(() -> picker.getValue() == 1 && DropletDatabase.getInstance().getImages(curve.getDropletId()).size() == 1);
        capture.resume();
        // Resuming must reopen the camera and restart the preview.
        await(() -> CameraManager.getInstance().mCamera != null && shadowOf(CameraManager.getInstance().mCamera).isPreviewing());
    }

    @Test
    public void lastPositionClosesCaptureAndFormShowsPhoto() throws Exception {
        // Slot 2 is the last position, 1.00, so after the shutter there is no next position and
        // the screen finishes.
        final CameraActivity camera = openCameraAt(2);
        camera.findViewById(R.id.shutter_button).performClick();
        await(camera::isFinishing);
        // Robolectric does not pass results between activities, so the camera screen's result code
        // is handed to the form by hand.
        shadowOf(form).receiveResult(captureIntent, shadowOf(camera).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DropletImage shown = ((ImageAdapter) grid().getAdapter()).getPhoto(2);
        assertNotNull(shown);
        // Position 1.00 in hundredths is 100, the value the shown photo's name is built from.
        assertEquals(DropletPaths.getImageName(curve, 100), shown.getImageName());
    }

    @Test
    public void refusedCameraPermissionShowsHelpAndFormTellsWhy() {
        // No permission is granted in this test, so the tap starts the permission screen.
        Intent request = tapSlot(0);
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // One result per requested permission, all denied, under request code 0.
        screen.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.string_help_text), shadowOf(dialog).getMessage().toString());
        // The negative button of the help dialog closes the screen with result code 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        // Clears earlier toasts, so the latest one can only come from handling this result.
        ShadowToast.reset();
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.no_camera_and_storage_permission), ShadowToast.getTextOfLatestToast());
    }
}
