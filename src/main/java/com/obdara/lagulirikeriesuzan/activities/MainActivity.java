/*
 * Starts the app. It keeps itself in a static field for fragments to start screens from, copies
 * the raw settings resource into the local store under DataBaseSettingApp on every launch, and
 * adds the song list fragment only on a fresh start.
 */
package com.obdara.lagulirikeriesuzan.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.fragmen.ListMainMp3Fragment;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's start: stores the shipped settings and shows the song list.
 */
public class MainActivity extends AppCompatActivity
{
    /** The activity that the fragments start other screens from. */
    public static MainActivity router;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        router = this;
        setContentView(R.layout.activity_main);

        InputStream settings = getResources().openRawResource(R.raw.settings);
        LocalDataStore database = new LocalDataStore(this);
        database.open();
        // The \A delimiter matches only the start of the input, so next() returns the whole
        // resource as one string.
        database.putValue("DataBaseSettingApp", new Scanner(settings, "UTF-8").useDelimiter("\\A").next());
        database.close();

        // On recreation the fragment manager restores the fragment already there, and adding
        // another would stack a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListMainMp3Fragment()).commit();
        }
    }
}
