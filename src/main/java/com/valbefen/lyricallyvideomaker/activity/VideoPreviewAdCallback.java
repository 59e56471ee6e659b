/*
 * Handles the preview screen's ad. With a connection, an existing folder named after the current
 * video's title opens the editor with its path, and a missing one is created and its zip requested
 * through downloadFile. Exceptions from either branch are caught with no further action, and the
 * loader is dismissed last on every path, offline included.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.content.Intent;
import android.os.Build;

import com.valbefen.lyricallyvideomaker.state.VideoState;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.pesonal.adsdk.AdManager;

import java.io.File;

class VideoPreviewAdCallback implements AdManager.AdCompletionListener {
    final T_VideoPreviewActivity activity;

    VideoPreviewAdCallback(T_VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        if (AppUtils.isConnected(activity.activity)) {
            File file;
            // getDataDir needs API 24, so older devices use the files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(activity.getDataDir(), VideoState.currentVideo.getTitle());
            } else {
                file = new File(activity.getFilesDir(), VideoState.currentVideo.getTitle());
            }

            String downLoadURL = VideoState.currentVideo.getVideoZip();

            try {
                if (file.exists()) {
                    Intent intent = new Intent(activity.activity, T_VideoEditorActivity.class);
                    intent.putExtra("filepath", file.getAbsolutePath());
                    activity.startActivity(intent);
                } else {
                    file.mkdirs();
                    // Title abc gives the target <dir>/abc/abc.zip.
                    activity.downloadFile(downLoadURL, file.getAbsolutePath() + "/" + VideoState.currentVideo.getTitle() + ".zip");
                }
            } catch (Exception ex) {
            }
        } else {
            AppUtils.showToast(activity.activity, "Please Connect to Internet.");
        }
        activity.dismissLoader();
    }
}
