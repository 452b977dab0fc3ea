/*
 * Shows a list of songs in a ListView, taken from a copy cached in LocalDataStore under
 * "ListMainMp3Fragment" or, when no copy exists yet, downloaded first through a Retrofit request
 * to the server_url resource. onCreateView picks the path. loadSongs stores a long enough response
 * and then starts SongLoaderTask, which reads the cache back off the main thread, parses it with
 * SongRepository and sets the adapter. The fields songs and database are shared by the request
 * callback and the task. A floating button opens a text dialog whose input starts
 * ActivityMp3Search.
 */
package com.obdara.lagulirikdangdutkoplosunda.fragmen;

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
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdangdutkoplosunda.prefs.SettingsPrefs;
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.obdara.lagulirikeriesuzan.network.NetworkChecker;
import com.obdara.lagulirikeriesuzan.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListMainMp3Fragment extends Fragment {
    ListView listView;
    /**
     * Filled only by SongLoaderTask.doInBackground and read in its onPostExecute; it stays null
     * until a cached value has been parsed.
     */
    ArrayList<Song> songs;
    RelativeLayout footer;

    private LoadingStatusView loadingHelper;
    /**
     * Created lazily by whichever of loadSongs, the request callback or SongLoaderTask needs it
     * first; each use opens it, does one read or write, and closes it again.
     */
    private LocalDataStore database;
    private FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        // Kept so later work (package name, resources, adapter, database) has a FragmentActivity;
        // the cast throws ClassCastException if the host activity is of another type.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden while the list is on screen.
        if (activity != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View view = inflater.inflate(R.layout.listview_container_main_mp3, container, false);

        listView = view.findViewById(R.id.list);

        RelativeLayout loadingLayout = view.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loadingIndicator = view.findViewById(R.id.loading_bar);
        TextView infoText = view.findViewById(R.id.textInfo);

        // Tapping the info text retries the download
        infoText.setOnClickListener(v -> {
            loadSongs();
        });

        loadingHelper = new LoadingStatusView(getActivity(), loadingLayout, loadingIndicator, infoText);

        footer = view.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);

        setupSearch(view);

        // A local instance, separate from the database field, used only for this one existence
        // check.
        LocalDataStore database = new LocalDataStore(getActivity());
        database.open();
        // The "ListMainMp3Fragment" key being present means a cached list exists; only without one
        // is a fresh copy downloaded, otherwise the cache is read.
        boolean isListExists = database.contains("ListMainMp3Fragment");
        database.close();

        if (!isListExists) {
            loadSongs();
        }else {
            // The empty string argument is ignored by doInBackground.
            new SongLoaderTask().execute("");
        }

        return view;
    }

    // Reads the cached song list from the local database and shows it
    private class SongLoaderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (database == null) {
                database = new LocalDataStore(activity);
            }
            database.open();
            String songsData = database.getValue("ListMainMp3Fragment");
            database.close();

            if (songsData != null) {
                // If the cached value is missing, songs keeps whatever list it held before.
                songs = SongRepository.parseSongs(songsData);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            loadingHelper.hide();
            // A null or empty parsed list both end in the reload message, which calls loadSongs on
            // tap.
            if (songs != null && songs.size() > 0) {
                SongListAdapter adapter = new SongListAdapter(activity, R.layout.lsv_item_model, songs, null);
                // listView is assigned at view creation whether or not a connection was detected.
                listView.setAdapter(adapter);
            } else {
                loadingHelper.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        }
    }

    // Downloads the song list from the server, caches it and then shows it
    private void loadSongs() {
        loadingHelper.show();
        String packageName = activity.getPackageName();
        String packageKey = null;
        PackageKeyHelper keyHelper = new PackageKeyHelper();
        try {
            // The key is built from the package name and then encoded; any exception leaves
            // packageKey null.
            packageKey = PackageKeyHelper.encode(keyHelper.buildKey(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (database == null) {
            database = new LocalDataStore(activity);
        }
        database.open();
        String settings = database.getValue("DataBaseSettingApp");
        database.close();

        SongRepository parser = new SongRepository(activity);
        // The category id comes from the settings string stored under "DataBaseSettingApp", which
        // may be null if nothing was stored.
        String cid = parser.getCategoryId(settings);

        // With no category id no request is made, and the reload message replaces the loading
        // indicator shown above.
        if (cid != null) {

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("cat_id", cid);
            // packageKey is null when computing it threw, and the request is still sent with that
            // value.
            parameters.put("cat_ext", packageKey);

            // A new Retrofit instance and service are built on each call.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(activity.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MusicApi service = retrofit.create(MusicApi.class);

            Call<ResponseBody> call = service.getInfo(parameters);
            // enqueue runs the request off the main thread; on Android, Retrofit delivers these
            // callbacks on the main thread, so the views can be touched here.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loadingHelper.hide();
                    try {
                        // body() is null for non-2xx responses, so this throws and the catch
                        // shows the reload message.
                        String result = response.body().string();
                        if (database == null) {
                            database = new LocalDataStore(activity);
                        }
                        database.open();

                        // Only responses longer than 25 characters are treated as a real list
                        if (result != null && result.length() > 25) {
                            // The loading flag in SettingsPrefs is cleared only when a list was
                            // actually stored.
                            SettingsPrefs.setLoadingMp3(getActivity(), false);
                            database.putValue("ListMainMp3Fragment", result);
                        }

                        database.close();

                        // Runs even when the response was too short to store; for example a
                        // 2-character "[]" is not written, so the task shows the older cached
                        // list, or the reload message if there is none.
                        new SongLoaderTask().execute("");

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingHelper.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // Connection or conversion errors land here; nothing is written to the cache.
                    loadingHelper.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        } else {
            loadingHelper.showError("Failed get Songs..!!\r\nClick for Reload.");
        }
    }

    private void setupSearch(View view) {
        FloatingActionButton searchButton = view.findViewById(R.id.mySearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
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
                                // Lower-cased copy of the typed text, so "Lagu Baru" becomes "lagu
                                // baru".
                                String keyword = new StringBuilder(input.length()).append(input).toString().toLowerCase();
                                // Element 0 is the encoded keyword and element 1 the plain
                                // keyword; both travel together as the "key" extra.
                                String[] key = new String[]{SearchKeyEncoder.encode(keyword), keyword};

                                Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
                                intent.putExtra("key", key);
                                MainActivity.router.startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }
}
