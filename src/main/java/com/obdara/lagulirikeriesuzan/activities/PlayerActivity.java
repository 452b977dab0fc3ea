package com.obdara.lagulirikeriesuzan.activities;

import android.support.v7.app.AppCompatActivity;

public class PlayerActivity extends AppCompatActivity
{
    public static final String EXTRA_SONGS = "songs";
    public static final String EXTRA_INDEX = "index";
}
