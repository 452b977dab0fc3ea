package com.obdara.lagulirikdangdutkoploterbaru.api;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Relative paths resolve against the Retrofit base URL. Every response comes back as a raw ResponseBody
 * body.
 */
public interface ApiService {

    @Headers("Referer: com.obdara.lagulirikdangdutkoploterbaru")
    @GET("api.php")
    Call<ResponseBody> getApiData(@QueryMap HashMap<String, String> params);

    @GET("tracks")
    Call<ResponseBody> getTracks(@QueryMap HashMap<String, String> params);

    @Headers("Referer: com.obdara.lagulirikdangdutkoploterbaru")
    @GET("api_search.php")
    Call<ResponseBody> searchTracks(@QueryMap HashMap<String, String> params);

    /**
     * The given URL replaces the base URL. This variant adds the Referer header; fetchPlainUrl
     * does not.
     */
    @GET
    @Headers("Referer: com.obdara.lagulirikdangdutkoploterbaru")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchPlainUrl(@Url String url);
}
