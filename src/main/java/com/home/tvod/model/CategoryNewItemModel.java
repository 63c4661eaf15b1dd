/*
 * Holder for one category entry, set once by the constructor and read through getters.
 */
package com.home.tvod.model;

/**
 * One category of the category list on the new category screen.
 */
public class CategoryNewItemModel {
    private String catID = "";
    private String catName = "";
    private String catImage = "";
    private String catPermalink = "";
    /**
     * 1 when the category has sub-categories, else 0.
     */
    private Integer hasSubcategory = 0;

    /**
     * Stores the five values as given, so a null string replaces its "" default.
     */
    public CategoryNewItemModel(String catID, String catName, String catImage, String catPermalink, Integer hasSubcategory) {
        this.catID = catID;
        this.catName = catName;
        this.catImage = catImage;
        this.catPermalink = catPermalink;
        this.hasSubcategory = hasSubcategory;
    }

    public String getCatID() {
        return catID;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatPermalink() {
        return catPermalink;
    }

    /**
     * A boxed Integer: if null was passed in, this returns null, and unboxing it, as in a
     * comparison with an int, throws NullPointerException.
     */
    public Integer getHasSubcategory() {
        return hasSubcategory;
    }
}
