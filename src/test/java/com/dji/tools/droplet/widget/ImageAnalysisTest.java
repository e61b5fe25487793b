/*
 * End-to-end tests of droplet analysis on a synthetic photo. drawPaper paints a yellow sheet with
 * blue discs of known size and saves it as a JPEG. importAndAnalyse saves a new curve and hands
 * the photo to DropletUtils.saveDropletImage, then polls with await until the completion callback
 * has run on the main looper. The tests then compare the stored DropletImage's count, coverage, Dv
 * values and position buckets with what the drawing should give. Two more tests drive
 * DebugActivity's preview through its seek bar. Each test's DropletDatabase and SettingsManager
 * state is reset before it runs and again after it ends.
 */
package com.dji.tools.droplet.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.DebugActivity;
import com.dji.tools.droplet.module.collect.CollectDataManager;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.image.ImageParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImageAnalysisTest {
    /**
     * The photo is SIDE × SIDE pixels, and the radii are in pixels. A small disc covers about π·64
     * ≈ 201 px² and a large one about π·196 ≈ 616 px².
     */
    private static final int SIDE = 500, SMALL_R = 8, LARGE_R = 14;
    private final Application app = RuntimeEnvironment.getApplication();

    /** No saved device circle (ImageParam keeps its scale) and a database of this test's app. */
    @Before
    @After
    public void resetSingletons() throws Exception {
        DropletDatabase.getInstance().closeDatabase();
        // setAccessible lets the write go through even if the field is not public. Passing null as
        // the object works only because the field is static; a renamed field makes
        // getDeclaredField throw.
        Field field = SettingsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 1500 times, 10 ms apart, which is roughly 15 s plus the work done. Each
        // round idles the main looper so callbacks posted to it can run and flip the flag.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of letting it
        // go on with unfinished data.
        assertTrue(done.call());
    }

    /** Yellow paper with blue discs on a 4x4 grid: the small ones first, then the large ones. */
    private File drawPaper(int small, int large) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(250, 220, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 40, 160));
        for (int i = 0; i < small + large; i++) {
            // Centres fall at 62 + 125·column and 62 + 125·row on a 4 × 4 grid; for example, i = 5
            // gives (187, 187). The last slot, i = 15, is at (437, 437), and with radius 14 it
            // still ends inside 500 px. With 125 px spacing even two large discs never touch. More
            // than 16 discs would run off the bottom edge.
            canvas.drawCircle(62 + 125 * (i % 4), 62 + 125 * (i / 4), i < small ? SMALL_R : LARGE_R, paint);
        }
        File file = new File(app.getCacheDir(), "paper.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saving as JPEG at quality 95 slightly blurs the disc edges, which is one reason the
            // coverage check allows a 5% margin.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Imports the photo into a new test's position 0 as the collect screen does, and waits. */
    private DropletImage importAndAnalyse(File photo) throws Exception {
        Droplet2 curve = new Droplet2();
        curve.setCurveName("paper");
        // Saving the curve first is what gives it the droplet id read back after the import.
        new CollectDataManager(app).saveCurve(curve);
        // A one-element array, because the lambda can only capture effectively final locals but
        // may still change an array element.
        final boolean[] finished = {false};
        DropletUtils.saveDropletImage(app, 0, photo.getPath(), curve,
                new Handler(Looper.getMainLooper()), () -> finished[0] = true);
        await(() -> finished[0]);
        List<DropletImage> rows = DropletUtils.getDropletImages(curve.getDropletId());
        assertEquals(1, rows.size());
        DropletImage image = rows.get(0);
        // The mat file written by the analysis must exist and not be empty; length() gives 0 for a
        // missing file.
        assertTrue(new File(image.getMatPath()).length() > 0);
        return image;
    }

    @Test
    public void photoOfDiscsGivesCountCoverageDvAndEveryDropletInABucket() throws Exception {
        // 6 + 10 = 16 discs, which fills every slot of the 4 × 4 grid.
        int small = 6, large = 10;
        DropletImage image = importAndAnalyse(drawPaper(small, large));

        assertEquals(small + large, image.getDrops());
        double side = ImageParam.IMAGE_SIDE_LENGTH;
        double areaPerPixel = side * side / (SIDE * SIDE);
        double discArea = Math.PI * (small * SMALL_R * SMALL_R + large * LARGE_R * LARGE_R) * areaPerPixel;
        // The side length cancels out, so the expected value is π·(6·64 + 10·196) / 500² · 100 =
        // π·2344 / 250000 · 100 ≈ 2.95%.
        double expected = discArea / (side * side) * 100;
        // The delta is relative, about ±0.15 percentage points here, to allow for the anti-aliased
        // and JPEG-softened edges.
        assertEquals(expected, image.getCoverage(), expected * 0.05);

        assertTrue(image.getDv9() > 0);
        assertTrue(image.getDv1() > 0 && image.getDv1() <= image.getDv5() && image.getDv5() <= image.getDv9());
        // Each droplet is expected to land in exactly one of the nine position buckets, so the
        // buckets must add up to the count.
        int buckets = image.leftCount + image.rightCount + image.topCount + image.bottomCount
                + image.centerCount + image.edgeCount + image.cornerCount + image.borderCount + image.interiorCount;
        assertEquals(image.getDrops(), buckets);
    }

    @Test
    public void oneDropletSetsEveryDv() throws Exception {
        DropletImage image = importAndAnalyse(drawPaper(0, 1));
        assertEquals(1, image.getDrops());
        assertTrue(image.getDv1() > 0);
        // With a single droplet, every percentile is that droplet, so Dv1, Dv5 and Dv9 must agree.
        assertEquals(image.getDv1(), image.getDv5());
        assertEquals(image.getDv1(), image.getDv9());
    }

    @Test
    public void blankPaperGivesNoDroplets() throws Exception {
        DropletImage image = importAndAnalyse(drawPaper(0, 0));
        assertEquals(0, image.getDrops());
        // The delta is 0, so coverage must be exactly zero, not merely close to it.
        assertEquals(0, image.getCoverage(), 0);
    }

    @Test
    public void debugPreviewShowsTheAnalysedSample() throws Exception {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        final ImageView view = activity.findViewById(R.id.iv_view);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume-up press is expected to leave the seek bar at 101.
        assertEquals(101, ((SeekBar) activity.findViewById(R.id.sb_select)).getProgress());
        await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
    }

    @Test
    public void debugPreviewShowsOnlyTheLatestRender() throws Exception {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ImageView view = activity.findViewById(R.id.iv_view);
        SeekBar seekBar = activity.findViewById(R.id.sb_select);
        // Two moves of the seek bar; each render is waited for, its result left on the main thread.
        for (int progress : new int[] {150, 50}) {
            // A snapshot of the live threads. Any thread not in it after setProgress was started
            // by that move and is joined for up to 20 s, so each render has finished before the
            // next move.
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            seekBar.setProgress(progress);
            for (Thread render : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(render)) {
                    render.join(20000);
                }
            }
        }
        // The first picture shown, one result at a time, is the last one asked for and stays.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs whatever is still queued. The same bitmap staying shown proves the older
        // render's result did not replace it.
        assertEquals(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
