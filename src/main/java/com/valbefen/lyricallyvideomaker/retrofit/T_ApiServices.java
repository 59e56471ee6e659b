/*
 * Declares two Retrofit calls, each returned as a Call that the caller still has to run.
 */
package com.valbefen.lyricallyvideomaker.retrofit;

import com.google.gson.JsonObject;
import com.valbefen.lyricallyvideomaker.model.CategoryResponse;
import com.valbefen.lyricallyvideomaker.model.VideoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The sub-category and video API, relative to AppConfig.baseUrl.
 */
public interface T_ApiServices {

    /**
     * catId is sent as the catid query parameter, and Retrofit leaves the parameter out when catId
     * is null.
     */
    @GET("subcategories")
    Call<CategoryResponse> getSubCategoriesList(@Query("catid") String catId);

    /**
     * The Gson converter writes the JSON object as the request body.
     */
    @POST("videos")
    Call<VideoResponse> getCatVideo(@Body JsonObject body);
}
