/*
 * On create it sets VideoState.currentVideo to the tapped item and builds the loader.
 * PreviewRefreshRunnable builds the player on each resume through refreshPreview, and each pause
 * releases it. A template download shows a full-screen dialog with a native ad and reports
 * progress through DownloadCallback. unzipAndOpen then extracts the zip, deletes it and starts
 * T_VideoEditorActivity on the folder.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.pesonal.adsdk.AdManager;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.model.VideoModel;
import com.valbefen.lyricallyvideomaker.state.VideoState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import okhttp3.OkHttpClient;

/**
 * Plays the tapped video of the list that Mainactivity passes under "mdata" and "position"; its
 * create button goes through the interstitial to VideoPreviewAdCallback, which opens the editor or
 * calls downloadFile for the template zip.
 */
public class T_VideoPreviewActivity extends AppCompatActivity {
    Activity activity;
    SimpleExoPlayer player;
    PlayerView playerView;
    Dialog loaderDialog = null;
    Dialog downloadDialog;
    ProgressBar downloadProgressBar;
    TextView downloadTitle;
    /**
     * Built anew in every downloadFile call; the cancel listener uses whichever one is current
     * when it is tapped.
     */
    private DownloadManager downloader;
    /**
     * The id that downloader.add returned for the running request, so cancel can name it.
     */
    private int downloadCallId = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_preview);
        activity = this;
        // Unchecked cast: the extra must hold an ArrayList of VideoModel.
        ArrayList<VideoModel> videos = (ArrayList<VideoModel>) getIntent().getSerializableExtra("mdata");
        // The same video that the adapter put in VideoState; set again so that VideoPreviewAdCallback
        // reads the video shown here.
        VideoState.currentVideo = videos.get(getIntent().getIntExtra("position", 0));
        playerView = findViewById(R.id.preview_player);
        loaderDialog = new Dialog(this);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.preview_create).setOnClickListener(v -> {
            // The isShowing check keeps repeated taps from showing the loader twice.
            if (!loaderDialog.isShowing()) loaderDialog.show();
            AdManager.getInstance(this).showInterstitial(this, new VideoPreviewAdCallback(this), AdManager.interstitialType);
        });
    }

    /**
     * For the callbacks in this package; it does nothing when the loader is closed.
     */
    final void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    /**
     * Releases the current player and builds a new one on VideoState.currentVideo.
     */
    public void refreshPreview(boolean play) {
        // The old player is released first, so at most one player holds decoders and the view.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "MyVideoMakerApplication"))
                .createMediaSource(MediaItem.fromUri(Uri.parse(VideoState.currentVideo.getVideoLink()))));
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // false gives a player that is prepared but paused.
        player.setPlayWhenReady(play);
        player.prepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run now, so the rebuild happens after onResume returns.
        new Handler(Looper.getMainLooper()).post(new PreviewRefreshRunnable(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
            // Set to null so refreshPreview skips releasing a player that is already gone.
            player = null;
        }
    }

    /**
     * Shows the download dialog and downloads the zip to downloadPath; DownloadCallback extracts it
     * and opens the editor. Cancel stops the download and removes the zip and its folder, which
     * holds nothing else yet.
     */
    public void downloadFile(String downloadUrl, String downloadPath) {
        // A fresh dialog on each call, so each download gets its own views.
        downloadDialog = new Dialog(this);
        downloadDialog.setContentView(R.layout.dialog_download_file);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        // The dialog fills the screen around the progress bar and the native ad.
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadProgressBar = downloadDialog.findViewById(R.id.progress_download_video);
        downloadTitle = downloadDialog.findViewById(R.id.tv_title);
        downloadTitle.setText("0 %");
        AdManager.getInstance(this).showNativeAd(downloadDialog.findViewById(R.id.native_download));
        // File.delete removes a directory only when it is empty, so the zip is deleted before its
        // parent folder.
        downloadDialog.findViewById(R.id.tvCancel).setOnClickListener(view -> {
            downloadDialog.dismiss();
            downloader.cancel(downloadCallId);
            new File(downloadPath).delete();
            new File(downloadPath).getParentFile().delete();
        });
        downloadDialog.show();

        DownloadManager.Builder configBuilder = new DownloadManager.Builder();
        configBuilder.context(this);
        configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
        // Up to three downloads run at once in this manager.
        configBuilder.threadPoolSize(3);
        downloader = configBuilder.build();
        DownloadRequest.Builder requestBuilder = new DownloadRequest.Builder();
        requestBuilder.url(downloadUrl);
        // A failed request is tried again up to five times, two seconds apart, and progress is
        // reported once a second.
        requestBuilder.retryTime(5);
        requestBuilder.retryInterval(2L, TimeUnit.SECONDS);
        requestBuilder.progressInterval(1L, TimeUnit.SECONDS);
        requestBuilder.priority(Priority.HIGH);
        requestBuilder.allowedNetworkTypes(1);
        requestBuilder.destinationFilePath(downloadPath);
        requestBuilder.downloadCallback(new DownloadCallback());
        // The cancel listener passes this returned id to downloader.cancel.
        downloadCallId = downloader.add(requestBuilder.build());
    }

    /**
     * Extracts the zip beside its folder as Mainactivity does (the zip's top folder is the
     * template's folder), then deletes the zip and opens the editor on the folder.
     */
    void unzipAndOpen(File zipFile, File folder) throws IOException {
        // Extraction must finish before the zip is deleted; an IOException here skips the rest and
        // reaches the catch in onSuccess.
        Mainactivity.extractZip(zipFile, folder);
        downloadDialog.dismiss();
        zipFile.delete();
        Intent intent = new Intent(this, T_VideoEditorActivity.class);
        // The editor reads this folder under filepath and plays its first .mp4 by name.
        intent.putExtra("filepath", folder.getAbsolutePath());
        startActivity(intent);
    }

    class DownloadCallback extends com.coolerfall.download.DownloadCallback {
        @Override
        public void onSuccess(int id, String path) {
            try {
                // The zip's parent folder is where its contents go and what the editor opens.
                unzipAndOpen(new File(path), new File(path).getParentFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(int id, long downloadedBytes, long totalBytes) {
            // The size is unknown (0 or less) when the server sends no length.
            if (totalBytes > 0) {
                // Multiplying before dividing, in long, keeps precision: 3,500,000 of 10,000,000
                // bytes gives 350,000,000 / 10,000,000 = 35.
                int progress = (int) (downloadedBytes * 100 / totalBytes);
                downloadProgressBar.setProgress(progress);
                // The title shows the same value as text, e.g. 35 %.
                downloadTitle.setText(progress + " %");
            }
        }

        @Override
        public void onRetry(int id) {
        }

        @Override
        public void onStart(int id, long bytes) {
        }

        @Override
        public void onFailure(int id, int code, String message) {
        }
    }
}
