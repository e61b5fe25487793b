package com.dji.tools.droplet.module.collect;

import android.content.Context;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What the collect screens use to read and store a test and its photos, through LocalCollectStore.
 */
public class CollectDataManager {
    private final Context context;
    /**
     * The store is always LocalCollectStore; there is no way to pass another source.
     */
    private final CollectDataSource source = new LocalCollectStore();

    public CollectDataManager(Context context) {
        this.context = context;
    }

    public Droplet2 loadCurve(int curveId) {
        return source.loadCurve(context, curveId);
    }

    public Droplet2 getDroplet(int curveId) {
        return loadCurve(curveId);
    }

    /**
     * Returns the test's id, or -1 when it could not be stored.
     */
    public long saveCurve(Droplet2 curve) {
        try {
            return source.saveCurve(context, curve);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The photos of the test sorted by coordinate; empty while the test is not stored.
     */
    public List<DropletImage> getDropletImages(int curveId) {
        // A test that cannot be loaded gives a new empty list without asking the store for photos.
        if (loadCurve(curveId) == null) {
            return new ArrayList<>();
        }
        return source.listSamples(context, curveId);
    }
}
