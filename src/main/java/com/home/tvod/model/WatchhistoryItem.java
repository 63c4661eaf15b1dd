package com.home.tvod.model;

import java.util.ArrayList;

/**
 * A watch-history item. The grid shows its TV poster like a favourite; it also keeps the banner
 * and the season list.
 */
public class WatchhistoryItem extends FavoriteItem {
    private String posterurl = "";
    private ArrayList<String> season;

    public WatchhistoryItem(String name, String posterurl, String tvposter, String contenttypesid, String permalink, ArrayList<String> season) {
        super(tvposter, name, permalink, contenttypesid);
        this.posterurl = posterurl;
        this.season = season;
    }

    public String getContenttypeid() {
        return getContentTypeIdStr();
    }

    public ArrayList<String> getSeason() {
        return season;
    }
}
