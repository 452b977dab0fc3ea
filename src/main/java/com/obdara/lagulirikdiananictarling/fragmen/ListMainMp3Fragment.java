/*
 * Shows a song list and a search entry point for it. When the view is created it asks
 * LocalDataStore whether a list is already stored. If none is stored, loadSongs reads the stored
 * app settings, posts a category id and a package-derived key through Retrofit, stores a long
 * enough response body, and then starts LoadSongsTask. If a list is stored, LoadSongsTask starts
 * at once. The task parses the stored string on a background thread and either sets an adapter or
 * shows the reload message, whose tap calls loadSongs again. Every LocalDataStore access is
 * wrapped in its own open and close.
 */
package com.obdara.lagulirikdiananictarling.fragmen;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
import com.obdara.lagulirikeriesuzan.activities.ActivityMp3Search;
import com.obdara.lagulirikeriesuzan.activities.MainActivity;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdiananictarling.prefs.AppPrefs;
import com.obdara.lagulirikdiananictarling.api.LyricsApi;
import com.obdara.lagulirikdiananictarling.utils.PackageValidator;
import com.obdara.lagulirikeriesuzan.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Song list screen. Songs are fetched from the server into LocalDataStore under the key
 * "ListMainMp3Fragment", and the list is always filled from that stored copy by LoadSongsTask,
 * never straight from the response.
 */
public class ListMainMp3Fragment extends Fragment {
    /**
     * Created lazily by whichever of loadSongs, the response callback or LoadSongsTask reaches it
     * first, then shared by all three.
     */
    private LocalDataStore database;
    /**
     * Set in onAttach, which runs before onCreateView, so the loads started from onCreateView can
     * use it.
     */
    private FragmentActivity host;
    private LoadingStatusView loadingView;
    ListView listView;
    /**
     * Written by LoadSongsTask on its background thread and read in showResult; when nothing is
     * stored it keeps whatever an earlier run parsed.
     */
    ArrayList<Song> songs;
    RelativeLayout footer;

    /**
     * Only sends a request when the stored "DataBaseSettingApp" settings yield a category id. If
     * they don't, the reload message is shown in place of the loading view.
     */
    private void loadSongs() {
        // The loading view is shown before any early exit; later it is hidden by the callback or
        // replaced by the error text.
        this.loadingView.show();
        String packageName = this.host.getPackageName();
        String packageKey = null;
        PackageKeyHelper hasher = new PackageKeyHelper();
        try {
            // key derived from the package name, sent along as "cat_ext"
            packageKey = PackageKeyHelper.encode(hasher.buildKey(packageName));
        } catch (Exception e) {
            // If key building throws, packageKey stays null and that null is what goes into
            // cat_ext.
            e.printStackTrace();
        }
        if (this.database == null) {
            this.database = new LocalDataStore(this.host);
        }
        this.database.open();
        String settings = this.database.getValue("DataBaseSettingApp");
        this.database.close();
        // The category id is derived from the raw settings string; a null id means no request is
        // made.
        String categoryId = new SongRepository(this.host).getCategoryId(settings);
        if (categoryId != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("cat_id", categoryId);
            hashMap.put("cat_ext", packageKey);
            // A new Retrofit instance is built on each call, with the base URL read from
            // resources, and the reply is read as a raw ResponseBody.
            new Retrofit.Builder().baseUrl(this.host.getResources().getString(R.string.server_url)).addConverterFactory(GsonConverterFactory.create()).build().create(LyricsApi.class).fetchLyrics(hashMap).enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ListMainMp3Fragment.this.loadingView.hide();
                    try {
                        String body = response.body().string();
                        if (ListMainMp3Fragment.this.database == null) {
                            ListMainMp3Fragment.this.database = new LocalDataStore(ListMainMp3Fragment.this.host);
                        }
                        ListMainMp3Fragment.this.database.open();
                        // Bodies of 25 characters or fewer are not stored, yet the task below
                        // still runs; for example, a 10-character reply leaves the earlier stored
                        // list in place, or leads to the reload message if none exists.
                        if (body != null && body.length() > 25) {
                            // The save_LoadingMp3 flag is cleared only when a body is actually
                            // stored.
                            AppPrefs.setSaveLoading(ListMainMp3Fragment.this.getActivity(), false);
                            ListMainMp3Fragment.this.database.putValue("ListMainMp3Fragment", body);
                        }
                        ListMainMp3Fragment.this.database.close();
                        new LoadSongsTask().execute("");
                    } catch (Exception e) {
                        // A null body ends up here through the NullPointerException, and the
                        // reload message is shown.
                        e.printStackTrace();
                        ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }
                }

                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        } else {
            this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
        }
    }

    /**
     * Opens a text input dialog from the mySearch view and passes the query to ActivityMp3Search.
     */
    private void setupSearch(View view) {
        view.findViewById(R.id.mySearch).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new MaterialDialog.Builder(ListMainMp3Fragment.this.getActivity()).title("Search Song").iconRes(R.drawable.ic_search).inputType(InputType.TYPE_CLASS_TEXT).titleColorRes(R.color.white).contentColorRes(R.color.white).dividerColorRes(R.color.orange).widgetColorRes(R.color.orange).backgroundColorRes(R.color.blue).input("Name Song", "", new MaterialDialog.InputCallback() {
                    public void onInput(MaterialDialog materialDialog, CharSequence input) {
                        // Copies the CharSequence into a String and lowercases it, so an input of
                        // "Hello" becomes "hello".
                        String query = new StringBuilder(input.length()).append(input).toString().toLowerCase();
                        // Index 0 holds the encoded form and index 1 the plain lowercased query;
                        // the receiver gets both under "key".
                        String[] key = {SearchKeyEncoder.encode(query), query};
                        Intent intent = new Intent(ListMainMp3Fragment.this.getActivity(), ActivityMp3Search.class);
                        intent.putExtra("key", key);
                        // Relies on MainActivity.router being set, because the intent is
                        // launched through it and not through this fragment.
                        MainActivity.router.startActivity(intent);
                    }
                }).show();
            }
        });
    }

    /**
     * Reads the stored list off the main thread and then draws it or the reload message.
     */
    private class LoadSongsTask extends AsyncTask<String, String, String> {
        private LoadSongsTask() {
        }

        /**
         * The "" argument is not read, and the constant "Executed" result is passed on but ignored
         * by showResult.
         */
        protected String doInBackground(String... params) {
            if (ListMainMp3Fragment.this.database == null) {
                ListMainMp3Fragment.this.database = new LocalDataStore(ListMainMp3Fragment.this.host);
            }
            ListMainMp3Fragment.this.database.open();
            String cached = ListMainMp3Fragment.this.database.getValue("ListMainMp3Fragment");
            ListMainMp3Fragment.this.database.close();
            // A null stored value leaves songs untouched, so showResult decides based on the
            // previous contents.
            if (cached != null) {
                ListMainMp3Fragment.this.songs = new SongRepository(ListMainMp3Fragment.this.host).parseSongs(cached);
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Runs on the main thread before doInBackground, so the loading view is visible while
         * parsing happens.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            ListMainMp3Fragment.this.loadingView.show();
        }

        protected void showResult(String result) {
            ListMainMp3Fragment.this.loadingView.hide();
            // Both a null and an empty list lead to the reload message; for example, parseSongs
            // returning zero songs shows the error, not an empty list.
            if (ListMainMp3Fragment.this.songs == null || ListMainMp3Fragment.this.songs.size() <= 0) {
                ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                return;
            }
            ListMainMp3Fragment.this.listView.setAdapter(new SongListAdapter(ListMainMp3Fragment.this.host, R.layout.lsv_item_model, ListMainMp3Fragment.this.songs, null));
        }
    }

    /**
     * The cast requires the hosting activity to be a FragmentActivity; any other host throws
     * ClassCastException here.
     */
    public void onAttach(Activity activity) {
        this.host = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.host != null) {
            // Keeps the soft keyboard hidden while this screen is shown.
            this.host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        View view = layoutInflater.inflate(R.layout.listview_container_main_mp3, viewGroup, false);
        // listView is assigned only when PackageValidator accepts the host.
        if (new PackageValidator(this.host).isValidPackage()) {
            this.listView = view.findViewById(R.id.list);
        }

        AVLoadingIndicatorView loadingBar = view.findViewById(R.id.loading_bar);
        TextView textInfo = view.findViewById(R.id.textInfo);
        textInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ListMainMp3Fragment.this.loadSongs();
            }
        });
        // textInfo is both the error display and the retry button, because its click listener
        // above calls loadSongs.
        this.loadingView = new LoadingStatusView(getActivity(), view.findViewById(R.id.rel_custom), loadingBar, textInfo);
        this.footer = view.findViewById(R.id.footer);
        this.footer.setVisibility(View.GONE);
        setupSearch(view);
        // A local store instance is used for this check, separate from the database field.
        LocalDataStore localDatabase = new LocalDataStore(getActivity());
        localDatabase.open();
        // contains decides between a network fetch and drawing straight from the stored copy.
        boolean hasStoredList = localDatabase.contains("ListMainMp3Fragment");
        localDatabase.close();
        // Once a list is stored, opening this view does not contact the server; only a tap on
        // textInfo fetches again.
        if (!hasStoredList) {
            loadSongs();
        } else {
            new LoadSongsTask().execute("");
        }
        return view;
    }
}
