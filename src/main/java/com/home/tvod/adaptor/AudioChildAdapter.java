/*
 * Binds a list of AudioChildData entries to rows that each show a poster, a title and a celebrity
 * name. getView reuses a recycled row when one is given and inflates one otherwise. It then resets
 * the row's top margin, applies fonts and fills the views from the entry at that position. Because
 * rows are recycled, every bound value is set again on each call, so no value left over from an
 * earlier position stays on screen.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.tvod.R;
import com.home.tvod.model.AudioChildData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.Util;

import java.util.ArrayList;

public class AudioChildAdapter extends BaseAdapter {
    private ArrayList<AudioChildData> data;
    private Context mContext;
    LanguagePreference languagePreference;

    public AudioChildAdapter(Context context, ArrayList<AudioChildData> data) {
        mContext = context;
        this.data = data;
        languagePreference = new LanguagePreference(context);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view skips inflation and keeps whatever margin, text and image its last
        // position gave it.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_audio_child_layout, parent, false); // Create layout
        }

        RelativeLayout parent_layout=view.findViewById(R.id.parent_relative);
        ImageView poster = view.findViewById(R.id.poster);
        TextView title = view.findViewById(R.id.title);
        TextView celeb_name = view.findViewById(R.id.celeb_name);
        // The adapter reads the list it was given, not a copy, so changes the caller makes to that
        // list show up at the next bind.
        AudioChildData movie = data.get(position);
        // The cast only works while parent_relative sits inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent_layout.getLayoutParams();
        // The tag keeps the layout's own top margin from the first time this row view is bound. A
        // recycled view that once served position 0 still carries that tag, so its original margin
        // can be put back for later positions.
        if (parent_layout.getTag() == null) {
            parent_layout.setTag(layoutParams.topMargin);
        }
        if (position==0)
        {
            // The first row gets a 20dp top margin; other rows get back the top margin from the layout.
            layoutParams.topMargin= Util.convertDpToPixel(mContext,20);
        }
        else
        {
            layoutParams.topMargin = (Integer) parent_layout.getTag();
        }
        parent_layout.setLayoutParams(layoutParams);

        FontUtls.loadFont(mContext,mContext.getResources().getString(R.string.semibold_fonts),title);
        FontUtls.loadFont(mContext,mContext.getResources().getString(R.string.regular_fonts),celeb_name);
        // If the poster load fails, the fallback drawable is shown instead.
        Glide.with(mContext).load(movie.getPosterForTv()).error(R.drawable.languageimage).into(poster);
        title.setText(movie.getTitle());
        celeb_name.setText(movie.getCeleb_name());

        return view;
    }
}
