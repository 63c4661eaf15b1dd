package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.home.tvod.R;
import com.home.tvod.model.CategoryNewItemModel;
import com.home.tvod.util.FontUtls;

import java.util.ArrayList;

/**
 * The list of category names on the new category screen. The host marks the chosen row by
 * activating its title and making it bold.
 */
public class CategoryNewListAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    private ArrayList<CategoryNewItemModel> data;

    public CategoryNewListAdapter(Context context, int layoutResourceId, ArrayList<CategoryNewItemModel> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CategoryNewItemModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TextView categoryTitle;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            categoryTitle = row.findViewById(R.id.categorytitle);
            // The font is set once per inflated row, so a rebind keeps the bold the host gave the
            // chosen row.
            FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), categoryTitle);
            row.setTag(categoryTitle);
        } else {
            categoryTitle = (TextView) row.getTag();
        }
        categoryTitle.setText(data.get(position).getCatName());
        return row;
    }
}
