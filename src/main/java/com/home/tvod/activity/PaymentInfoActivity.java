package com.home.tvod.activity;

import android.content.Intent;
import android.os.Bundle;

import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * Pays for the subscription plan picked on a plan screen (non-Fire devices). It is the hosted
 * payment page of HostedPaymentActivity, opened on the backend's payment page for the plan, its
 * price and currency. The page takes the payment details, the backend records (or refuses) the
 * subscription, and the page reports the outcome through the updatePaymentStatus bridge:
 * code 200 returns RESULT_OK with a data Intent to the plan screen (or opens MainActivity when
 * the flow did not start from content), anything else returns RESULT_CANCELED with "message".
 * Nothing is charged or validated in the app itself.
 */
public class PaymentInfoActivity extends HostedPaymentActivity {

    /**
     * Name of the JavaScript bridge object the payment page calls.
     */
    private static final String PAYMENT_BRIDGE = "AndroidPayment";

    /**
     * Folder for downloaded subtitle files (getFilesDir()/SubTitleList), shared by the detail
     * screens that fill it.
     */
    public static File mediaStorageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Started from the plan selection page, the payment belongs to content the user wants to
        // watch, so the page must hand its result back rather than open the home screen.
        if (intent.getBooleanExtra("from_new_plan_page", false)) {
            Util.check_for_subscription = 1;
        }
        if (intent.getStringExtra("url") == null) {
            PreferenceManager preferenceManager = PreferenceManager.getPreferenceManager(this);
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "hostedPayment").newBuilder();
            httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            httpBuilder.addQueryParameter("plan_id", intent.getStringExtra("selected_plan_id"));
            httpBuilder.addQueryParameter("currency_id", intent.getStringExtra("currencyId"));
            httpBuilder.addQueryParameter("price", intent.getStringExtra("price"));
            httpBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            intent.putExtra("url", httpBuilder.build().toString());
        }
        if (intent.getStringExtra("payment_fun") == null) {
            intent.putExtra("payment_fun", PAYMENT_BRIDGE);
        }
        if (intent.getStringExtra("primary_color_str") == null) {
            intent.putExtra("primary_color_str", "#000000");
        }
        if (intent.getStringExtra("background_color_str") == null) {
            intent.putExtra("background_color_str", "#ffffff");
        }
        super.onCreate(savedInstanceState);
    }
}
