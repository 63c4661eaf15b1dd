package com.home.tvod.model;

/**
 * One sort option of the category content: its label and the value sent as sort order.
 */
public class SortMetaData {
    private String name = "";
    private String permalink = "";
    private String is_default = "";

    public SortMetaData(String name, String permalink, String is_default) {
        this.name = name;
        this.permalink = permalink;
        this.is_default = is_default;
    }

    public String getName() {
        return name;
    }

    public String getPermalink() {
        return permalink;
    }
}
