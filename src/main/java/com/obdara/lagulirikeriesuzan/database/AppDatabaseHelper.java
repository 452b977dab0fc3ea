package com.obdara.lagulirikeriesuzan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite file: stored texts by key, the history of played songs and the files of
 * downloaded songs.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Version 1. onCreate runs only when the file does not exist yet, so a new table needs a
     * higher version.
     */
    public AppDatabaseHelper(Context context) { super(context, "lagulirik.db", null, 1); }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE store (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY, title TEXT, url TEXT, file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
