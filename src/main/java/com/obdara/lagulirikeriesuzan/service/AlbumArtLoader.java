package com.obdara.lagulirikeriesuzan.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdara.lagulirikeriesuzan.R;

/**
 * The picture of the player's notification: the songs carry no art, so it is the app's icon.
 */
public class AlbumArtLoader
{
    /**
     * Each call decodes the icon again into a new bitmap.
     */
    public static Bitmap loadAlbumArt(Context context)
    { return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher); }
}
