/*
 * Runs the startup sequence: it records whether the device is in TV mode, applies the saved
 * language, shows a splash fragment, then looks up the device's IP address and asks the backend
 * whether it is geo-blocked. The two network calls are chained: a successful IP lookup stores the
 * IP in the ipPreferences shared preferences and then starts the geo check, which reads the IP
 * back from there. Both calls run asynchronously on OkHttp. A failure or non-success status shows
 * a dialog whose retry restarts from the IP lookup. The geo response's location is saved to
 * PreferenceManager, and a code other than 200 marks the splash fragment as blocked and opens a
 * message dialog.
 */
package com.home.tvod.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.fragment.SplashScreenFragment;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.NetworkErrorHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    Context mContext;
    PreferenceManager preferenceManager;
    // Splash screen fragment shown in the frame layout
    SplashScreenFragment splashFragment = new SplashScreenFragment();
    /**
     * Holds the looked-up IP under the key IP, written by getIPAddress and read back by
     * CheckGeoBlock.
     */
    private SharedPreferences ip_pref;
    /**
     * Shared OkHttp client used for both requests.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Written on the OkHttp callback thread; falls back to empty when the response body cannot be
     * parsed.
     */
    private String ipAddressStr = "";

    // TIME CALCULATION
    long startTime;
    /**
     * startTime is set in onStart and stopTime in onPause; together they give the time the splash
     * was in the foreground.
     */
    long stopTime;

    @Override
    protected void onStart() {
        super.onStart();
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.stopTime = System.currentTimeMillis();

        // For example, with onStart at 1000 ms and onPause at 3500 ms, 2500 is logged.
        final long elapsedTime = this.stopTime - this.startTime;

        Util.logD("Splash Time", String.valueOf(elapsedTime));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only an attached fragment is asked to dismiss its dialog, because a fragment that was
        // never added has no dialog to close.
        if (this.splashFragment != null && splashFragment.isAdded()) {
            splashFragment.dismissOnyxDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the title bar and the status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the no-title feature and the fullscreen flags must be set before setContentView
        // adds the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(SplashActivity.this);

        // Get instance of the shared preferences named 'ipPreferences'
        this.ip_pref = mContext.getSharedPreferences("ipPreferences", Context.MODE_PRIVATE);


        // Checking the device is TV or not
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Stores 1 for TV UI mode and 0 otherwise; SearchActivity reads this flag to choose its
        // layouts.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            preferenceManager.setTvlayoutToPref(1);
        } else {
            preferenceManager.setTvlayoutToPref(0);
        }

        // Applies the saved language only when one has been stored.
        if (preferenceManager.getLanguageidFromPref() != null) {
            LocaleLanguageHelper.setLocale(SplashActivity.this,
                    preferenceManager.getLanguageidFromPref());
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On a fresh start the fragment is added. After recreation the system restores it, so
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.frameLayout, splashFragment);
            fragmentTransaction.commit();
        } else {
            // Points the field at the restored instance, so the isAdded check in onStop sees the
            // fragment that is actually on screen.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            if (restored instanceof SplashScreenFragment) {
                splashFragment = (SplashScreenFragment) restored;
            }
        }

        // Starts the IP lookup, which then leads to the geo check.
        getIPAddress();

    }

    private void getIPAddress() {
        String ipURL = Util.ipLookupUrl();
        // HttpUrl.parse returns null for an unparsable URL, so Util.ipLookupUrl must return a
        // valid http or https URL.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ipURL).newBuilder();
        String url = httpBuilder.build().toString();
        Request userRequest = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        // enqueue runs the request off the main thread, and both callbacks run on an OkHttp worker
        // thread.
        client.newCall(userRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
                // HTTP Error handling
                NetworkErrorHelper networkErrorHelper = new NetworkErrorHelper(SplashActivity.this.mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        // Retry repeats the IP lookup from the start.
                        getIPAddress();
                    }

                    @Override
                    public void onNegativeResponse() {
                        // Closes this activity and every activity below it in the same task.
                        SplashActivity.this.finishAffinity();
                    }
                });
                networkErrorHelper.showNewDialog();

            }

            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // An unsuccessful status is handled like a network failure, so no IP is
                    // stored and no geo check runs.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                if (response.body() != null) {
                    String jsonData = response.body().string();
                    try {
                        // A non-object value, such as an array, leaves ipAddressStr unchanged. A
                        // missing ip key makes getString throw, which sets it to empty.
                        Object json = new JSONTokener(jsonData).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) json;
                            ipAddressStr = jsonObject.getString("ip");
                        }
                    } catch (Exception e) {
                        ipAddressStr = ""; // Setting IP address as empty
                    }

                    //Storing IP address in the preferences using the editor instance
                    Log.d("New IP", ipAddressStr);
                    // commit writes synchronously, so the IP is stored before the geo check reads
                    // it back.
                    SharedPreferences.Editor editor = ip_pref.edit();

                    editor.putString("IP", ipAddressStr);
                    editor.commit();//commiting the changes

                    // Check the geo block with the new IP address
                    CheckGeoBlock();
                }

            }

        });
    }

    // Calls API to check the geo block, if app is blocked in that area
    private void CheckGeoBlock() {
        // addQueryParameter encodes the token and IP, so special characters in either do not break
        // the URL.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "checkGeoBlock").newBuilder();
        httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        // Get stored IP
        String storedIP = ip_pref.getString("IP", "");
        // If no IP was stored, an empty ip parameter is sent.
        httpBuilder.addQueryParameter("ip", storedIP);

        String url = httpBuilder.build().toString();
        Request userRequest = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();
        client.newCall(userRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
                // HTTP Error handling
                NetworkErrorHelper networkErrorHelper = new NetworkErrorHelper(SplashActivity.this.mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        // A geo-check failure also retries from the IP lookup, so the IP is
                        // fetched again before the next check.
                        getIPAddress();
                    }

                    @Override
                    public void onNegativeResponse() {
                        SplashActivity.this.finishAffinity();
                    }
                });
                networkErrorHelper.showNewDialog();
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                if (response.body() != null) {
                    String jsonData = response.body().string();
                    // Parsing and any dialog launch happen on the OkHttp worker thread.
                    handleGeoBlockData(jsonData);
                }
            }

        });
    }

    // Method to handle geo block response
    private void handleGeoBlockData(String jsonData) {

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            // A missing code defaults to 0, which the check below treats as blocked.
            int responseCode = jsonObject.optInt("code", 0);
            String msg = jsonObject.optString("msg", "Error");
            String status = jsonObject.optString("status", "Failed");

            // A missing country is stored as US, and a missing state or city as empty strings.
            String countryCode = jsonObject.optString("country", "US");
            String state = jsonObject.optString("state", "");
            String city = jsonObject.optString("city", "");

            // Store country information in preference
            preferenceManager.setCountryCodeToPref(countryCode);
            // The location is stored before the code check, so blocked responses also update it.
            preferenceManager.setStateToPref(state);
            preferenceManager.setCityToPref(city);
            Util.logD(TAG, " New Country Set to => " + countryCode);

            // Any code other than 200 counts as blocked; for example, 403 or a missing code opens
            // the dialog, while 200 does nothing more here.
            if (responseCode != 200) {
                setIsWebsiteBlocked(true);
                Intent i = new Intent(getApplicationContext(), DialogActivity.class);
                // NEW_TASK is set because the intent is started with the application context
                // rather than an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("messageContent", msg);
                i.putExtra("shouldRestartApp", false); // Don't restart the application
                startActivity(i);
            }
        } catch (JSONException e) {
            // Malformed JSON stores no location and opens no dialog.
            e.printStackTrace();
        }
    }

    // Function set the website block status
    private void setIsWebsiteBlocked(boolean website_status) {
        // Looks up the fragment currently in the container, not the field, so the instance on
        // screen receives the blocked status.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (frag instanceof SplashScreenFragment) {
            ((SplashScreenFragment) frag).setIsWebsiteBlocked(website_status);
        }

    }

}
