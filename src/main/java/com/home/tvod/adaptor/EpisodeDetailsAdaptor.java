/*
 * Feeds an AdapterView with episode detail rows. Each getView call inflates a row and fills the
 * episode name, HTML description, runtime and season/episode label. It also loads the poster with
 * Glide and switches between a play button and a coming-soon badge by publish state. A seek bar
 * shows watch progress against the episode duration, which the public converter method turns into
 * seconds. Positions index directly into the list given to the constructor.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.tvod.R;
import com.home.tvod.model.SeasonItem;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EpisodeDetailsAdaptor extends BaseAdapter {

    private ArrayList<SeasonItem> customDatas;
    private Context context;
    private int layoutResourceId;

    LanguagePreference languagePreference;

    public EpisodeDetailsAdaptor(Context context, int layoutResourceId, ArrayList<SeasonItem> customDatas) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.customDatas = customDatas;
        languagePreference = LanguagePreference.getLanguagePreference(context);
    }

    @Override
    public int getCount() {
        return customDatas.size();
    }

    @Override
    public SeasonItem getItem(int i) {
        return customDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so each row's views
        // start from the layout defaults.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (inflater != null) {
            view = inflater.inflate(layoutResourceId, parent, false);
        } else {
            view = null;
        }

        ImageView imageview = view.findViewById(R.id.ep_details_list_iv);
        ImageView play_iv = view.findViewById(R.id.movieImageOverlay);
        SeekBar progress_seekbar = view.findViewById(R.id.progress_seekbar);
        TextView ep_name_tv = view.findViewById(R.id.session_episode_name);
        TextView ep_desc_tv = view.findViewById(R.id.session_episode_description);
        TextView season_no_tv = view.findViewById(R.id.season_ep_no_tv);
        ImageView play_button = view.findViewById(R.id.play_now);
        TextView txtViewSoon = view.findViewById(R.id.txtViewSoon);
        TextView txtRuntime = view.findViewById(R.id.txtRuntime);

        // An exception from a missing field or non-numeric progress is logged and leaves the seek
        // bar as inflated, since the row is new.
        try {
            String watched_status = customDatas.get(position).getVideo_duration_progress().trim();

            int duration = converter(customDatas.get(position).getVideo_duration());

            progress_seekbar.setMax(duration);

            // For example, duration "1:30:00" gives a maximum of 5400, and progress "2700" draws
            // the bar half full; a blank or "0" value hides it.
            if (watched_status.trim().length() != 0 && !watched_status.equalsIgnoreCase("0")) {
                progress_seekbar.setProgress(Integer.parseInt(watched_status));
                progress_seekbar.setVisibility(View.VISIBLE);
            } else {
                progress_seekbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ep_name_tv.setText(customDatas.get(position).getSeasonContentName());
        FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), ep_name_tv);

        // The story is parsed as HTML in legacy mode, so tags in it render as formatting rather
        // than literal text.
        ep_desc_tv.setText(HtmlCompat.fromHtml(customDatas.get(position).getSeasonStory(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), ep_desc_tv);

        // The runtime text comes from Util's standard formatting of the same duration string used
        // for the seek bar maximum.
        txtRuntime.setText(Util.formatVideoDuration(customDatas.get(position).getVideo_duration(), Util.DURATION_FORMAT.STANDARD));
        FontUtls.loadFont(context, context.getResources().getString(R.string.light_fonts), txtRuntime);

        // A blank poster URL loads the bundled no-image drawable directly; otherwise the trimmed
        // URL is loaded, with that same drawable as the error fallback.
        if(customDatas.get(position).getPosterForTv().trim().length()==0)
        {
            Glide.with(context)
                    .load(R.drawable.no_image_tv)
                    .into(imageview);
        }
        else
        {
            Glide.with(context)
                    .load(customDatas.get(position).getPosterForTv().trim())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.animate_more_five_white)
                    .error(R.drawable.no_image_tv)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageview);
        }

        // For one particular application package the season/episode label is hidden, though its
        // text and font are still set below.
        if(context.getPackageName().equals("com.release.flowstudios.tv"))
        {
            season_no_tv.setVisibility(View.GONE);
        }

        // Builds a label such as "S2 : E5" from the item's season and episode numbers.
        String s_no = "S"+customDatas.get(position).getSeasonNo()+" : E"+customDatas.get(position).getEpisodeNo();
        season_no_tv.setText(s_no);

        FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), season_no_tv);

        FontUtls.loadFont(context, context.getResources().getString(R.string.bold_fonts), txtViewSoon);
        txtViewSoon.setText(languagePreference.getTextofLanguage("COMING_SOON", "Coming Soon"));

        // Only "1" marks published media: the play button appears and the badge hides, and every
        // other value does the reverse.
        if(customDatas.get(position).getIsMediaPublished().equals("1"))
        {
            play_button.setVisibility(View.VISIBLE);
            txtViewSoon.setVisibility(View.GONE);
        }
        else
        {
            play_button.setVisibility(View.GONE);
            txtViewSoon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    // Converts an "HH:MM:SS" style duration into seconds.
    public int converter(String time) throws ParseException {

        // Returns 0 for null or "0". Otherwise the parts are read right to left as seconds,
        // minutes and hours, so "05:10" is 310 seconds and a lone "45" is 45 seconds.
        if(time == null || time.equalsIgnoreCase("0"))
        {
            return 0;
        }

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

        // Divides the millisecond sum back down to whole seconds.
        return (int) milliseconds / 1000;
    }

}
