/*
 * Value holder for one category tile. It is filled once through the constructor and read through
 * getters, and since there are no setters nothing changes the fields afterwards.
 */
package com.home.tvod.model;

/**
 * One category of the category row, with the details of the content shown for it (all "" when the
 * category has no details).
 */
public class CategoryItemModel {
    private String categoryId = "";
    private String categoryName = "";
    private String categoryImage = "";
    private String cpermalink = "";
    private String detailsName = "";
    private String detailsImage = "";
    /**
     * Description, genre, rating, release year and duration are kept as text exactly as passed;
     * nothing here parses or formats them.
     */
    private String categoryDesc = "";
    private String categoryGenre = "";
    private String categoryRating = "";
    private String categoryReleaseYear = "";
    private String categoryVideoduration = "";

    /**
     * Takes eleven strings in field order, from categoryId to categoryVideoduration, and stores
     * them all as given. A null argument therefore replaces the "" default, and its getter returns
     * null. Every position is a String, so two swapped arguments still compile.
     */
    public CategoryItemModel(String categoryId, String categoryName, String categoryImage, String cpermalink,
                             String detailsName, String detailsImage, String categoryDesc, String categoryGenre,
                             String categoryRating, String categoryReleaseYear, String categoryVideoduration) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.cpermalink = cpermalink;
        this.detailsName = detailsName;
        this.detailsImage = detailsImage;
        this.categoryDesc = categoryDesc;
        this.categoryGenre = categoryGenre;
        this.categoryRating = categoryRating;
        this.categoryReleaseYear = categoryReleaseYear;
        this.categoryVideoduration = categoryVideoduration;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCpermalink() {
        return cpermalink;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public String getCategoryGenre() {
        return categoryGenre;
    }

    public String getCategoryRating() {
        return categoryRating;
    }

    public String getCategoryReleaseYear() {
        return categoryReleaseYear;
    }

    public String getCategoryVideoduration() {
        return categoryVideoduration;
    }
}
