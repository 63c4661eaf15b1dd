/*
 * Fills a list or grid with favourite items. Each row shows a Glide-loaded TV poster, or a
 * fallback image with a visible title when the item has no poster. A title overlay's visibility is
 * driven by two boolean resources. Rows are recycled through a ViewHolder stored as the row tag,
 * so each bind resets the visibility of every view it touches. The context must be an Activity
 * because inflation casts it; the two static bitmap helpers are not called from getView.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.model.FavoriteItem;

import java.util.ArrayList;

public class FavoAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * Overwritten with the current item's poster URL on every getView call; it carries nothing
     * from one row to the next.
     */
    String posterfortv = "";
    String name = "";
    private ArrayList<FavoriteItem> data = new ArrayList<FavoriteItem>();

    public FavoAdapter(Context context, int layoutResourceId, ArrayList<FavoriteItem> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FavoriteItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // The semibold typeface is created and applied only when a row is first inflated; recycled
        // rows keep it through the holder.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.videoImageview = (ImageView) row.findViewById(R.id.movieImageView);

            holder.content_title = (TextView) row.findViewById(R.id.content_title);
            holder.txtViewTitle =   row.findViewById(R.id.txtViewTitle);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.semibold_fonts));
            holder.content_title.setTypeface(tf);
            holder.txtViewTitle.setTypeface(tf);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        FavoriteItem item = data.get(position);
        posterfortv = item.getTvimage();
        holder.txtViewTitle.setText(item.getName());

        // With no poster, the fallback drawable is set directly and the plain title is shown; with
        // one, the plain title is hidden and Glide loads the URL.
        if (posterfortv.trim().length() == 0) {
            holder.videoImageview.setImageResource(R.drawable.languageimage);
            holder.content_title.setText(item.getName());
            holder.content_title.setVisibility(View.VISIBLE);
        } else {
            holder.content_title.setVisibility(View.GONE);

            Glide.with(context)
                    .load(posterfortv)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.languageimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImageview);
        }

        // A poster plus showTitleOverlayOnPoster shows the overlay with the item name. Otherwise,
        // titleOverlayBelowPoster shows the overlay with a newline and space in place of the name.
        // If neither holds, the overlay is hidden.
        if(posterfortv.trim().length()!=0 && context.getResources().getBoolean(R.bool.showTitleOverlayOnPoster))
        {
            holder.txtViewTitle.setVisibility(View.VISIBLE);
        }
        else if(context.getResources().getBoolean(R.bool.titleOverlayBelowPoster)){

            holder.txtViewTitle.setVisibility(View.VISIBLE);
            holder.txtViewTitle.setText("\n ");

        }else
        {
            holder.txtViewTitle.setVisibility(View.GONE);
        }

        return row;
    }

    static class ViewHolder {

        public TextView content_title, txtViewTitle ;
        public ImageView videoImageview;


    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight. Those set the sample size for the second pass, which builds the bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. For a 1000-wide, 2000-high image and a 250x500 request, the halves are 500 and
     * 1000; factor 1 passes, but at factor 2 the height gives 500, which is not above 500, so 2 is
     * returned. Images already within bounds return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
