/*
 * Adds nothing to VideoPreviewAdCallback and passes the adapter and index on unchanged, so both
 * behave alike.
 */
package com.valbefen.lyricallyvideomaker.adapter;

/**
 * Runs after the rewarded ad shown for a premium video tap, and then does what
 * VideoPreviewAdCallback does.
 */
class VideoRewardAdCallback extends VideoPreviewAdCallback {

    VideoRewardAdCallback(VideoNewAdapter videoNewAdapter, int i) {
        super(videoNewAdapter, i);
    }
}
