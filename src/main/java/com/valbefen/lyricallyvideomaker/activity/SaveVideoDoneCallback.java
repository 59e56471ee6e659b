/*
 * Ad-completion listener for the save screen: it dismisses the loader, then opens the file at the
 * activity's videoPath through AppUtils.openSavedVideo with its flag set to true.
 */
package com.valbefen.lyricallyvideomaker.activity;

import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.pesonal.adsdk.AdManager;

class SaveVideoDoneCallback implements AdManager.AdCompletionListener {
    final T_SaveVideoActivity activity;

    SaveVideoDoneCallback(T_SaveVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        activity.dismissLoader();
        AppUtils.openSavedVideo(activity.activity, activity.videoPath, true);
    }
}
