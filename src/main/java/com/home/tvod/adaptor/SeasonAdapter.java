/*
 * Binds season cards in a list. Each card shows the season's TV poster and its title, and clicking
 * the poster opens EpisodeDetailsActivity for that season. Which of the two title views is visible
 * depends on whether a poster URL is present.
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
import com.home.tvod.activity.EpisodeDetailsActivity;
import com.home.tvod.model.SeasonContent;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
    private ArrayList<SeasonContent> seasonContents = new ArrayList<>();
    private int layoutResourceId;

    private Activity activity;

    public SeasonAdapter(Activity activity, int layoutResourceId, ArrayList<SeasonContent> seasonContents) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.seasonContents = seasonContents;
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        return new SeasonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SeasonViewHolder viewHolder, int position) {
        // Reads the holder's current adapter position instead of the position parameter.
        SeasonContent content = seasonContents.get(viewHolder.getAdapterPosition());
        String tv_images = content.getPosterForTv();
        String parent_permalink = content.getParentPermalink();
        String season_permalink = content.getPermalink();
        String season_name = content.getTitle();


        Typeface bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.semibold_fonts));
        viewHolder.title.setTypeface(bold);
        viewHolder.txtViewTitle.setTypeface(bold);
        viewHolder.txtViewTitle.setText(season_name);

        viewHolder.title.setText(season_name);

        // Glide shows an animated placeholder while loading and the language image if loading
        // fails.
        Glide.with(activity)
                .load(tv_images)
                .thumbnail(0.1f)
                .placeholder(R.drawable.animate_more_five_white)
                .error(R.drawable.languageimage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((viewHolder).videoImageview);

        // With a poster, txtViewTitle is shown and content_title is hidden; with an empty or blank
        // URL it is the other way round.
        if(tv_images.trim().length()!=0){
            viewHolder.txtViewTitle.setVisibility(View.VISIBLE);
            viewHolder.title.setVisibility(View.GONE);
        }else{
            viewHolder.txtViewTitle.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.VISIBLE);
        }


        // The permalinks captured at bind time go into the intent together with a season-page flag
        // and the flow marker "flow_from_category".
        viewHolder.videoImageview.setOnClickListener(v->{
            Intent i = new Intent(activity, EpisodeDetailsActivity.class);
            i.putExtra("is_season_page", true);
            i.putExtra("parent_permalink", parent_permalink);
            i.putExtra("season_permalink", season_permalink);
            i.putExtra("flow_from", "flow_from_category");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(i);
        });

        viewHolder.videoImageview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {


            }
        });
    }

    @Override
    public int getItemCount() {
        return seasonContents.size();
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView videoImageview;
        public TextView txtViewTitle;

        public SeasonViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.content_title);
            videoImageview = (ImageView) view.findViewById(R.id.movieImageView);
            txtViewTitle = (TextView) view.findViewById(R.id.txtViewTitle);
        }
    }
}
