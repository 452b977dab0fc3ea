package com.obdara.lagulirikdangdutkoplonewpallapa.h;

import a.ad;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit endpoints; relative paths resolve against the base URL of whatever Retrofit instance
 * builds this interface.
 */
public interface ApiService {

    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ad> fetchApi(@QueryMap HashMap<String, String> params);

    @GET("tracks")
    Call<ad> fetchTracks(@QueryMap HashMap<String, String> params);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ad> searchApi(@QueryMap HashMap<String, String> params);


    @GET
    Call<ad> fetchUrl(@Url String url);


    @GET
    @Headers("Referer: com.obdara.lagulirikdangdutkoplonewpallapa")
    Call<ad> fetchRawUrl(@Url String url);


}
