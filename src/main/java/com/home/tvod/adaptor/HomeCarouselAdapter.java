package com.home.tvod.adaptor;

import android.content.Context;

import com.home.tvod.model.GridItem;

import java.util.ArrayList;

/**
 * Banner carousel of the home page: the GridItem image carousel under the name the home page
 * declares it by.
 */
public class HomeCarouselAdapter extends AutoCarouselAdapter {

    public HomeCarouselAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
    }
}
