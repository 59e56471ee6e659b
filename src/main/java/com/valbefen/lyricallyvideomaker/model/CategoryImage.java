/*
 * Gson model for one category image entry, filled from the JSON keys id, category, subcategory and
 * image_url. Only id and subcategory have getters, while category and imageUrl are read only by
 * toString.
 */
package com.valbefen.lyricallyvideomaker.model;

import com.google.gson.annotations.SerializedName;

public class CategoryImage {

    @SerializedName("id")
    String id;

    @SerializedName("category")
    String category;

    @SerializedName("subcategory")
    String subcategory;

    @SerializedName("image_url")
    String imageUrl;

    public String getId() {
        return id;
    }

    public String getSubcategory() {
        return subcategory;
    }

    @Override
    public String toString() {
        return "CategoryImg{" +
                "id='" + id + '\'' +
                ", category='" + category + '\'' +
                ", subcategory='" + subcategory + '\'' +
                ", image_url='" + imageUrl + '\'' +
                '}';
    }
}
