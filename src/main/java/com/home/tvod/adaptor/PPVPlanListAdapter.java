package com.home.tvod.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.home.tvod.R;
import com.home.tvod.model.PPVPlanItem;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.util.ArrayList;

/**
 * The pay-per-view plans of one content, one per row. The host shows all of the selected plan's
 * prices beside the list and marks the selected row by activating its parentFrame.
 */
public class PPVPlanListAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    private ArrayList<PPVPlanItem> data;
    private String contentTypesId;
    private String currencySymbol;

    public PPVPlanListAdapter(Context context, int layoutResourceId, ArrayList<PPVPlanItem> data, String contentTypesId, String currencySymbol) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.contentTypesId = contentTypesId;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PPVPlanItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.planName = row.findViewById(R.id.planName);
            holder.planPrice = row.findViewById(R.id.planPrice);
            FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), holder.planName);
            FontUtls.loadFont(context, context.getResources().getString(R.string.regular_fonts), holder.planPrice);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        PPVPlanItem item = data.get(position);
        holder.planName.setText(item.getPlanName());
        // Single-part content (types 1, 2 and 4) has one price per side: the row shows the one
        // that applies to this user. Multi-part content has show, season and episode prices,
        // which only the host's panel shows.
        if ("1".equals(contentTypesId) || "2".equals(contentTypesId) || "4".equals(contentTypesId)) {
            boolean subscribed = "1".equals(PreferenceManager.getPreferenceManager(context).getIsSubscribedFromPref());
            holder.planPrice.setText(Util.formatPrice(subscribed ? item.getPriceForSubscribed() : item.getPriceForUnsubscribed(), currencySymbol));
            holder.planPrice.setVisibility(View.VISIBLE);
        } else {
            holder.planPrice.setVisibility(View.GONE);
        }
        return row;
    }

    static class ViewHolder {
        TextView planName, planPrice;
    }
}
