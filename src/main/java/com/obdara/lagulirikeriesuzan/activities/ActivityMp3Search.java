package com.obdara.lagulirikeriesuzan.activities;

import android.support.v7.app.AppCompatActivity;

public class ActivityMp3Search extends AppCompatActivity
{
}
