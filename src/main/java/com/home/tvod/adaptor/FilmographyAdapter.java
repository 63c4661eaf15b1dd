/*
 * Lists a cast member's filmography as poster tiles, showing at most the first five entries. Rows
 * are built and recycled with SingleAdapter's ViewHolder stored as the row tag. Each bind loads
 * the TV image URL with Glide, or shows a fallback drawable with a visible title when there is no
 * URL. The context must be an Activity for inflation, and the static bitmap helpers are not called
 * from getView.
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
import com.home.apisdk.apiModel.GetCastDetailsOutputModel;
import com.home.tvod.R;

import java.util.ArrayList;
import java.util.List;

public class FilmographyAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    String muvitypeid;
    String posterfortv = "";
    private ArrayList<GetCastDetailsOutputModel.CastDetails> data = new ArrayList<GetCastDetailsOutputModel.CastDetails>();
    private List<String> elements ;

    public FilmographyAdapter(Context context, int layoutResourceId,
                              ArrayList<GetCastDetailsOutputModel.CastDetails> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Caps the count at five while getItem and getView still index the full list, so the
        // widget asks only for positions 0 to 4.
        return Math.min(data.size(),5);
    }

    @Override
    public GetCastDetailsOutputModel.CastDetails getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // The holder type belongs to SingleAdapter, so the tag stored on a new row must be that
        // type for the cast on recycled rows to succeed.
        final SingleAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SingleAdapter.ViewHolder();
            holder.videoImageview = (ImageView) row.findViewById(R.id.movieImageView);

            holder.content_title = (TextView) row.findViewById(R.id.content_title);
            holder.txtViewTitle =   row.findViewById(R.id.txtViewTitle);
            Typeface tf = Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.semibold_fonts));
            holder.content_title.setTypeface(tf);
            holder.txtViewTitle.setTypeface(tf);
            row.setTag(holder);
        } else {
            holder = (SingleAdapter.ViewHolder) row.getTag();
        }

        GetCastDetailsOutputModel.CastDetails item = data.get(position);
        posterfortv = item.getTvUrl();


        // Both titles are set on every bind because a recycled holder may still carry the previous
        // row's text.
        holder.content_title.setText(item.getName());
        holder.txtViewTitle.setText(item.getName());

        // A blank TV URL loads the fallback drawable through Glide and shows the plain title.
        // Otherwise the plain title is hidden and the URL loads with no placeholder, falling back
        // to the no-image drawable on error.
        if (posterfortv.trim().length() == 0) {
            holder.content_title.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.languageimage).into(holder.videoImageview);
        } else {
            holder.content_title.setVisibility(View.GONE);

            Glide.with(context)
                    .load(posterfortv)
                    .thumbnail(0.1f)
                    .error(R.drawable.no_image_tv)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImageview);

        }
        // A poster with showTitleOverlayOnPoster shows the name. Otherwise titleOverlayBelowPoster
        // shows the overlay with a newline-and-space text, and if neither holds the overlay is
        // hidden.
        if(posterfortv.trim().length()!=0 && context.getResources().getBoolean(R.bool.showTitleOverlayOnPoster))
        {
            holder.txtViewTitle.setVisibility(View.VISIBLE);

        }
        else if(context.getResources().getBoolean(R.bool.titleOverlayBelowPoster)){

            holder.txtViewTitle.setVisibility(View.VISIBLE);
            holder.txtViewTitle.setText("\n ");

        }
        else
        {
            holder.txtViewTitle.setVisibility(View.GONE);
        }

        return row;
    }

    static class ViewHolder {
        public TextView title,content_title, txtViewTitle;
        public ImageView videoImageview;

    }

    /**
     * The bounds-only first decode fills the dimensions used to choose the sample size; the second
     * decode produces the reduced bitmap.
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
     * For an 800-wide, 600-high image and a 100x100 request, the halves are 400 and 300. Factor 1
     * gives 300 and 400, so it doubles; factor 2 gives 150 and 200, so it doubles again; factor 4
     * gives 75, not above 100, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
