/*
 * Shows a list of songs parsed from a server response that is cached in LocalDataStore under the
 * key "ListMainMp3Fragment". When the view is created, an existing cache is parsed right away by
 * LoadSongsTask; otherwise fetchSongs first sends a Retrofit request, stores the body, and then
 * starts the same task. Both paths meet in LoadSongsTask, which fills the shared songs field on a
 * worker thread and binds it to the list on the main thread. Tapping the error text runs
 * fetchSongs again, and the floating button opens a search dialog that launches ActivityMp3Search.
 */
package com.obdara.lagulirikdewipersik.fragmen;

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
import android.view.View.OnClickListener;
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
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.obdara.lagulirikeriesuzan.network.NetworkChecker;
import com.obdara.lagulirikdewipersik.preferences.AppPreferences;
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
	 * Host captured in onAttach and used as the Context for the store, the parser, Retrofit's base
	 * URL and the adapter.
	 */
	private FragmentActivity activity;
	/**
	 * Created lazily by whichever path needs it first, then opened and closed around each single
	 * read or write.
	 */
	private LocalDataStore database;
	/**
	 * Written by LoadSongsTask.doInBackground on a worker thread and read in onPostExecute; if the
	 * cache is empty it keeps the list from an earlier run.
	 */
	ArrayList<Song> songs;
	ListView listView;
	RelativeLayout footerLayout;
	private LoadingStatusView loadingStatus;
	

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		
		if (activity != null) activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final View view = inflater.inflate(R.layout.listview_container_main_mp3, container,false);
		
		// listView is assigned with or without a connection, so LoadSongsTask's onPostExecute can
		// set the adapter offline too.
		listView = view.findViewById(R.id.list);
		
		RelativeLayout rel_custom = view.findViewById(R.id.rel_custom);
		AVLoadingIndicatorView loadingBar = view.findViewById(R.id.loading_bar);
		TextView textInfo = view.findViewById(R.id.textInfo);
		// textInfo also carries the error text, so a tap on "Click for Reload" refetches from the
		// server.
		textInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fetchSongs();
		
			}
		});
		
		loadingStatus = new LoadingStatusView(getActivity(), rel_custom, loadingBar, textInfo);
		footerLayout = view.findViewById(R.id.footer);
		footerLayout.setVisibility(View.GONE);
		
		
		setupSearchButton(view);
		
		LocalDataStore db = new LocalDataStore(getActivity());
		db.open();
		// Chooses the cache path when any value is stored under the key, however short, and the
		// network path only when none is.
		boolean isExists = db.contains("ListMainMp3Fragment");
		db.close();
		if (isExists) {
			new LoadSongsTask().execute("");
		} else {
			fetchSongs();
		}
		
		
		return view;
	}
	
	

	@SuppressWarnings("unchecked")
	private void fetchSongs() {
		loadingStatus.show();
		String packageName = activity.getPackageName();
		PackageKeyHelper helper = new PackageKeyHelper();
		String packageKey = null;
		try {
			// If building or encoding the key throws, packageKey stays null and is still put into
			// the request map as cat_ext.
			packageKey = PackageKeyHelper.encode((helper.buildKey(packageName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (database == null) database = new LocalDataStore(activity);
		database.open();
		String settings = database.getValue("DataBaseSettingApp");
		database.close();
		SongRepository parser = new SongRepository(activity);
		// The category id comes from the settings stored under "DataBaseSettingApp"; it may be
		// null when no settings are stored.
		String categoryId = parser.getCategoryId(settings);
		// With no category id no request is sent, and the reload message replaces the loading
		// indicator shown above.
		if (categoryId != null) {
			HashMap<String , String> maps = new HashMap<String, String>();
			maps.put("cat_id", categoryId);
			maps.put("cat_ext", packageKey);
			
			
			// A new Retrofit instance is built on every fetch, with the base URL taken from string
			// resources.
			Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(activity.getResources().getString(R.string.server_url))
			.addConverterFactory(GsonConverterFactory.create())
			.build();
			MusicApi api = retrofit.create(MusicApi.class);
			// enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
			// thread, so they may touch views.
			api.getInfo(maps).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					t.printStackTrace();
					loadingStatus.showError("Failed get Songs..!!\r\nClick for Reload.");
				}
			
				@Override
				public void onResponse(Call<ResponseBody> call,
						Response<ResponseBody> response) {
					loadingStatus.hide();
					try {
						// A non-2xx response has a null body, so this line throws and the catch
						// below shows the reload message.
						String data = response.body().string();
						if (database == null) database = new LocalDataStore(activity);
						database.open();
						// Only bodies longer than 25 characters replace the cache; with a
						// 20-character body the old cache stays, and the task below shows it, or
						// the error if nothing was ever stored.
						if (data != null && data.length() > 25) {
							AppPreferences.setSaveLoadingMp3(getActivity(), false);
							database.putValue("ListMainMp3Fragment", data);
							
						}
						database.close();
						new LoadSongsTask().execute("");
					} catch (Exception e) {
						e.printStackTrace();
						loadingStatus.showError("Failed get Songs..!!\r\nClick for Reload.");
					}
				}
			});
		} else {
			loadingStatus.showError("Failed get Songs..!!\r\nClick for Reload.");
		}
	}
	
	private void setupSearchButton(View view) {
		FloatingActionButton button = view.findViewById(R.id.mySearch);
		button.setOnClickListener(new OnClickListener() {
			@SuppressWarnings({ "deprecation"})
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
	                @Override public void onInput(MaterialDialog materialDialog, CharSequence input) {
	                	StringBuilder sb = new StringBuilder(input.length());
	                	sb.append(input);
	            		// Lower-cases the query before both the encoded and plain forms are built
	            		// from it.
	            		String querySearch = sb.toString().toLowerCase();  
	            		// Index 0 holds the encoded query and index 1 the plain lower-case query;
	            		// both travel as the "key" extra.
	            		String[] keywords = new String[2];
	            		keywords[0] = SearchKeyEncoder.encode(querySearch);
	            		keywords[1] = querySearch;
	            		Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
	            		intent.putExtra("key", keywords);
	            		MainActivity.router.startActivity(intent);
	                }
	            })
				.show();
			}
		});
	}
	
	
	 /**
	  * Loads and parses the cache off the main thread; onPreExecute and onPostExecute run on the
	  * main thread and drive loadingStatus.
	  */
	 private class LoadSongsTask extends AsyncTask<String, Void, String>{
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		loadingStatus.show();
	    	}

			@Override
			protected String doInBackground(String... params) {
				if (database == null) database = new LocalDataStore(activity);
				database.open();
				
				String data = database.getValue("ListMainMp3Fragment");
				database.close();
				if (data != null) {
					SongRepository parser = new SongRepository(activity);
					songs = parser.parseSongs(data);
				}
				
				return "Executed";
			}
			

	    	@Override
	    	protected void onPostExecute(String result) {
	    		loadingStatus.hide();
	    		// A null or empty list, whether from an empty cache or a parse that found no
	    		// songs, shows the reload message instead of an adapter.
	    		if (songs != null && songs.size() > 0) {
	    			SongListAdapter adapter = new SongListAdapter(activity,
	    					R.layout.lsv_item_model, songs, null);
	    			listView.setAdapter(adapter);
	    		} else {
	    			loadingStatus.showError("Failed get Songs..!!\r\nClick for Reload.");
	    		}
	    	}
	    }

	
}
