/*
 * Drives the More screen under Robolectric. It opens the screen from the main list's toolbar and
 * checks the version line. It then switches the speed unit on the units stage, backs out stage by
 * stage, and finally opens settings. Main-looper time is advanced by hand with idle, and the clock
 * is moved on before each units tap. The database is closed after the test.
 */
package com.dji.tools.droplet.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.module.main.MainActivity;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.widget.ItemViewRadio;
import com.dji.tools.droplet.widget.sdk.SettingUIStageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DropletDatabase.getInstance().closeDatabase();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second, so posted stage changes are done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(MoreActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the units stage; JumpLayout ignores a tap within half a second of the last one. */
    private static ItemViewRadio openUnits(MoreActivity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.unitJumpView).performClick();
        idle();
        return activity.findViewById(R.id.speedUnitView);
    }

    @Test
    public void morePageSwitchesSpeedUnitShowsVersionAndBacksOutStageByStage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolBarMore).performClick();
        // Tapping the toolbar's more view only records the start intent; the screen is then built
        // from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        SettingUIStageView stageView = activity.findViewById(R.id.stageView);

        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        // The expected text is "V " plus the installed versionName, read from the package manager.
        assertEquals("V " + version, text(activity, R.id.version));

        ItemViewRadio speed = openUnits(activity);
        // After the tap the stage view holds two views, and the toolbar title switches to the
        // units title.
        assertEquals(2, stageView.getViewCount());
        assertEquals(app.getString(R.string.more_units), text(activity, R.id.toolBarTitle));
        // After the left radio, the speed setting is metric and its unit text is
        // unit_metric_speed_2; the right radio later gives unit_metric_speed.
        speed.leftRadio.performClick();
        assertTrue(SettingsManager.isSpeedMetric());
        assertEquals(app.getString(R.string.unit_metric_speed_2), UnitUtils.speedUnit(app));

        activity.findViewById(R.id.toolBarBack).performClick();
        idle();
        assertEquals(1, stageView.getViewCount());
        assertEquals(app.getString(R.string.more), text(activity, R.id.toolBarTitle));
        // Back on the second stage pops it and leaves the activity running.
        assertFalse(activity.isFinishing());

        // A new units stage shows the kept choice; the other radio switches back.
        speed = openUnits(activity);
        assertTrue(speed.leftRadio.isChecked());
        speed.rightRadio.performClick();
        assertEquals(app.getString(R.string.unit_metric_speed), UnitUtils.speedUnit(app));
        // The first back pops the units stage; the second, from the first stage, finishes the
        // activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The activity is finishing, but its views still respond, so the settings tap records a
        // start of SettingsActivity.
        activity.findViewById(R.id.settingsView).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
