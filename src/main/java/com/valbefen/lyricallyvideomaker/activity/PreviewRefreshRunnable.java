/*
 * Runnable whose run asks the preview activity to refresh its preview, passing true.
 */
package com.valbefen.lyricallyvideomaker.activity;

class PreviewRefreshRunnable implements Runnable {
    final T_VideoPreviewActivity activity;

    PreviewRefreshRunnable(T_VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPreview(true);
    }
}
