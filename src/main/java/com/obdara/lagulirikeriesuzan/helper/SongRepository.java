package com.obdara.lagulirikeriesuzan.helper;

import android.content.Context;

import com.obdara.lagulirikeriesuzan.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's texts: the category of the app's settings and the songs of a list.
 */
public class SongRepository
{
    /**
     * The context is not kept; every method is static.
     */
    public SongRepository(Context context) { }

    /** The "cat_id" of the settings text, or null when there is none. */
    public static String getCategoryId(String settingsText)
    {
        if (settingsText == null) { return null; }
        // A missing cat_id and text that is not a JSON object both give null.
        try { return new JSONObject(settingsText).optString("cat_id", null); }
        catch (JSONException e) { return null; }
    }

    /** The songs of a JSON array of {"id", "title", "url"}; those read before a fault are kept. */
    public static ArrayList<Song> parseSongs(String responseText)
    {
        ArrayList<Song> songs = new ArrayList<>();
        try
        {
            // A body that is not a JSON array gives an empty list.
            JSONArray items = new JSONArray(responseText);
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                songs.add(new Song(item.getInt("id"), item.getString("title"), item.getString("url")));
            }
        }
        catch (JSONException e) { e.printStackTrace(); }
        return songs;
    }
}
