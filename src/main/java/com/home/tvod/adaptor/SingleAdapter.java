/*
 * Fills a grid of up to five poster cells from a list of SingleItemModel items. The fifth cell is
 * a fixed "More" tile rather than an item. getView inflates a row once, caches its views in a
 * ViewHolder on the row's tag and rebinds that holder on reuse. For poster cells it starts a Glide
 * load whose listener sets which title view shows once the image arrives or fails. Hosting code
 * must pass an Activity as the context, because inflation casts it.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.home.tvod.R;
import com.home.tvod.model.SingleItemModel;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;

import java.util.ArrayList;

public class SingleAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up on the next
     * getCount and getView.
     */
    private ArrayList<SingleItemModel> data;
    private Context context;
    private int layoutResourceId;
    private LanguagePreference languagePreference;

    public SingleAdapter(Context context, int layoutResourceId, ArrayList<SingleItemModel> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        languagePreference = new LanguagePreference(context);
    }

    @Override
    public int getCount() {
        // Caps the grid at five cells, for example 8 items give 5 cells (indices 0 to 3 posters, 4
        // the More tile) while 3 items give 3 poster cells and no More tile.
        return Math.min(data.size(), 5);
    }

    @Override
    public SingleItemModel getItem(int position) {
        return data.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous Glide listener below can reach the holder of the row
        // being bound.
        final ViewHolder finalHolder;
        View row = convertView;
        if (row == null) {
            // Casts the context to Activity to get its inflater, so a non-Activity context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            finalHolder = new ViewHolder();
            finalHolder.content_title = (TextView) row.findViewById(R.id.content_title);
            finalHolder.seemoretextview = (TextView) row.findViewById(R.id.seemore_Text_View);
            finalHolder.videoImageview = (ImageView) row.findViewById(R.id.movieImageView);
            finalHolder.seemoreImageview = (ImageView) row.findViewById(R.id.seemore_Imageview);
            finalHolder.txtViewTitle = (TextView) row.findViewById(R.id.txtViewTitle);

            // The typeface is built from assets only when a row is first inflated; recycled rows
            // keep it through the tagged holder.
            Typeface CF = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.semibold_fonts));
            finalHolder.content_title.setTypeface(CF);
            finalHolder.seemoretextview.setTypeface(CF);
            finalHolder.txtViewTitle.setTypeface(CF);

            row.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) row.getTag();
        }
        // Fetched for every position, but only the poster branch reads it; index 4 exists whenever
        // this runs because getCount returns 5 only for lists of at least five items.
        SingleItemModel item = data.get(position);
        // Index 4 is the last cell the count allows, and it always shows the More tile with a
        // localized label in place of the fifth item's poster.
        if (position == 4) {

            finalHolder.videoImageview.setImageResource(R.drawable.languageimage);
            finalHolder.seemoreImageview.setVisibility(View.VISIBLE);
            finalHolder.txtViewTitle.setVisibility(View.GONE);
            finalHolder.seemoreImageview.setImageResource(R.drawable.ic_see_more);
            // Tints the see-more icon with the platform's secondary dark text colour; SRC_IN keeps
            // the icon's shape and replaces its colours.
            finalHolder.seemoreImageview.setColorFilter(ContextCompat.getColor(context, android.R.color.secondary_text_dark), PorterDuff.Mode.SRC_IN);
            String more_language = languagePreference.getTextofLanguage("MORE", "More");
            finalHolder.seemoretextview.setText(more_language);
            FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), finalHolder.seemoretextview);

        } else {
            String posterpath = item.getPosterimage();
            String title = item.getTitle();
            // The same title goes to the overlay and to the fallback title, and the listener picks
            // which of them is visible.
            finalHolder.txtViewTitle.setText(title);
            finalHolder.content_title.setText(title);
            FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), finalHolder.content_title);
            // thumbnail(0.1f) makes Glide first show a version at a tenth of the target size while
            // the full image loads.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(posterpath).
                    thumbnail(0.1f);

            // DiskCacheStrategy.ALL keeps both the original download and the resized result on
            // disk, so scrolling back to a cell reuses them.
            requestBuilder
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.languageimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // On failure the plain title is shown over the error drawable;
                            // returning false lets Glide still put that drawable into the view.
                            finalHolder.content_title.setVisibility(View.VISIBLE);
                            //image failed to load
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // On success the fallback title is hidden, and the overlay title
                            // appears only when the showTitleOverlayOnPoster resource flag is
                            // true; returning false lets Glide set the image.
                            finalHolder.content_title.setVisibility(View.GONE);
                            if(context.getResources().getBoolean(R.bool.showTitleOverlayOnPoster))
                            {
                                finalHolder.txtViewTitle.setVisibility(View.VISIBLE);
                            }

                            //image loaded successfully
                            return false;
                        }

                    }).into(finalHolder.videoImageview);
        }

        return row;
    }

    /**
     * Caches the cell's views after the first findViewById calls so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {

        public ImageView videoImageview, seemoreImageview;
        public TextView content_title, seemoretextview, txtViewTitle;
    }

}
