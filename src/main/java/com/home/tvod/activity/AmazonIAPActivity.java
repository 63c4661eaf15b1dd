/*
 * Runs an Amazon in-app purchase for the SKUs handed over in the launching intent and then
 * prepares a backend request that records the purchase. onCreate wires the Back and Retry buttons,
 * shows a progress indicator and registers a PurchaseListener that reports back to this activity.
 * onStart copies the intent extras into fields and asks Amazon for product data, and onResume
 * requests user data and purchase updates. Tapping Retry buys the first SKU, and onSuccess then
 * picks the subscription or the consumable handler based on the is_subscription extra.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.PurchaseListener;
import com.home.tvod.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AmazonIAPActivity extends AppCompatActivity implements PurchaseListener.PurchaseUpdateListener {
    private static final String TAG = "AmazonIAPActivity";
    /**
     * Filled from intent extras in onStart and null when an extra is absent; the consumable
     * handler turns null ids into empty strings.
     */
    String movie_id, season_id, episode_id, amount, plan_id;
    /**
     * Starts empty, so getProductData and startPurchaseFlow still work when no sku_list extra was
     * passed.
     */
    private ArrayList<String> skuArrayList = new ArrayList<>();
    /**
     * Defaults to false, so a missing extra routes a successful purchase to
     * handleConsumablePurchase.
     */
    boolean is_subscription;
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    ProgressBarHandler progressBarHandler;
    Context mContext;
    PreferenceManager preferenceManager;
    Button btnBack, btnRetry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_iap);
        mContext = this;
        progressBarHandler = new ProgressBarHandler(mContext, true);
        preferenceManager = PreferenceManager.getPreferenceManager(mContext);

        btnBack = findViewById(R.id.btnBack);
        btnRetry = findViewById(R.id.btnRetry);

        btnBack.setOnClickListener(view -> onBackPressed());
        btnRetry.setOnClickListener(view -> startPurchaseFlow());
        // The indicator stays up until startPurchaseFlow dismisses it, which here happens only
        // when Retry is tapped.
        showProgressBar();
        setupIAPOnCreate();
    }

    private void  startPurchaseFlow() {
        dismissProgressBar();
        // Only the first SKU is bought: for ["a", "b"], the purchase is started for "a".
        if (skuArrayList.size() > 0) {
            PurchasingService.purchase(skuArrayList.get(0));
        } else
            Util.showToastMessage(mContext, "No Item Available");
    }

    private void setupIAPOnCreate() {
        // This activity is passed as the update listener, so purchase results come back through
        // onSuccess and onFailure.
        PurchaseListener purchasesUpdatedListener = new PurchaseListener(this);
        Log.d("TAG", "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(getApplicationContext(), purchasesUpdatedListener);
        Log.d("TAG", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }


    public void handleSubscriptionPurchase(Receipt receipt, UserData userData) {
        // A canceled receipt is neither fulfilled nor reported to the backend.
        if (receipt.isCanceled()) {
            Util.showToastMessage(mContext, "Could not complete purchase");
            return;
        }
        // Amazon is told the purchase is fulfilled before the backend URL is built.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

        // If the root URL cannot be parsed, HttpUrl.parse returns null and newBuilder throws.
        HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "SetSubscriptionForOtherDevices").newBuilder();
        httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
        httpBuider.addQueryParameter("email", preferenceManager.getEmailIdFromPref());
        httpBuider.addQueryParameter("plan_id", plan_id);
        httpBuider.addQueryParameter("device_type", "7");
        // The Amazon receipt id is sent as the outside user id, and the purchased SKU is sent as
        // the outside plan id.
        httpBuider.addQueryParameter("out_source_user_id", receipt.getReceiptId());
        httpBuider.addQueryParameter("out_source_plan_id", receipt.getSku());
        httpBuider.addQueryParameter("amount", amount);
        String url = httpBuider.build().toString();

        // The header declares a form-encoded body, but every value travels in the query string.
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();
    }

    public void handleConsumablePurchase(Receipt receipt, UserData userData) {
        if (receipt.isCanceled()) {
            Util.showToastMessage(mContext, "Could not complete purchase");
            return;
        }
        // Same order as for subscriptions: the receipt is fulfilled first, then the payment URL is
        // built.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

         HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim()+"inAppPpvpayment").newBuilder();
        httpBuider.addQueryParameter("authToken",Util.authTokenStr.trim());
        httpBuider.addQueryParameter("user_id",preferenceManager.getUseridFromPref());
        // The null checks keep each id present in the query as an empty value instead of passing
        // null to the builder.
        httpBuider.addQueryParameter("movie_id", movie_id==null?"":movie_id);
        httpBuider.addQueryParameter("season_id", season_id==null?"":season_id);
        httpBuider.addQueryParameter("episode_id", episode_id==null?"":episode_id);
         httpBuider.addQueryParameter("is_advance","");
         httpBuider.addQueryParameter("currency_id","");
        httpBuider.addQueryParameter("is_a_guestuser","0");
         httpBuider.addQueryParameter("lang_code",preferenceManager.getLanguageidFromPref());
         String url = httpBuider.build().toString();

       Request request = new Request.Builder()
               .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
               .url(url)
               .build();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // All extras are read only when sku_list is present, so without it the fields keep their
        // earlier values.
        if (this.getIntent().getStringArrayListExtra("sku_list") != null) {
            skuArrayList = this.getIntent().getStringArrayListExtra("sku_list");
            is_subscription = this.getIntent().getBooleanExtra("is_subscription", false);
            plan_id = this.getIntent().getStringExtra("plan_id");
            movie_id = this.getIntent().getStringExtra("movie_id");
            season_id = this.getIntent().getStringExtra("season_id");
            episode_id = this.getIntent().getStringExtra("episode_id");
            amount = this.getIntent().getStringExtra("amount");
            Log.d(TAG, "SKU List =>\n" + skuArrayList.toString());
        }
        // The HashSet drops duplicate SKUs, and product data is requested again on each onStart.
        PurchasingService.getProductData(new HashSet<String>(skuArrayList));
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "onResume: call getUserData");
        PurchasingService.getUserData();
        Log.d("TAG", "onResume: getPurchaseUpdates");
        // Passing false asks only for purchase updates since the last call, not the full purchase
        // history.
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUserDataResponse(String s) {

    }

    @Override
    public void onSuccess(Receipt receipt, UserData userData) {
        Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
        // The flag comes from the intent, so one activity instance handles either kind of purchase
        // but not both.
        if (is_subscription)
            handleSubscriptionPurchase(receipt, userData);
        else
            handleConsumablePurchase(receipt, userData);
    }

    @Override
    public void onFailure(String s, String s1) {
        // Both failure strings are ignored, and the user sees only a generic toast.
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Purchase Failed");
    }

    /**
     * Shows the progress bar
     */
    private void showProgressBar() {
        // The null check covers calls made before onCreate assigns the handler.
        if (progressBarHandler != null) {
            if (!progressBarHandler.isShowing()) progressBarHandler.show();
        }
    }

    /**
     * Dismisses the progress bar
     */
    private void dismissProgressBar() {
        if (progressBarHandler != null) {
            // Dismissing only when showing makes repeated Retry taps harmless.
            if (progressBarHandler.isShowing()) progressBarHandler.dismiss();
        }

    }

}
