package com.obdara.lagulirikdangdutlawas.fragmen;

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
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
import com.obdara.lagulirikeriesuzan.activities.ActivityMp3Search;
import com.obdara.lagulirikeriesuzan.activities.MainActivity;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdangdutlawas.g.AppPrefs;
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

/**
 * Fragment showing the main song list; it reads the list stored in LocalDataStore under
 * "ListMainMp3Fragment" and refreshes it from the server through loadSongs.
 */
public class ListMainMp3Fragment extends Fragment {
    ListView listView;

    ArrayList<Song> songs;
    RelativeLayout footer;
    private FragmentActivity activity;
    private LoadingStatusView loader;
    private LocalDataStore database;

    /**
     * Keep the host activity
     *
     * @param activity {@link Activity}
     */
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; onCreateView
        // and the tasks rely on this field being set here first.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Hide keyboard
        if (activity != null)
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Layout container
        View root = inflater.inflate(R.layout.listview_container_main_mp3, container, false);
        // List view, bound online and offline
        listView = root.findViewById(R.id.list);

        //Get view loader
        RelativeLayout loadingLayout = root.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loading = root.findViewById(R.id.loading_bar);
        TextView infoTxt = root.findViewById(R.id.textInfo);

        //For reload songs
        infoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        // Loader
        loader = new LoadingStatusView(getActivity(), loadingLayout, loading, infoTxt);

        //footer invisible
        footer = root.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        // Search button
        setupSearchButton(root);

        //Checking there is data base
        LocalDataStore database = new LocalDataStore(getActivity());
        // A local LocalDataStore is used for this check only; the field database is created lazily
        // elsewhere and stays null until then.
        database.open();
        // An empty store triggers a server fetch through loadSongs, while stored data is read
        // locally, so a first launch with no stored list fetches it.
        boolean hasStoredList = database.contains("ListMainMp3Fragment");
        database.close();
        //Either fetch from the server or load the stored list
        if (!hasStoredList)
            loadSongs();
        else
            new ListMainMp3Fragment.LoadSongsTask().execute("");

        // Return view for draw root
        return root;
    }

    /**
     * Create task for retrieve song parse json
     */

    private class LoadSongsTask extends AsyncTask<String, String, String> {

        /**
         * Runs off the UI thread, so only the store read and parsing happen here; views are
         * touched in onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            return loadFromCache(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The returned string is always "Executed" and is not used; showResult works from the
            // songs field.
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show loader before process start
            loader.show();
        }

        /**
         * Leaves songs unchanged when nothing is stored, so an earlier list stays and is shown
         * again.
         */
        protected String loadFromCache(String... params) {
            //load from database
            if (database == null)
                database = new LocalDataStore(activity);
            database.open();
            String json = database.getValue("ListMainMp3Fragment");
            database.close();

            // Load json data
            if (json != null) {
                songs = SongRepository.parseSongs(json);
            }

            return "Executed";
        }

        //Show result data base after parser
        protected void showResult(String result) {
            loader.hide();

            // A null or empty list counts as a failure and shows the clickable reload text instead
            // of the list.
            if (songs != null && songs.size() > 0) {
                SongListAdapter adapter = new SongListAdapter(activity,
                        R.layout.lsv_item_model, songs, null);
                // listView is assigned in onCreateView whether or not NetworkChecker reports a
                // connection, so this also works offline.
                listView.setAdapter(adapter);
            } else {
                loader.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        }
    }

    /**
     * Initiate
     * search button
     */

    private void setupSearchButton(View view) {
        final FloatingActionButton fabSearch = view.findViewById(R.id.mySearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {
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
                                // Copies the CharSequence to a String before lowercasing; the
                                // query is lowercased with the default locale.
                                String str = new StringBuilder(input.length()).append(input).toString();
                                String query = str.toLowerCase();

                                // The search activity receives both the encoded and the plain
                                // lowercased query under "key", encoded first.
                                String[] key = {SearchKeyEncoder.encode(query), query};
                                Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
                                intent.putExtra("key", key);
                                //load activity search
                                MainActivity.router.startActivity(intent);

                            }
                        }).show();
            }
        });
    }

    /**
     * Activate loader
     */
    private void loadSongs() {
        // Called from onCreateView and from the reload text, so every tap starts a new request.
        loader.show();
        String packageName = activity.getPackageName();
        String packageKey = null;
        PackageKeyHelper tokenHelper = new PackageKeyHelper();
        try {
            // If token generation throws, packageKey stays null and is sent as a null cat_ext value.
            packageKey = PackageKeyHelper.encode(tokenHelper.buildKey(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (database == null)
            database = new LocalDataStore(activity);
        database.open();
        String json = database.getValue("DataBaseSettingApp");//Get from database for DataBaseSettingApp
        database.close();
        // Category id comes from the stored settings JSON; when it is null no request is made and
        // the reload message is shown.
        String cat_id = SongRepository.getCategoryId(json);
        if (cat_id != null) {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("cat_id", cat_id);
            param.put("cat_ext", packageKey);
            // Get Main_mp3_Fragment
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(activity.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MusicApi service = retrofit.create(MusicApi.class);

            Call<ResponseBody> call = service.getInfo(param);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loader is hidden before parsing; LoadSongsTask shows it again and ends
                    // in the list or the error text.
                    loader.hide();

                    try {
                        // A null body (non-2xx response) throws here; the exception is printed
                        // and the reload message is shown.
                        String json = response.body().string();

                        if (database == null)
                            database = new LocalDataStore(activity);

                        database.open();
                        if (json != null) {
                            // Responses of 25 characters or fewer are not stored, so a short or
                            // empty reply keeps the previous list; the task below still runs and
                            // shows whatever is stored.
                            if (json.length() > 25) {
                                // The loading flag is cleared only when a new list is saved.
                                AppPrefs.setSaveLoadingMp3(getActivity(), false);
                                database.putValue("ListMainMp3Fragment", json);
                            }
                        }

                        database.close();
                        // Reloads from the store rather than parsing json directly, so the list
                        // always shows what was persisted.
                        new ListMainMp3Fragment.LoadSongsTask().execute("");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loader.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // The error text is clickable and calls loadSongs again for a retry.
                    loader.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });

        } else {
            loader.showError("Failed get Songs..!!\r\nClick for Reload.");
        }
    }

}
