/*
 * Runnable that, when run, sets the video editor activity's export button back to clickable.
 */
package com.valbefen.lyricallyvideomaker.activity;

class ClearClickableRunnable implements Runnable {
    final T_VideoEditorActivity activity;

    ClearClickableRunnable(T_VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exportButton.setClickable(true);
    }
}
