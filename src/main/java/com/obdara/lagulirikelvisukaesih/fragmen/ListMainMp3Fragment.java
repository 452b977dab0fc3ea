/*
 * Shows a song list in a ListView, taking it from a stored copy of the server reply when one
 * exists and otherwise requesting it through Retrofit. fetchSongs sends a category id and a key
 * built from the package name, stores any reply longer than 25 characters under the
 * "ListMainMp3Fragment" key, then starts SongLoadTask. That task reads the key back on a
 * background thread, parses it into the shared songs field and binds the adapter on the main
 * thread. LoadingStatusView is shown before each load and then hidden or switched to a reload
 * message, which restarts fetchSongs when tapped. A floating button opens a text dialog that
 * passes the lowercased query and its encoded form to a search activity.
 */
package com.obdara.lagulirikelvisukaesih.fragmen;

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
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikelvisukaesih.g.AppPrefs;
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
    /**
     * Created lazily by whichever of fetchSongs, the response callback or SongLoadTask needs it
     * first, then reused; each use opens and closes it around a single read or write.
     */
    private LocalDataStore mSqlite;
    ListView listView;
    private FragmentActivity myContext;

    RelativeLayout footer;
    /**
     * Written by SongLoadTask on its background thread and read in onPostExecute; it stays null
     * when nothing is stored, which leads to the reload message.
     */
    ArrayList<Song> songs;
    private LoadingStatusView statusView;

    @Override
    public void onAttach(Activity activity) {
        // Kept so the storage and network code can reach the host; the cast throws
        // ClassCastException if the host activity is not a FragmentActivity.
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myContext!=null){
            // Keeps the soft keyboard hidden whenever this window gets focus.
            myContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        final View v =inflater.inflate(R.layout.listview_container_main_mp3, container, false);
        listView = v.findViewById(R.id.list);

        RelativeLayout layoutCustom = v.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView avi = v.findViewById(R.id.loading_bar);
        TextView textStatus = v.findViewById(R.id.textInfo);

        //Button to Reload for Failed List Load Song
        textStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always goes to the server, even when a stored copy exists.
                fetchSongs();
            }
        });

        statusView = new LoadingStatusView(getActivity(), layoutCustom, avi, textStatus);
        footer = v.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);

        setupSearchButton(v);

        LocalDataStore settingsDb=new LocalDataStore(getActivity());
        settingsDb.open();
        // The same settings key also holds the cached song JSON written by fetchSongs; here it is
        // checked for presence, which decides between a server fetch and loading the cached copy.
        boolean needToFetchFromServer=!settingsDb.contains("ListMainMp3Fragment");
        settingsDb.close();
        if(needToFetchFromServer){
            fetchSongs();
        }else{
            new SongLoadTask().execute("");
        }

        return v;

    }

    /**
     * Fetches the song list from the server and caches it.
     */
    private void fetchSongs() {
        // Every path below ends by hiding this loading state or replacing it with the reload
        // message.
        statusView.show();
        String packageName=myContext.getPackageName();
        String packageKey = null;
        PackageKeyHelper keyHelper=new PackageKeyHelper();
        // An exception while building or encoding the key is only logged, so the request still
        // goes ahead.
        try {
            byte[] sig = keyHelper.buildKey(packageName);
            packageKey = PackageKeyHelper.encode(sig);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        if (mSqlite == null)
            mSqlite = new LocalDataStore(myContext);
        mSqlite.open();
        // The stored setting value is what getCategoryId receives as the category name.
        String settings = mSqlite.getValue("DataBaseSettingApp");
        mSqlite.close();
        SongRepository repo = new SongRepository(myContext);
        // The request is only sent when the stored category name maps to an id; when it does not,
        // no callback runs and the reload message replaces the loading state set at the start.
        String categoryId = repo.getCategoryId(settings);
        if (categoryId != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("cat_id", categoryId);
            // If signing failed above, packageKey is still null and is sent as is.
            map.put("cat_ext", packageKey);

            // A new Retrofit instance is built on each fetch from the server_url resource;
            // Retrofit rejects a base URL that does not end in a slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(myContext.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MusicApi service = retrofit.create(MusicApi.class);
            // enqueue returns at once and runs the call in the background; on Android, Retrofit
            // delivers these callbacks on the main thread.
            service.getInfo(map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Loading is hidden before parsing; a failure reading the body logs a stack
                    // trace and shows the reload message.
                    statusView.hide();
                    try {
                        // Retrofit gives a null body for a non-2xx response, so string() then
                        // throws and the catch below shows the reload message.
                        String result = response.body().string();
                        if (mSqlite == null)
                            mSqlite = new LocalDataStore(myContext);
                        mSqlite.open();
                        // A reply of 25 characters or fewer is not stored. For example, a
                        // 20-character reply leaves any earlier copy in place, and SongLoadTask
                        // then shows that copy, or the reload message if there is none.
                        if(result!=null && result.length()>25) {
                            // The loading flag in AppPrefs is cleared only when a usable reply is
                            // stored.
                            AppPrefs.setSaveLoadingMp3(getActivity(), false);
                            mSqlite.putValue("ListMainMp3Fragment", result);
                        }
                        mSqlite.close();
                        // Runs even when nothing was stored, so the list is always rebuilt from
                        // whatever the store holds.
                        new SongLoadTask().execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    e.printStackTrace();
                    statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        } else {
            statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
        }


    }

    private void setupSearchButton(View v) {
        FloatingActionButton fab = v.findViewById(R.id.mySearch);
        fab.setOnClickListener(new View.OnClickListener() {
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
                        .input(
                                "Name Song",
                                "",
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {

                                        // The builder copies the dialog's CharSequence into a
                                        // String; toLowerCase then uses the device's default
                                        // locale.
                                        StringBuilder stringBuilderNoSlug=new StringBuilder(input.length());
                                        stringBuilderNoSlug.append(input);
                                        String query=stringBuilderNoSlug.toString().toLowerCase();
                                        String key_query = SearchKeyEncoder.encode(query);
                                        // The extra carries the encoded form first and the plain
                                        // lowercased query second.
                                        String[] keys = {key_query,query};
                                        Intent i = new Intent(getActivity(), ActivityMp3Search.class);
                                        i.putExtra("key", keys);
                                        // Started through the main activity instance rather than
                                        // this fragment, so MainActivity.router must be set.
                                        MainActivity.router.startActivity(i);
                                    }
                                }


                        ).show();
            }
        });

    }


    /**
     * Reads the stored reply and parses it off the main thread, then binds the list on the main
     * thread; the String parameter and result are not used for data.
     */
    private class SongLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loading state shows even when
            // the load comes from storage.
            statusView.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (mSqlite == null)
                mSqlite = new LocalDataStore(myContext);
            mSqlite.open();
            String songsData = mSqlite.getValue("ListMainMp3Fragment");
            mSqlite.close();
            if (songsData != null) {
                SongRepository repo = new SongRepository(myContext);
                // Parsing happens here, so a large stored reply does not block the UI; the result
                // replaces any earlier list in the field.
                songs = repo.parseSongs(songsData);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            statusView.hide();
            // A null list (no stored copy) and an empty parse result both lead to the reload
            // message instead of an empty list.
            if (songs != null && songs.size() > 0) {
                // Each parsed song is shown with the lsv_item_model row layout; the last adapter
                // argument is passed as null.
                SongListAdapter mListAdapter = new SongListAdapter(myContext, R.layout.lsv_item_model, songs, null);
                listView.setAdapter(mListAdapter);
            }else{
                statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        }
    }

}
