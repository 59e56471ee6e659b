/*
 * Returns a new T_ApiServices built by ApiClient2 on every call; none is cached.
 */
package com.valbefen.lyricallyvideomaker.retrofit;

public class ApiClient {

    public static T_ApiServices getClient() {
        return ApiClient2.createService(T_ApiServices.class);
    }
}
