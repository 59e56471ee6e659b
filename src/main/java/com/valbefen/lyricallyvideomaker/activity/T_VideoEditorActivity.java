/*
 * On create it picks the template video, starts a looping preview and builds the progress dialog.
 * The export button goes through an interstitial to VideoEditorAdCallback. Exporting needs two
 * things first: prepareExport must have set outputFile, which ExportTask reads when execute
 * starts, and initProgressDialog must have built the dialog whose views the task updates and
 * dismisses.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.io.IOException;
import java.util.Arrays;

import render.VideoRenderer;

/**
 * Shows the template in the folder passed under "filepath" and exports it into the saved-videos
 * folder. The template's video is the first .mp4 file of the folder by name.
 */
public class T_VideoEditorActivity extends AppCompatActivity {
    SimpleExoPlayer player;
    PlayerView playerView;
    View exportButton;
    File templateVideo;
    File outputFile;
    Dialog progressDialog;
    ProgressBar exportProgressBar;
    ImageView progressIcon;
    Animation progressAnimation;
    ExportTask exportTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_editor);
        // The suffix check is case-sensitive, so a file named like CLIP.MP4 is not picked.
        File[] videos = new File(getIntent().getStringExtra("filepath")).listFiles((dir, name) -> name.endsWith(".mp4"));
        // File sorts by path string, so clip1.mp4 comes before clip2.mp4, and clip10.mp4 also
        // comes before clip2.mp4.
        Arrays.sort(videos);
        templateVideo = videos[0];
        playerView = findViewById(R.id.editor_player);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "MyVideoMakerApplication"))
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(templateVideo))));
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Playback starts in onResume, not here.
        player.prepare();
        // VideoEditorAdCallback resets exportProgressBar before it calls initProgressDialog.
        initProgressDialog();
        exportButton = findViewById(R.id.editor_export);
        exportButton.setOnClickListener(v -> {
            // Taps are ignored from here; the runnable posted below runs on the main looper 1000
            // ms later.
            exportButton.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(new ClearClickableRunnable(this), 1000);
            AdManager.getInstance(this).showInterstitial(this, new VideoEditorAdCallback(this), AdManager.interstitialType);
        });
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
        player.release();
    }

    /**
     * Creates the saved-videos folder if needed and picks a new file name in it.
     */
    void prepareExport() {
        File folder = new File(Environment.getExternalStorageDirectory(), "MV Maker V2");
        // mkdirs does nothing for a folder that already exists.
        folder.mkdirs();
        // The name carries the current time in milliseconds, so while the digit count stays the
        // same, later exports sort after earlier ones.
        outputFile = new File(folder, "Video_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Builds the progress dialog once; later calls keep it.
     */
    void initProgressDialog() {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_export_progress);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        exportProgressBar = progressDialog.findViewById(R.id.export_progress);
        progressIcon = progressDialog.findViewById(R.id.export_icon);
        // The pivot is at 0.5 of the icon's own width and height, so the icon spins about its
        // center, one full turn per second, with no end.
        progressAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setDuration(1000);
        progressAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Renders the template's video into outputFile on a worker thread, moving exportProgressBar,
     * then closes the dialog and opens T_SaveVideoActivity on the new file.
     */
    class ExportTask {
        void execute() {
            // Copied to a local variable so the thread writes and opens the file chosen now, even
            // if prepareExport changes the field meanwhile.
            File output = outputFile;
            // Rendering blocks, so it runs off the main thread, and every view change goes back
            // through runOnUiThread.
            new Thread(() -> {
                try {
                    // Progress arrives on the worker thread, so each percent is posted to the UI
                    // thread before it touches the bar.
                    VideoRenderer.render(templateVideo, output, percent -> runOnUiThread(() -> exportProgressBar.setProgress(percent)));
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Intent intent = new Intent(T_VideoEditorActivity.this, T_SaveVideoActivity.class);
                        // T_SaveVideoActivity reads this path under videourl to play the result.
                        intent.putExtra("videourl", output.getAbsolutePath());
                        startActivity(intent);
                    });
                } catch (IOException e) {
                    // Only an IOException from rendering lands here; the dialog still closes and a
                    // toast reports the failure.
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(T_VideoEditorActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
                    });
                }
            }).start();
        }
    }
}
