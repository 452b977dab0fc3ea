/*
 * Stores and reads played songs in the history table of the shared SQLite file. open must be
 * called before getTrack or addTrack, because both use the database it opens, and close releases
 * it.
 */
package com.obdara.lagulirikeriesuzan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdara.lagulirikeriesuzan.model.Song;

/**
 * The history of played songs.
 */
public class TrackDatabase
{
    private final AppDatabaseHelper helper;
    private SQLiteDatabase db;

    public TrackDatabase(Context context) { helper = new AppDatabaseHelper(context); }

    public void open() { db = helper.getWritableDatabase(); }

    public void close() { helper.close(); }

    /** The played song with this id, or null. */
    public Song getTrack(Integer id)
    {
        // The id is a bound argument, and a null id becomes the text "null", which matches no row.
        Cursor cursor = db.rawQuery("SELECT id, title, url FROM history WHERE id = ?", new String[]{String.valueOf(id)});
        try { return cursor.moveToFirst() ? new Song(cursor.getInt(0), cursor.getString(1), cursor.getString(2)) : null; }
        finally { cursor.close(); }
    }

    public void addTrack(Song song)
    {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("url", song.getUrl());
        // A song already in history under the same id is replaced, so each id is stored once.
        db.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
