package com.obdara.lagulirikeriesuzan.fragmen;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
import com.obdara.lagulirikeriesuzan.activities.ActivityMp3Search;
import com.obdara.lagulirikeriesuzan.activities.MainActivity;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.obdara.lagulirikeriesuzan.network.NetworkChecker;
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListMainMp3Fragment extends Fragment
{
    ArrayList<Song> songs;
    ListView songListView;
    RelativeLayout footer;

    private FragmentActivity activity;
    private LocalDataStore database;

    private LoadingStatusView statusView;


    // loads the cached song list from the local store in the background
    private class LoadSongsTask extends AsyncTask<String, Void, String>
    {
        // show the loader before loading
        protected void onPreExecute()
        { super.onPreExecute(); statusView.show(); }

        @Override
        protected String doInBackground(String... params) { return loadSongsInBackground(params); }

        private String loadSongsInBackground(String... params)
        {
            // Runs on a worker thread and shares the database field with fetchSongs, which may
            // create it on the main thread.
            if ( database == null ) { database = new LocalDataStore(activity); }

            database.open();
            String songsData = database.getValue("ListMainMp3Fragment");
            database.close();

            if ( songsData != null )
            {
                // songs is assigned on the worker thread and read in onPostExecute on the UI
                // thread. A null response keeps any earlier list.
                songs = SongRepository.parseSongs(songsData);
            }

            // The return value is only a marker. showSongs decides success by the songs list, not
            // by this string.
            return "Executed";
        }

        // Async call to UI thread after background method
        protected void onPostExecute(String result)
        {
            showSongs(result);
        }

        protected void showSongs(String result)
        {
            statusView.hide();

            // A null or empty list shows a clickable error; clicking it calls fetchSongs again
            // through the listener set on textInfo.
            if (songs != null && songs.size() > 0)
            {
                SongListAdapter adapter = new SongListAdapter(activity, R.layout.lsv_item_model, songs, null);
                songListView.setAdapter(adapter);
            }
            else
            { statusView.showError("Failed get Songs..!!\r\nClick for Reload."); }
        }
    }

    /**
     * Function to load the songs from server
     */
    private void fetchSongs()
    {
        statusView.show();

        String packageName = activity.getPackageName();
        String packageKey = null;
        PackageKeyHelper keyHelper = new PackageKeyHelper();
        // Any failure while building or encoding the key leaves packageKey null, and the
        // request is still sent with a null cat_ext value.
        try { packageKey = PackageKeyHelper.encode(keyHelper.buildKey(packageName)); }
        catch (Exception e) { e.printStackTrace(); }

        if ( database == null ) { database = new LocalDataStore(activity); }

        database.open();
        String settings = database.getValue("DataBaseSettingApp");
        database.close();

        // Returns the category from the stored settings value; when null, no request is made and
        // the reload message is shown in place of the loader.
        String category = SongRepository.getCategoryId(settings);

        // only request when a category id is available
        if (category != null)
        {
            HashMap<String, String> map = new HashMap<>();
            map.put("cat_id", category);
            map.put("cat_ext", packageKey);

            // A new Retrofit instance is built on every fetch, using the base URL from the
            // server_url string resource.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(activity.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create()).build();

            MusicApi songApi = retrofit.create(MusicApi.class);
            Call<ResponseBody> call = songApi.getInfo(map);

            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // The loader is hidden before the body is read; a failure reading or storing
                    // it shows the reload message.
                    statusView.hide();

                    try
                    {
                        // body() is null for non-2xx responses; the resulting exception is caught
                        // below, which shows the reload message.
                        String content = response.body().string();
                        if ( database == null ) { database = new LocalDataStore(activity); }

                        database.open();
                        // Only a body longer than 25 characters replaces the cached list, so a
                        // short or empty reply leaves the previous copy in place and the list is
                        // rebuilt from whatever is already stored.
                        if (content != null && content.length() > 25)
                        {
                            // Cleared only when a new list has been stored.
                            AppPreferences.setSaveLoadingMp3(getActivity(), false);
                            database.putValue("ListMainMp3Fragment", content);
                        }

                        database.close();

                        // executing loadSongsTask to display the song in the list view
                        new LoadSongsTask().execute("");
                    }
                    catch (Exception e) { e.printStackTrace(); statusView.showError("Failed get Songs..!!\r\nClick for Reload."); }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    t.printStackTrace();
                    // showing error message to users that failed to fetch songs
                    statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        }
        else { statusView.showError("Failed get Songs..!!\r\nClick for Reload."); }
    }

    private void setupSearchButton(final View view)
    {
        FloatingActionButton mySearch = view.findViewById(R.id.mySearch);
        mySearch.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new MaterialDialog.Builder(getActivity())
                        .title("Search Song")
                        .iconRes(R.drawable.ic_search)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .titleColorRes(R.color.white)
                        .contentColorRes(R.color.white)
                        .dividerColorRes(R.color.orange)
                        .widgetColorRes(R.color.orange)
                        .backgroundColorRes(R.color.blue)
                        .input( "Name Song", "", new MaterialDialog.InputCallback()
                        {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input)
                            {
                                // Lower-cased so the same query typed in any case gives the same
                                // key pair.
                                String query =  new StringBuilder(input.length()).append(input).toString().toLowerCase();

                                // The extra holds two entries in a fixed order: the encoded query
                                // first, then the plain lower-cased text.
                                String[] key = {SearchKeyEncoder.encode(query), query};

                                Intent searchMp3Act = new Intent(getActivity(), ActivityMp3Search.class);
                                searchMp3Act.putExtra("key", key);
                                MainActivity.router.startActivity(searchMp3Act);
                            }
                        })
                        .show();
            }
        });
    }
    @Override
    public void onAttach(Activity activity)
    {
        // keep a reference to the host activity
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (activity != null)
        { activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); }

        View view =  inflater.inflate(R.layout.listview_container_main_mp3, container, false);

        // the list view is bound whether or not a connection is found, as a stored list shows offline
        songListView = view.findViewById(R.id.list);

        // initializing views with IDs
        RelativeLayout loadingLayout = view.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loadingBar = view.findViewById(R.id.loading_bar);
        TextView textInfo = view.findViewById(R.id.textInfo);
        textInfo.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { fetchSongs(); }
        });

        statusView = new LoadingStatusView(getActivity(), loadingLayout, loadingBar,  textInfo);
        // hide the footer
        footer = view.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        // setting up the search button
        setupSearchButton(view);

        // checking the stored song list entry in the database
        LocalDataStore db = new LocalDataStore(getActivity());
        db.open();
        // Only the key's presence is checked here; its content is not read or validated.
        boolean hasStoredList = db.contains("ListMainMp3Fragment"); db.close();

        // fetch from the server when nothing is stored, otherwise load from the database
        if ( !hasStoredList ) { fetchSongs(); }
        else
        {
            // executing loadSongsTask to display the song in the list view
            new LoadSongsTask().execute("");
        }


        return view;
    }
}
