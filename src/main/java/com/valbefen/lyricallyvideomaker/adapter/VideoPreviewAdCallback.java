/*
 * Runs after the interstitial from a VideoNewAdapter tap ends, and hides the loader first. If the
 * network is up and the entry at the captured index is non-null, it stores that entry in
 * VideoState.currentVideo and notifies the adapter's OnVideoClickListener. It then starts
 * T_VideoPreviewActivity with the full list under "mdata" and the index under "position".
 * Otherwise it shows one toast when there is no network and a different one when the entry is
 * null.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valbefen.lyricallyvideomaker.activity.T_VideoPreviewActivity;
import com.valbefen.lyricallyvideomaker.model.VideoModel;
import com.valbefen.lyricallyvideomaker.state.VideoState;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.pesonal.adsdk.AdManager;

import java.util.ArrayList;

class VideoPreviewAdCallback implements AdManager.AdCompletionListener {
    final VideoNewAdapter adapter;
    final int position;

    VideoPreviewAdCallback(VideoNewAdapter videoNewAdapter, int i) {
        this.adapter = videoNewAdapter;
        this.position = i;
    }

    @Override
    public void onAdCompleted() {
        this.adapter.dismissLoader();
        // Connectivity is checked only after the ad, so an offline user still sees the ad and then
        // the toast.
        if (AppUtils.isNetworkAvailable(this.adapter.activity)) {
            ArrayList<VideoModel> arrayList = this.adapter.videos;
            int i = this.position;
            // A null entry at this index is an ad slot, so it never opens a preview.
            if (arrayList.get(i) != null) {
                VideoState.currentVideo = this.adapter.videos.get(i);
                // The listener runs after currentVideo is set and before the activity starts. It
                // must have been set through setOnVideoClickListener, or this line throws.
                this.adapter.videoClickListener.onVideoClick();
                Activity activity = this.adapter.activity;
                ArrayList<VideoModel> arrayList2 = this.adapter.videos;
                // The whole list, including any null ad slots, goes as a single Serializable
                // extra, so every VideoModel in it has to be serializable.
                activity.startActivity(new Intent(this.adapter.activity, T_VideoPreviewActivity.class).putExtra("mdata", arrayList2).putExtra("position", this.position));
                return;
            }
            Toast.makeText(this.adapter.activity, "Something went wrong! please check internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this.adapter.activity, "Please Connect to Internet.", Toast.LENGTH_SHORT).show();
    }
}
