/*
 * Shows strings in a list, one TextView per row from the sublist layout, with the text chosen by
 * the type given at construction. For "subtitle" the whole string is shown. For "audio" and
 * "resolution" only the part before the first comma is shown, so "English,en" shows "English" and
 * a string without a comma is shown whole. Rows are reused through convertView.
 */
package com.home.tvod.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.home.tvod.R;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<String> {
    ArrayList<String> arrayList;
    String type;

    public ListAdapter(Context context, int resource, ArrayList<String> objects, String type) {
        super(context, resource, objects);
        arrayList = objects;
        this.type = type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sublist, null);
        }
        TextView itemView = convertView.findViewById(R.id.textView);
        // Types are compared ignoring case. For any other type the row keeps whatever text its
        // layout or a reused view already had.
        if (type.equalsIgnoreCase("subtitle")) {
            itemView.setText(arrayList.get(position));
        }
        if (type.equalsIgnoreCase("audio")) {
            String[] arr = arrayList.get(position).split(",");
            itemView.setText(arr[0]);
        }
        if (type.equalsIgnoreCase("resolution")) {
            String[] arr = arrayList.get(position).split(",");
            itemView.setText(arr[0]);
        }
        return convertView;
    }


}
