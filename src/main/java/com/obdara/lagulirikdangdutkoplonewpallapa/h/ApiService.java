/*
 * Declares Retrofit GET requests that each return a Call<ResponseBody> holding the raw response.
 * Relative paths resolve against the base URL the Retrofit instance was built with, and each
 * @QueryMap entry becomes a query parameter. The @Url methods replace the path with the given URL.
 * Three of the five requests add a fixed Referer header.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.h;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ResponseBody> fetchApi(@QueryMap HashMap<String, String> params);

    /**
     * Unlike fetchApi and searchApi, this request sends no Referer header.
     */
    @GET("tracks")
    Call<ResponseBody> fetchTracks(@QueryMap HashMap<String, String> params);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String, String> params);


    /**
     * The same as fetchUrl but without the Referer header.
     */
    @GET
    Call<ResponseBody> fetchPlainUrl(@Url String url);


    @GET
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ResponseBody> fetchUrl(@Url String url);


}
