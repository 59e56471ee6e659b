/*
 * Creates the feed player's disk cache once per process and publishes it through a static field,
 * evicting least recently used entries first.
 */
package com.valbefen.lyricallyvideomaker;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The application the manifest names. It holds the status feed's player cache, one per process,
 * in "feedCache" under the cache dir (Mainactivity's own cache lives in "exoCache1").
 */
public class T_MyApplication extends Application {
    public static SimpleCache cache;

    @Override
    public void onCreate() {
        super.onCreate();
        // 100 × 1024 × 1024 = 104,857,600 bytes; ExoPlayer lets only one SimpleCache use a folder
        // at a time.
        cache = new SimpleCache(new File(getCacheDir(), "feedCache"), new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024));
    }
}
