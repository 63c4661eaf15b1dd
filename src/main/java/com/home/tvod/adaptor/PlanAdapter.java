package com.home.tvod.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;
import com.home.tvod.model.PlanModel;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import app.com.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;

/**
 * The subscription plans of the sign-up plan picker, one card per plan in the subscription plan
 * row layout. The host moves the selection with focus; the selected plan shows its mark.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    private Context context;
    private ArrayList<PlanModel> plans;

    /**
     * The list the adapter is set on needs nothing from it: the host listens to it for focus.
     */
    public PlanAdapter(Context context, ArrayList<PlanModel> plans, TvRecyclerView recyclerView) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = PreferenceManager.getPreferenceManager(context).getTvlayoutFromPref() == 1
                ? R.layout.item_sub_plan_row_tv : R.layout.item_sub_plan_row;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PlanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        PlanModel plan = plans.get(position);

        // "7 days Free Trial"; a blank or 0 trial period reads "No Free Trial".
        String freeTrial = plan.getTrialPeriodStr() + " " + plan.getTrialRecurrenceStr() + " Free Trial";
        try {
            if (plan.getTrialPeriodStr().trim().length() == 0 || Integer.parseInt(plan.getTrialPeriodStr().trim()) == 0) {
                freeTrial = "No Free Trial";
            }
        } catch (NumberFormatException ex) {
            Util.logD("TAG", ex.getMessage());
        }

        holder.planName.setText(plan.getPlanNameStr());
        holder.planPrice.setText(Util.formatPrice(plan.getPurchaseValueStr(), plan.getPlanCurrencySymbolstr()));
        holder.planRecurrence.setText(plan.getFrequencyStr() + " " + plan.getRecurrenceStr());
        holder.trialRecurrence.setText(freeTrial);

        // Both states are set because holders are reused.
        holder.select_planMark.setVisibility(plan.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        ImageView select_planMark;
        TextView planName, planPrice, planRecurrence, trialRecurrence;

        public PlanViewHolder(View itemView) {
            super(itemView);
            select_planMark = itemView.findViewById(R.id.select_planMark);
            planName = itemView.findViewById(R.id.planName);
            planPrice = itemView.findViewById(R.id.planPrice);
            planRecurrence = itemView.findViewById(R.id.planRecurrence);
            trialRecurrence = itemView.findViewById(R.id.trialRecurrence);
        }
    }
}
