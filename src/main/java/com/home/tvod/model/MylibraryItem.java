package com.home.tvod.model;

/**
 * A purchased item of My Library. It holds the same four values as a favourite, in the same order.
 */
public class MylibraryItem extends FavoriteItem {

    public MylibraryItem(String tvposter, String name, String permalink, String contenttypesid) {
        super(tvposter, name, permalink, contenttypesid);
    }

    public String getContenttypeid() {
        return getContentTypeIdStr();
    }
}
