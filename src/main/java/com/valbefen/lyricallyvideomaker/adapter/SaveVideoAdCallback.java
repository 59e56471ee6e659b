/*
 * Opens T_SaveVideoActivity for one saved video once the interstitial started from a
 * SavedVideosAdapter row has closed, passing the file path under "videourl". The path is read from
 * the adapter's list only when the ad completes, so it is whatever entry sits at the captured
 * index at that moment.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.content.Intent;

import com.valbefen.lyricallyvideomaker.activity.T_SaveVideoActivity;
import com.pesonal.adsdk.AdManager;

class SaveVideoAdCallback implements AdManager.AdCompletionListener {
    final SavedVideosAdapter adapter;
    final int position;

    SaveVideoAdCallback(SavedVideosAdapter savedVideosAdapter, int i) {
        this.adapter = savedVideosAdapter;
        this.position = i;
    }

    @Override
    public void onAdCompleted() {
        this.adapter.dismissLoader();
        Intent fileWatchIntent = new Intent(this.adapter.context, T_SaveVideoActivity.class);
        fileWatchIntent.putExtra("videourl", this.adapter.paths.get(this.position));
        // If T_SaveVideoActivity is already in the task, the activities above it are closed and
        // this intent goes to that instance instead of stacking a new copy.
        fileWatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.adapter.context.startActivity(fileWatchIntent);
    }
}
