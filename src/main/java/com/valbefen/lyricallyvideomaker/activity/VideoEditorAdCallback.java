/*
 * Starts an export once the editor's ad completes. Export state is prepared, the progress bar is
 * zeroed and the dialog is initialised; the dialog is then shown if hidden, and a new ExportTask
 * is stored on the activity and executed.
 */
package com.valbefen.lyricallyvideomaker.activity;

import com.pesonal.adsdk.AdManager;

class VideoEditorAdCallback implements AdManager.AdCompletionListener {
    final T_VideoEditorActivity activity;

    VideoEditorAdCallback(T_VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        activity.prepareExport();
        activity.exportProgressBar.setProgress(0);
        activity.initProgressDialog();
        // The icon animation starts only if the dialog is already showing; a dialog shown by the
        // next branch is not animated here.
        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            try {
                if (null != activity.progressAnimation)
                    activity.progressIcon.startAnimation(activity.progressAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != activity.progressDialog && !activity.progressDialog.isShowing())
            activity.progressDialog.show();
        activity.exportTask = activity.new ExportTask();
        activity.exportTask.execute();
    }
}
