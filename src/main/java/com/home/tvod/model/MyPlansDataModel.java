/*
 * Stores the five plan strings given to its constructor exactly as passed, null included; this
 * class offers no way to change them afterwards.
 */
package com.home.tvod.model;

/**
 * One of the user's current subscription plans.
 */
public class MyPlansDataModel {
    private String recurrence = "";
    private String price = "";
    private String amount = "";
    private String name = "";
    private String currencySymbol = "";

    public MyPlansDataModel(String recurrence, String price, String amount, String name, String currencySymbol) {
        this.recurrence = recurrence;
        this.price = price;
        this.amount = amount;
        this.name = name;
        this.currencySymbol = currencySymbol;
    }
}
