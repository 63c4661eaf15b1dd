/*
 * Leanback presenter that shows a fixed placeholder layout and ignores the bound item, so any
 * object can fill its row.
 */
package com.home.tvod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.home.tvod.R;

public class EmptyRowPresenter extends Presenter {
    Context mContext;

    public EmptyRowPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the row supplies layout params while the presenter framework
        // attaches the view.
        View view = inflater.inflate(R.layout.subcat_empty_row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
