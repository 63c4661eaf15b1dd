package com.home.tvod.adaptor;

import android.content.Context;

import com.home.tvod.model.GridItem;
import com.home.tvod.model.MylibraryItem;

import java.util.ArrayList;

/**
 * My Library grid. A MylibraryItem is a GridItem, so the tiles are drawn by the "view all" grid
 * adapter in the same viewalllisting layouts.
 */
public class MylibraryAdapter extends ViewAllListingAdapter {

    /**
     * The caller's list itself is handed on (not a copy), so grid positions keep indexing it. The
     * superclass only reads the items, as GridItems.
     */
    @SuppressWarnings("unchecked")
    public MylibraryAdapter(Context context, int layoutResourceId, ArrayList<MylibraryItem> data) {
        super(context, layoutResourceId, (ArrayList<GridItem>) (ArrayList<? extends GridItem>) data);
    }
}
