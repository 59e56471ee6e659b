// Stand-in for a download manager that no registry serves: a small working replacement under the
// library's names, with the members that the app calls. This is the http downloader, which hands the HTTP to OkHttp.
package com.coolerfall.download;

import okhttp3.OkHttpClient;

public class OkHttpDownloader {
    final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /** The http downloader that fetches with the given client. */
    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }
}
