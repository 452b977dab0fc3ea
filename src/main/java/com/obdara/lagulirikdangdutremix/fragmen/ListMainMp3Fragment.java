package com.obdara.lagulirikdangdutremix.fragmen;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obdara.lagulirikdangdutremix.adapters.SongListAdapter;
import com.obdara.lagulirikdangdutremix.activities.ActivityMp3Search;
import com.obdara.lagulirikdangdutremix.activities.MainActivity;
import com.obdara.lagulirikdangdutremix.utils.SearchKeyHelper;
import com.obdara.lagulirikdangdutremix.utils.SignatureHelper;
import com.obdara.lagulirikdangdutremix.utils.SongParser;
import com.obdara.lagulirikdangdutremix.storage.LocalStore;
import com.obdara.lagulirikdangdutremix.views.LoadingStateView;
import com.obdara.lagulirikdangdutremix.models.Song;
import com.obdara.lagulirikdangdutremix.preferences.SharedPrefs;
import com.obdara.lagulirikdangdutremix.network.SongService;
import com.obdara.lagulirikdangdutremix.connectivity.ConnectivityChecker;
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
	ArrayList<Song> songs;

	private FragmentActivity activity;
	private LoadingStateView loadingView;

	private LocalStore database;

	@Override
	public void onAttach(Activity context) {
		// The cast requires the host to be a FragmentActivity; any other Activity throws
		// ClassCastException here.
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
		ConnectivityChecker checker = new ConnectivityChecker(activity);
		// The list view is only bound when a connection is present, so offline listView stays null
		// and SongLoadTask's onPostExecute would throw if songs were found in the cache.
		if (checker.isConnected())
			this.listView = (ListView) rootView.findViewById(R.id.list);

		RelativeLayout rel_custom = (RelativeLayout) rootView
				.findViewById(R.id.rel_custom);
		AVLoadingIndicatorView loading_bar = (AVLoadingIndicatorView) rootView
				.findViewById(R.id.loading_bar);
		TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);
		textInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadSongs();
			}
		});
		this.loadingView = new LoadingStateView(getActivity(), rel_custom,
				loading_bar, textInfo);
		footer = (RelativeLayout) rootView.findViewById(R.id.footer);
		this.footer.setVisibility(View.GONE);
		setupSearchButton(rootView);
		LocalStore store = new LocalStore(getActivity());
		store.open();
		// The answer is read into a local and the store closed before any load starts, so
		// loadSongs and SongLoadTask can each open their own connection.
		boolean isLoadingMp3Saved = store.shouldRefresh("ListMainMp3Fragment");
		store.close();
		
		// Fetch from the server when the stored list needs refreshing, otherwise use the cached copy
		if(isLoadingMp3Saved)
			loadSongs();
		else
			new SongLoadTask().execute("");
		
		return rootView;
	}
	
	private void loadSongs(){
		this.loadingView.showLoading();
		String packageName = activity.getPackageName();
		String ext = null;
		SignatureHelper helper = new SignatureHelper();
		try {
			// If signing fails, ext stays null and is still sent as cat_ext.
			ext = SignatureHelper.encode(helper.sign(packageName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(this.database == null)
			this.database =  new LocalStore(activity);
		this.database.open();
		String jsonSettingApp = this.database.read("DataBaseSettingApp");
		this.database.close();
		new SongParser(activity);
		String cat_id = SongParser.parseCategoryId(jsonSettingApp);
		// Without a category id in the stored app settings no request is made, and the loading
		// indicator shown above is never hidden.
		if(cat_id != null){
			HashMap<String, String> postParam = new HashMap<String, String>();
			postParam.put("cat_id", cat_id);
			postParam.put("cat_ext", ext);
			
			SongService service = new Retrofit.Builder()
		    .baseUrl(activity.getResources().getString(R.string.server_url))
		    .addConverterFactory(GsonConverterFactory.create())
		    .build().create(SongService.class);
			
			Call<ResponseBody> call = service.getSongs(postParam);
			call.enqueue(new Callback<ResponseBody>() {
				
				@Override
				public void onResponse(Call<ResponseBody> call,
						Response<ResponseBody> response) {
					// The indicator is hidden before parsing, then SongLoadTask shows it again
					// while it reads the saved copy.
					ListMainMp3Fragment.this.loadingView.hideLoading();
					try {
						// body() is null for non-2xx responses; the resulting exception is caught
						// below and the loading view stays hidden without an error message.
						String result = response.body().string();
						if(database == null)
							database = new LocalStore(activity);
						database.open();
						// Responses of 25 characters or fewer are not saved, so a short or empty
						// body keeps the previously cached list; the list is still reloaded from
						// storage afterwards.
						if(result != null && result.length() > 25){
							SharedPrefs.setLoadingMp3Saved(getActivity(), false);
							database.save("ListMainMp3Fragment", result);
						}
						database.close();
						new SongLoadTask().execute("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					t.printStackTrace();
					// Tapping the info text calls loadSongs again, so this message doubles as the
					// retry prompt.
					ListMainMp3Fragment.this.loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
				}
			});
		}
	}

	private void setupSearchButton(View v) {
		FloatingActionButton fab = (FloatingActionButton) v
				.findViewById(R.id.mySearch);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {

				new MaterialDialog.Builder(getActivity()).title("Search Song")
						.iconRes(R.drawable.ic_search).inputType(1)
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
								// The text is lowercased before the search key is built, so
								// "Dangdut" and "dangdut" give the same key.
								String name = newString.toString().toLowerCase();
								String cat_id = SearchKeyHelper.buildKey(name);
								String[] key = { cat_id, name };
								Intent i = new Intent(getActivity(),
										ActivityMp3Search.class);
								i.putExtra("key", key);
								MainActivity.intentLauncher.launch(i);
							}
						}).show();
			}
		});
	}

	/**
	 * Reads the cached song JSON off the main thread and fills the list; the same key
	 * "ListMainMp3Fragment" is used for both shouldRefresh and save.
	 */
	private class SongLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ListMainMp3Fragment.this.loadingView.showLoading();
		}

		@Override
		protected String doInBackground(String... params) {
			if (database == null)
				database = new LocalStore(activity);
			database.open();
			String songsData = database.read("ListMainMp3Fragment");
			database.close();
			if (songsData != null) {
				new SongParser(activity);
				// songs is a fragment field written on the background thread and read in
				// onPostExecute; if nothing is stored, any earlier value is kept.
				songs = SongParser.parseSongs(songsData);
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			ListMainMp3Fragment.this.loadingView.hideLoading();
			// An empty or missing list shows the reload prompt instead of an empty adapter.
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
