/*
 * Shows the songs the server finds for a search query handed in by intent. onCreate sets up the
 * status panel and passes the encoded query to searchSongs. searchSongs shows the spinner, builds
 * a Retrofit client for the server url and posts the key asynchronously. A reply with songs fills
 * the list with rows that open the player, and an empty reply, a read error or a network failure
 * all show the same message.
 */
package com.obdara.lagulirikeriesuzan.activities;

import okhttp3.ResponseBody;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The songs found for the query of the song list's search dialog.
 */
public class ActivityMp3Search extends AppCompatActivity
{
    private ListView songListView;
    private LoadingStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_search);

        // initializing views with IDs
        songListView = (ListView) findViewById(R.id.list);
        RelativeLayout statusPanel = (RelativeLayout) findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loader = (AVLoadingIndicatorView) findViewById(R.id.loading_bar);
        TextView info = (TextView) findViewById(R.id.textInfo);
        // One helper switches the panel, spinner and message, so the search only calls show, hide
        // and showError.
        statusView = new LoadingStatusView(this, statusPanel, loader, info);

        // "key" holds the encoded query first, then the plain lower-cased text
        String[] key = getIntent().getStringArrayExtra("key");
        // Only the encoded first element is sent to the server.
        searchSongs(key[0]);
    }

    /**
     * Function to load the songs found for the encoded key from server
     */
    private void searchSongs(String encodedKey)
    {
        // The spinner covers the list until the reply or the failure arrives.
        statusView.show();

        HashMap<String, String> map = new HashMap<>();
        // The query goes out as a single field named key.
        map.put("key", encodedKey);

        // The base url comes from the server_url string resource.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getResources().getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create()).build();

        MusicApi songApi = retrofit.create(MusicApi.class);
        Call<ResponseBody> call = songApi.search(map);

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // The spinner is hidden first, and an error then shows the panel again with its
                // message.
                statusView.hide();

                // Malformed JSON does not reach the catch, because parseSongs returns whatever it
                // read, which may be nothing.
                try
                {
                    // body() is null for non-2xx responses; that ends in the message below
                    ArrayList<Song> songs = SongRepository.parseSongs(response.body().string());
                    // A null listener keeps the adapter's default, so tapping a row plays this
                    // result list from that song.
                    if (songs.size() > 0)
                    { songListView.setAdapter(new SongListAdapter(ActivityMp3Search.this, R.layout.lsv_item_model, songs, null)); }
                    else
                    { statusView.showError("No songs found"); }
                }
                catch (Exception e) { e.printStackTrace(); statusView.showError("No songs found"); }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // A network failure or a cancelled call shows the same message as an empty result.
                t.printStackTrace();
                statusView.showError("No songs found");
            }
        });
    }
}
