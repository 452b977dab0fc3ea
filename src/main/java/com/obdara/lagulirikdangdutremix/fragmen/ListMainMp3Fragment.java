/*
 * Shows a list of songs held in a local key-value store, fetching it from the server when nothing
 * is cached. onCreateView checks the store for the key "ListMainMp3Fragment". If the key is
 * missing, loadSongs posts the category id and a package key through Retrofit and saves the reply
 * under that key. Either way, SongLoadTask then parses the cached JSON into the songs field and
 * binds it to the list. The songs field, the lazily created database, and loadingView are shared
 * by the network callback, the task and the retry click.
 */
package com.obdara.lagulirikdangdutremix.fragmen;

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
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdangdutremix.preferences.SharedPrefs;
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
	RelativeLayout footer;
	/**
	 * Written by SongLoadTask.doInBackground and read in onPostExecute. When the cache holds
	 * nothing, it keeps whatever an earlier load put there.
	 */
	ArrayList<Song> songs;

	/**
	 * Set in onAttach; loadSongs and the callbacks dereference it, so they need the fragment to be
	 * attached.
	 */
	private FragmentActivity activity;
	private LoadingStatusView loadingView;

	/**
	 * Created lazily in three places and opened and closed around each single read or write, so no
	 * connection stays open between calls.
	 */
	private LocalDataStore database;

	/**
	 * The host must be a FragmentActivity, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity context) {
		this.activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (activity != null)
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View rootView = inflater.inflate(R.layout.listview_container_main_mp3,
				container, false);
		// The list view is bound with or without a connection, so SongLoadTask's onPostExecute can
		// also show songs found in the cache offline.
		this.listView = rootView.findViewById(R.id.list);

		RelativeLayout rel_custom = rootView
				.findViewById(R.id.rel_custom);
		AVLoadingIndicatorView loading_bar = rootView
				.findViewById(R.id.loading_bar);
		TextView textInfo = rootView.findViewById(R.id.textInfo);
		// LoadingStatusView receives this same TextView, so tapping the reload message starts a
		// fresh network fetch.
		textInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadSongs();
			}
		});
		this.loadingView = new LoadingStatusView(getActivity(), rel_custom,
				loading_bar, textInfo);
		footer = rootView.findViewById(R.id.footer);
		this.footer.setVisibility(View.GONE);
		setupSearchButton(rootView);
		// A separate short-lived store is used only to test whether a cached list exists.
		LocalDataStore store = new LocalDataStore(getActivity());
		store.open();
		boolean hasStoredList = store.contains("ListMainMp3Fragment");
		store.close();
		
		// Fetch from the server when no list is stored, otherwise use the cached copy
		if(!hasStoredList)
			loadSongs();
		else
			new SongLoadTask().execute("");
		
		return rootView;
	}
	
	private void loadSongs(){
		this.loadingView.show();
		String packageName = activity.getPackageName();
		String packageKey = null;
		PackageKeyHelper helper = new PackageKeyHelper();
		try {
			// If signing fails, packageKey stays null and is still sent as cat_ext.
			packageKey = PackageKeyHelper.encode(helper.buildKey(packageName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(this.database == null)
			this.database =  new LocalDataStore(activity);
		this.database.open();
		// The app settings JSON stored under "DataBaseSettingApp" is the only source of the
		// category id used below.
		String jsonSettingApp = this.database.getValue("DataBaseSettingApp");
		this.database.close();
		String cat_id = SongRepository.getCategoryId(jsonSettingApp);
		// Without a category id in the stored app settings no request is made, and the reload
		// message replaces the loading indicator shown above.
		if(cat_id != null){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cat_id", cat_id);
			params.put("cat_ext", packageKey);
			
			// A new Retrofit client is built for every fetch, with the base URL taken from the
			// server_url string resource.
			MusicApi service = new Retrofit.Builder()
		    .baseUrl(activity.getResources().getString(R.string.server_url))
		    .addConverterFactory(GsonConverterFactory.create())
		    .build().create(MusicApi.class);
			
			Call<ResponseBody> call = service.getInfo(params);
			// enqueue returns at once; the result arrives later in onResponse or onFailure, after
			// onCreateView has finished.
			call.enqueue(new Callback<ResponseBody>() {
				
				@Override
				public void onResponse(Call<ResponseBody> call,
						Response<ResponseBody> response) {
					ListMainMp3Fragment.this.loadingView.hide();
					try {
						// body() is null for non-2xx responses; the resulting exception is caught
						// below and the reload message is shown.
						String result = response.body().string();
						if(database == null)
							database = new LocalDataStore(activity);
						database.open();
						// Only bodies longer than 25 characters replace the cache. For example, a
						// body of "[]" (2 characters) is not stored, so the earlier cached list,
						// if any, is shown, or else the reload message.
						if(result != null && result.length() > 25){
							SharedPrefs.setLoadingMp3Saved(getActivity(), false);
							database.putValue("ListMainMp3Fragment", result);
						}
						database.close();
						// Runs whether or not the body was stored, so the list always reflects the
						// current cache.
						new SongLoadTask().execute("");
					} catch (Exception e) {
						e.printStackTrace();
						ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
					}
				}
				
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// A transport failure shows the reload message without reading the cache.
					t.printStackTrace();
					ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
				}
			});
		} else {
			this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
		}
	}

	private void setupSearchButton(View v) {
		// The search dialog sends a two-element array under the extra "key": the encoded lowercase
		// query first, then the plain lowercase query.
		FloatingActionButton fab = v
				.findViewById(R.id.mySearch);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new MaterialDialog.Builder(getActivity()).title("Search Song")
						.iconRes(R.drawable.ic_search).inputType(InputType.TYPE_CLASS_TEXT)
						.titleColorRes(R.color.white)
						.contentColorRes(R.color.white)
						.dividerColorRes(R.color.orange)
						.widgetColorRes(R.color.orange)
						.backgroundColorRes(R.color.blue)
						.input("Name Song", "", new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog,
									CharSequence input) {
								StringBuilder newString = new StringBuilder(
										input.length());
								newString.append(input);
								// The input is copied into a String and lowercased, so "Ayu"
								// becomes "ayu" in both array elements.
								String name = newString.toString().toLowerCase();
								String[] key = { SearchKeyEncoder.encode(name), name };
								Intent i = new Intent(getActivity(),
										ActivityMp3Search.class);
								i.putExtra("key", key);
								// The search screen is started through MainActivity.router rather
								// than through this fragment.
								MainActivity.router.startActivity(i);
							}
						}).show();
			}
		});
	}

	/**
	 * Reads the cached song JSON off the main thread and fills the list; the same key
	 * "ListMainMp3Fragment" is used for both contains and putValue.
	 */
	private class SongLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ListMainMp3Fragment.this.loadingView.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (database == null)
				database = new LocalDataStore(activity);
			database.open();
			String songsData = database.getValue("ListMainMp3Fragment");
			database.close();
			if (songsData != null) {
				songs = SongRepository.parseSongs(songsData);
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			ListMainMp3Fragment.this.loadingView.hide();
			// An empty parsed list is handled the same as a missing one and shows the reload
			// message.
			if (songs != null && songs.size() > 0) {
					SongListAdapter adapter = new SongListAdapter(activity,
							R.layout.lsv_item_model, songs, null);
					listView.setAdapter(adapter);
			} else {
				ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
			}
		}
	}
}
