/*
 * Holds one feed entry in fields that the constructor stores as given, with no checks. The getters
 * return those fields unchanged, and title and path are also public for direct reads.
 */
package com.valbefen.lyricallyvideomaker.data.model;

import java.io.Serializable;

/**
 * One video of the status feed. Serializable, since the feed's list travels in the launching
 * intent as "mdata". path and thumbUrl are relative to AppConfig.mediaBaseUrl.
 */
public class RemoteVideo implements Serializable {
    int id;
    public String title;
    public String path;
    String thumbUrl;
    int shareCount;
    int downloadCount;
    int videoType;

    /**
     * Arguments are stored in declaration order; swapping the two counts or the two URL strings
     * goes unnoticed, because each pair shares a type.
     */
    public RemoteVideo(int id, String title, String path, String thumbUrl, int shareCount, int downloadCount, int videoType) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.thumbUrl = thumbUrl;
        this.shareCount = shareCount;
        this.downloadCount = downloadCount;
        this.videoType = videoType;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the title field; the entry has no separate name.
     */
    public String getName() {
        return title;
    }

    /**
     * The same value as the field path, which the feed's share and download read directly.
     */
    public String getVideoPath() {
        return path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getVideoType() {
        return videoType;
    }
}
