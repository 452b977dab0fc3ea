/*
 * Retrofit interface for GET requests that return the raw ResponseBody, leaving parsing to the
 * caller. Relative paths resolve against the base URL of the Retrofit instance that builds it,
 * while the @Url methods take the address for each call. fetchApi, searchApi and fetchUrl send a
 * fixed Referer header; fetchTracks and fetchPlainUrl send none.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.h;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @Headers("Referer: com.obdara.lagulirikdangdutkoploterlengkap")
    @GET("api.php")
    Call<ResponseBody> fetchApi(@QueryMap HashMap<String,String> params);

    @Headers("Referer: com.obdara.lagulirikdangdutkoploterlengkap")
    @GET("api_search.php")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String,String> params);
    
    @GET("tracks")
    Call<ResponseBody> fetchTracks(@QueryMap HashMap<String,String> params);

    @GET()
    @Headers("Referer: com.obdara.lagulirikdangdutkoploterlengkap")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET()
    Call<ResponseBody> fetchPlainUrl(@Url String url);


    }
