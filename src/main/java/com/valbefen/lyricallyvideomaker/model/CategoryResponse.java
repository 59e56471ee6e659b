/*
 * Gson wrapper whose "msg" key carries the list of category images and whose "code" key fills
 * statusCode, which only toString reads.
 */
package com.valbefen.lyricallyvideomaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {
    @SerializedName("code")
    String statusCode;

    @SerializedName("msg")
    public ArrayList<CategoryImage> images;

    /**
     * Gson leaves this null when the JSON has no "msg" key.
     */
    public ArrayList<CategoryImage> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "CategoryResponse{" +
                "msg=" + images +
                ", code='" + statusCode + '\'' +
                '}';
    }
}
