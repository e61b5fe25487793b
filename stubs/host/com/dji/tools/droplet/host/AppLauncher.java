// The start command (not an app class): runs the app under Robolectric the way the home screen
// starts it, with the activation server stand-in up, and shows the screen it lands on.
// mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package com.dji.tools.droplet.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dji.tools.droplet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Robolectric runs the app's own manifest and resources, so the launcher entry,
 * R.string.activation_url and the activities come from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server must be up before the first activity starts, so the activation request made
        // during start-up gets its id; the finally block stops it even when a launch throws.
        ActivationServer server = new ActivationServer(app.getString(R.string.activation_url));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Looks up the activity the manifest marks as the launcher; the explicit class name
            // set next is what launch() needs.
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity = launch(launch);
            // Follows each activity the current one starts, such as a splash screen handing over
            // to the next screen, and stops when one starts nothing within nextStarted's wait.
            for (Intent next; (next = nextStarted(app)) != null; ) {
                activity = launch(next);
            }
            show(activity);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component on the intent; getComponent() is null for an implicit
        // intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + type.getName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the started activity run (the splash, the activation answer) until it starts another or settles. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // Each round moves the main looper 100 ms forward in virtual time, 5 s over all 50 rounds.
        // From round 30 on it also sleeps 100 ms of real time (20 sleeps, 2 s) so work on other
        // threads can finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (i >= 30) {
                Thread.sleep(100);
            }
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName() + " title: " + activity.getTitle());
        printTexts(decor);
        // The bitmap takes the size the decor view was laid out at during setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Saved as start-screen.png under the build.dir system property, or under target when that
        // property is not set.
        File out = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth-first in child order, so the printed lines follow the
        // layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
