/*
 * Fills each search result row with a poster, title, release year, genre and duration, and hides
 * absent fields along with the separators between them. getView either reuses a recycled row and
 * the ViewHolder stored in its tag, or inflates a new row and caches its views. Values counted as
 * absent are empty strings and the literal string "null", and for the poster only the empty case.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.home.apisdk.apiModel.Search_Data_otput;
import com.home.tvod.R;
import com.home.tvod.util.FontUtls;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private ArrayList<Search_Data_otput> data = new ArrayList<>();
    private int layoutResourceId;
    private Context context;
    /**
     * These hold the values of the most recently bound item only, and are overwritten on each
     * getView call.
     */
    String posterfortv="";
    String name="";

    public SearchAdapter(Context context, int layoutResourceId, ArrayList<Search_Data_otput> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Lookups by id happen only once per inflated row. Recycled rows get their cached views
        // back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.movie_name = row.findViewById(R.id.movie_name);
            holder.releaseyear = row.findViewById(R.id.releaseyear);
            holder.vertical_line1 = row.findViewById(R.id.vertical_line1);
            holder.gen = row.findViewById(R.id.gen);
            holder.vertical_line2 = row.findViewById(R.id.vertical_line2);
            holder.video_duration = row.findViewById(R.id.video_duration);
            holder.videoImageview = row.findViewById(R.id.movieImageView);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Search_Data_otput item = data.get(position);
        posterfortv=item.getTvimage();
        name=item.getName();

        // An empty or whitespace-only poster URL shows the bundled image. Otherwise Glide loads a
        // 10% thumbnail first, falls back to the same bundled image on error, and caches both the
        // original and the resized image on disk.
        if (posterfortv.trim().length() == 0) {
            (holder).videoImageview.setImageResource(R.drawable.languageimage);
        } else {

            Glide.with(context)
                    .load(posterfortv)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.languageimage)
                    .error(R.drawable.languageimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((holder).videoImageview);

        }

        // The API can send the word "null" as a name, and that is shown as an empty title.
        if (item.getName().equals("null")) {
            holder.movie_name.setText("");
        } else {
            holder.movie_name.setText(item.getName());
            FontUtls.loadFont(context, context.getResources()
                    .getString(R.string.semibold_fonts), holder.movie_name);
        }

        if (item.getRelease_date().trim().equals("") || item.getRelease_date().trim().equals("null") || item.getRelease_date() == null) {
            holder.releaseyear.setVisibility(View.GONE);
            holder.vertical_line1.setVisibility(View.GONE);
        } else {
            holder.releaseyear.setVisibility(View.VISIBLE);
            // The year is the first four characters of the date; for example, "2019-05-01" shows
            // "2019". A present date shorter than four characters would throw here.
            holder.releaseyear.setText(item.getRelease_date().substring(0, 4));
            FontUtls.loadFont(context, context.getResources()
                    .getString(R.string.light_fonts), holder.releaseyear);
        }
        if (item.getGenre().equals("") || item.getGenre().equals(" ") || item.getGenre().trim().equals("null") || item.getGenre() == null) {
            holder.gen.setVisibility(View.GONE);
            holder.vertical_line1.setVisibility(View.GONE);
        } else {
            holder.gen.setVisibility(View.VISIBLE);
            holder.gen.setText(item.getGenre());
            FontUtls.loadFont(context, context.getResources()
                    .getString(R.string.light_fonts), holder.gen);
            // Selecting the genre view lets a marquee-ellipsized text scroll, if the layout sets
            // marquee.
            holder.gen.setSelected(true);
        }
        if (item.getVideo_duration().trim().equals("") || item.getVideo_duration().trim().equals("null") || item.getVideo_duration() == null) {
            holder.video_duration.setVisibility(View.GONE);
            holder.vertical_line2.setVisibility(View.GONE);
        } else {
            holder.video_duration.setVisibility(View.VISIBLE);
            holder.video_duration.setText(item.getVideo_duration_text());
            FontUtls.loadFont(context, context.getResources()
                    .getString(R.string.light_fonts), holder.video_duration);
        }
        // The separator visibility set by the checks above is reset and recomputed here. line1
        // shows only when both date and genre are present; line2 shows only when duration is
        // present and at least one of date or genre is. For example, date "2019-05-01", no genre
        // and a duration gives "2019 | duration": line1 is hidden and line2 is shown.
        holder.vertical_line1.setVisibility(View.VISIBLE);
        holder.vertical_line2.setVisibility(View.VISIBLE);
        if (!item.getRelease_date().trim().equals("") && !item.getRelease_date().equals("null")) {
            if (!item.getGenre().trim().equals("") && !item.getGenre().equals("null")) {
                if (item.getVideo_duration().trim().equals("") || item.getVideo_duration().equals("null")) {
                    holder.vertical_line2.setVisibility(View.GONE);
                }
            } else {
                if (!item.getVideo_duration().trim().equals("") && !item.getVideo_duration().equals("null")) {
                    holder.vertical_line1.setVisibility(View.GONE);
                } else {
                    holder.vertical_line1.setVisibility(View.GONE);
                    holder.vertical_line2.setVisibility(View.GONE);
                }
            }
        } else {
            if (!item.getGenre().trim().equals("") && !item.getGenre().equals("null")) {
                if (!item.getVideo_duration().trim().equals("") && !item.getVideo_duration().equals("null")) {
                    holder.vertical_line1.setVisibility(View.GONE);
                } else {
                    holder.vertical_line1.setVisibility(View.GONE);
                    holder.vertical_line2.setVisibility(View.GONE);
                }
            } else {
                if (!item.getVideo_duration().trim().equals("") && !item.getVideo_duration().equals("null")) {
                    holder.vertical_line1.setVisibility(View.GONE);
                    holder.vertical_line2.setVisibility(View.GONE);
                } else {
                    holder.vertical_line1.setVisibility(View.GONE);
                    holder.vertical_line2.setVisibility(View.GONE);
                }
            }
        }

        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Search_Data_otput getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    static class ViewHolder {
        TextView movie_name, title, releaseyear, gen, video_duration, vertical_line1, vertical_line2, content_title;
        ImageView videoImageview;
    }

}
