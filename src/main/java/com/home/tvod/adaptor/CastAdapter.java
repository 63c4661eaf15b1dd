/*
 * Shows a row of cast members, each as an image tile, and sends taps either back to the hosting
 * screen or to a cast-and-crew page. onBindViewHolder sets wider outer margins on the first and
 * last tiles and loads the image with a logo fallback. When the list holds exactly six items, it
 * turns the sixth tile into a text tile. A tap on that text tile calls changeCastList on the
 * hosting activity when it is one of three known types. A tap on any other tile starts
 * CastAndCrewActivity for that actor.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.apisdk.apiModel.CastDetails_item;
import com.home.tvod.R;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.CastAndCrewActivity;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.util.Util;

import java.util.ArrayList;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {
    private int layoutResourceId;
    private ArrayList<CastDetails_item> data;
    private Activity activity;

    public CastAdapter(Activity context, int layoutResourceId, ArrayList<CastDetails_item> data) {
        this.activity = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public CastAdapter.CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating recycle view item layout
        View itemView = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        return new CastViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CastAdapter.CastViewHolder holder, final int position) {
        final CastDetails_item item = data.get(position);
        // getImage_link() must not return null; the trimmed value only decides which load path is
        // taken.
        String imguri = item.getImage_link().trim();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.listViewLayout.getLayoutParams();

        // Example with 6 items: position 0 gets 8dp left and 2dp right, position 5 gets 2dp left
        // and 8dp right, and the rest get 2dp on each side. With a single item only the first
        // branch runs, so its right edge gets just 2dp.
        if (position == 0) {

            layoutParams.leftMargin = Util.convertDpToPixel(activity, 8);
            layoutParams.rightMargin = Util.convertDpToPixel(activity, 2);
        } else if (position == data.size() - 1) {

            layoutParams.leftMargin = Util.convertDpToPixel(activity, 2);
            layoutParams.rightMargin = Util.convertDpToPixel(activity, 8);
        } else {
            layoutParams.leftMargin = Util.convertDpToPixel(activity, 2);
            layoutParams.rightMargin = Util.convertDpToPixel(activity, 2);
        }
        holder.listViewLayout.setLayoutParams(layoutParams);

        if (imguri.trim().length() == 0) {
            Glide.with(activity).load(R.drawable.logo).into(holder.videoImageview);
        } else {


            // The untrimmed link is passed to Glide, and the logo stands in while loading and on
            // failure.
            Glide.with(activity).load(item.getImage_link())
                    .thumbnail(0.1f)
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImageview);
        }

        // Position 5 exists only when there are at least 6 items, so this holds only for exactly
        // 6. With 6 items the sixth tile shows the text view, and with 7 or more every tile shows
        // its image.
        if (position == 5 && data.size() <= 6) {
            holder.textViewAll.setVisibility(View.VISIBLE);
            holder.videoImageview.setVisibility(View.GONE);
        } else {
            // Visibility is reset on this path because a recycled holder may still be showing the
            // text tile.
            holder.textViewAll.setVisibility(View.GONE);
            holder.videoImageview.setVisibility(View.VISIBLE);


        }

        // The listener captures this bind's position and item, and it is replaced each time the
        // holder is bound again.
        holder.listViewLayout.setOnClickListener(view -> {
            // The visibility check keeps the tap consistent with what the tile actually shows, not
            // only with its position.
            if (position == 5 && holder.textViewAll.getVisibility() == View.VISIBLE) {


                // A host that is none of these three types makes a tap on the text tile do
                // nothing.
                if (activity instanceof MultipartActivity) {
                    ((MultipartActivity) activity).changeCastList();
                } else if (activity instanceof SinglepartActivity) {
                    ((SinglepartActivity) activity).changeCastList();
                } else if (activity instanceof AudioDetailsActivity) {
                    ((AudioDetailsActivity) activity).changeCastList();
                }
            } else {

                String crew_id = item.getActor_permalink();

                String crew_profile_name = item.getActorName();
                String Actor_name = item.getActorName();

                Intent intent = new Intent(activity, CastAndCrewActivity.class);
                intent.putExtra("permalink", crew_id) ;
                intent.putExtra("Actor_name", Actor_name) ;
                // The flag starts the new screen without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);




            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class CastViewHolder extends RecyclerView.ViewHolder {
        ImageView videoImageview;
        RelativeLayout listViewLayout;
        TextView textViewAll;

        public CastViewHolder(View itemView) {
            super(itemView);
            videoImageview = itemView.findViewById(R.id.movieImageView);
            listViewLayout = itemView.findViewById(R.id.listViewLayout);
            textViewAll = itemView.findViewById(R.id.textViewAll);
        }
    }
}
