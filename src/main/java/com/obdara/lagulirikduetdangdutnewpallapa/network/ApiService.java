/*
 * Declares the Retrofit GET calls the app makes, and each returns the raw response body for the
 * caller to parse. Calls with a path resolve against the client's base URL and send the map's
 * entries as query parameters.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.network;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit API
 */
public interface ApiService {

    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikduetdangdutnewpallapa")
    Call<ResponseBody> fetchApi(@QueryMap HashMap<String, String> map);

    @GET("tracks")
    Call<ResponseBody> fetchTracks(@QueryMap HashMap<String, String> map);

    @GET
    Call<ResponseBody> fetchPlainUrl(@Url String url);

    /**
     * Same as fetchPlainUrl but sends the fixed Referer header.
     */
    @GET
    @Headers("Referer: com.obdara.lagulirikduetdangdutnewpallapa")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikduetdangdutnewpallapa")
    Call<ResponseBody> searchTracks(@QueryMap HashMap<String, String> map);

}
