package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the pay-per-view PayPal token request: the hosted PayPal page to open, with the
 * server's code and msg.
 */
public class PPVPayPalTokenOutput {

    @SerializedName("code")
    private int code;

    /**
     * The JSON key is "msg", not "message".
     */
    @SerializedName("msg")
    private String message;

    @SerializedName("url")
    private String url;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
