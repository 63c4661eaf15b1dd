/*
 * Lists season numbers as selectable tabs for EpisodeDetailsActivity. selectedIndex marks the one
 * activated tab and starts at the first row. A click moves the selection and asks the activity to
 * load that season. A tab gaining focus stops the activity's preview player.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;
import com.home.tvod.activity.EpisodeDetailsActivity;
import com.home.tvod.util.LanguagePreference;

import java.util.ArrayList;

public class SeasonGridAdapter extends RecyclerView.Adapter<SeasonGridAdapter.SeasonViewHolder> {
    private Context mContext;
    private ArrayList<String> seasonItems;
    LanguagePreference languagePreference;
    /**
     * This index is kept only in the adapter; rows show it through their activated state.
     */
    private int selectedIndex = 0;

    public SeasonGridAdapter(Context mContext, ArrayList<String> seasonItems) {
        this.mContext = mContext;
        this.seasonItems = seasonItems;
        languagePreference = LanguagePreference.getLanguagePreference(mContext);
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_list, parent, false);
        return new SeasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SeasonViewHolder holder, int position) {
        // The label is the translated "SEASON" text plus the item; for example, item "2" with no
        // translation gives "Season 2".
        String seasonName = languagePreference.getTextofLanguage("SEASON", "Season") + " " + seasonItems.get(position);
        Typeface bold = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.semibold_fonts));
        holder.text_season_title.setTypeface(bold);
        holder.text_season_title.setText(seasonName);

        if (position == selectedIndex) {
            holder.text_season_title.setActivated(true);
        } else {
            holder.text_season_title.setActivated(false);
        }

        // The position is captured at bind time, and the activity callback runs only when the host
        // is EpisodeDetailsActivity.
        holder.text_season_title.setOnClickListener(v -> {
            if (mContext instanceof EpisodeDetailsActivity) {
                updateCurrentItem(position);
                ((EpisodeDetailsActivity) mContext).getNewSeasonData(seasonItems.get(position));
            }
        });

        holder.text_season_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focussed) {
                // Only gaining focus stops the preview; losing focus does nothing.
                if (focussed) {
                    if (mContext instanceof EpisodeDetailsActivity) {
                        ((EpisodeDetailsActivity) mContext).stopPreviewPlayer();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasonItems.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old tab loses the activated state and the new
     * one gains it. For example, a selection moving from 0 to 2 redraws both tabs.
     */
    public void updateCurrentItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public TextView text_season_title;

        public SeasonViewHolder(View view) {
            super(view);
            text_season_title = (TextView) view.findViewById(R.id.text_season_title);
        }
    }
}
