/*
 * Feeds a RecyclerView carousel of GridItem entries, using an item layout chosen by the caller.
 * Each bind shows the item's TV image. When the item has no image URI, it shows a fallback
 * drawable with the item's name as text instead. The item's selected flag is copied onto the image
 * view so selected-state styling follows the data.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.home.tvod.R;
import com.home.tvod.model.GridItem;

import java.util.ArrayList;

public class AutoCarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GridItem> data;
    private Context mContext;
    private int layoutResourceId;

    public AutoCarouselAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int pos) {
        // Inflating with a null root drops the layout_ attributes of the item root, so the
        // RecyclerView gives the item its default layout params.
        View view = View.inflate(mContext, layoutResourceId, null);
        RecyclerViewHolder mViewHolder = new RecyclerViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewHolder mViewHolder = (RecyclerViewHolder) holder;
        GridItem item = data.get(position);
        String imguri = item.getTvImage();
        // getTvImage() must not return null. A blank URI shows the fallback drawable, and only
        // then is the title text shown.
        if (imguri.trim().length() == 0) {
            // Clearing cancels any load still pending from this holder's previous item, which
            // could otherwise replace the fallback drawable when it finishes.
            Glide.with(mContext).clear(mViewHolder.videoImageview);
            mViewHolder.videoImageview.setImageResource(R.drawable.languageimage);
            mViewHolder.content_title.setText(item.getName());
        } else {
            // The title is blanked so a recycled holder does not keep the name of an earlier
            // image-less item.
            mViewHolder.content_title.setText("");
            Glide.with(mContext).load(imguri).
                    thumbnail(0.1f)
                    .into(mViewHolder.videoImageview);
        }

        // Both states are set on every bind because a recycled holder may still be marked selected
        // from another item.
        if (item.isSelected()) {
            mViewHolder.videoImageview.setSelected(true);
        } else {
            mViewHolder.videoImageview.setSelected(false);

        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView videoImageview;
        TextView content_title;
        FrameLayout mFrameLayout;


        RecyclerViewHolder(View view) {
            super(view);
            content_title = view.findViewById(R.id.content_title);
            videoImageview = view.findViewById(R.id.movieImageView);

        }
    }

}
