package com.obdara.lagulirikeriesuzan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdara.lagulirikeriesuzan.model.Song;

/**
 * The local files of downloaded songs, which the player prefers to the stream.
 */
public class TrackUrlStore
{
    private final AppDatabaseHelper helper;
    private SQLiteDatabase db;

    public TrackUrlStore(Context context) { helper = new AppDatabaseHelper(context); }

    public void open() { db = helper.getWritableDatabase(); }

    public void close() { helper.close(); }

    /** The file of the downloaded song with this id, or null. */
    public String getUrl(Integer id) { return filePath("id = ?", String.valueOf(id)); }

    /** The file of the downloaded song with this stream url, or null. */
    public String getUrl(String url) { return filePath("url = ?", url); }

    /**
     * A download stored without a file path counts as absent here.
     */
    public boolean exists(Integer id) { return getUrl(id) != null; }

    public void insert(Song song)
    {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("url", song.getUrl());
        // Null until setFilePath runs; a song stored that way is found by neither getUrl.
        values.put("file_path", song.getFilePath());
        // Replacing on conflict keeps one row per id, so a new download of the same id replaces
        // the old path.
        db.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String filePath(String where, String arg)
    {
        // The where text comes only from the two fixed strings above; the value is bound as an
        // argument.
        Cursor cursor = db.rawQuery("SELECT file_path FROM downloads WHERE " + where, new String[]{arg});
        try { return cursor.moveToFirst() ? cursor.getString(0) : null; }
        finally { cursor.close(); }
    }
}
