/*
 * Leanback presenter that shows each GridItem as an image tile from layout_category_item. It loads
 * the image with Glide and shows the title text only when the item has no image URL.
 */
package com.home.tvod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.model.GridItem;

public class CategoryPresenter extends Presenter {
    Context mContext;

    public CategoryPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView t = new TextView(parent.getContext());
        t.setFocusable(true);
        t.setFocusableInTouchMode(true);
        t.setBackground(parent.getContext().getResources().getDrawable(R.drawable.test_bg));
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The holder wraps the inflated layout; attachToRoot is false so the row adds the view
        // itself.
        View view = inflater.inflate(R.layout.layout_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // Every item bound here must be a GridItem, or the cast throws ClassCastException.
        GridItem mGridItem = (GridItem) o;
        View v = viewHolder.view;
        ImageView movieImageView = (ImageView) v.findViewById(R.id.movieImageView);
        TextView contentScreenTitle = (TextView) v.findViewById(R.id.content_title);
        // A 10% thumbnail appears first, with the progress drawable while loading and
        // languageimage on failure; DiskCacheStrategy.ALL caches both the source and resized
        // images.
        Glide.with(mContext).load(mGridItem.getTvImage())
                .thumbnail(0.1f)
                .placeholder(android.R.drawable.progress_indeterminate_horizontal)
                .error(R.drawable.languageimage).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(movieImageView);

        contentScreenTitle.setText(mGridItem.getName());
        //Show Title if image is missing
        if (mGridItem.getTvImage().length() == 0) {
            contentScreenTitle.setVisibility(View.VISIBLE);
        } else {
            contentScreenTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
