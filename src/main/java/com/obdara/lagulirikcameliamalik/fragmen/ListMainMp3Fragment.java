/*
 * Displays a song list in a fragment. The list comes from a JSON string cached in LocalDataStore
 * under the key "ListMainMp3Fragment", and Retrofit downloads it when that key is absent.
 * onCreateView chooses between the two paths. fetchSongs sends the request and, on a usable reply,
 * stores the JSON and starts LoadSongsTask, which parses it in the background and fills the
 * ListView in onPostExecute. The storage field, the songs list and statusView are shared by all of
 * these steps, so statusView must be created in onCreateView before either path runs.
 */
package com.obdara.lagulirikcameliamalik.fragmen;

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
import com.obdara.lagulirikeriesuzan.helper.SongRepository;
import com.obdara.lagulirikeriesuzan.helper.PackageKeyHelper;
import com.obdara.lagulirikeriesuzan.helper.SearchKeyEncoder;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;
import com.obdara.lagulirikeriesuzan.ui.LoadingStatusView;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikcameliamalik.prefs.AppPrefs;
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
 * Shows songs from a local cache keyed "ListMainMp3Fragment", fetching from the server first when
 * nothing is cached yet.
 */
public class ListMainMp3Fragment extends Fragment{
	RelativeLayout footer;
	ListView songList;
	/**
	 * Written by LoadSongsTask on a background thread and read in onPostExecute. It is not cleared
	 * when the cache is missing, so a later load with no cached JSON keeps the previous list.
	 */
	ArrayList<Song> songs;
	private FragmentActivity activity;
	private LoadingStatusView statusView;
	/**
	 * Created by whichever of fetchSongs, the response callback or LoadSongsTask runs first. Each
	 * of them opens it and closes it around a single read or write.
	 */
	private LocalDataStore storage;

	@Override
	public void onAttach(Activity activity) {
		// Kept as a FragmentActivity so that fetchSongs and its callbacks can use it as a Context
		// and for resources.
		this.activity =(FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		if (activity != null){
			// Keeps the soft keyboard hidden while this list is shown.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		View rootView = inflater.inflate(R.layout.listview_container_main_mp3, container, false);

		// songList is assigned whether or not a network connection is found, as a cached list is
		// also shown offline.
		songList = rootView.findViewById(R.id.list);
		final RelativeLayout relCustom = rootView.findViewById(R.id.rel_custom);
		final AVLoadingIndicatorView loadingBar = rootView.findViewById(R.id.loading_bar);
		final TextView textInfo = rootView.findViewById(R.id.textInfo);
		// Tapping the status text, which shows the reload message after a failure, sends the
		// request again.
		textInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchSongs();
			}
		});
		
		// Must exist before fetchSongs or LoadSongsTask run, because both call show and hide on
		// it.
		statusView = new LoadingStatusView(getActivity(), relCustom, loadingBar, textInfo);

		footer = rootView.findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		
		
		setupSearchButton(rootView);

		LocalDataStore localStorage = new LocalDataStore(getActivity());
		localStorage.open();
		// A separate, short-lived store only checks whether the key exists; LoadSongsTask reads
		// the contents later.
		boolean needToFetchFromServer = !localStorage.contains("ListMainMp3Fragment");
		localStorage.close();
		
		if (needToFetchFromServer) {
			
			fetchSongs();

		} else {
			
			(new LoadSongsTask()).execute("");
			
		}
		
		return rootView;
	}

	/**
	 * Builds a request from the category id and the encoded package name; when getCategoryId
	 * returns null, no request is sent and the reload message is shown.
	 */
	private void fetchSongs() {

		statusView.show();

		String packageName = activity.getPackageName();
		
		PackageKeyHelper encoder = new PackageKeyHelper();
		String packageKey = null;
		// If building or encoding the key throws, packageKey stays null and the request still goes
		// out with a null cat_ext value.
		try {
			byte[] b = encoder.buildKey(packageName);
			packageKey = PackageKeyHelper.encode(b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (storage == null){
			storage = new LocalDataStore(activity);
		}
		storage.open();
		// The saved setting string is what getCategoryId turns into the category id sent as
		// cat_id.
		String dbSetting = storage.getValue("DataBaseSettingApp");
		storage.close();
		
		SongRepository helper = new SongRepository(activity);
		String cat_id = helper.getCategoryId(dbSetting);
		if (cat_id != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cat_id", cat_id);
			params.put("cat_ext", packageKey);

			Retrofit retrofit;
			MusicApi service;
			Call<ResponseBody> call;

			// A new Retrofit instance is built for every fetch, with the server_url string
			// resource as its base URL.
			retrofit = new Retrofit.Builder()
					.baseUrl(activity.getResources().getString(R.string.server_url))
					.addConverterFactory(GsonConverterFactory.create())
					.build();

			service = retrofit.create(MusicApi.class);

			call = service.getInfo(params);

			// enqueue runs the request off the main thread, and Retrofit on Android delivers
			// onResponse and onFailure on the main thread, so both can update views.
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					// Hides the loading view before reading the body; LoadSongsTask shows it again
					// in onPreExecute.
					statusView.hide();
					try {

						// If response.body() is null, the exception is caught and logged, and the
						// reload message appears.
						String json = response.body().string();

						if (storage == null){
							storage = new LocalDataStore(activity);
						}
						storage.open();

						// Only replies longer than 25 characters are cached. For a 20-character
						// reply nothing is stored, and LoadSongsTask then reads whatever was
						// cached before, showing the error if nothing was.
						if (json !=null && json.length() > 25){
							// Cache the song list
							AppPrefs.setSaveLoadingMp3(getActivity(), false);
							storage.putValue("ListMainMp3Fragment", json);
						}
						storage.close();
						(new LoadSongsTask()).execute("");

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

	private void setupSearchButton(View v) {
		FloatingActionButton search = v.findViewById(R.id.mySearch);
		search.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View paramView) {  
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
					public void onInput(MaterialDialog dialog,  
							CharSequence inputVal) {  
						// The input is copied to a String and lower-cased. The "key" extra carries
						// a two-element array: the encoded query first and the plain query second.
						String query = new StringBuilder(inputVal.length())
						.append(inputVal).toString().toLowerCase();
						String key[]={SearchKeyEncoder.encode(query),query };
						Intent intent = new Intent(getActivity(), ActivityMp3Search.class);
						intent.putExtra("key", key);
						// The search screen is started through MainActivity's static router rather
						// than through this fragment.
						MainActivity.router.startActivity(intent);
					}  
				})
				.show();
			}  
		});  
	}

	/**
	 * Reads and parses the cached JSON in doInBackground, then binds the result on the main thread
	 * in onPostExecute. The execute argument and the returned string carry no data.
	 */
	private class LoadSongsTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			statusView.show();
		}
		@Override
		protected String doInBackground(String... params) {

			if (storage == null){
				storage = new LocalDataStore(activity);
			}
			storage.open();
			String jsonString = storage.getValue("ListMainMp3Fragment");
			storage.close();

			if(jsonString!=null){
				SongRepository dataHelper= new SongRepository(activity);
				// Only replaces songs when a cached string exists.
				songs=dataHelper.parseSongs(jsonString);
			}
			return "Executed";

		}

		@Override
		protected void onPostExecute(String result)
		{
			statusView.hide();
			// A null or empty list counts as a failure and shows the reload message, so a tap on
			// it starts fetchSongs.
			if (songs !=null && songs.size()>0) {
                SongListAdapter adt = new SongListAdapter(activity, R.layout.lsv_item_model, songs, null);
                songList.setAdapter(adt);
            }else {
                statusView.showError("Failed get Songs..!!\r\nClick for Reload.");
            }

		}
	}


}
