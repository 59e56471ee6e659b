/*
 * Gson model for one video entry with title, category, thumbnail, link and zip fields, plus a
 * local downloaded flag that callers change through setDownloaded. It implements Serializable so
 * instances can be written with Java object serialization.
 */
package com.valbefen.lyricallyvideomaker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoModel implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("title")
    String title;

    @SerializedName("category")
    String category;

    @SerializedName("video_thumb")
    String videoThumb;

    @SerializedName("video_link")
    String videoLink;

    @SerializedName("video_zip")
    String videoZip;

    /**
     * Has no SerializedName, so Gson fills it only from a key named "downloaded"; otherwise it
     * stays false.
     */
    boolean downloaded;

    public String getTitle() {
        return title;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public String getVideoZip() {
        return videoZip;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public String toString() {
        return "VideoModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", category='" + category + '\'' +
                ", videoThumb='" + videoThumb + '\'' +
                ", video_link='" + videoLink + '\'' +
                ", video_zip='" + videoZip + '\'' +
                '}';
    }
}
