/*
 * Drives the collect screen through its main paths: creating a test from MainActivity, editing a
 * stored one, the unsaved-changes prompt on back, the more-info page, changing the interval when
 * photos exist, importing a gallery file, and rejecting a zero length. Each test builds activities
 * through Robolectric controllers, types into fields and clicks views, then checks what
 * DropletDatabase stored and what the grid adapter shows. Saving and photo analysis run on
 * background threads, so waitUntil keeps sleeping and idling the main looper until their results
 * come back. tearDown destroys the collect controller and closes the database after every test.
 */
package com.dji.tools.droplet.module.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.main.MainActivity;
import com.dji.tools.droplet.widget.ImageAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /**
     * Kept so a test can pause and resume the list screen after saving, and so its next started
     * activity can be read.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by open; tearDown destroys it.
     */
    private ActivityController<CollectActivity> collect;

    @After
    public void tearDown() {
        // Destroying the form unregisters it from the event bus, which outlives the test.
        if (collect != null) {
            collect.destroy();
        }
        DropletDatabase.getInstance().closeDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of the background threads has come back. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s, in total before the final assertion fails the
        // test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** MainActivity's new-test button, then the collect screen it opens. */
    private CollectActivity newTest() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.bt_enter).performClick();
        // The new-test button starts CollectActivity. That intent is built into the collect
        // controller, just as a real launch would.
        return open(shadowOf(main.get()).getNextStartedActivity());
    }

    private CollectActivity open(Intent intent) {
        // Stored in the field so tearDown can destroy the screen even when an assertion fails.
        collect = Robolectric.buildActivity(CollectActivity.class, intent).setup();
        idle();
        return collect.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A length of 1.0 and a spacing of 0.5 are stored as 100 and 50 hundredths. That gives three
     * slots at positions -0.5, 0 and 0.5, or -50, 0 and 50.
     */
    private static void fillPaper(Activity activity, String name) {
        type(activity, R.id.et_collect_name, name);
        type(activity, R.id.et_collect_create_paper_length, "1.0");
        type(activity, R.id.et_collect_create_paper_space, "0.5");
    }

    private static CollectMainInfoFragment form(CollectActivity activity) {
        // Whatever fragment currently fills the container. The cast throws if the more-info page
        // is showing.
        return (CollectMainInfoFragment) activity.getFragmentManager().findFragmentById(R.id.collectContainer);
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.mGridView);
    }

    private static void clickSlot(Activity activity, int position) {
        // The position doubles as the item id.
        grid(activity).performItemClick(null, position, position);
    }

    private static List<Droplet2> stored() {
        return DropletDatabase.getInstance().queryAllDroplets();
    }

    @Test
    public void newTestSavedIsStoredAndListed() throws Exception {
        CollectActivity activity = newTest();
        fillPaper(activity, "Field A");
        type(activity, R.id.et_collect_create_name, "Ann");
        activity.findViewById(R.id.saveCurve).performClick();
        // The screen finishes only after the background save is done, so the test waits for that.
        waitUntil(activity::isFinishing);

        Droplet2 saved = stored().get(0);
        assertEquals("Field A", saved.getCurveName());
        assertEquals("Ann", saved.getRemark());
        // The typed 1.0 and 0.5 come back multiplied by 100.
        assertEquals(100, saved.getExamPlaceLength());
        assertEquals(50, saved.getIntervalSpace());
        // Pausing and resuming the list screen makes it show the newly stored test.
        main.pause().resume();
        idle();
        ListView list = main.get().findViewById(R.id.lv_curve);
        assertEquals("Field A", ((TextView) list.getChildAt(0).findViewById(R.id.tv_testName)).getText().toString());
    }

    @Test
    public void editedTestBackAsksAndNoLeavesItUnchanged() {
        Droplet2 curve = new Droplet2();
        curve.setCurveName("Plot");
        // Only the name is set; this id is what the edit intent below carries.
        int id = (int) DropletDatabase.getInstance().insert(curve);
        CollectActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class)
                .putExtra("CURVE_ID", id).putExtra("status", 1));
        assertEquals("Plot", text(activity, R.id.et_collect_name));
        type(activity, R.id.et_collect_name, "Renamed");
        // Back after an edit shows a confirmation dialog instead of finishing.
        activity.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Answering no leaves without saving, so the stored name stays Plot.
        dialog.findViewById(R.id.no).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("Plot", DropletDatabase.getInstance().getDroplet(id).getCurveName());
    }

    @Test
    public void editAfterASlotStoredTheTestStillAsksOnBack() {
        CollectActivity activity = newTest();
        fillPaper(activity, "Slot");
        // Without the camera permission the slot stores the test and asks for the permission.
        clickSlot(activity, 0);
        // One row is stored, although the save button was never pressed.
        assertEquals(1, stored().size());
        type(activity, R.id.et_collect_create_name, "Ann");
        // The creator name is edited after that storing, so back must still ask before leaving.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreInfoSavedComesBackToTheFormAndIsStored() throws Exception {
        CollectActivity activity = newTest();
        fillPaper(activity, "Windy");
        // The form fragment is kept so the test can check later that this same instance comes
        // back.
        CollectMainInfoFragment form = form(activity);
        // The more-info view replaces the form fragment with MoreInfoFragment in the same
        // container.
        activity.findViewById(R.id.moreInfoView).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.collectContainer) instanceof MoreInfoFragment);
        type(activity, R.id.et_nozzle_type, "XR110");
        type(activity, R.id.et_flow, "1.5");
        type(activity, R.id.et_humidity, "60");
        ((Spinner) activity.findViewById(R.id.sp_wind_dir)).setSelection(2);
        activity.findViewById(R.id.saveCurve).performClick();
        // Saving the more-info page stores it and brings back the earlier form instance.
        waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.collectContainer) == form);

        // The form's curve picks up the more-info values, so a later form save keeps them.
        assertEquals(1.5f, form.curve.getFlow(), 0);
        assertEquals("XR110", form.curve.getPesticideName());
        Droplet2 saved = stored().get(0);
        assertEquals("Windy", saved.getCurveName());
        assertEquals(1.5f, saved.getFlow(), 0);
        assertEquals(60, saved.getDropletCount());
        assertEquals("2", saved.getThumbnailPath());
        // The form is saved on top of the more info: both stay in the one stored test.
        activity.findViewById(R.id.saveCurve).performClick();
        waitUntil(activity::isFinishing);
        // Still a single row, holding both the paper length and the more-info fields.
        assertEquals(1, stored().size());
        assertEquals(100, stored().get(0).getExamPlaceLength());
        assertEquals("XR110", stored().get(0).getPesticideName());
    }

    @Test
    public void intervalChangeWithPhotosAsksCancelRestoresConfirmRemoves() throws Exception {
        CollectActivity activity = newTest();
        fillPaper(activity, "Grid");
        assertEquals(3, grid(activity).getAdapter().getCount());
        // The photos-needed text starts with the slot count.
        assertTrue(text(activity, R.id.photoNeedView).startsWith("3"));

        // An empty slot stores the test and opens the camera (request 55) at that position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        clickSlot(activity, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent carries the id of the test that the slot tap has just stored.
        int id = camera.getIntExtra("CURVE_ID", -1);
        assertEquals("Grid", DropletDatabase.getInstance().getDroplet(id).getCurveName());
        Droplet2 curve = DropletDatabase.getInstance().getDroplet(id);
        // Stands in for the camera by creating an empty file and an image row at -50, the slot 0
        // position.
        DropletImage photo = new DropletImage(DropletPaths.getDropletDirectory(curve), DropletPaths.getImageName(curve, -50), curve, -50);
        new File(photo.getImagePath()).mkdirs();
        assertTrue(new File(photo.getImageFullPath()).createNewFile());
        DropletDatabase.getInstance().insertImageInfo(photo);
        // A successful camera result makes the form reload its photos, so slot 0 now has one.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        ImageAdapter adapter = (ImageAdapter) grid(activity).getAdapter();
        assertNotNull(adapter.getPhoto(0));

        // Changing the spacing while photos exist brings up a dialog. Answering no restores 0.5
        // and keeps the three slots and the file.
        type(activity, R.id.et_collect_create_paper_space, "0.25");
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals("0.5", text(activity, R.id.et_collect_create_paper_space));
        assertEquals(3, adapter.getCount());
        assertTrue(new File(photo.getImageFullPath()).exists());

        type(activity, R.id.et_collect_create_paper_space, "0.25");
        // Answering yes applies 0.25. That gives five slots (-0.5, -0.25, 0, 0.25, 0.5) and
        // deletes the existing photo file and its rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(5, adapter.getCount());
        assertFalse(new File(photo.getImageFullPath()).exists());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertNull(adapter.getPhoto(i));
        }
        assertTrue(DropletDatabase.getInstance().getImages(id).isEmpty());
    }

    /** Picks the slot, then imports a file of these bytes through the menu's gallery pick (request 56). */
    private static void importFile(Activity activity, int slot, byte[] content) throws Exception {
        // The slot is picked first (that opens the camera or the permission screen, left unused).
        clickSlot(activity, slot);
        // Drops whatever the slot tap started, so the next for-result intent read is the gallery
        // pick.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_pick_image);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The bytes go into a temporary file, which is returned as the pick result's data URI.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), content);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void importedPhotoIsAnalysedShownAndDeleted() throws Exception {
        CollectActivity activity = newTest();
        fillPaper(activity, "Import");
        // The raw test image goes into slot 1.
        importFile(activity, 1, RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.test).readAllBytes());
        ImageAdapter adapter = (ImageAdapter) grid(activity).getAdapter();
        waitUntil(() -> adapter.getPhoto(1) != null);

        DropletImage photo = adapter.getPhoto(1);
        // Slot 1 of three is position 0.
        assertEquals(0, photo.getCoords());
        assertTrue(new File(photo.getImageFullPath()).exists());
        assertTrue(photo.getCoverage() > 0);
        clickSlot(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the coverage with at most two decimals and a percent sign, for example
        // 12.5 as "12.5%" and 3.0 as "3%".
        assertEquals(new java.text.DecimalFormat("#.##").format(photo.getCoverage()) + "%",
                ((TextView) dialog.findViewById(R.id.coverageView)).getText().toString());

        // Deleting closes the dialog and removes the adapter entry, the image row and the file.
        dialog.findViewById(R.id.delete).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(adapter.getPhoto(1));
        assertTrue(DropletDatabase.getInstance().getImages(photo.getCurveId()).isEmpty());
        assertFalse(new File(photo.getImageFullPath()).exists());
    }

    @Test
    public void importedFileThatIsNoImageKeepsTheFormAndStoresNoPhoto() throws Exception {
        CollectActivity activity = newTest();
        fillPaper(activity, "Broken");
        // Remembered so the check below can tell that no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        importFile(activity, 1, "not an image".getBytes());
        idle();
        // Nothing could be copied, so no analysis starts and no photo is stored.
        assertSame(before, ShadowDialog.getLatestDialog());
        // The test row exists because picking the slot stored the test.
        assertTrue(DropletDatabase.getInstance().getImages(stored().get(0).getDropletId()).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void zeroLengthShowsTheLengthErrorAndStoresNothing() {
        CollectActivity activity = newTest();
        fillPaper(activity, "Zero");
        // A zero length is refused with the length error toast before anything is stored.
        type(activity, R.id.et_collect_create_paper_length, "0");
        activity.findViewById(R.id.saveCurve).performClick();
        idle();
        assertEquals(activity.getString(R.string.length_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(stored().isEmpty());
    }
}
