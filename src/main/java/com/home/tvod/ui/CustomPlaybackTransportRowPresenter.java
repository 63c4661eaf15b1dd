/*
 * Transport row presenter that hides the duration and current-position text on each bound row.
 */
package com.home.tvod.ui;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.PlaybackTransportRowPresenter;
import androidx.leanback.widget.RowPresenter;

public class CustomPlaybackTransportRowPresenter extends PlaybackTransportRowPresenter
{
    private Context mContext;

    /**
     * Package-private, so only code in this package can create it.
     */
    CustomPlaybackTransportRowPresenter(Context ctx)
    {
        mContext = ctx;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item)
    {
        // Other holder types are passed through unchanged; for matching holders both views are
        // hidden before the superclass binds the row.
        if (vh instanceof ViewHolder)
        {
            ViewHolder rvh = (ViewHolder) vh;
            rvh.getDurationView().setVisibility(View.GONE);
            rvh.getCurrentPositionView().setVisibility(View.GONE);
        }
        super.onBindRowViewHolder(vh, item);

    }
}
