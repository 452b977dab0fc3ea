/*
 * Shows the download service's queue, each song with its percent or how its download ended, and
 * asks the service to cancel a song when its row is tapped. onResume registers for the service's
 * broadcast action and then asks for the queue, and onPause unregisters. A queue broadcast
 * replaces the list and clears every state. Later progress and end broadcasts fill the states map,
 * which getView reads by each song's url. The adapter is built on the queue list itself, so the
 * adapter's clear and addAll change the queue directly.
 */
package com.obdara.lagulirikdidikempot.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdara.lagulirikdidikempot.service.AudioDownloadService;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.model.Song;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue, each song with its percent or the end of its download, from the download
 * service's broadcasts. A tap on a row cancels that download.
 */
public class DownloadProgressActivity extends AppCompatActivity
{
    /**
     * The adapter's own backing list, which the completion lookup and the tap handler read by
     * position.
     */
    private final ArrayList<Song> queue = new ArrayList<Song>();
    /** A song's percent or end, by url, until the next queue broadcast. */
    private final HashMap<String, String> states = new HashMap<String, String>();
    private ArrayAdapter<Song> adapter;

    /**
     * Checks broadcasts in this order: a queue (Data_Mp3_Track), progress (no ERROR_DOWNLOAD),
     * completion (ERROR_DOWNLOAD 0), then any other code as an end, where 3 reads as cancelled and
     * the rest as failed.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("Data_Mp3_Track"))
            {
                // States are keyed by the old queue's urls and go with it, so a song still
                // downloading shows blank until its next percent arrives.
                states.clear();
                adapter.clear();
                adapter.addAll((ArrayList<Song>) intent.getSerializableExtra("Data_Mp3_Track"));
                // No notifyDataSetChanged here, because addAll already notifies an ArrayAdapter
                // that keeps its default notifyOnChange.
                return;
            }
            if (!intent.hasExtra("ERROR_DOWNLOAD"))
            {
                // The DOWNLOAD_PATH extra is the key that a row matches against its song's url,
                // and a percent of 40 shows as "40 %".
                states.put(intent.getStringExtra("DOWNLOAD_PATH"), intent.getIntExtra("PERCENT_KEY", 0) + " %");
            }
            else if (intent.getIntExtra("ERROR_DOWNLOAD", 2) == 0)
            {
                // Completion carries only an id, so the url key is found by scanning the queue,
                // and an id not in the queue, or a missing COMPLETE_ID (-1), changes nothing.
                for (Song song : queue)
                {
                    if (song.getId() == intent.getIntExtra("COMPLETE_ID", -1)) { states.put(song.getUrl(), getString(R.string.download_ok)); }
                }
            }
            else
            {
                boolean cancelled = intent.getIntExtra("ERROR_DOWNLOAD", 2) == 3;
                states.put(intent.getStringExtra("DOWNLOAD_PATH"), getString(cancelled ? R.string.download_cancel : R.string.download_failed));
            }
            // Every progress and end broadcast reaches this line, because only the queue branch
            // returns early.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);
        adapter = new ArrayAdapter<Song>(this, R.layout.row_download_progress, queue)
        {
            @Override
            public View getView(int position, View row, ViewGroup parent)
            {
                // Inflates only when the list passes no recycled row.
                if (row == null) { row = getLayoutInflater().inflate(R.layout.row_download_progress, parent, false); }
                ((TextView) row.findViewById(R.id.title)).setText(queue.get(position).getTitle());
                ((TextView) row.findViewById(R.id.percent)).setText(states.get(queue.get(position).getUrl()));
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The cancel names the row by its position in the last broadcast queue and also
                // carries the song itself.
                Intent cancel = new Intent(DownloadProgressActivity.this, AudioDownloadService.class);
                cancel.putExtra("STOP_ID_KEY", position);
                cancel.putExtra("Data_Mp3_Track", queue.get(position));
                startService(cancel);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered before the refresh request, so the queue broadcast that the request triggers
        // can reach the receiver.
        registerReceiver(receiver, new IntentFilter("com.obdara.lagulirikdidikempot.service.AudioDownloadService"));
        // Without a stop position the service answers with its queue and the current percent.
        Intent refresh = new Intent(this, AudioDownloadService.class);
        refresh.putExtra("Data_Mp3_Track", queue);
        startService(refresh);
    }

    @Override
    protected void onPause()
    {
        // Broadcasts sent while paused are missed, and onResume's refresh brings the screen up to
        // date.
        unregisterReceiver(receiver);
        super.onPause();
    }
}
