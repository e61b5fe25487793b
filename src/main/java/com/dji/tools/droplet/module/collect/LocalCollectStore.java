/*
 * Reads and writes droplet tests and their images through the DropletDatabase singleton. saveCurve
 * updates a test when its id is non-negative or already stored, and otherwise inserts it and
 * writes the new id back into the object. listSamples returns a test's images sorted by
 * coordinate, ascending.
 */
package com.dji.tools.droplet.module.collect;

import android.content.Context;

import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalCollectStore implements CollectDataSource {

    /**
     * Fetched lazily on the first read; saveCurve fetches the singleton itself instead.
     */
    private DropletDatabase database = null;
    @Override
    public long saveCurve(Context context, Droplet2 curve) {
        DropletDatabase dropletDatabase = DropletDatabase.getInstance();
        if(curve.getDropletId()>=0 || dropletDatabase.hasCurve(curve.getDropletId())) {
            dropletDatabase.update(curve);
        }else {
            curve.setDropletId((int) dropletDatabase.insert(curve));
        }
        return curve.getDropletId();
    }

    @Override
    public List<DropletImage> listSamples(Context context, int curveId) {
        if(database == null){
            database = DropletDatabase.getInstance();
        }
        Droplet2 curve = database.getDroplet(curveId);
        ArrayList<DropletImage> images = database.getImages(curve.getDropletId());
        Collections.sort(images, new Comparator<DropletImage>() {
            @Override
            public int compare(DropletImage image1, DropletImage image2) {
                // The subtraction orders by ascending coordinate: coordinates 10 and 30 give -20,
                // so 10 comes first.
                return image1.getCoords()-image2.getCoords();
            }
        });
        return images;
    }

    @Override
    public Droplet2 loadCurve(Context context, int curveId) {
        if(database == null){
            database = DropletDatabase.getInstance();
        }
        return database.getDroplet(curveId);
    }
}
