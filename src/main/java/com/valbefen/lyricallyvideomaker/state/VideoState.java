/*
 * Static holders for a current video, a pending video and a loaded flag, shared process-wide.
 */
package com.valbefen.lyricallyvideomaker.state;

import com.valbefen.lyricallyvideomaker.model.VideoModel;

public class VideoState {

    public static VideoModel currentVideo;
    public static VideoModel pendingVideo;
    public static boolean loaded = false;
}
