/*
 * Shows a vertical list of playlist videos, each card with a poster, a title and either a play
 * icon or a "soon" label. getView reuses convertView when given, but looks up its child views
 * again on every call. Each call also builds new card layout parameters, so margins from earlier
 * positions are not carried over. The first card gets extra top space and the last card extra
 * bottom space.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.api.model.PlaylistData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.Util;

import java.util.ArrayList;

public class VideoPlaylistAdapter extends BaseAdapter {

    private Context mContext;
    private int layoutResID;
    private ArrayList<PlaylistData> playlistDataList;

    public VideoPlaylistAdapter(Context mContext, int layoutResID, ArrayList<PlaylistData> playlistDataArrayList) {
        this.mContext = mContext;
        this.layoutResID = layoutResID;
        this.playlistDataList = playlistDataArrayList;

    }

    @Override
    public int getCount() {
        // One row per playlist entry, with no cap.
        return playlistDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return playlistDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview;
        LayoutInflater gridInflater;

        gridInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the recycled row when there is one; otherwise inflates a new one from
        // layoutResID.
        rowview = (convertView != null) ? convertView : gridInflater.inflate(layoutResID, parent, false);

        ImageView poster = rowview.findViewById(R.id.content_poster);
        RelativeLayout main_layout = rowview.findViewById(R.id.parentRelative);
        TextView content_name = rowview.findViewById(R.id.content_title);
        TextView txtViewSoon = rowview.findViewById(R.id.txtViewSoon);
        ImageView play_now = rowview.findViewById(R.id.play_now);

        PlaylistData playlistData = playlistDataList.get(position);
        String poster1 = playlistData.getPosterForTv();
        // Loads the TV poster and shows no_image_tv when the load fails; DiskCacheStrategy.ALL
        // caches both the source and the resized image.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(poster1).error(R.drawable.no_image_tv);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(poster);

        content_name.setText(playlistData.getTitle());
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.regular_fonts), content_name);
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.bold_fonts), txtViewSoon);

        // Only the value 1 counts as published: published items show the play icon, and every
        // other value shows the soon label.
        boolean isMediaPublished = playlistData.getIsMediaPublished()==1;
        if(isMediaPublished){
            play_now.setVisibility(View.VISIBLE);
            txtViewSoon.setVisibility(View.GONE);
        }else {
            play_now.setVisibility(View.GONE);
            txtViewSoon.setVisibility(View.VISIBLE);
        }
        // New parameters are built for each call, starting with zero margins, so a recycled card
        // that had the first or last margin goes back to none.
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        int length = playlistDataList.size();

        // Position 0 gets 24dp extra on top and the last position gets 56dp extra at the bottom;
        // in a one-item list only the top margin applies because the first branch matches first.
        if(position == 0){
            cardLayoutParams.setMargins(
                    cardLayoutParams.leftMargin,
                    cardLayoutParams.topMargin+ Util.convertDpToPixel(mContext,24),
                    cardLayoutParams.rightMargin,
                    cardLayoutParams.bottomMargin
            );
        }else if(position == length-1){
            cardLayoutParams.setMargins(
                    cardLayoutParams.leftMargin,
                    cardLayoutParams.topMargin,
                    cardLayoutParams.rightMargin,
                    cardLayoutParams.bottomMargin+Util.convertDpToPixel(mContext,56)
            );
        }
        main_layout.setLayoutParams(cardLayoutParams);


        return rowview;
    }
}
