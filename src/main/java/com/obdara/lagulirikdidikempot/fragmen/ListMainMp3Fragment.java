/*
 * Shows a list of songs, fetched from a server or read from a local key/value store, and offers a
 * search dialog. onCreateView checks whether a song list is already stored under
 * "ListMainMp3Fragment". If none is stored, loadSongs requests it with Retrofit and saves the
 * response body under that key. Both paths end in SongLoaderTask, which parses the stored text
 * into the songs field and binds it to the list. The shared statusView shows loading or a reload
 * message, and tapping that message runs loadSongs again.
 */
package com.obdara.lagulirikdidikempot.fragmen;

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
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdidikempot.prefs.AppPrefs;
import com.obdara.lagulirikdidikempot.h.MusicApi;
import com.obdara.lagulirikdidikempot.i.PackageVerifier;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.adapter.SongListAdapter;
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
	 * Written by SongLoaderTask.doInBackground and read in onPostExecute; a null or empty list
	 * there shows the reload message.
	 */
	ArrayList<Song> songs;
	ListView listView;
	private FragmentActivity activity;
	/**
	 * Created lazily and reused by loadSongs, its response callback and SongLoaderTask; each use
	 * opens and closes it around a single read or write.
	 */
	private LocalDataStore database;
	RelativeLayout footer;
	private LoadingStatusView statusView;
	
	@Override
	public void onAttach(Activity activity) {
		// The host is cast to FragmentActivity before super runs, so activity is set before
		// onCreateView reads it.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(activity != null){
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					);
		}
		
		View v = inflater.inflate(R.layout.listview_container_main_mp3, container,false);

		// The list is only bound when the package check passes
		if (new PackageVerifier(activity).isPackageValid()) {
			
			// listView is assigned only inside this branch, yet onPostExecute calls setAdapter on
			// it.
			listView = v.findViewById(R.id.list);
		}
		
		final RelativeLayout relCustom = v.findViewById(R.id.rel_custom);
		AVLoadingIndicatorView loadingBar = v.findViewById(R.id.loading_bar);
		final TextView textInfo = v.findViewById(R.id.textInfo);
		setupTextInfoClick(textInfo);
		
		statusView = new LoadingStatusView(
				getActivity(),
				relCustom,
				loadingBar,
				textInfo
				);
		
		footer =  v.findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		
		 setupSearchButton(v);

		 // A short-lived store instance, separate from the database field, used only for the
		 // existence check.
		 LocalDataStore db = new LocalDataStore (getActivity());
		 db.open();
		 
		 // A false result triggers a network fetch; true goes straight to parsing whatever is
		 // already stored under the same key.
		 boolean hasStoredList = db.contains("ListMainMp3Fragment");
		 db.close();
		 
		 // Either fetch the songs from the server or load the stored list
		 if(hasStoredList != true){
			loadSongs(); 
		 }else{
		 new SongLoaderTask().execute("");
		 }
		 
		return v;
	}

	private void loadSongs() {
		
		statusView.show();
		String appId = activity.getPackageName();
		// Stays null if buildKey or encode throws; the request is then still sent, with a null
		// "cat_ext" value.
		String packageKey = null;
		PackageKeyHelper hasher = new PackageKeyHelper();
		try {
			packageKey = PackageKeyHelper.encode(hasher.buildKey(appId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (database == null) {
			database = new LocalDataStore(activity);
		}
		database.open();
		// The category id is derived from the text stored under "DataBaseSettingApp", not from the
		// song cache.
		String settings = database.getValue("DataBaseSettingApp");
		database.close();
		
		// A null category id means no request is sent, and the reload message replaces the
		// loading indicator shown above.
		String cat_id = SongRepository.getCategoryId(settings);
		
		if(cat_id != null){
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cat_id", cat_id);
			params.put("cat_ext", packageKey);

			// A new Retrofit instance is built on every call, with its base URL taken from the
			// server_url string resource.
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(
							activity.getResources().getString(
									R.string.server_url)).addConverterFactory(
							GsonConverterFactory.create()).build();
			MusicApi service = retrofit.create(MusicApi.class);
			Call<ResponseBody> call = service.getInfo(params);
			
			// The request runs asynchronously; on Android, Retrofit delivers onResponse and
			// onFailure on the main thread, so the status view can be changed there directly.
			call.enqueue(new Callback<ResponseBody>() {
	 
		        @Override
		        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					statusView.hide();
		    		try {
		    			// body() is null for non-2xx responses, so the call throws and the catch
		    			// shows the reload message.
		    			String result = response.body().string();
	    				if (database == null) {
	    					database = new LocalDataStore(activity);
	    				}
	    				database.open();
	    				// Only bodies longer than 25 characters replace the cache. For example, a
	    				// 10-character body is skipped, the previous stored list stays, and the
	    				// loader below shows that list, or the reload message if nothing was ever
	    				// stored.
	    				if(result !=null && result.length( ) > 25){
							AppPrefs.setSavedLoading(getActivity(), false);
		    				database.putValue("ListMainMp3Fragment", result);
	    				}
	    				database.close();
	    				
	    				// Runs even when nothing new was stored, so the list always reflects the
	    				// current contents under the cache key.
	    				new SongLoaderTask().execute("");
	    				
		    		} catch (Exception e) {
	    				
						e.printStackTrace();
						statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
					}
		        }

		        @Override
		        public void onFailure(Call<ResponseBody> call, Throwable t) {

					t.printStackTrace();
		    		statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
		        }
		    });
		} else {
			statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
		}
	}

	

	/**
	 * Moves the store read and the parse off the main thread; onPreExecute and onPostExecute run
	 * on the main thread and handle the status view and the adapter.
	 */
	private class SongLoaderTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			statusView.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			 if (database == null) {
					database = new LocalDataStore(activity);
				}
				database.open();
			 String	songsData = database.getValue("ListMainMp3Fragment");
				database.close();
			 
			// If nothing is stored, songs keeps whatever value it already had.
			if (songsData != null) {
				songs = SongRepository.parseSongs(songsData);
			}
			
			// The returned string is ignored by onPostExecute.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			statusView.hide();
			if (songs == null || songs.size() <= 0) {
				statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
			}else{

				// A new adapter replaces any earlier one on each successful load.
				SongListAdapter adapter = new SongListAdapter(activity, R.layout.lsv_item_model,
						songs,null);
				listView.setAdapter(adapter);
			}
		}

		
	}

	private void setupTextInfoClick(final TextView textInfo) {
		
		// The info text doubles as a retry button, and its click always goes through the network
		// path, even when a cached list exists.
		textInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadSongs();
			}
		});
		
	}
	
	private void setupSearchButton(View v) {
		
				FloatingActionButton searchButton = v.findViewById(R.id.mySearch);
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
							    .input("Name Song","", new MaterialDialog.InputCallback() {
							        @Override
							        public void onInput(MaterialDialog dialog, CharSequence input) {
							        	

						        		// Copies the dialog's CharSequence into a String before
						        		// lowercasing; toLowerCase uses the default locale.
						        		StringBuilder sb = new StringBuilder(input.length());
						        		sb.append(input);
						        		String query = sb.toString().toLowerCase();

						        			String key = SearchKeyEncoder
						        			.encode(query);
							        	
						        		// The search screen receives a two-element array: index 0
						        		// holds the encoded key and index 1 the lowercase query.
						        		String[] keys = new String[]{key, query};
						        		Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
						        		intent.putExtra("key", keys);
						        					
						        		// The activity is started through the static
						        		// MainActivity.router rather than this fragment's own
						        		// context.
						        		MainActivity.router
						        		.startActivity(intent);
							        }
							    }).show();
					}
				});

	}
}
