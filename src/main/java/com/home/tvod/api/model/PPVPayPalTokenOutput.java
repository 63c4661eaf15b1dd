package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the pay-per-view PayPal token request: the hosted PayPal page to open.
 */
public class PPVPayPalTokenOutput {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
