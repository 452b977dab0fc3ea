package com.obdara.lagulirikdidikempot.activities;

import android.support.v7.app.AppCompatActivity;

public class DownloadProgressActivity extends AppCompatActivity {
}
