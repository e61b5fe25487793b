/*
 * Tests the detail screen for stored tests. Each opens CurveActivity by tapping a row in
 * MainActivity's list and starting the intent that tap produced. The cases cover the displayed
 * name and conditions, swiping to the info page, stepping between neighbouring tests with the
 * toolbar arrows, the CV shown for each work spacing, the edit button, and the full-screen round
 * trip that reports the reached test back to the portrait screen. Three tests are stored before
 * each case, and the database is closed after it.
 */
package com.dji.tools.droplet.module.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.collect.CollectActivity;
import com.dji.tools.droplet.module.main.MainActivity;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.widget.LoopCirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CurveActivityTest {
    /**
     * Database ids of test0, test1 and test2, by index.
     */
    private final int[] ids = new int[3];

    /** Three stored tests; the list shows them newest first, so row 1 is "test1". */
    @Before
    public void storeTests() {
        DropletDatabase.getInstance().closeDatabase();
        for (int i = 0; i < 3; i++) {
            Droplet2 d = new Droplet2();
            d.setCurveName("test" + i);
            d.setRemark("tester" + i);
            d.setDropletPath(String.valueOf(1000000L * (i + 1)));
            // Only test1 gets temperature, wind speed and altitude. Fly speed is never set, so it
            // shows the unassigned text.
            if (i == 1) {
                d.setTemp(25);
                d.setWindSpeed(3);
                d.setFlyingAltitude(2.5f);
            }
            ids[i] = (int) DropletDatabase.getInstance().insert(d);
        }
    }

    @After
    public void closeDatabase() {
        DropletDatabase.getInstance().closeDatabase();
    }

    private CurveActivity openFromList(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the list screen load its rows before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lv_curve);
        list.performItemClick(null, row, row);
        // The intent the row tap started is the one the detail screen is built with.
        return Robolectric.buildActivity(CurveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shownRes(ImageButton button) {
        // The resource a drawable was made from tells a greyed chevron apart from the active
        // selector.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x) {
        // A single-pointer event at the given x with y fixed at 100 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    @Test
    public void secondOfThreeShowsItsNameAndConditions() {
        CurveActivity a = openFromList(1);
        assertEquals("test1", text(a, R.id.toolBarTitle));
        assertEquals("test1", text(a, R.id.curveNameValue));
        assertEquals("tester1", text(a, R.id.createNameValue));
        assertEquals("25.0" + UnitUtils.temperatureUnit(a), text(a, R.id.temperatureValue));
        assertEquals("3.0" + UnitUtils.speedUnit(a), text(a, R.id.windSpeedValue));
        assertEquals("2.5" + UnitUtils.lengthUnit(a), text(a, R.id.flyAltitudeView));
        assertEquals(a.getString(R.string.un_assign_value), text(a, R.id.flySpeedValue));

        // A leftward swipe turns to the info page and marks its dot.
        ViewPager pager = a.findViewById(R.id.detailViewPager);
        // A drag from x 400 down to 100 is a leftward swipe.
        touch(pager, MotionEvent.ACTION_DOWN, 400);
        touch(pager, MotionEvent.ACTION_MOVE, 200);
        touch(pager, MotionEvent.ACTION_UP, 100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((LoopCirclePageIndicator) a.findViewById(R.id.pageIndicator)).getCurrentPage());
    }

    @Test
    public void arrowsStepToNeighboursAndGreyAtTheEnds() {
        CurveActivity a = openFromList(1);
        // The right arrow moves from row 1 to test0, the end of the list, so the right arrow turns
        // grey and the left one becomes active again.
        a.toolBar.rightGoButton.performClick();
        assertEquals("test0", text(a, R.id.toolBarTitle));
        assertEquals("tester0", text(a, R.id.createNameValue));
        assertEquals(R.drawable.chevron_right_gray, shownRes(a.toolBar.rightGoButton));
        assertEquals(R.drawable.left_go_selector, shownRes(a.toolBar.leftGoButton));

        a.toolBar.leftGoButton.performClick();
        // Two steps left go from test0 through test1 to test2, the other end, which greys the left
        // arrow.
        a.toolBar.leftGoButton.performClick();
        assertEquals("test2", text(a, R.id.curveNameValue));
        assertEquals("tester2", text(a, R.id.createNameValue));
        assertEquals(R.drawable.chevron_left_gray, shownRes(a.toolBar.leftGoButton));
        assertEquals(R.drawable.right_go_selector, shownRes(a.toolBar.rightGoButton));
    }

    /**
     * Paper 6 m, photos every 1 m, flight line 1 m off centre: each spacing's window is one
     * spacing wide, centred one spacing past the flight line, on the sum of three passes.
     */
    @Test
    public void eachWorkSpacingShowsTheCvOfItsWindow() {
        Droplet2 d = new Droplet2();
        d.setCurveName("charted");
        d.setDropletPath("9000000");
        d.setIntervalSpace(100);
        d.setAirlineOffset(1f);
        int id = (int) DropletDatabase.getInstance().insert(d);
        float[] coverage = {5, 10, 20, 40, 30, 15, 8};
        // Inserted out of coordinate order, so the chart must order photos by position.
        for (int i : new int[]{3, 0, 6, 1, 5, 2, 4}) {
            DropletImage image = new DropletImage("/p/", i + ".png");
            image.setCurveId(id);
            // Coordinates -300 to 300 in steps of 100, so index 3 is the centre and the seven
            // photos span 6 m.
            image.setCoords(-300 + i * 100);
            image.setCoverage(coverage[i]);
            DropletDatabase.getInstance().insertImageInfo(image);
        }
        CurveActivity a = openFromList(0);
        int[] charts = {R.id.workSpace0, R.id.workSpace1, R.id.workSpace2, R.id.workSpace3, R.id.workSpace4};
        for (int c = 0; c < 5; c++) {
            int n = c + 2; // spacing 2..6 m in photo steps
            // Three passes are overlaid, each shifted by one spacing. For n = 2 the array has 11
            // entries, and entry 4 is coverage 4 + 2 + 0 = 30 + 20 + 5 = 55.
            float[] passes = new float[coverage.length + 2 * n];
            for (int i = 0; i < coverage.length; i++) {
                passes[i] += coverage[i];
                passes[i + n] += coverage[i];
                passes[i + 2 * n] += coverage[i];
            }
            // Gives 4 + n - n / 2. For n = 2 the start is 5, so the window holds passes[5] = 15 +
            // 40 + 10 = 65 and passes[6] = 8 + 30 + 20 = 58.
            int start = 3 + 1 + n - n / 2; // centre index, flight line, one spacing, half window back
            float[] window = new float[n];
            for (int j = 0; j < n && start + j < passes.length; j++) {
                window[j] = passes[start + j];
            }
            TextView cv = a.findViewById(charts[c]).findViewById(R.id.cv_value);
            // Each chart shows the window's CV with two decimals and a percent sign.
            assertEquals(FormatUtils.format(DropletUtils.calculateCoverCv(window), 2) + "%", cv.getText().toString());
        }
    }

    @Test
    public void editButtonOpensTheCollectScreenInEditMode() {
        CurveActivity a = openFromList(1);
        a.findViewById(R.id.actionEditView).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
        // Edit mode is the test's own id with status 1.
        assertEquals(ids[1], intent.getIntExtra("CURVE_ID", -1));
        assertEquals(1, intent.getIntExtra("status", -1));
    }

    @Test
    public void fullScreenChartReturnsItsPosition() {
        CurveActivity a = openFromList(1);
        a.findViewById(R.id.fullScreenView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The full-screen chart is started for result under code 4522.
        assertEquals(4522, request.requestCode);

        CurveActivity land = Robolectric.buildActivity(CurveActivity.class, request.intent).setup().get();
        assertEquals("test1", text(land, R.id.curveNameValue));
        // The screen built from that intent shows the same test but hides its own full-screen
        // button.
        assertEquals(View.GONE, land.findViewById(R.id.fullScreenView).getVisibility());
        land.toolBar.rightGoButton.performClick();
        land.onBackPressed();
        // After stepping right to test0, back returns RESULT_OK together with an intent holding
        // the reached position.
        assertEquals(Activity.RESULT_OK, shadowOf(land).getResultCode());

        // Handing that result to the portrait screen moves it to test0 too, with its right arrow
        // greyed.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(land).getResultIntent());
        assertEquals("test0", text(a, R.id.curveNameValue));
        assertEquals(R.drawable.chevron_right_gray, shownRes(a.toolBar.rightGoButton));
    }
}
