/*
 * Sets up a looping local player and a loader that can't be cancelled. Every action shows the
 * loader and hands the ad SDK a callback object that carries this activity. The player follows the
 * lifecycle: it plays while resumed, pauses in onPause and is released in onDestroy, so nothing
 * may use it after that.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.pesonal.adsdk.AdManager;
import com.valbefen.lyricallyvideomaker.R;

import java.io.File;

/**
 * Plays the saved video passed under "videourl". Facebook, Instagram and open each go through the
 * interstitial to their callback, and back goes through the exit ad to SaveVideoExitCallback; the
 * loader stays up until the callback dismisses it.
 */
public class T_SaveVideoActivity extends AppCompatActivity {
    Activity activity;
    String videoPath;
    SimpleExoPlayer player;
    Dialog loaderDialog = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save_video);
        activity = this;
        videoPath = getIntent().getStringExtra("videourl");
        loaderDialog = new Dialog(this);
        loaderDialog.setContentView(R.layout.dialog_loader);
        // A transparent window background lets only the loader layout show.
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside tap closes the loader, so dismissLoader is the only way it
        // goes away.
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.save_player)).setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "MyVideoMakerApplication"))
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(videoPath)))));
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // This only prepares the player; playback starts when onResume sets play-when-ready.
        player.prepare();
        findViewById(R.id.save_facebook).setOnClickListener(v -> showInterstitial(new FacebookShareCallback(this)));
        findViewById(R.id.save_instagram).setOnClickListener(v -> showInterstitial(new InstagramShareCallback(this)));
        findViewById(R.id.save_open).setOnClickListener(v -> showInterstitial(new SaveVideoDoneCallback(this)));
    }

    /**
     * The isShowing check stops a second show when taps come in before the first ad returns.
     */
    private void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    /**
     * Package-private so the callbacks in this package can call it; calling it while the loader is
     * closed does nothing.
     */
    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private void showInterstitial(AdManager.AdCompletionListener listener) {
        showLoader();
        AdManager.getInstance(this).showInterstitial(this, listener, AdManager.interstitialType);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen stays open until the exit callback
        // acts.
        showLoader();
        AdManager.getInstance(this).showAd(this, new SaveVideoExitCallback(this), AdManager.EXIT_AD_TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders; the player can't be reused after this.
        player.release();
    }
}
