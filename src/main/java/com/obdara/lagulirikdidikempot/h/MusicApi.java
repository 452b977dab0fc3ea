package com.obdara.lagulirikdidikempot.h;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Every call returns the raw response body, and the caller does the parsing. Query maps are added
 * as request parameters.
 */
public interface MusicApi {
    @GET("tracks")
    Call<ResponseBody> getTracks(
            @QueryMap HashMap<String, String> filters);

    @GET("api.php")
    @Headers({"Referer: com.obdara.lagulirikdidikempot"})
    Call<ResponseBody> getInfo(
            @QueryMap HashMap<String, String> filters);

    @GET("api_search.php")
    @Headers({"Referer: com.obdara.lagulirikdidikempot"})
    Call<ResponseBody> search(
            @QueryMap HashMap<String, String> filters);

    /**
     * An absolute url replaces the base URL, while a relative one is resolved against it. This
     * call adds the same Referer header as getInfo and search; fetchPlainUrl sends none.
     */
    @GET()
    @Headers({"Referer: com.obdara.lagulirikdidikempot"})
    Call<ResponseBody> fetchUrl(
            @Url String url);


    @GET()
    Call<ResponseBody> fetchPlainUrl(
            @Url String url);
}
