/*
 * Fills a "view all" grid with one poster cell per GridItem, with no cap on the count. getView
 * inflates a row once, keeps its views in a tagged ViewHolder and rebinds them on reuse. Items
 * without a TV image get a fallback drawable with the name shown. Other items start a Glide load
 * whose failure callback shows the name. The overlay title view is then set from two boolean
 * resources: shown with the name, shown blank, or hidden. The context must be an Activity because
 * inflation casts it.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.home.tvod.R;
import com.home.tvod.model.GridItem;

import java.util.ArrayList;

public class ViewAllListingAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    private ArrayList<GridItem> data;
    /**
     * Overwritten with the current item's TV image on each getView call and read only within that
     * call.
     */
    private String posterfortv = "";
    private String name = "";

    public ViewAllListingAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GridItem getItem(int position) {
        return data.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        if (row == null) {
            // Casts the context to Activity for its inflater, so a non-Activity context throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.content_title = (TextView) row.findViewById(R.id.content_title);
            holder.videoImageview = (ImageView) row.findViewById(R.id.movieImageView);
            holder.txtViewTitle = row.findViewById(R.id.txtViewTitle);

            // The typeface is created only when a row is inflated and reaches recycled rows
            // through the tagged holder.
            Typeface CF = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.semibold_fonts));
            holder.content_title.setTypeface(CF);
            holder.txtViewTitle.setTypeface(CF);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        GridItem item = data.get(position);
        posterfortv = item.getTvImage();

        // A final copy of the holder, so the anonymous listener below can change the title of this
        // row.
        final ViewHolder finalHolder = holder;
        holder.txtViewTitle.setText(item.getName());
        // A blank or whitespace-only image path shows the fallback drawable and the name directly,
        // without starting a load.
        if (posterfortv.trim().length() == 0) {
            holder.videoImageview.setImageResource(R.drawable.languageimage);
            holder.content_title.setText(item.getName());
            holder.content_title.setVisibility(View.VISIBLE);
        }
        else {
            // The plain title is hidden before the load starts and comes back only if the load
            // fails.
            holder.content_title.setVisibility(View.GONE);
            RequestBuilder<Drawable> requestBuilder = Glide.with
                    (context).load(posterfortv)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.languageimage);
            requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            //image failed to load
                            finalHolder.content_title.setText(item.getName());
                            finalHolder.content_title.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            //image loaded successfully
                            return false;
                        }

                    }).into(holder.videoImageview);
        }
        // Three outcomes: the overlay shows the name when an image path exists and
        // showTitleOverlayOnPoster is true; otherwise, when titleOverlayBelowPoster is true, it
        // stays visible but holds the blank two-line text "\n " instead of the name; in every
        // other case it is hidden.
        if (posterfortv.trim().length() != 0 && context.getResources().getBoolean(R.bool.showTitleOverlayOnPoster)) {
            holder.txtViewTitle.setVisibility(View.VISIBLE);
        } else if (context.getResources().getBoolean(R.bool.titleOverlayBelowPoster)){
            holder.txtViewTitle.setVisibility(View.VISIBLE);
            holder.txtViewTitle.setText("\n ");
        }
        else
            holder.txtViewTitle.setVisibility(View.GONE);
        return row;
    }

    static class ViewHolder {
        public ImageView videoImageview;
        public TextView content_title;
        public TextView txtViewTitle;
    }
}
