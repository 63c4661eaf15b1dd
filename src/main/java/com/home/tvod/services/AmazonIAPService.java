/*
 * Runs one Amazon Appstore in-app purchase for a bound client, records it on the app's server and
 * reports the result through AmazonIAPCallbacks. A client binds through LocalBinder, calls
 * registerCallback, then starts the service with an intent carrying the SKU list and the purchase
 * JSON. The PurchaseListener registered in onCreate sends store results back into onSuccess,
 * onFailure and onUserDataResponse. A new purchase buys the first SKU, while a pending purchase
 * fetches the user ID and replays the stored receipt. Both end in a server call, then
 * notifyFulfillment, a callback and stopSelf, and the stored purchase JSON survives only retryable
 * server failures.
 */
package com.home.tvod.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.AmazonIAPData;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.PurchaseListener;
import com.home.tvod.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acts as a bound service and also as the PurchaseUpdateListener, so one instance both starts
 * purchases and receives the store's answers.
 */
public class AmazonIAPService extends Service implements PurchaseListener.PurchaseUpdateListener {


    private static final String TAG = AmazonIAPService.class.getSimpleName();
    /**
     * Returned for every bind so the client can reach this instance and call registerCallback.
     */
    private final IBinder mBinder = new LocalBinder();
    Context mContext;
    /**
     * Read from each start intent and echoed into every callback; true means a stored,
     * already-paid purchase is being sent to the server again instead of a new one being bought.
     */
    boolean isPendingPurchase;
    /**
     * Dereferenced without a null check on every path, so registerCallback must run before
     * onStartCommand or any store response.
     */
    AmazonIAPCallbacks iapCallbacks;
    PreferenceManager preferenceManager;
    /**
     * Parsed from the start intent's JSON; isSubscription picks the subscription or pay-per-view
     * path, and its fields fill the server query parameters.
     */
    AmazonIAPData amazonIAPData;

    /**
     * Only the first entry is ever bought; an empty list makes startPurchaseFlow report
     * ERR_AMZ_IAP_00010.
     */
    private ArrayList<String> skuArrayList = new ArrayList<>();
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    public AmazonIAPService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * The store listener is registered once per service instance, before any start command can ask
     * the store for anything.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        setupIAPOnCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start without an intent or without sku_list is reported as a non-retryable failure,
        // and the stored purchase JSON is cleared.
        if (intent == null || intent.getStringArrayListExtra("sku_list") == null) {
            iapCallbacks.onPurchaseFailed(amazonIAPData.isSubscription(), isPendingPurchase, "ERR_AMZ_IAP_00000", "Something went wrong.", false);
            stopIAPService(true);
            return START_STICKY;
        }

        isPendingPurchase = intent.getBooleanExtra("is_pending_purchase", false);
        String amazonIAPJSONStr = intent.getStringExtra("amazon_iap_json");
        Log.d(TAG, "AmazonIAPData =>\n" + amazonIAPJSONStr);
        amazonIAPData = Util.getGson().fromJson(amazonIAPJSONStr, AmazonIAPData.class);

        // Clearing before setting leaves only this purchase's JSON stored, ready to be replayed
        // later with is_pending_purchase set.
        preferenceManager.clearAmazonIAPPurchaseJSON();
        preferenceManager.setAmazonIAPPurchaseJSON(amazonIAPJSONStr);
        // A pending purchase skips buying; the flow continues when the store answers in
        // onUserDataResponse.
        if (isPendingPurchase) {
            PurchasingService.getUserData();
        } else {
            skuArrayList = intent.getStringArrayListExtra("sku_list");

            Log.d(TAG, "SKU List =>\n" + skuArrayList.toString());
            // The set drops duplicate SKUs for the product-data request, while the list keeps its
            // order for startPurchaseFlow.
            PurchasingService.getProductData(new HashSet<>(skuArrayList));

            // Start the purchase a second after requesting the product data
            new Handler().postDelayed(() -> startPurchaseFlow(), 1000);
        }
        return START_STICKY;
    }

    /**
     * Runs 1000 ms after the product-data request without waiting for its answer; it hides the
     * progress bar, then asks the store to buy the first SKU, so ["a","b"] buys "a", and the
     * outcome arrives in onSuccess or onFailure.
     */
    private void startPurchaseFlow() {
        if (skuArrayList.size() > 0) {
            iapCallbacks.updateProgressBar(false);
            PurchasingService.purchase(skuArrayList.get(0));
        } else {
            iapCallbacks.onPurchaseFailed(amazonIAPData.isSubscription(), isPendingPurchase, "ERR_AMZ_IAP_00010", "Requested Item not available.", false);
            stopIAPService(true);
        }
    }

    /**
     * Uses the receipt ID and SKU saved in amazonIAPData from the earlier purchase; only the user
     * ID comes from the store's current answer.
     */
    private void handleUnfulfilledPurchase(String userID) {
        if (amazonIAPData.isSubscription()) {
            Log.d(TAG, "Amazon Use ID -> " + userID);
            callSetSubscriptionForOtherDevices(amazonIAPData.getReceiptID(), amazonIAPData.getAmazonSKU(), userID);
        } else {
            callInAppPPVPayment(amazonIAPData.getReceiptID());
        }
    }

    /**
     * Gives the listener this service as its update target; IS_SANDBOX_MODE is logged to show
     * whether the SDK is running in sandbox mode.
     */
    private void setupIAPOnCreate() {
        PurchaseListener mPurchaseListener = new PurchaseListener(this);
        Log.d("TAG", "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(this.getApplicationContext(), mPurchaseListener);
        Log.d("TAG", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }


    /**
     * A cancelled receipt ends as a non-retryable failure with the stored JSON cleared; any other
     * receipt is sent to the server with its SKU and the store user ID.
     */
    public void handleSubscriptionPurchase(Receipt receipt, UserData userData) {
        Log.i(TAG, "Receipt ID: " + receipt.getReceiptId());
        Log.i(TAG, "Item SKU: " + receipt.getSku());
        Log.i(TAG, "User ID: " + userData.getUserId());

        if (receipt.isCanceled()) {
            iapCallbacks.onPurchaseFailed(true, isPendingPurchase, "ERR_AMZ_IAP_00011", "Receipt Cancelled from Store.", false);
            stopIAPService(true);
        } else {
            callSetSubscriptionForOtherDevices(receipt.getReceiptId(), receipt.getSku(), userData.getUserId());
        }
    }

    /**
     * Sends the subscription to the server as a GET query with plan and amount from amazonIAPData;
     * the callbacks run on an OkHttp worker thread, so iapCallbacks is called off the main thread.
     */
    private void callSetSubscriptionForOtherDevices(String receipt_transaction_id, String iapSKU, String amazonUserID) {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "SetSubscriptionForOtherDevices").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("email", preferenceManager.getEmailIdFromPref());
        urlBuilder.addQueryParameter("plan_id", amazonIAPData.getPlanUniqueID());
        urlBuilder.addQueryParameter("device_type", Util.DEVICE_TYPE_FIRE);
        urlBuilder.addQueryParameter("amazon_receipt_id", receipt_transaction_id);
        urlBuilder.addQueryParameter("amazon_iap_sku", iapSKU);
        urlBuilder.addQueryParameter("amazon_user_id", amazonUserID);
        urlBuilder.addQueryParameter("amount", amazonIAPData.getAmount());

        String urlParams = urlBuilder.build().toString();
        // The auth token is masked in the log output
        Log.d(TAG, "SetSubscriptionForOtherDevices Params =>\n"
                + urlBuilder.build().newBuilder().setQueryParameter("authToken", "****").build());
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlParams).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "IOException =>\n" + e.toString());
                // Network failure is reported with shouldRetry true, and the stored JSON is kept
                // so the purchase can later be replayed as pending; the receipt stays unfulfilled
                // with the store.
                iapCallbacks.onPurchaseFailed(true, isPendingPurchase, "ERR_AMZ_IAP_00014", "Something Went Wrong.", true);
                stopIAPService(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // Success needs only a 2xx status and a body; the body is logged but not checked.
                if (response.isSuccessful() && body != null) {
                    String dataStr = response.body().string();

                    Util.logD(TAG, "Response =>\n" + dataStr);
                    Log.i(TAG, "Successfully update purchase from PAID->FULFILLED for receipt id " + receipt_transaction_id);
                    // The receipt is marked FULFILLED with the store only after the server has
                    // accepted it.
                    PurchasingService.notifyFulfillment(receipt_transaction_id, FulfillmentResult.FULFILLED);
                    iapCallbacks.onPurchaseSuccess(true, isPendingPurchase, "\"" + amazonIAPData.getItemName() + "\" Plan Purchased Successfully");
                    stopIAPService(true);

                } else {
                    // A non-2xx status or missing body is handled like a network failure but with
                    // code ERR_AMZ_IAP_00015.
                    Log.d(TAG, body == null ? "Null Data Received" : "Unexpected code " + response.code());
                    iapCallbacks.onPurchaseFailed(true, isPendingPurchase, "ERR_AMZ_IAP_00015", "Something Went Wrong.", true);
                    stopIAPService(false);
                }
            }
        });

    }

    /**
     * Same cancel check as the subscription path, but a valid receipt goes to the pay-per-view
     * call.
     */
    public void handleConsumablePurchase(Receipt receipt, UserData userData) {
        Log.i(TAG, "Receipt ID: " + receipt.getReceiptId());
        Log.i(TAG, "Item SKU: " + receipt.getSku());
        Log.i(TAG, "User ID: " + userData.getUserId());

        if (receipt.isCanceled()) {
            iapCallbacks.onPurchaseFailed(false, isPendingPurchase, "ERR_AMZ_IAP_00011", "Receipt Cancelled from Store.", false);
            stopIAPService(true);
        } else {
            callInAppPPVPayment(receipt.getReceiptId());
        }
    }

    /**
     * Records a pay-per-view purchase from the stored user and content IDs; the receipt ID is not
     * sent to the server and is used only for notifyFulfillment.
     */
    private void callInAppPPVPayment(String receipt_transaction_id) {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "inAppPpvpayment").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());

        urlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
        urlBuilder.addQueryParameter("movie_id", amazonIAPData.getMovieID());
        urlBuilder.addQueryParameter("season_id", amazonIAPData.getSeasonID());
        urlBuilder.addQueryParameter("episode_id", amazonIAPData.getEpisodeID());
        urlBuilder.addQueryParameter("purchase_type", amazonIAPData.getPurchaseType());
        // is_advance and currency_id are always sent empty, and is_a_guestuser is always "0".
        urlBuilder.addQueryParameter("is_advance", "");
        urlBuilder.addQueryParameter("currency_id", "");
        urlBuilder.addQueryParameter("is_a_guestuser", "0");

        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());

        String urlParams = urlBuilder.build().toString();
        // The auth token is masked in the log output
        Log.d(TAG, "InAppPpvpayment Params =>\n"
                + urlBuilder.build().newBuilder().setQueryParameter("authToken", "****").build());
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlParams).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "IOException =>\n" + e.toString());
                // Retryable failure; the stored JSON is kept for a later pending replay.
                iapCallbacks.onPurchaseFailed(false, isPendingPurchase, "ERR_AMZ_IAP_00014", "Something Went Wrong.", true);
                stopIAPService(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    String dataStr = response.body().string();

                    Log.d(TAG, "Response =>\n" + dataStr);
                    Log.i(TAG, "Successfully update purchase from PAID->FULFILLED for receipt id " + receipt_transaction_id);
                    PurchasingService.notifyFulfillment(receipt_transaction_id, FulfillmentResult.FULFILLED);
                    // The success message quotes the item name, e.g. item "Movie" gives "Movie"
                    // Purchased Successfully in quotes.
                    iapCallbacks.onPurchaseSuccess(false, isPendingPurchase, "\"" + amazonIAPData.getItemName() + "\" Purchased Successfully");
                    stopIAPService(true);
                } else {
                    Log.d(TAG, body == null ? "Null Data Received" : "Unexpected code " + response.code());
                    iapCallbacks.onPurchaseFailed(false, isPendingPurchase, "ERR_AMZ_IAP_00015", "Something Went Wrong.", true);
                    stopIAPService(false);
                }
            }
        });
    }

    /**
     * True means the purchase is finished or abandoned, so the stored JSON is dropped; false keeps
     * it for a retry. stopSelf ends the started state, and a still-bound client keeps the service
     * alive until it unbinds.
     */
    private void stopIAPService(boolean shouldClearPurchaseDetails) {
        if (shouldClearPurchaseDetails)
            preferenceManager.clearAmazonIAPPurchaseJSON();
        stopSelf();
    }

    /**
     * Shows the progress bar for the server call; the path is chosen from amazonIAPData, not from
     * the receipt's product type.
     */
    @Override
    public void onSuccess(Receipt receipt, UserData userData) {
        iapCallbacks.updateProgressBar(true);
        if (amazonIAPData.isSubscription())
            handleSubscriptionPurchase(receipt, userData);
        else
            handleConsumablePurchase(receipt, userData);
    }

    /**
     * Store error code and message are passed on unchanged as a non-retryable failure, and the
     * stored JSON is cleared.
     */
    @Override
    public void onFailure(String errorCode, String errorMessage) {
        Log.d(TAG, errorCode + " => Purchase Failed - " + errorMessage);
        iapCallbacks.onPurchaseFailed(amazonIAPData.isSubscription(), isPendingPurchase, errorCode,
                errorMessage, false);
        stopIAPService(true);
    }

    /**
     * Acts only for a pending purchase, where it continues 500 ms later; a new purchase gets its
     * user ID from the UserData in onSuccess instead.
     */
    @Override
    public void onUserDataResponse(String userID) {
        Log.d(TAG, "Received User ID => " + userID);
        if (isPendingPurchase) {
            Log.d(TAG, "Handling Existing Previous Purchase");
            new Handler().postDelayed(() -> handleUnfulfilledPurchase(userID), 500);
        }
    }

    /**
     * No cleanup happens here; the registered callback stays in place.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Unbinding Service");
        return super.onUnbind(intent);
    }

    /**
     * Replaces any earlier callback, so only one client receives results.
     */
    public void registerCallback(AmazonIAPCallbacks callback) {
        iapCallbacks = callback;
    }

    /**
     * shouldRetry is true only for server-side failures (network error or bad response), the same
     * cases in which the stored purchase JSON is kept.
     */
    public interface AmazonIAPCallbacks {

        void onPurchaseSuccess(boolean isSubscription, boolean isPendingPurchase, String message);

        void onPurchaseFailed(boolean isSubscription, boolean isPendingPurchase, String errorCode, String errorMessage, boolean shouldRetry);

        void updateProgressBar(boolean showProgressBar);
    }

    /**
     * Works only within the same process; it gives the client a direct reference to this service.
     */
    public class LocalBinder extends Binder {
        public AmazonIAPService getServiceInstance() {
            return AmazonIAPService.this;
        }
    }


    //Stores IAP data to external storage
    private void saveIAPDataToStorage(String amazonIAPDataJSONStr) {


        // DELETE OLD FILE -------------------------------
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                mContext.getPackageName().trim() + "/AmazonIAP/");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
// -----------------------------------------------------

// Store to external storage
        try {
            File root = Environment.getExternalStorageDirectory();
            File saveFile = new File(root
                    + "/Android/data/" + mContext.getPackageName().trim() + "/AmazonIAP/", "");
            if (!saveFile.exists()) {
                if (!saveFile.mkdirs()) {
                    Util.logD("App", "failed to create directory");
                }
            }
            String SaveResumePath = "";
            SaveResumePath = saveFile
                    .getAbsolutePath()
                    + "/"
                    + "AmazonIAP" + ".txt";

            FileOutputStream fstrm = new FileOutputStream(SaveResumePath);
            try {
                fstrm.write(amazonIAPDataJSONStr.getBytes());
            } finally {
                fstrm.close();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
