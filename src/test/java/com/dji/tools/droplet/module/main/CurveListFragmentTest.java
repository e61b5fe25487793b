/*
 * Robolectric tests of the main screen's list of saved tests. Each test fills the DropletDatabase
 * singleton through save, starts MainActivity, and then reads the lv_curve rows and the noData
 * view. Some tests then act on the screen, by deleting a test elsewhere, swiping a row or pressing
 * back, and check the screen again. The deletion tests also look in the database and on disk.
 */
package com.dji.tools.droplet.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CurveListFragmentTest {

    @Before
    public void closeDatabase() {
        // Runs before every test. noTestsShowsEmptyView expects no rows, so each test needs to
        // start against an empty store rather than one filled by an earlier test.
        DropletDatabase.getInstance().closeDatabase();
    }

    /**
     * The millis string goes in as the droplet path. listShowsTestsNewestFirst expects tv_date to
     * equal FormatUtils.formatText of that same string, so the path is what carries each test's
     * time.
     */
    private static int save(String name, String millis, double coverCv) {
        Droplet2 droplet = new Droplet2();
        droplet.setCurveName(name);
        droplet.setDropletPath(millis);
        droplet.setCoverCv(coverCv);
        // insert returns a long row id; the int is what getDroplet and setDropletId take in the
        // tests below.
        return (int) DropletDatabase.getInstance().insert(droplet);
    }

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has already created, started and resumed the activity. Idling the main looper
        // then runs any tasks posted while it started, before a test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTestsNewestFirst() {
        // The cover CV of 12.5 is expected to show as "12.50%", which is two decimals and a
        // percent sign.
        save("newer", "1710000000000", 12.5);
        save("older", "1700000000000", 3);
        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.lv_curve);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("newer", text(first, R.id.tv_testName));
        assertEquals("12.50%", text(first, R.id.tv_variation));
        assertEquals(FormatUtils.formatText("1710000000000"), text(first, R.id.tv_date));
        assertEquals("older", text(list.getChildAt(1), R.id.tv_testName));
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void manyTestsSharingTimesAreListedNewestFirst() {
        for (int i = 0; i < 32; i++) {
            // There are only three distinct times: i % 3 gives 0, 1, 2, 0, and so on. Ties
            // therefore decide the order: the newest time (+2) belongs to i = 2, 5, …, 29, and the
            // row expected first is test 29, the last one inserted.
            save("test " + i, String.valueOf(1710000000000L + i % 3), 0);
        }
        ListView list = startMain().findViewById(R.id.lv_curve);
        // The adapter count is used because the list only creates views for the rows that fit on
        // screen, so getChildCount could be below 32.
        assertEquals(32, list.getAdapter().getCount());
        assertEquals("test 29", text(list.getChildAt(0), R.id.tv_testName));
    }

    @Test
    public void testsDeletedElsewhereLeaveTheListOnResume() {
        int id = save("gone", "1710000000000", 5);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        // The delete happens while the activity is paused. The assertions below therefore pass
        // only if the list is reloaded on resume.
        DropletUtils.deleteDroplet(main.get(), DropletDatabase.getInstance().getDroplet(id));
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) main.get().findViewById(R.id.lv_curve)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void noTestsShowsEmptyView() {
        MainActivity activity = startMain();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_curve)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void deleteThroughSwipeMenuRemovesRowTestAndFolder() throws Exception {
        Droplet2 droplet = new Droplet2();
        // The id is set so that DropletPaths.getDropletDirectory resolves the same folder the app
        // will delete for this row.
        droplet.setDropletId(save("doomed", "1710000000000", 5));
        DropletImage image = new DropletImage(DropletPaths.getDropletDirectory(droplet), "1+0.png");
        image.setCurveId(droplet.getDropletId());
        DropletDatabase.getInstance().insertImageInfo(image);
        File folder = new File(DropletPaths.getDropletDirectory(droplet));
        folder.mkdirs();
        // A real image row and a real file, so the test can prove the delete removes both the
        // image records and the folder.
        new File(folder, "1+0.png").createNewFile();

        MainActivity activity = startMain();
        ListView list = activity.findViewById(R.id.lv_curve);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // Touches start 10 px inside the list's right edge, halfway down the first row.
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 25 px, 10 ms apart, then an up at x - 250, make a 250 px leftward drag over
        // 120 ms. The expected result is that the row scrolls open to show its delete button.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
        assertTrue(row.getScrollX() > 0);
        // Clicking delete opens a confirmation dialog; its positive button does the delete, and
        // the idle lets posted work finish.
        row.findViewById(R.id.list_iten_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        assertTrue(DropletDatabase.getInstance().queryAllDroplets().isEmpty());
        assertTrue(DropletDatabase.getInstance().getImages(droplet.getDropletId()).isEmpty());
        // The folder was created above, so its absence shows that the delete removes it from disk.
        assertFalse(folder.exists());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The two presses come one straight after the other, well inside the two-second window in
        // the test's name. Only the second press is expected to finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
