package com.home.tvod.model;

/**
 * A favourite: a grid tile with a poster, a name, a permalink and a content type id, so it is a
 * GridItem. getTvimage is the name its adapter reads the poster by.
 */
public class FavoriteItem extends GridItem {

    public FavoriteItem(String tvimage, String name, String permalink, String contentTypeIdStr) {
        super(tvimage, permalink, name, contentTypeIdStr);
    }

    public String getTvimage() {
        return getTvImage();
    }
}
