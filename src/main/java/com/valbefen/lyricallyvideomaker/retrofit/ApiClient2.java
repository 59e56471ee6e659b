/*
 * Builds Retrofit services that convert JSON with Gson and deliver callbacks to the main looper.
 */
package com.valbefen.lyricallyvideomaker.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.valbefen.lyricallyvideomaker.config.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient2 {

    /**
     * Reads AppConfig.baseUrl on each call. Callbacks run on the main thread, as Retrofit does on
     * a device; named here because Retrofit finds no Android platform on a plain JVM.
     */
    public static <S> S createService(Class<S> serviceClass) {
        // baseUrl must end in a slash or Retrofit's builder throws; relative paths such as videos
        // then resolve beneath it.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(serviceClass);
    }
}
