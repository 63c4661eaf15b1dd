/*
 * Binds GridItem entries to poster cells in a RecyclerView row that is hosted by a
 * CategoryListingNewUx screen. Each bind loads the item's TV image, or a fallback image with the
 * name, and sets whether the overlay title shows. The bind also attaches a click listener and a
 * focus listener. A click opens a single-part or multi-part detail screen based on the item's
 * content type id. A focus change tells the host which row, tagged by viewID, now holds focus.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.activity.CategoryListingNewUx;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.model.GridItem;
import com.home.tvod.util.Util;

import java.util.ArrayList;

public class SubCatAdapter extends RecyclerView.Adapter<SubCatAdapter.SimpleViewHolder> {

    private Activity activity;
    private ArrayList<GridItem> data = new ArrayList<>();
    private int layoutResourceId;
    /**
     * Id stamped on every item view of this adapter, so the host can tell which row a focused cell
     * belongs to.
     */
    int viewID;

    public SubCatAdapter(Activity activity, int layoutResourceId, ArrayList<GridItem> data, int viewID) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.viewID = viewID;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Gives each cell the row's id; the focus listener reads it back through
        // holder.itemView.getId().
        holder.itemView.setId(viewID);
        // Builds the typeface from assets again on every bind, since the view holder keeps no
        // reference to it.
        Typeface CF = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.semibold_fonts));
        holder.txtViewTitle.setTypeface(CF);
        holder.title.setTypeface(CF);
        // The item comes from the holder's adapter position; getTvImage must not return null
        // because it is trimmed below.
        final GridItem item = data.get(holder.getAdapterPosition());
        final String tvImage = item.getTvImage();
        holder.txtViewTitle.setText(item.getName());
        // A blank or whitespace-only image path shows the fallback drawable with the name in the
        // plain title view instead of a network load.
        if (tvImage.trim().length() == 0) {
            holder.title.setText(item.getName());
            holder.title.setVisibility(View.VISIBLE);
            Glide.with(activity).load(R.drawable.languageimage).into(holder.videoImageview);
        } else {
            holder.title.setVisibility(View.GONE);
            Glide.with(activity).load(tvImage).thumbnail(0.1f)
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.languageimage).diskCacheStrategy
                    (DiskCacheStrategy.ALL).into(holder.videoImageview);
        }
        // The overlay title shows only for items with a real image and only when
        // showTitleOverlayOnPoster is true, which also hides any overlay left visible by a
        // recycled holder.
        if (tvImage.trim().length() != 0 && activity.getResources().getBoolean(R.bool.showTitleOverlayOnPoster)) {
            holder.txtViewTitle.setVisibility(View.VISIBLE);
        } else
            holder.txtViewTitle.setVisibility(View.GONE);

        holder.videoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content type ids are compared as trimmed strings, ignoring case.
                String contentTypeID = item.getContentTypeIdStr().trim();


                String Permalink = item.getPermalink().trim();

                // For example, id "2" opens SinglepartActivity and "3" opens MultipartActivity,
                // both with the trimmed permalink and flow_from set to flow_from_category; any
                // other id, such as "5", only shows a toast.
                if (contentTypeID.equalsIgnoreCase("1") || contentTypeID.equalsIgnoreCase("2") || contentTypeID.equalsIgnoreCase("4")) {
                    Intent singlepart = new Intent(activity, SinglepartActivity.class);
                    singlepart.putExtra("permalink", Permalink);
                    singlepart.putExtra("flow_from","flow_from_category");
                    singlepart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    activity.startActivity(singlepart);

                } else if (contentTypeID.trim().equalsIgnoreCase("3")) {
                    Intent movies = new Intent(activity, MultipartActivity.class);
                    movies.putExtra("permalink", Permalink);
                    movies.putExtra("flow_from", "flow_from_category");

                    movies.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(movies);
                } else {
                    Util.showToastMessage(activity, "Content not Supported");
                }
            }
        });
        holder.videoImageview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Only the first cell of a row asks the host to override D-pad handling; focus
                    // on any other cell turns the override off. The position used is the one
                    // captured at bind time.
                    if(position == 0 )    {
                      ((CategoryListingNewUx) activity).setOverrideDpad(true);
                    }else {
                        ((CategoryListingNewUx) activity).setOverrideDpad(false);

                    }
                    ((CategoryListingNewUx) activity).setCurrentSelectedRow(holder.itemView.getId());

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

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
