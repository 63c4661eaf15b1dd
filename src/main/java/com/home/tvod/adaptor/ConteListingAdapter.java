package com.home.tvod.adaptor;

import android.content.Context;

import com.home.tvod.model.GridItem;

import java.util.ArrayList;

/**
 * Content grid of a category. It shows GridItems in the viewalllisting layouts exactly as the
 * "view all" grid does, so it is that adapter under the name the category screens use.
 */
public class ConteListingAdapter extends ViewAllListingAdapter {

    public ConteListingAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
    }
}
