/*
 * Holder for one sub-category, set once by the constructor and read through getters.
 */
package com.home.tvod.model;

/**
 * One sub-category of a category, with its image and the image's size.
 */
public class SubCategoryModel {
    private String subcategoryId = "";
    private String subcategoryName = "";
    private String permalink = "";
    private String imageUrl = "";
    private int imageWidth;
    private int imageHeight;

    /**
     * Stores the six values as given. The image width and height are plain ints with no check, so
     * 0 or negative sizes are kept.
     */
    public SubCategoryModel(String subcategoryId, String subcategoryName, String permalink, String imageUrl, int imageWidth, int imageHeight) {
        this.subcategoryId = subcategoryId;
        this.subcategoryName = subcategoryName;
        this.permalink = permalink;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public String getPermalink() {
        return permalink;
    }
}
