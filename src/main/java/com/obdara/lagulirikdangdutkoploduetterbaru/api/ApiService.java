package com.obdara.lagulirikdangdutkoploduetterbaru.api;

import a.ad;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ad> getFromUrl(@Url String url);

    @GET("api.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ad> getApiPlayer(@QueryMap HashMap<String, String> map);

    @GET
    Call<ad> getPlainUrl(@Url String url);

    @GET("api_search.php")
    @Headers("Referer: com.obdara.lagulirikdangdutkoploduetterbaru")
    Call<ad> searchApi(@QueryMap HashMap<String, String> map);

    @GET("tracks")
    Call<ad> getTracks(@QueryMap HashMap<String, String> map);
}
