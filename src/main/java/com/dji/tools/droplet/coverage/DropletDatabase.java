/*
 * Keeps spray tests and their photos in a local SQLite database through one shared helper
 * instance, and maps each test (Droplet2) and each photo (DropletImage) to a table row and back.
 * Every query goes through getDatabase, which opens the writable connection once and caches it in
 * a static field shared by all callers. closeDatabase clears both statics, so the next getInstance
 * builds a fresh helper. Photo rows point at their test through curve_id, and a photo is found
 * within a test by its coords value. Reads close their cursor in a finally block, and a NULL in a
 * REAL column is read back as NaN.
 */
package com.dji.tools.droplet.coverage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class DropletDatabase extends BaseDatabaseHelper {
    /**
     * Static, so every caller shares one helper; closeDatabase sets it back to null.
     */
    protected static DropletDatabase instance = null;
    /**
     * The connection is opened on first use by getDatabase and reused until closeDatabase; being
     * static, it is shared by every helper reference.
     */
    protected static SQLiteDatabase database = null;

    private DropletDatabase(Context context) {
        // A device holding a database at a lower version runs onUpgrade, which rebuilds both
        // tables.
        super(context, "dji_tools_graphic.db", null, 7);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper; it is built on the
     * application-wide context.
     */
    public static synchronized DropletDatabase getInstance() {
        if (instance == null) {
            instance = new DropletDatabase(MyApplication.instance);
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                // If opening throws, null is returned and database stays null, so the next call
                // tries again.
                database = getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return database;
    }

    @Override
    public boolean closeDatabase() {
        // Clearing both statics means a later getInstance builds a new helper and a new connection
        // instead of reusing the closed one.
        instance = null;
        database = null;
        return super.closeDatabase();
    }

    private static final String TABLE_DROPLET = "droplet";
    private static final String TABLE_IMAGE = "droplet_image";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per test with every field of Droplet2; tags are kept as a JSON array.
        db.execSQL("CREATE TABLE " + TABLE_DROPLET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " curve_name TEXT, droplet_path TEXT, image_name TEXT, image_path TEXT, remark TEXT,"
                + " thumbnail_path TEXT, curve_description TEXT, pesticide_name TEXT, pesticide_note TEXT,"
                + " pesticide_code TEXT, operator_name TEXT, droplet_remark TEXT, tags TEXT,"
                + " exam_place_length INTEGER, interval_space INTEGER, droplet_count INTEGER,"
                + " droplet_number INTEGER, curve_type INTEGER, sample_index INTEGER, point_index INTEGER,"
                + " droplet_group INTEGER, calculated INTEGER, temp REAL, wind_speed REAL, flying_speed REAL,"
                + " flying_altitude REAL, flow REAL, sprayed_pesticide REAL, test_paper_locate_height REAL,"
                + " airline_offset REAL, droplet_cv REAL, cover_cv REAL, density_cv REAL)");
        // One row per photo with every field of DropletImage.
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " curve_id INTEGER, curve_name TEXT, image_path TEXT, image_name TEXT,"
                + " row_index INTEGER, column_index INTEGER, layer_index INTEGER, coords INTEGER,"
                + " drops INTEGER, left_count INTEGER, right_count INTEGER, top_count INTEGER,"
                + " bottom_count INTEGER, center_count INTEGER, edge_count INTEGER, corner_count INTEGER,"
                + " border_count INTEGER, interior_count INTEGER, drops_area INTEGER, cover_area INTEGER,"
                + " coverage REAL, density INTEGER, diameter REAL, cv INTEGER,"
                + " dv1 INTEGER, dv5 INTEGER, dv9 INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older layouts are not carried over: the tables are made anew.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DROPLET);
        // The photo table is dropped too before onCreate recreates both, so no photo row survives
        // pointing at a test that no longer exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        onCreate(db);
    }

    // ---- tests ----

    /**
     * The test with this id, or null when there is none.
     */
    public Droplet2 getDroplet(int id) {
        // args turns the int id into the string selection argument, e.g. 12 becomes {"12"}.
        Cursor c = getDatabase().query(TABLE_DROPLET, null, "_id=?", args(id), null, null, null);
        try {
            // moveToFirst is false on an empty result, which is how a missing id yields null.
            return c.moveToFirst() ? readDroplet(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every stored test, newest row first.
     */
    public ArrayList<Droplet2> queryAllDroplets() {
        ArrayList<Droplet2> list = new ArrayList<>();
        // A null selection reads every row; with an empty table the loop does not run and an empty
        // list is returned.
        Cursor c = getDatabase().query(TABLE_DROPLET, null, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                list.add(readDroplet(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int queryDropletCount(int id) {
        // _id is the primary key, so the count is 0 or 1; the long from queryNumEntries is
        // narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE_DROPLET, "_id=?", args(id));
    }

    public boolean hasCurve(int id) {
        // Same test as DropletUtils.hasDroplet: true when a test row with this id exists.
        return queryDropletCount(id) > 0;
    }

    /**
     * Stores a new test and returns its row id, -1 on failure.
     */
    public long insert(Droplet2 droplet) {
        // The new row id is returned but, unlike insertImageInfo, not written into the droplet;
        // the caller must set dropletId before updateDroplet or DropletPaths can use it.
        return getDatabase().insert(TABLE_DROPLET, null, toValues(droplet));
    }

    public long update(Droplet2 droplet) {
        return updateDroplet(droplet);
    }

    /**
     * Writes the test over its row; returns the number of rows changed.
     */
    public long updateDroplet(Droplet2 droplet) {
        // toValues leaves out _id, so the row keeps its id; a droplet still at its default id -1
        // matches no row and 0 is returned.
        return getDatabase().update(TABLE_DROPLET, toValues(droplet), "_id=?", args(droplet.getDropletId()));
    }

    /**
     * Removes the test and the rows of its photos; returns the number of tests removed.
     */
    public long deleteDroplet(Droplet2 droplet) {
        SQLiteDatabase db = getDatabase();
        // Photo rows are removed before the test row, and the number of photos removed is not part
        // of the result.
        db.delete(TABLE_IMAGE, "curve_id=?", args(droplet.getDropletId()));
        return db.delete(TABLE_DROPLET, "_id=?", args(droplet.getDropletId()));
    }

    // ---- photos ----

    /**
     * The photos of a test, in coordinate order.
     */
    public ArrayList<DropletImage> getImages(int curveId) {
        ArrayList<DropletImage> list = new ArrayList<>();
        // Sorted on coords ascending, e.g. photos at 150, -100 and 0 come back as -100, 0, 150.
        Cursor c = getDatabase().query(TABLE_IMAGE, null, "curve_id=?", args(curveId), null, null, "coords");
        try {
            while (c.moveToNext()) {
                list.add(readImage(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<DropletImage> queryDropletImages(int curveId) {
        return getImages(curveId);
    }

    /**
     * The row id of the photo at the same test and position, or -1.
     */
    public int queryDropletId(DropletImage image) {
        // Only _id is fetched; the test and position pair is the key, and if several rows share
        // it, the first row the cursor yields is returned.
        Cursor c = getDatabase().query(TABLE_IMAGE, new String[]{"_id"}, "curve_id=? AND coords=?",
                args(image.getCurveId(), image.getCoords()), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public int findDropletImage(DropletImage image) {
        return queryDropletId(image);
    }

    /**
     * Stores a new photo row; its id goes into the image. Returns the id, -1 on failure.
     */
    public long insertImageInfo(DropletImage image) {
        long id = getDatabase().insert(TABLE_IMAGE, null, toValues(image));
        if (id != -1) {
            // The photo's dropletId field holds its own row id, which updateImageInfo later uses
            // as its key.
            image.setDropletId((int) id);
        }
        return id;
    }

    public int updateImageInfo(DropletImage image) {
        // Keyed on the photo's own row id (dropletId), not on test and position; an image never
        // stored still has id 0, which no AUTOINCREMENT row uses.
        return getDatabase().update(TABLE_IMAGE, toValues(image), "_id=?", args(image.getDropletId()));
    }

    /**
     * Removes the photo row at the image's test and position; returns the number of rows removed.
     */
    public long deleteDropletImage(DropletImage image) {
        // Every row at that test and position is removed, so duplicates left by repeated inserts
        // all go together.
        return getDatabase().delete(TABLE_IMAGE, "curve_id=? AND coords=?", args(image.getCurveId(), image.getCoords()));
    }

    // ---- mapping ----

    private static String[] args(int... values) {
        // Builds selection arguments in the order of the ? marks, e.g. args(12, -100) gives {"12",
        // "-100"}.
        String[] s = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            s[i] = String.valueOf(values[i]);
        }
        return s;
    }

    private static ContentValues toValues(Droplet2 d) {
        // _id is not put, so SQLite assigns it on insert and update leaves it unchanged.
        ContentValues v = new ContentValues();
        v.put("curve_name", d.getCurveName());
        v.put("droplet_path", d.getDropletPath());
        v.put("image_name", d.getImageName());
        v.put("image_path", d.getImagePath());
        v.put("remark", d.getRemark());
        v.put("thumbnail_path", d.getThumbnailPath());
        v.put("curve_description", d.getCurveDescription());
        v.put("pesticide_name", d.getPesticideName());
        v.put("pesticide_note", d.getPesticideNote());
        v.put("pesticide_code", d.getPesticideCode());
        v.put("operator_name", d.getOperatorName());
        v.put("droplet_remark", d.getDropletRemark());
        // Tags are stored as one JSON array text, e.g. a list holding "wheat" and "morning"
        // becomes ["wheat","morning"]; readDroplet parses it back.
        v.put("tags", new JSONArray(d.getTags()).toString());
        v.put("exam_place_length", d.getExamPlaceLength());
        v.put("interval_space", d.getIntervalSpace());
        v.put("droplet_count", d.getDropletCount());
        v.put("droplet_number", d.getDropletNumber());
        v.put("curve_type", d.getCurveType());
        v.put("sample_index", d.getSampleIndex());
        v.put("point_index", d.getPointIndex());
        v.put("droplet_group", d.getGroup());
        // The boolean is kept as 1 or 0 in an INTEGER column; readDroplet treats any nonzero value
        // as true.
        v.put("calculated", d.isCalculated() ? 1 : 0);
        v.put("temp", d.getTemp());
        v.put("wind_speed", d.getWindSpeed());
        v.put("flying_speed", d.getFlyingSpeed());
        v.put("flying_altitude", d.getFlyingAltitude());
        v.put("flow", d.getFlow());
        v.put("sprayed_pesticide", d.getSprayedPesticide());
        v.put("test_paper_locate_height", d.getTestPaperLocateHeight());
        v.put("airline_offset", d.getAirlineOffset());
        v.put("droplet_cv", d.getDropletCv());
        v.put("cover_cv", d.getCoverCv());
        v.put("density_cv", d.getDensityCv());
        return v;
    }

    private static Droplet2 readDroplet(Cursor c) {
        Droplet2 d = new Droplet2();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so this
        // mapping and the schema in onCreate must use the same names.
        d.setDropletId(c.getInt(c.getColumnIndexOrThrow("_id")));
        d.setCurveName(str(c, "curve_name"));
        d.setDropletPath(str(c, "droplet_path"));
        d.setImageName(str(c, "image_name"));
        d.setImagePath(str(c, "image_path"));
        d.setRemark(str(c, "remark"));
        d.setThumbnailPath(str(c, "thumbnail_path"));
        d.setCurveDescription(str(c, "curve_description"));
        d.setPesticideName(str(c, "pesticide_name"));
        d.setPesticideNote(str(c, "pesticide_note"));
        d.setPesticideCode(str(c, "pesticide_code"));
        d.setOperatorName(str(c, "operator_name"));
        d.setDropletRemark(str(c, "droplet_remark"));
        String tags = str(c, "tags");
        if (tags != null) {
            try {
                // Tags are appended to the new object's empty list; text that is not a JSON array
                // is logged and leaves the list empty.
                JSONArray array = new JSONArray(tags);
                for (int i = 0; i < array.length(); i++) {
                    d.getTags().add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        d.setExamPlaceLength(num(c, "exam_place_length"));
        d.setIntervalSpace(num(c, "interval_space"));
        d.setDropletCount(num(c, "droplet_count"));
        d.setDropletNumber(num(c, "droplet_number"));
        // curve_type is stored as an int but setCurveType takes a string, so the value goes
        // through String.valueOf and is parsed back, e.g. 3 becomes "3" and then 3.
        d.setCurveType(String.valueOf(num(c, "curve_type")));
        d.setSampleIndex(num(c, "sample_index"));
        d.setPointIndex(num(c, "point_index"));
        d.setGroup(num(c, "droplet_group"));
        d.setCalculated(num(c, "calculated") != 0);
        // REAL columns come back as double; the weather and flight values are narrowed to float,
        // while the three CVs stay double.
        d.setTemp((float) real(c, "temp"));
        d.setWindSpeed((float) real(c, "wind_speed"));
        d.setFlyingSpeed((float) real(c, "flying_speed"));
        d.setFlyingAltitude((float) real(c, "flying_altitude"));
        d.setFlow((float) real(c, "flow"));
        d.setSprayedPesticide((float) real(c, "sprayed_pesticide"));
        d.setTestPaperLocateHeight((float) real(c, "test_paper_locate_height"));
        d.setAirlineOffset((float) real(c, "airline_offset"));
        // Read through real, so a test whose statistics were set to NaN gets NaN back rather than
        // 0.
        d.setDropletCv(real(c, "droplet_cv"));
        d.setCoverCv(real(c, "cover_cv"));
        d.setDensityCv(real(c, "density_cv"));
        return d;
    }

    private static ContentValues toValues(DropletImage m) {
        ContentValues v = new ContentValues();
        v.put("curve_id", m.getCurveId());
        v.put("curve_name", m.getCurveName());
        v.put("image_path", m.getImagePath());
        v.put("image_name", m.getImageName());
        v.put("row_index", m.getRowIndex());
        v.put("column_index", m.getColumnIndex());
        v.put("layer_index", m.getLayerIndex());
        v.put("coords", m.getCoords());
        v.put("drops", m.getDrops());
        v.put("left_count", m.getLeftCount());
        v.put("right_count", m.getRightCount());
        v.put("top_count", m.getTopCount());
        v.put("bottom_count", m.getBottomCount());
        v.put("center_count", m.getCenterCount());
        v.put("edge_count", m.getEdgeCount());
        v.put("corner_count", m.getCornerCount());
        v.put("border_count", m.getBorderCount());
        v.put("interior_count", m.getInteriorCount());
        v.put("drops_area", m.getDropsArea());
        v.put("cover_area", m.getCoverArea());
        v.put("coverage", m.getCoverage());
        v.put("density", m.getDensity());
        v.put("diameter", m.getDiameter());
        v.put("cv", m.getCv());
        v.put("dv1", m.getDv1());
        v.put("dv5", m.getDv5());
        v.put("dv9", m.getDv9());
        return v;
    }

    private static DropletImage readImage(Cursor c) {
        // Path and name go through the constructor; the other fields, the row ids among them, are
        // set afterwards.
        DropletImage m = new DropletImage(str(c, "image_path"), str(c, "image_name"));
        // The photo's own row id lands in dropletId, while curve_id, the id of its test, lands in
        // curveId.
        m.setDropletId(num(c, "_id"));
        m.setCurveId(num(c, "curve_id"));
        m.setCurveName(str(c, "curve_name"));
        m.setRowIndex(num(c, "row_index"));
        m.setColumnIndex(num(c, "column_index"));
        m.setLayerIndex(num(c, "layer_index"));
        m.setCoords(num(c, "coords"));
        m.setDrops(num(c, "drops"));
        m.setLeftCount(num(c, "left_count"));
        m.setRightCount(num(c, "right_count"));
        m.setTopCount(num(c, "top_count"));
        m.setBottomCount(num(c, "bottom_count"));
        m.setCenterCount(num(c, "center_count"));
        m.setEdgeCount(num(c, "edge_count"));
        m.setCornerCount(num(c, "corner_count"));
        m.setBorderCount(num(c, "border_count"));
        m.setInteriorCount(num(c, "interior_count"));
        m.setDropsArea(num(c, "drops_area"));
        m.setCoverArea(num(c, "cover_area"));
        // coverage is read through real, so a NULL value comes back as NaN.
        m.setCoverage(real(c, "coverage"));
        m.setDensity(num(c, "density"));
        m.setDiameter((float) real(c, "diameter"));
        m.setCv(num(c, "cv"));
        m.setDv1(num(c, "dv1"));
        m.setDv5(num(c, "dv5"));
        m.setDv9(num(c, "dv9"));
        return m;
    }

    private static String str(Cursor c, String column) {
        // Throws IllegalArgumentException when the column is absent from the cursor.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /**
     * SQLite keeps a NaN as NULL, so NULL reads back as NaN (the statistics of a test without photos).
     */
    private static double real(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? Double.NaN : c.getDouble(index);
    }
}
