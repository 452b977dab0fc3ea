/*
 * Declares the Retrofit endpoints the app calls over HTTP. Each returns an unparsed ResponseBody
 * call, and the relative paths resolve against the base URL of the Retrofit instance that builds
 * this interface.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.api;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ResponseBody> getApiPlayer(@QueryMap HashMap<String, String> map);

    /**
     * Unlike fetchUrl, this request sends no fixed Referer header.
     */
    @GET
    Call<ResponseBody> fetchPlainUrl(@Url String url);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String, String> map);

    @GET("tracks")
    Call<ResponseBody> getTracks(@QueryMap HashMap<String, String> map);
}
