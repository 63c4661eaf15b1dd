package com.home.tvod.adaptor;

import android.content.Context;

import com.home.tvod.model.GridItem;
import com.home.tvod.model.WatchhistoryItem;

import java.util.ArrayList;

/**
 * Watch-history grid. A WatchhistoryItem is a GridItem (its TV poster is the tile image), so the
 * tiles are drawn by the "view all" grid adapter in the same viewalllisting layouts.
 */
public class WatchHistoryAdapter extends ViewAllListingAdapter {

    /**
     * The caller's list itself is handed on (not a copy): later pages are appended to it and shown
     * after notifyDataSetChanged. The superclass only reads the items, as GridItems.
     */
    @SuppressWarnings("unchecked")
    public WatchHistoryAdapter(Context context, int layoutResourceId, ArrayList<WatchhistoryItem> data) {
        super(context, layoutResourceId, (ArrayList<GridItem>) (ArrayList<? extends GridItem>) data);
    }
}
