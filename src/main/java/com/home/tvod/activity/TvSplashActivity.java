/*
 * Runs the app's splash screen. On creation it records whether the device is in television UI
 * mode, applies any saved language and attaches the splash fragment, or picks up the restored one
 * after recreation. It then chains two asynchronous OkHttp requests: first an IP lookup whose
 * result is stored in "ipPreferences" under "IP", then the server's checkGeoBlock call, which
 * sends that stored IP with the auth token. The geo reply's country, state and city go into
 * preferences, and a non-200 code marks the splash fragment blocked and opens DialogActivity. If
 * either request fails, an error dialog appears whose retry restarts from the IP lookup and whose
 * cancel closes the task.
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
import androidx.fragment.app.FragmentManager;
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

public class TvSplashActivity extends AppCompatActivity {

    SplashScreenFragment splashFragment;
    OkHttpClient client;
    private String ipAddressStr;
    Context mContext;
    PreferenceManager preferenceManager;
    private static final String TAG = "TvSplashActivity";
    private SharedPreferences ip_pref;
    /**
     * Set in onStart and onPause; their difference is logged as the splash time, e.g. start 1000
     * and stop 2500 log "1500".
     */
    long startTime,stopTime;


    @Override
    protected void onStart() {
        super.onStart();
        startTime=System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTime=System.currentTimeMillis();
        Util.logD("Splash Time", String.valueOf(stopTime-startTime));
    }

   /**
    * The fragment is created here, before onCreate runs; after a recreation onCreate may replace
    * it with the instance the fragment manager restored.
    */
   public TvSplashActivity() {
        splashFragment = new SplashScreenFragment();
        client = DefaultOkHttpClient.getOkHttpClient();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The field can still hold a fragment that was never added, when recreation restored
        // something else, so the dialog is dismissed only for an attached fragment.
        if (splashFragment != null && splashFragment.isAdded()) {
            splashFragment.dismissOnyxDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext=TvSplashActivity.this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        ip_pref=mContext.getSharedPreferences("ipPreferences",Context.MODE_PRIVATE);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Stores 1 for a television UI mode and 0 for any other mode.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            preferenceManager.setTvlayoutToPref(1);
        } else {
            preferenceManager.setTvlayoutToPref(0);
        }

        // The locale changes only when a language id has been saved; otherwise the system locale
        // stays.
        if(preferenceManager.getLanguageidFromPref() != null){
            LocaleLanguageHelper.setLocale(this,preferenceManager.getLanguageidFromPref());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Added only on first creation, because after recreation the fragment manager re-adds the
        // old fragment itself and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.frameLayout, splashFragment);
            fragmentTransaction.commit();
        } else {
            Fragment restored = fragmentManager.findFragmentById(R.id.frameLayout);
            if (restored instanceof SplashScreenFragment) {
                splashFragment = (SplashScreenFragment) restored;
            }
        }
        // Runs on every creation, including recreation, so the IP and geo checks repeat each time.
        getIPAddress();

    }

    private void getIPAddress(){
        String ipUrl=Util.ipLookupUrl();
        // HttpUrl.parse returns null for a string that isn't a valid http or https URL, so
        // Util.ipLookupUrl must return one.
        HttpUrl.Builder getUrlBuilder = HttpUrl.parse(ipUrl).newBuilder();
        final String ip_url = getUrlBuilder.build().toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(ip_url).build();
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
                NetworkErrorHelper networkErrorHelper = new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {

                        // Retry repeats the whole chain from the IP lookup.
                        getIPAddress();
                    }

                    @Override
                    public void onNegativeResponse() {

                        finishAffinity();
                    }
                });
                networkErrorHelper.showNewDialog();

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status closes the response and is routed into the same error-dialog
                // path as a transport failure.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    if (response.body() != null) {
                        try {
                            // A body that parses to an object with "ip" sets the field; any other
                            // JSON value leaves it unchanged, and a missing key or bad JSON throws
                            // and sets it to "".
                            Object json = new JSONTokener(response.body().string()).nextValue();
                            if (json instanceof JSONObject){
                                ipAddressStr = ((JSONObject)json).getString("ip");

                            }

                        }

                        catch (Exception e){
                            ipAddressStr="";
                        }

                        // String.valueOf logs "null" when no value was ever set.
                        Log.d("New IP",String.valueOf(ipAddressStr));
                        SharedPreferences.Editor ip_editor=ip_pref.edit();
                        ip_editor.putString("IP",ipAddressStr);
                        // commit writes synchronously, so CheckGeoBlock's read on the next line
                        // sees the new IP.
                        ip_editor.commit();
                        // The geo check starts only after a successful lookup response with a
                        // body.
                        CheckGeoBlock();

                    }

                }
            }
        });
    }
    private void CheckGeoBlock() {

        // "checkGeoBlock" is appended directly to the trimmed root URL, with no separator added.
        final HttpUrl.Builder authoUrl = HttpUrl.parse(Util.rootUrl().trim() + "checkGeoBlock").newBuilder();
        authoUrl.addQueryParameter("authToken", Util.authTokenStr.trim());
        // Reads the IP back from preferences and sends "" when none is stored.
        authoUrl.addQueryParameter("ip",ip_pref.getString("IP",""));
        String authorUrlVal = authoUrl.build().toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(authorUrlVal).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());
                NetworkErrorHelper networkErrorHelper = new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {

                        // Retry goes back to the IP lookup, so a failed geo check also refreshes
                        // the IP first.
                        getIPAddress();
                    }

                    @Override
                    public void onNegativeResponse() {

                        finishAffinity();
                    }
                });
                networkErrorHelper.showNewDialog();

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    if (response.body() != null) {

                        // The whole body is read into a string on the callback thread before it is
                        // parsed.
                        handleGeoBlockData(response.body().string());
                    }

                }
            }
        });

    }

    private void handleGeoBlockData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code defaults to 0 and so counts as blocked. For example,
            // {"code":200,"country":"CA"} saves CA with no dialog, while {} saves "US" and opens
            // the dialog.
            int code = jsonObject.optInt("code", 0);
            String message = jsonObject.optString("msg", "Error");
            jsonObject.optString("status", "Failed");
            String country = jsonObject.optString("country", "US");
            String state = jsonObject.optString("state", "");
            String city = jsonObject.optString("city", "");

            // Location fields are saved before the code check, whether or not access is blocked.
            preferenceManager.setCountryCodeToPref(country);
            preferenceManager.setStateToPref(state);
            preferenceManager.setCityToPref(city);

            Util.logD(TAG, " New Country Set to => " + country);

            if (code != 200) {
                setIsWebsiteBlocked(true);

                Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
                // NEW_TASK is added because the activity is started from the application context
                // rather than from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("messageTitle", "Country Restricted");
                intent.putExtra("messageContent", message);
                intent.putExtra("shouldRestartApp", false);
                startActivity(intent);
            }


        } catch (JSONException e) {
            // Malformed JSON saves nothing and shows no dialog; only the stack trace is printed.
            e.printStackTrace();
        }
    }
    private void setIsWebsiteBlocked(boolean isWebsiteBlocked) {
        // Looks up the fragment currently in the container rather than using the field, so the
        // flag reaches the attached instance.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment instanceof SplashScreenFragment) {
            ((SplashScreenFragment) fragment).setIsWebsiteBlocked(isWebsiteBlocked);
        }
    }
}
