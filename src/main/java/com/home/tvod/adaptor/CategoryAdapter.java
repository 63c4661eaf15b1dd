/*
 * Binds category items into a row of image tiles. onCreateViewHolder inflates the caller's layout
 * and sets the semibold font on both text views once per holder. onBindViewHolder fills the views
 * from the item at that position and attaches a tap handler that starts ContentListing. The list
 * passed in is kept by reference, so a change the host makes to it shows once the host notifies
 * the adapter.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.activity.ContentListing;
import com.home.tvod.model.CategoryItemModel;
import com.home.tvod.util.FontUtls;

import java.util.ArrayList;

/**
 * One row of categories, each shown by its image (or its name when it has none). Tapping one
 * opens its content listing.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.SimpleViewHolder> {

    private Context context;
    private int layoutResourceId;
    /**
     * Read by position at bind time, and getItemCount reports its size, so an empty list shows no
     * tiles.
     */
    private ArrayList<CategoryItemModel> data;

    public CategoryAdapter(Context context, int layoutResourceId, ArrayList<CategoryItemModel> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        SimpleViewHolder holder = new SimpleViewHolder(view);
        // Fonts are set here rather than in onBindViewHolder so that a recycled holder is not
        // styled again on every bind.
        FontUtls.loadFont(context, context.getResources().getString(R.string.semibold_fonts), holder.title);
        FontUtls.loadFont(context, context.getResources().getString(R.string.semibold_fonts), holder.txtViewTitle);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final CategoryItemModel item = data.get(position);
        final String image = item.getCategoryImage();
        holder.txtViewTitle.setText(item.getCategoryName());
        // A blank image URL shows the fallback image with the name as text instead.
        if (image.trim().length() == 0) {
            holder.title.setText(item.getCategoryName());
            holder.title.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.languageimage).into(holder.videoImageview);
        } else {
            // Hidden explicitly because holders are reused, and a previous bind of a blank-image
            // item may have made it visible.
            holder.title.setVisibility(View.GONE);
            // Loads a thumbnail at 10% size first, shows the animated placeholder while loading,
            // falls back to the same default image as the blank case on error, and caches both the
            // original and the transformed image on disk.
            Glide.with(context).load(image).thumbnail(0.1f)
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.languageimage).diskCacheStrategy
                    (DiskCacheStrategy.ALL).into(holder.videoImageview);
        }
        // The overlay title shows only on a tile with a real image, and only when the
        // showTitleOverlayOnPoster resource is true; a blank-image tile already shows the name in
        // content_title.
        if (image.trim().length() != 0 && context.getResources().getBoolean(R.bool.showTitleOverlayOnPoster)) {
            holder.txtViewTitle.setVisibility(View.VISIBLE);
        } else {
            holder.txtViewTitle.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one from the holder's previous item,
        // so a tap opens the category now shown.
        holder.videoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ContentListing reads the category's permalink and shows its name as the title.
                Intent intent = new Intent(context, ContentListing.class);
                intent.putExtra("permalink", item.getCpermalink());
                intent.putExtra("name", item.getCategoryName());
                // Opens the listing without the window transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the three views once per inflated row. The caller's layout must contain all three
     * ids, or a field is null and binding throws.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView videoImageview;
        public TextView title;
        public TextView txtViewTitle;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.content_title);
            videoImageview = view.findViewById(R.id.movieImageView);
            txtViewTitle = view.findViewById(R.id.txtViewTitle);
        }
    }
}
