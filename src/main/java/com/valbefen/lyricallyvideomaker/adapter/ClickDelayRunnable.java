/*
 * Sets AppConfig.clickEnabled back to true when run; the constructor ignores the adapter passed
 * in.
 */
package com.valbefen.lyricallyvideomaker.adapter;

import com.valbefen.lyricallyvideomaker.config.AppConfig;

/**
 * Posted after a video tap; opens the shared tap gate again when run.
 */
class ClickDelayRunnable implements Runnable {

    ClickDelayRunnable(VideoNewAdapter videoNewAdapter) {
    }

    @Override
    public void run() {
        AppConfig.clickEnabled = true;
    }
}
