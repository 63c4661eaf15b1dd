/*
 * Holder for one plan. The constructor sets fourteen values, and selected is the only one that can
 * change later, through setSelected. Strings are stored as given, so a null argument overrides the
 * "" default and its getter returns null.
 */
package com.home.tvod.model;

/**
 * One subscription plan of the sign-up plan picker. selected marks the plan that has focus.
 */
public class PlanModel {
    private String planNameStr = "";
    private String purchaseValueStr = "";
    private String recurrenceStr = "";
    private String frequencyStr = "";
    /**
     * Starts as whatever the constructor was given; only setSelected changes it.
     */
    private boolean selected;
    private String studioIdStr = "";
    /**
     * An int stored as given, with no range check.
     */
    private int status;
    private String languageIdStr = "";
    private String planIdStr = "";
    private String planCurrencyIdStr = "";
    private String planCurrencySymbolstr = "";
    private String trialPeriodStr = "";
    private String trialRecurrenceStr = "";
    private String currencyCountryCodeStr = "";

    /**
     * Arguments follow field order, with selected fifth and the int status seventh. Most of the
     * others are Strings, so two swapped string arguments compile without complaint.
     */
    public PlanModel(String planNameStr, String purchaseValueStr, String recurrenceStr, String frequencyStr, boolean selected,
                     String studioIdStr, int status, String languageIdStr, String planIdStr, String planCurrencyIdStr,
                     String planCurrencySymbolstr, String trialPeriodStr, String trialRecurrenceStr, String currencyCountryCodeStr) {
        this.planNameStr = planNameStr;
        this.purchaseValueStr = purchaseValueStr;
        this.recurrenceStr = recurrenceStr;
        this.frequencyStr = frequencyStr;
        this.selected = selected;
        this.studioIdStr = studioIdStr;
        this.status = status;
        this.languageIdStr = languageIdStr;
        this.planIdStr = planIdStr;
        this.planCurrencyIdStr = planCurrencyIdStr;
        this.planCurrencySymbolstr = planCurrencySymbolstr;
        this.trialPeriodStr = trialPeriodStr;
        this.trialRecurrenceStr = trialRecurrenceStr;
        this.currencyCountryCodeStr = currencyCountryCodeStr;
    }

    public String getPlanNameStr() {
        return planNameStr;
    }

    /**
     * The purchase value is text, not a number, so any sum or comparison needs it parsed first.
     */
    public String getPurchaseValueStr() {
        return purchaseValueStr;
    }

    public String getRecurrenceStr() {
        return recurrenceStr;
    }

    public String getFrequencyStr() {
        return frequencyStr;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes this plan only; nothing here clears selected on the other plans, so keeping a single
     * selected plan is up to whoever calls it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPlanIdStr() {
        return planIdStr;
    }

    public String getPlanCurrencyIdStr() {
        return planCurrencyIdStr;
    }

    public String getPlanCurrencySymbolstr() {
        return planCurrencySymbolstr;
    }

    public String getTrialPeriodStr() {
        return trialPeriodStr;
    }

    public String getTrialRecurrenceStr() {
        return trialRecurrenceStr;
    }

    public String getCurrencyCountryCodeStr() {
        return currencyCountryCodeStr;
    }
}
