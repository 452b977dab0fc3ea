package com.obdara.lagulirikeriesuzan.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdara.lagulirikeriesuzan.database.AppDatabaseHelper;

/**
 * Texts stored by key, such as the app's settings and the last song list from the server.
 */
public class LocalDataStore
{
    private final AppDatabaseHelper helper;
    private SQLiteDatabase db;

    public LocalDataStore(Context context) { helper = new AppDatabaseHelper(context); }

    /**
     * Must run before getValue or putValue; db is null until then.
     */
    public void open() { db = helper.getWritableDatabase(); }

    public void close() { helper.close(); }

    /** The text stored under key, or null. */
    public String getValue(String key)
    {
        Cursor cursor = db.rawQuery("SELECT value FROM store WHERE key = ?", new String[]{key});
        try { return cursor.moveToFirst() ? cursor.getString(0) : null; }
        finally { cursor.close(); }
    }

    public void putValue(String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Replacing on conflict keeps one value per key, so the last put wins.
        db.insertWithOnConflict("store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A key stored with a null value counts as absent.
     */
    public boolean contains(String key) { return getValue(key) != null; }
}
