/*
 * Declares the Retrofit endpoints for fetching lyrics, searching lyrics, listing tracks and
 * loading any URL. Relative paths resolve against the Retrofit base URL, and the query map carries
 * every parameter.
 */
package com.obdara.lagulirikdiananictarling.api;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Every call returns the raw response body as ResponseBody, and the caller does the parsing.
 */
public interface LyricsApi {
    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikdiananictarling")
    Call<ResponseBody> fetchLyrics(@QueryMap HashMap<String, String> params);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikdiananictarling")
    Call<ResponseBody> searchLyrics(@QueryMap HashMap<String, String> params);

    @GET("tracks")
    Call<ResponseBody> fetchTracks(@QueryMap HashMap<String, String> params);

    /**
     * A full URL given here replaces the base URL. This call sends the same Referer header as the
     * lyrics calls, while fetchPlainUrl sends none.
     */
    @GET
    @Headers("Referer: com.obdara.lagulirikdiananictarling")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchPlainUrl(@Url String url);
}
