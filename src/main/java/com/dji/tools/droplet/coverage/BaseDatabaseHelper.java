package com.dji.tools.droplet.coverage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper that hands out its database through getDatabase() and closes it through
 * closeDatabase(); subclasses give the schema.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Always the writable database, so callers can read and write through one handle;
     * SQLiteOpenHelper opens it on the first call.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Closes the open database; false when closing failed.
     */
    public boolean closeDatabase() {
        try {
            close();
            return true;
        } catch (Exception e) {
            // Any failure while closing is printed and reported as false instead of being thrown.
            e.printStackTrace();
            return false;
        }
    }
}
