/*
 * Gson wrapper whose "msg" key holds the video list returned by getVideos.
 */
package com.valbefen.lyricallyvideomaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoResponse {
    @SerializedName("msg")
    public ArrayList<VideoModel> videos;

    public ArrayList<VideoModel> getVideos() {
        return videos;
    }
}
