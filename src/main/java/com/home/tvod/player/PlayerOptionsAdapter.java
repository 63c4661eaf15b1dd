package com.home.tvod.player;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.home.tvod.R;

import java.util.ArrayList;

/**
 * Rows of the player options dialog (subtitles, audio tracks or resolutions). It is ListAdapter's
 * sublist row, which shows the text before the first comma ("English,en" shows "English"; names
 * without a comma show whole), and it marks the option now in use: that row is activated and its
 * text bold.
 */
public class PlayerOptionsAdapter extends ListAdapter {
    private final int currentPos;

    public PlayerOptionsAdapter(Context context, ArrayList<String> objects, int currentPos) {
        super(context, R.layout.sublist, objects, "audio");
        this.currentPos = currentPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        boolean current = position == currentPos;
        row.setActivated(current);
        TextView itemView = row.findViewById(R.id.textView);
        itemView.setTypeface(Typeface.create(itemView.getTypeface(), current ? Typeface.BOLD : Typeface.NORMAL));
        return row;
    }
}
