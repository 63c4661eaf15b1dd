package com.home.tvod.adaptor;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

/**
 * Leanback array adapter for the sub-category browser: its rows and the items of each row.
 */
public class CustomArrayObjectAdapter extends ArrayObjectAdapter {

    public CustomArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }
}
