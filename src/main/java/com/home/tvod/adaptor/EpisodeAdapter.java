/*
 * Binds a list of season episodes into RecyclerView rows for an episode screen. Each row shows a
 * poster loaded with Glide, the title, a coming-soon badge for unpublished media, and a watch
 * progress bar. The bar's maximum is the episode's duration string converted to seconds by
 * converter. Rows are inflated from the layout id passed to the constructor. Tapping a poster
 * hands the episode to the hosting activity's playContent, but only when that activity is an
 * EpisodeDetailsActivity.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.activity.EpisodeDetailsActivity;
import com.home.tvod.model.SeasonItem;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    private ArrayList<SeasonItem> seasonItems;
    private Activity activity;
    private int layoutResourceId;
    /**
     * Looked up once in the constructor and used to localise the coming-soon badge text.
     */
    LanguagePreference languagePreference;

    public EpisodeAdapter(Activity activity, int layoutResourceId, ArrayList<SeasonItem> seasonItems) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.seasonItems = seasonItems;
        languagePreference = LanguagePreference.getLanguagePreference(activity);
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is passed so the layout's own params are applied.
        View view = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {

        // Reads the holder's current adapter position to pick the item shown in this row.
        int currentPos = holder.getAdapterPosition();
        SeasonItem item = seasonItems.get(currentPos);

        String videoImg = item.getPosterForTv();
        String videoTitle = item.getSeasonContentName();

        // A Typeface is created from the semibold asset on every bind and applied to both title
        // views.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.semibold_fonts));
        holder.title.setTypeface(tf);
        holder.txtViewTitle.setTypeface(tf);

        holder.txtViewTitle.setText(videoTitle);
        holder.title.setText(videoTitle);

        Glide.with(activity)
                .load(videoImg)
                .thumbnail(0.1f)
                .placeholder(R.drawable.animate_more_five_white)
                .error(R.drawable.languageimage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.videoImageview);

        // A blank poster URL selects the plain title view; otherwise the overlay title is chosen.
        if(videoImg.trim().length()!=0)
        {
            holder.txtViewTitle.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        }
        else
        {
            holder.txtViewTitle.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        }

        holder.txtViewTitle.setVisibility(View.GONE);

        FontUtls.loadFont(activity,activity.getResources().getString(R.string.bold_fonts), holder.txtViewSoon );
        holder.txtViewSoon.setText(languagePreference.getTextofLanguage("COMING_SOON", "Coming Soon"));

        // Only the exact string "1" counts as published; any other value, including "0" or empty,
        // shows the coming-soon badge.
        if (item.getIsMediaPublished().equals("1")) {
            holder.txtViewSoon.setVisibility(View.GONE);
        } else {
            holder.txtViewSoon.setVisibility(View.VISIBLE);
        }

        // A null field or non-numeric progress lands in the catch, which logs and hides the bar so
        // nothing is left over from the row this holder last showed.
        try {
            // Progress is shown only when the stored value is non-blank and not "0". For example,
            // duration "00:45:00" gives a maximum of 2700, and progress "900" fills a third of the
            // bar.
            String watched_status = item.getVideo_duration_progress().trim();

            int duration = converter(item.getVideo_duration());

            holder.continue_progress_bar.setMax(duration);

            if (watched_status.trim().length() != 0 && !watched_status.equalsIgnoreCase("0")) {
                holder.continue_progress_bar.setProgress(Integer.parseInt(watched_status));
                holder.continue_progress_bar.setVisibility(View.VISIBLE);
            } else {
                holder.continue_progress_bar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.continue_progress_bar.setVisibility(View.GONE);
        }

        // With any activity other than EpisodeDetailsActivity the tap does nothing.
        holder.videoImageview.setOnClickListener(v -> {
            if (activity instanceof EpisodeDetailsActivity) {
                ((EpisodeDetailsActivity) activity).playContent(seasonItems.get(position));
            }
        });

        holder.videoImageview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasonItems.size();
    }

    // Converts an "HH:MM:SS" style duration into seconds.
    private int converter(String time) throws ParseException {

        // Null or "0" short-circuits to a duration of 0 without splitting.
        if (time == null || time.equalsIgnoreCase("0")) {
            return 0;
        }

        // The parts are read right to left: the last is seconds, the one before is minutes, the
        // third from the end is hours, and anything further left is ignored. For "01:02:03" that
        // is 3 s + 2 min + 1 h = 3,723,000 ms, returned as 3723.
        String arr[] = time.split(":");
        long milliseconds = 0;

        int i = arr.length - 1;

        if (i >= 0) {
            milliseconds += TimeUnit.SECONDS.toMillis(Util.parseLong(arr[i]));
            i--;
        }
        if (i >= 0) {
            milliseconds += TimeUnit.MINUTES.toMillis(Util.parseLong(arr[i]));
            i--;
        }
        if (i >= 0) {
            milliseconds += TimeUnit.HOURS.toMillis(Util.parseLong(arr[i]));
        }

        // Reduces the accumulated milliseconds back to whole seconds for the progress bar maximum.
        return (int) milliseconds / 1000;
    }

    /**
     * Caches a row's views once per inflated layout so that each bind avoids repeating the
     * findViewById lookups.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView txtViewTitle;
        SeekBar progress_seekbar;
        ProgressBar continue_progress_bar;

        public TextView txtViewSoon;

        public ImageView videoImageview;

        public EpisodeViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.content_title);
            videoImageview = view.findViewById(R.id.movieImageView);
            txtViewTitle = view.findViewById(R.id.txtViewTitle);
            progress_seekbar = view.findViewById(R.id.progress_seekbar);
            continue_progress_bar = view.findViewById(R.id.continue_progress_bar);
            txtViewSoon = view.findViewById(R.id.txtViewSoon);

        }
    }
}
