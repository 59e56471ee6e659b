/*
 * Handles the end of the main screen's ad: the loader is hidden, then a folder named after
 * VideoState.currentVideo's title in app-private storage decides the next step. If the folder
 * exists, the editor opens with its absolute path as the filepath extra. Otherwise the folder is
 * created, the progress UI is reset and the zip URL is passed to downloadFile. Offline, only a
 * toast is shown.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.valbefen.lyricallyvideomaker.state.VideoState;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.pesonal.adsdk.AdManager;

import java.io.File;

class MainDownloadAdCallback implements AdManager.AdCompletionListener {
    final Mainactivity activity;

    MainDownloadAdCallback(Mainactivity mainactivity) {
        this.activity = mainactivity;
    }

    @Override
    public void onAdCompleted() {
        activity.hideLoader();
        if (AppUtils.isConnected(activity.activity)) {
            File file;
            // Context.getDataDir exists only from API 24 (N), so older devices fall back to the
            // files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(activity.getDataDir(), VideoState.currentVideo.getTitle());
            } else {
                file = new File(activity.getFilesDir(), VideoState.currentVideo.getTitle());
            }

            String downLoadURL = VideoState.currentVideo.getVideoZip();
            try {
                if (file.exists()) {
                    // The create button is re-enabled on this path and on a failure below.
                    activity.setCreateButtonEnabled(true);
                    Intent intent = new Intent(activity.activity, T_VideoEditorActivity.class);
                    intent.putExtra("filepath", file.getAbsolutePath());
                    activity.startActivity(intent);
                } else {
                    // mkdirs gives the zip a parent folder; for title abc the zip is saved as
                    // <dir>/abc/abc.zip.
                    file.mkdirs();
                    // Progress UI is reset to 0 % with cancel hidden before each new download
                    // starts.
                    activity.downloadProgressBar.setProgress(0);
                    activity.downloadTitle.setText("" + 0 + " %");
                    activity.cancelDownloadButton.setVisibility(View.GONE);
                    activity.downloadFile(downLoadURL, file.getAbsolutePath() + "/" + VideoState.currentVideo.getTitle() + ".zip");
                }
            } catch (Exception ex) {
                // Any exception from either branch re-enables the create button and asks the user
                // to retry.
                activity.setCreateButtonEnabled(true);
                AppUtils.showToast(activity.activity, "Please Try Again");
            }
        } else {
            AppUtils.showToast(activity.activity, "Please Connect to Internet.");
        }
    }
}
