package com.dji.tools.droplet.module.collect;

import android.content.Context;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;

import java.util.List;

/**
 * Where tests and their photos are kept.
 */
public interface CollectDataSource {

    /**
     * Stores the test (new or existing) and returns its id, -1 on failure.
     */
    long saveCurve(Context context, Droplet2 curve);

    /**
     * The photos of a test, sorted by coordinate.
     */
    List<DropletImage> listSamples(Context context, int curveId);

    /**
     * The stored test with this id, or null.
     */
    Droplet2 loadCurve(Context context, int curveId);
}
