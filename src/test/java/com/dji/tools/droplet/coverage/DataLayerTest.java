/*
 * Robolectric tests of curve and photo storage through CollectDataManager, DropletDatabase and
 * DropletUtils. Each test saves a named curve with newTest and adds photo rows with addPhoto. It
 * then reads them back through a different path to check what was stored. resetSingletons runs
 * both before and after every test.
 */
package com.dji.tools.droplet.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.collect.CollectDataManager;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.image.ImageParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CollectDataManager manager = new CollectDataManager(app);

    /** Both singletons keep the previous test's application: drop them. */
    @Before
    @After
    public void resetSingletons() throws Exception {
        DropletDatabase.getInstance().closeDatabase();
        // Reflection clears the private static field. If the field is renamed, getDeclaredField
        // throws NoSuchFieldException and every test fails during setup.
        Field field = SettingsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private Droplet2 newTest(String name) {
        Droplet2 curve = new Droplet2();
        curve.setCurveName(name);
        curve.setExamPlaceLength(200);
        curve.setIntervalSpace(100);
        // saveCurve must both return the new id and write it into the curve; the two asserts check
        // each.
        long id = manager.saveCurve(curve);
        assertEquals(id, curve.getDropletId());
        assertTrue(curve.getDropletId() > 0);
        return curve;
    }

    /** A photo row as the analysis stores it. */
    private DropletImage addPhoto(Droplet2 curve, int coords, int drops, double coverage) throws Exception {
        // The directory comes from the curve, and the file name from the curve together with
        // coords.
        String dir = DropletPaths.getDropletDirectory(curve);
        DropletImage image = new DropletImage(dir, DropletPaths.getImageName(curve, coords), curve, coords);
        image.setDrops(drops);
        image.setCoverage(coverage);
        assertTrue(DropletDatabase.getInstance().insertImageInfo(image) > 0);
        return image;
    }

    @Test
    public void testAndPhotosAreStoredReadAndUpdated() throws Exception {
        Droplet2 curve = newTest("north field");
        curve.getTags().add("calm");
        // Saving again after adding a tag must store it; the read-back below expects exactly that
        // one tag.
        manager.saveCurve(curve);
        addPhoto(curve, 100, 30, 5);
        // Photos go in at coords 100, -100, 0. The first image read back must be the one at -100
        // with 10 drops, which is neither the first nor the last inserted.
        addPhoto(curve, -100, 10, 1);
        addPhoto(curve, 0, 20, 3);

        Droplet2 read = manager.loadCurve(curve.getDropletId());
        assertEquals("north field", read.getCurveName());
        assertEquals(200, read.getExamPlaceLength());
        assertEquals(Collections.singletonList("calm"), read.getTags());
        List<DropletImage> images = manager.getDropletImages(curve.getDropletId());
        assertEquals(3, images.size());
        assertEquals(-100, images.get(0).getCoords());
        assertEquals(10, images.get(0).getDrops());

        read.setCurveName("south field");
        // Saving a loaded curve must update it in place: the same id comes back, the new name is
        // read, and there is still only one curve.
        assertEquals(curve.getDropletId(), manager.saveCurve(read));
        assertEquals("south field", DropletUtils.getDroplet(curve.getDropletId()).getCurveName());
        assertEquals(1, DropletUtils.getAllDroplets(app).size());
    }

    @Test
    public void photosWithoutATestNameCompareAndHash() {
        // These images have only a directory and a name. Equal paths must make equal objects and a
        // single HashSet entry, while a default-constructed image differs.
        DropletImage shot = new DropletImage("/photos/", "a.jpg");
        DropletImage same = new DropletImage("/photos/", "a.jpg");
        assertTrue(shot.equals(same));
        assertFalse(shot.equals(new DropletImage()));
        assertEquals(1, new HashSet<>(Arrays.asList(shot, same)).size());
    }

    /** Coefficient of variation in percent (sample standard deviation over mean). */
    private static double cv(double... x) {
        // For coverage 10, 20, 40: the mean is 23.33, the squared deviations sum to 466.67, the
        // sample variance is 233.33 and the deviation 15.28, so cv is 65.5 percent.
        double mean = 0, squares = 0;
        for (double v : x) mean += v / x.length;
        for (double v : x) squares += (v - mean) * (v - mean);
        return Math.sqrt(squares / (x.length - 1)) / mean * 100;
    }

    @Test
    public void statisticsStoreCoverageCvAndDensityCvOfThePhotos() throws Exception {
        Droplet2 curve = newTest("stats");
        int[] drops = {30, 90, 60};
        double[] coverage = {10, 20, 40};
        double[] density = new double[drops.length];
        for (int i = 0; i < drops.length; i++) {
            addPhoto(curve, i * 100, drops[i], coverage[i]);
            // The expected density is drops divided by IMAGE_AREA, rounded to a whole number; the
            // test expects calculateDroplet to use the same rounded figures.
            density[i] = Math.round(drops[i] / ImageParam.IMAGE_AREA);
        }
        DropletUtils.calculateDroplet(curve);

        Droplet2 stored = manager.loadCurve(curve.getDropletId());
        // The tolerance absorbs floating-point differences between this formula and the stored
        // value.
        assertEquals(cv(coverage), stored.getCoverCv(), 1e-6);
        assertEquals(cv(density), stored.getDensityCv(), 1e-6);
        // The statistics are stored, yet the curve is expected to read back as not calculated.
        assertFalse(stored.isCalculated());
    }
}
