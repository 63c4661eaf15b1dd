/*
 * Shows each season entry as the localised word for "Season" followed by the entry string. A
 * stored preference chooses between a TV row layout and a standard row layout. The same list is
 * handed to ArrayAdapter and kept in customDatas, so both index the same entries.
 */
package com.home.tvod.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.home.tvod.R;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;

import java.util.ArrayList;

public class EpisodeListAdaptor extends ArrayAdapter<String> {

    private ArrayList<String> customDatas;
    private Context context;
    Fragment fragment;
    String permalink;

    LanguagePreference languagePreference;

    public EpisodeListAdaptor(Context context, int textViewResourceId, ArrayList<String> customDatas, String permalink) {
        super(context, textViewResourceId, customDatas);
        this.context = context;
        this.permalink = permalink;
        this.customDatas = customDatas;
        languagePreference = new LanguagePreference(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // TV layout when the TV layout preference is set
        View view;
        // Any preference value other than 1 falls back to the standard row layout.
        if(PreferenceManager.getPreferenceManager(context).getTvlayoutFromPref()==1)
        {
            view = inflater.inflate(R.layout.episode_list_item_tv, parent, false);
        }
        else
        {
            view = inflater.inflate(R.layout.episode_list_item, parent, false);
        }

        TextView textView = view.findViewById(R.id.Seasons);
        // For example, entry "3" shows as "Season 3", with "Season" passed as the default text for
        // the key.
        textView.setText(languagePreference.getTextofLanguage("SEASON", "Season")+" "+customDatas.get(position));
        FontUtls.loadFont(context,context.getResources().getString(R.string.regular_fonts), textView );

        // The row built for position 0 has performClick called on it before it is returned, each
        // time it is built.
        if(position==0)
        {
            view.performClick();
        }

        return view;
    }

}
