/*
 * Finds the device's public IP, stores it, and asks the app's server whether that IP may use the
 * app. The server's answer supplies a country, state and city to PreferenceManager, and a
 * restriction dialog opens when the answer is not allowed. Each start command schedules a lookup
 * three seconds later on the main thread. A parsed lookup writes the IP to the "ipPreferences"
 * file, and CheckGeoBlock then reads it back from there, so the two requests always run in that
 * order.
 */
package com.home.tvod.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.home.tvod.activity.DialogActivity;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Looks up the device's public IP and checks it against the geo block
 */
public class AppService extends Service {


    private static final String TAG = AppService.class.getSimpleName();

    Context mContext;
    PreferenceManager preferenceManager;
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    /**
     * Holds the last lookup result; a parse error resets it to "", while a reply that is valid
     * JSON but not an object leaves the previous value in place.
     */
    private String ipAddressStr;
    /**
     * Private preference file whose "IP" key hands the address from the lookup to the geo check.
     */
    private SharedPreferences ip_pref;

    @Override
    public void onCreate() {
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        ip_pref = mContext.getSharedPreferences("ipPreferences", Context.MODE_PRIVATE);
        super.onCreate();
    }

    /**
     * Each start schedules its own lookup, so two starts close together cause two lookups and two
     * geo checks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getIPAddress();
            }
        }, 3000);

        return START_STICKY;
    }

    /**
     * Start-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Sends a GET with no parameters to the lookup URL and expects a JSON object with an "ip"
     * field.
     */
    private void getIPAddress() {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.ipLookupUrl()).newBuilder();

        String urlParams = urlBuilder.build().toString();


        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlParams).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
                // Retries 3 seconds after every network failure, with no retry limit.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getIPAddress();
                    }
                }, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply closes the response and stops here, so no geo check runs for it.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    ResponseBody body = response.body();
                    if (body != null) {
                        JSONObject jsonResponse;
                        try {
                            // nextValue accepts any JSON value, but only an object sets the IP.
                            Object json = new JSONTokener(response.body().string()).nextValue();
                            if (json instanceof JSONObject) {
                                jsonResponse = (JSONObject) json;
                                ipAddressStr = jsonResponse.getString("ip");
                            }
                        } catch (Exception exception) {
                            // A parse error still leads to a geo check, sent with an empty ip.
                            ipAddressStr = "";
                        }

                        Log.d("New IP", ipAddressStr);

                        // Commit the edits!
                        SharedPreferences.Editor editor = ip_pref.edit();
                        editor.putString("IP", ipAddressStr);
                        // commit writes synchronously, so the value is in place before
                        // CheckGeoBlock reads it back.
                        editor.commit();

                        CheckGeoBlock();

                    }
                }
            }
        });
    }

    /**
     * Failures here are only logged; unlike the lookup, this request is never retried.
     */
    private void CheckGeoBlock() {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "checkGeoBlock").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("ip", ip_pref.getString("IP", ""));
        String urlParams = urlBuilder.build().toString();

        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlParams).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseStr = body.string();
                        handleGeoBlockData(responseStr);
                    }
                }
            }
        });
    }

    /**
     * Location is stored whatever the status; a missing country defaults to "US" and a missing
     * code counts as 0, which is treated as blocked. For example, {"code":200,"country":"IN"}
     * stores IN without a dialog, and {"code":403,"msg":"X"} opens the dialog showing X.
     */
    private void handleGeoBlockData(String responseStr) {


        JSONObject ipJsonObject = null;
        try {
            ipJsonObject = new JSONObject(responseStr);

            int status = ipJsonObject.optInt("code", 0);
            String msg = ipJsonObject.optString("msg", "Error");
            ipJsonObject.optString("status", "Failed");
            String countryName = ipJsonObject.optString("country", "US");
            String state_ = ipJsonObject.optString("state", "");
            String city = ipJsonObject.optString("city", "");
            preferenceManager.setCountryCodeToPref(countryName);
            preferenceManager.setStateToPref(state_);
            preferenceManager.setCityToPref(city);

            Util.logD(TAG, "New Country Set to => " + countryName);
            if (status != 200) {
                Util.logD(TAG, "Can't Use App");
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
                // an existing DialogActivity on the stack.
                Intent intent = new Intent(this, DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("messageTitle", "Country Restricted");
                intent.putExtra("messageContent", msg);
                intent.putExtra("shouldRestartApp", false);
                startActivity(intent);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; nothing is stored and no dialog is shown.
            e.printStackTrace();
        }
    }
}
