/*
 * Lists subscription plans as RecyclerView cells showing name, price, billing period and trial
 * text. onBindViewHolder formats the price and the trial text from the SubPlansItem fields. A
 * click forwards the cell's current adapter position to PlanSelectionActivity.processSubPayment,
 * which starts payment for that plan. The host activity must be PlanSelectionActivity for clicks
 * to have any effect.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;
import com.home.tvod.activity.PlanSelectionActivity;
import com.home.tvod.model.SubPlansItem;
import com.home.tvod.util.Util;

import java.util.ArrayList;

public class SubPlanAdapter extends RecyclerView.Adapter<SubPlanAdapter.SubViewHolder> {

    private Activity activity;
    private int layoutID;
    ArrayList<SubPlansItem> subPlansItems;
    View prevView;

    public SubPlanAdapter(Activity activity, int layoutID, ArrayList<SubPlansItem> subPlansItems) {
        this.activity = activity;
        this.layoutID = layoutID;
        this.subPlansItems = subPlansItems;
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutID, parent, false);
        return new SubViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubViewHolder holder, final int position) {

        final SubPlansItem plansItem = subPlansItems.get(holder.getAdapterPosition());
        String plan_name = plansItem.getName();
        // The default price string is the currency symbol joined to the raw price text, kept as is
        // for prices with a fractional part.
        String plan_price = plansItem.getCurrency().getSymbol() + plansItem.getPrice();
        // The price must parse as a double; a non-numeric price throws NumberFormatException out
        // of the bind, since this parse is outside the try block.
        double parseDouble = Double.parseDouble(plansItem.getPrice());
        // Whole prices lose the trailing decimals, for example "9.00" parses to 9.0, 9.0 % 1 is 0,
        // and the text becomes the symbol followed by "9"; "9.99" keeps its decimals.
        if(parseDouble % 1 == 0) {
             plan_price = plansItem.getCurrency().getSymbol() + (int)parseDouble;
        }


        String Recurrence = plansItem.getFrequency() + " " + plansItem.getRecurrence();
        // Builds the trial label from the period and its unit, for example "7" and "Day" give "7
        // Day Free Trial".
        String free_trial = plansItem.getTrialPeriod() + " " + plansItem.getTrialRecurrence() + " Free Trial";
        try{
            // A trial period that parses to zero replaces the label with "No Free Trial"; a period
            // that is not an integer is logged, and the composed label is kept.
            int trialperiod = Integer.parseInt(plansItem.getTrialPeriod());
            if(trialperiod == 0 || trialperiod == 0){
                free_trial = "No Free Trial";
            }
        }catch (Exception ex){
            Util.logD("TAG",ex.getMessage());
        }

        holder.planName.setText(plan_name);
        holder.planPrice.setText(plan_price);
        holder.planRecurrence.setText(Recurrence);
        holder.trialRecurrence.setText(free_trial);


        holder.main_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing unless the host is PlanSelectionActivity; the position is read
                // at click time, so it reflects moves since the bind.
                if (activity instanceof PlanSelectionActivity) {
                    ((PlanSelectionActivity) activity).processSubPayment(holder.getAdapterPosition());
                }
            }
        });
        holder.main_relative.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });



    }

    @Override
    public int getItemCount() {
        return subPlansItems.size();
    }

    public static class SubViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout main_relative, parentRelative;
        ImageView select_planMark;
        TextView planName, planRecurrence, trialRecurrence;
        TextView planPrice;

        public SubViewHolder(View itemView) {
            super(itemView);
            main_relative = itemView.findViewById(R.id.main_relative);
            parentRelative = itemView.findViewById(R.id.parentRelative);
            select_planMark = itemView.findViewById(R.id.select_planMark);
            planName = itemView.findViewById(R.id.planName);
            planPrice = itemView.findViewById(R.id.planPrice);
            planRecurrence = itemView.findViewById(R.id.planRecurrence);
            trialRecurrence = itemView.findViewById(R.id.trialRecurrence);
        }
    }

    private void resize(View view, float Ws, float Hs) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) (view.getWidth() * Ws);
        layoutParams.height = (int) (view.getHeight() * Hs);
        view.setLayoutParams(layoutParams);
    }

}
