package com.home.tvod.api.controller;

import com.home.tvod.api.model.PPVPayPalTokenOutput;

/**
 * Pay-per-view PayPal token request. Only its listener is used: PlanSelectionActivity implements
 * it and opens the hosted PayPal page at the returned URL on code 200.
 */
public class GetPPVPayPalToken {

    public interface GetPPVPayPalTokenListener {
        void onGetPPVPayPalTokenPreExecuted();

        void onGetPPVPayPalTokenPostExecuted(PPVPayPalTokenOutput response, int status_code, String message);
    }
}
