package com.dji.tools.droplet.coverage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dji.tools.droplet.app.MyApplication;

/**
 * A process-wide singleton over the "dji_tools_graphic.db" database, at schema version 7, opened
 * with the application context.
 */
public class DropletDatabase extends BaseDatabaseHelper {
    protected static DropletDatabase instance = null;
    protected static SQLiteDatabase database = null;

    private DropletDatabase(Context context) {
        super(context, "dji_tools_graphic.db", null, 7);
    }

    public static synchronized DropletDatabase getInstance() {
        if (instance == null) {
            instance = new DropletDatabase(MyApplication.instance);
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // The writable handle is cached lazily. When opening fails, null is returned and the next
        // call retries.
        if (database == null) {
            try {
                database = getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                database = null;
                return database;
            }
        }
        return database;
    }

    @Override
    public boolean closeDatabase() {
        // Clearing the static fields lets the next getInstance() build a new helper and reopen the
        // database.
        instance = null;
        database = null;
        return super.closeDatabase();
    }

}
