/*
 * Shows a list of songs fetched from a server and cached in a local key-value store, with a button
 * that opens a search screen. onCreateView checks the store for a cached list under
 * "ListMainMp3Fragment". If there is none, it calls fetchSongsFromServer, which posts the stored
 * category and a key derived from the package name, caches the reply and then starts SongLoadTask.
 * SongLoadTask reads the cached JSON off the main thread into the songs field, then either binds
 * it to the ListView or shows a clickable reload message that fetches again. The activity field
 * must be set by onAttach before either path runs.
 */
package com.obdara.lagulirikcitacitata.fragmen;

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
import com.obdara.lagulirikeriesuzan.activities.ActivityMp3Search;
import com.obdara.lagulirikeriesuzan.activities.MainActivity;
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikcitacitata.prefs.AppPreferences;
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.obdara.lagulirikeriesuzan.network.NetworkChecker;
import com.obdara.lagulirikeriesuzan.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListMainMp3Fragment extends Fragment {

    ListView listView;
    RelativeLayout footerLayout;

    /**
     * Created lazily by whichever method needs it first, and opened and closed around each read or
     * write, so no method leaves it open for another.
     */
    private LocalDataStore database;
    private LoadingStatusView loadingController;
    /**
     * Only loadSongsFromDb assigns it, on a background thread; onPostExecute then reads it on the
     * main thread.
     */
    ArrayList<Song> songs;
    /**
     * Set in onAttach and used for the package name, resources, the store and the adapter, so
     * these calls need the fragment to be attached.
     */
    private FragmentActivity activity;

    /**
     * Shows the loading state, then asks the server for the song list of the stored category. A
     * successful reply is cached under "ListMainMp3Fragment" and shown through SongLoadTask. If no
     * category is stored, no request is made and the reload message is shown.
     */
    private void fetchSongsFromServer() {
        loadingController.show();
        String packageName = activity.getPackageName();
        PackageKeyHelper keyHelper = new PackageKeyHelper();
        String packageKey = null;
        // If building or encoding the key throws, the trace is printed and packageKey stays null;
        // that null is still put into the request map.
        try {
            packageKey = PackageKeyHelper.encode(keyHelper.buildKey(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (database == null)
            database = new LocalDataStore(activity);
        database.open();
        String jsonData = database.getValue("DataBaseSettingApp");
        database.close();
        String category = SongRepository.getCategoryId(jsonData);
        // A null category means nothing is sent, and the reload message is shown instead.
        if (category != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("cat_id", category);
            map.put("cat_ext", packageKey);

            // A new Retrofit instance is built for each fetch, with the base URL taken from the
            // server_url string resource. The reply is read as a raw ResponseBody, so its text is
            // cached as received.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(activity.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MusicApi songApi = retrofit.create(MusicApi.class);

            Call<ResponseBody> call = songApi.getInfo(map);
            // enqueue returns at once, and on Android Retrofit runs these callbacks on the main
            // thread, so they can touch the views and start the AsyncTask directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loadingController.hide();
                    try {
                        // body() is null for non-2xx replies. That throws here and is caught
                        // below, so the reload message is shown.
                        String songData = response.body().string();
                        if (database == null)
                            database = new LocalDataStore(activity);
                        database.open();
                        // only a long enough reply replaces the cached song list
                        if (songData != null && songData.length() > 25) {
                            AppPreferences.setSaveLoadingMp3(getActivity(), false);
                            database.putValue("ListMainMp3Fragment", songData);
                        }
                        database.close();
                        // Runs even when the reply was too short, so an older cached list is shown
                        // again. If nothing is cached and songs is still null, showSongs shows the
                        // reload message.
                        new SongLoadTask().execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingController.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Retrofit calls this for transport failures such as having no connection;
                    // non-2xx replies arrive in onResponse instead.
                    t.printStackTrace();
                    loadingController.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        } else {
            loadingController.showError("Failed get Songs..!!\r\nClick for Reload.");
        }
    }

    private void setupSearchButton(View view) {
        FloatingActionButton myFab = view.findViewById(R.id.mySearch);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title("Search Song")
                        .iconRes(R.drawable.ic_search)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .titleColorRes(R.color.white)
                        .contentColorRes(R.color.white)
                        .dividerColorRes(R.color.orange)
                        .widgetColorRes(R.color.orange)
                        .backgroundColorRes(R.color.blue)
                        .input("Name Song", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Copies the CharSequence into a String and lowercases it with the
                                // default locale; for example, "Hello World" becomes "hello
                                // world".
                                String inputStr = new StringBuilder(input.length()).append(input).toString().toLowerCase();
                                // The search screen receives a two-element array under "key":
                                // index 0 holds the SearchKeyEncoder form and index 1 holds the
                                // lowercased text itself.
                                String[] key = {SearchKeyEncoder.encode(inputStr), inputStr};
                                Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
                                intent.putExtra("key", key);
                                // Launched through the static MainActivity.router field, so that
                                // field must be set when the user submits a search.
                                MainActivity.router.startActivity(intent);
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity != null) {// hide keyboard from parent activity
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        View view = inflater.inflate(R.layout.listview_container_main_mp3, container, false);
        // listView is assigned whether or not the network is connected, so showSongs can set the
        // adapter for a cached list offline.
        listView = view.findViewById(R.id.list);

        RelativeLayout loadingViewContainer = view.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loadingView = view.findViewById(R.id.loading_bar);
        TextView loadingTextView = view.findViewById(R.id.textInfo);
        // The status text doubles as the reload button: tapping it after an error runs a fresh
        // fetch.
        loadingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchSongsFromServer();
            }
        });
        loadingController = new LoadingStatusView(
                getActivity(),
                loadingViewContainer,
                loadingView,
                loadingTextView);

        footerLayout = view.findViewById(R.id.footer);
        footerLayout.setVisibility(View.GONE);

        setupSearchButton(view);

        // A separate LocalDataStore is used only to check for a cached list. It is closed before
        // either load path reopens the shared field.
        LocalDataStore db = new LocalDataStore(getActivity());
        db.open();
        boolean isExist = db.contains("ListMainMp3Fragment");
        db.close();
        // Once a list is cached, creating the view never contacts the server; only tapping the
        // reload text fetches a new list.
        if (!isExist)
            fetchSongsFromServer();
        else
            new SongLoadTask().execute("");

        return view;
    }


    private class SongLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loading state appears before
            // the store is read.
            loadingController.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadSongsFromDb(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // The "Executed" result is ignored; showSongs decides only from the songs field.
            showSongs(s);
        }

        private void showSongs(String result) {
            loadingController.hide();
            // A null or empty list shows the reload message instead of setting an adapter, for
            // example when nothing was ever cached or the JSON parses to no songs.
            if (songs != null && songs.size() > 0) {
                // A new adapter is made on each load and replaces any earlier one; its fourth
                // argument is passed as null.
                SongListAdapter songAdapter = new SongListAdapter(activity, R.layout.lsv_item_model, songs, null);
                listView.setAdapter(songAdapter);
            } else {
                loadingController.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        }

        protected String loadSongsFromDb(String... strings) {
            if (database == null)
                database = new LocalDataStore(activity);
            database.open();
            String jsonData = database.getValue("ListMainMp3Fragment");
            database.close();
            // With no cached value, songs keeps its earlier contents, so a list parsed before can
            // be shown again.
            if (jsonData != null) {
                songs = SongRepository.parseSongs(jsonData);
            }
            return "Executed";
        }
    }
}
