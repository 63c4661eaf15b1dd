/*
 * Runs the app's start-up screen. It shows a splash image, looks up the device's public IP, asks
 * the backend whether that location is blocked, and fetches the registration feature flags. On a
 * first run it also fetches the default language and its texts, and then it opens the main screen
 * or the language list. Each step starts the next one from its network callback, and the results
 * go into PreferenceManager and LanguagePreference for the rest of the app. Alongside that chain
 * it gets the Firebase token and registers the device, checks the account's device list when
 * device restriction is on, and reads the advertising id. Both navigation methods check
 * isWebsiteBlocked and isDeviceRemoved, so either flag set in time keeps the user on this screen.
 */
package com.home.tvod.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.home.apisdk.apiController.IsRegistrationEnabledAsynTask;
import com.home.apisdk.apiModel.IsRegistrationEnabledInputModel;
import com.home.apisdk.apiModel.IsRegistrationEnabledOutputModel;
import com.home.tvod.R;
import com.home.tvod.activity.DialogActivity;
import com.home.tvod.activity.LanguageListing;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.SplashActivity;
import com.home.tvod.activity.SubscriptionActivity;
import com.home.tvod.activity.TvSplashActivity;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.NetworkErrorHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also acts as the listener for IsRegistrationEnabledAsynTask, which checkRegistration starts, so
 * that task's reply arrives in onIsRegistrationenabledPostExecuteCompleted rather than in
 * handleRegistrationData.
 */
public class SplashScreenFragment extends Fragment implements IsRegistrationEnabledAsynTask.IsRegistrationenabledListener {
    private static final String TAG = "SplashScreenFragment";

    ImageView imageView;
    VideoView videoView;
    CircularProgressIndicator progressBar;
    int counter = 0;
    /**
     * These sizes feed the executor below. With a core of 60, a maximum of 80 and a queue bound of
     * 80, the first 60 tasks get threads, the next 80 wait in the queue, and only then are threads
     * added up to 80. That allows 160 tasks in flight, so a 161st concurrent task is rejected.
     */
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    int width = 0, height = 0;

    /**
     * Filled with device ids by AsyncManageDevices and read by handleDevice to decide whether this
     * device is still on the account.
     */
    ArrayList<String> deviceArrayList = new ArrayList<>();

    /**
     * Written on the IP lookup's background thread and read in its onPostExecute. It stays null
     * when the reply is read but is not a JSON object.
     */
    private String ipAddressStr;
    private SharedPreferences ip_pref;

    /**
     * Field initializers run in declaration order, so maximumPoolSize is already 80 here. If these
     * lines moved above the size fields they would pass 0, and LinkedBlockingQueue rejects a
     * capacity of 0 with an exception.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);


    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    DisplayMetrics metrics;
    String FCM_ID;
    Context mContext;
    String userIdStr;

    /**
     * Fallback language code. A first-run registration reply or a getLanguageList reply replaces
     * it, and setDefaultLanguage stores whatever it holds at that moment.
     */
    String defaultLangCode = "en";
    /**
     * Set only on a first run, when no language is stored yet. It makes the translation handlers
     * navigate once the texts arrive, while a normal run navigates straight from the registration
     * reply.
     */
    boolean isWaiting = false;
    boolean isWaitingForCountry = false;

    /**
     * One client shared by every request in this class, both the enqueued calls and the blocking
     * execute() calls inside the AsyncTasks.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Holds the full-screen dialog from showAlertDialog so dismissOnyxDialog can close it later.
     * It stays null when the is_onyx flag is off.
     */
    AlertDialog dialog = null;

    /**
     * Set when the geo check answers with any code other than 200, or from outside through
     * setIsWebsiteBlocked. Both navigation methods read it just before they leave the screen.
     */
    public boolean isWebsiteBlocked = false;
    /**
     * Set by handleDevice when this device's id is missing from the account's device list.
     */
    public boolean isDeviceRemoved = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        imageView = view.findViewById(R.id.splashImage);
        videoView = view.findViewById(R.id.video_view);
        progressBar = view.findViewById(R.id.progressBar);

        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.splash).into(imageView);

        getGMSAdvertisingId();
        return view;
    }

    // Shows the progress and continues the start-up flow once the splash video is ready
    private void onVideoReady(MediaPlayer mediaPlayer) {
        // A stored country skips the IP and geo lookups and goes straight to the registration
        // check, so isWebsiteBlocked is not refreshed on this path.
        progressBar.setVisibility(View.VISIBLE);
        if (preferenceManager.getCountryCodeFromPref() != null) {
            isRegistrationEnabled();
        } else {
            isWaitingForCountry = true;
            new AsyncGetIpAddress().execute();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These must be set first, because the callbacks started below read mContext and
        // preferenceManager.
        mContext = requireContext();
        preferenceManager = PreferenceManager.getPreferenceManager(mContext);
        languagePreference = new LanguagePreference(mContext);

        // The chain is IP lookup, then geo check, then registration check, so a blocked answer is
        // known before navigation. handleGeoBlockData stores the country before it calls
        // isRegistrationEnabled.
        isWaitingForCountry = true;
        // ip_pref is assigned a few lines further down. That still works because onPostExecute is
        // posted to the main thread and cannot run until this method has returned.
        new AsyncGetIpAddress().execute();

        // With the is_onyx flag on, the splash image is hidden and a full-screen loading dialog is
        // shown instead; dismissOnyxDialog is what closes it.
        if (getResources().getBoolean(R.bool.is_onyx)) {
            imageView.setVisibility(View.GONE);
            showAlertDialog();
        }

        Util.checkNetwork(mContext);

        ip_pref = mContext.getSharedPreferences("ipPreferences", Context.MODE_PRIVATE);

        // A language stored on an earlier launch gets its texts refreshed now. When none is
        // stored, the registration reply picks the default language and fetches its texts at that
        // point.
        if (preferenceManager.getLanguageidFromPref() != null) {
            getTranslateLanguage();
        }

        userIdStr = preferenceManager.getUseridFromPref();

        // Without Play services there is no Firebase token, so the device is not registered on
        // this launch.
        if (isGooglePlayServicesAvailable(requireActivity())) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    String token = task.getResult().getToken();
                    // Kept in the field because AsyncRegisterMyDevice reads FCM_ID when it builds
                    // its request, so it must be set before that task starts.
                    FCM_ID = token;
                    preferenceManager.setFCMInstanceID(FCM_ID);

                    String msg = getString(R.string.msg_token_fmt, token);
                    Util.logD(TAG, msg);

                    // The registration sends whatever country, state and city are stored at this
                    // moment. The geo check runs at the same time and may not have stored them
                    // yet.
                    new AsyncRegisterMyDevice().execute();
                }
            });
        }

        // The device list is checked only for a signed-in user whose free-user flag is not "1" and
        // whose stored device-restriction flag is 1.
        if (userIdStr != null) {
            if (!preferenceManager.getFreeuser().equals("1")) {
                if (preferenceManager.getIsRestrictDevice() == 1) {
                    new AsyncManageDevices().execute();
                }
            }
        }

        // Reads the codebase.version entry from the manifest meta-data only to log it.
        try {
            Bundle bundle = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Util.logD("Codebase Version", bundle.getString("codebase.version"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showAlertDialog() {
        // The full-screen theme makes the dialog cover the splash view, and the semi-transparent
        // window background set below supplies the dim.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(mContext).inflate(R.layout.onyx_app_building_dialog_layout, null);
        builder.setView(view);
        ImageView progressImageView = view.findViewById(R.id.loaderImageView);
        ((Animatable) progressImageView.getDrawable()).start();
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.full_dialog_bg_semi_trans)));
        dialog.show();
    }

    @Override
    public void onIsRegistrationenabledPreExecuteStarted() {
    }

    @Override
    public void onIsRegistrationenabledPostExecuteCompleted(IsRegistrationEnabledOutputModel outputModel, int status, String msg) {
        // Mirrors handleRegistrationData for the route through IsRegistrationEnabledAsynTask. It
        // accepts only status 200, where handleRegistrationData also takes 455, and it does not
        // store season availability.
        if (status == 200) {
            preferenceManager.setLoginFeatureToPref(outputModel.getIs_login());
            preferenceManager.setfavoriteFeatureToPref(outputModel.getHas_favourite());
            preferenceManager.setMylibraryFeatureToPref(outputModel.getIsMylibrary());
            preferenceManager.setwatchhistoryFeatureToPref(outputModel.getIsWatchHistory());

            // First run: the server's default language is stored and navigation waits for its
            // texts. handleTranslateData then opens the language list instead of the main screen.
            if (preferenceManager.getLanguageidFromPref() == null) {
                isWaiting = true;
                defaultLangCode = outputModel.getDefaultLangCode();
                preferenceManager.setLanguageidToPref(defaultLangCode);
                LocaleLanguageHelper.setLocale(mContext, defaultLangCode);
                Log.i(TAG, "Default Language Set As =>\n" + defaultLangCode);
                getTranslateLanguage();
            } else {
                navigateToMainActivity();
            }

            preferenceManager.setIsRestrictDevice(outputModel.getIsRestrictDevice());
            preferenceManager.setIsRestrictStreaming(outputModel.getIs_streaming_restriction());
            preferenceManager.setIsAutoPlayEnabled(outputModel.getAutoPlayEnabled());

            preferenceManager.setpaymentintegrationPhaseToPref(2);
            preferenceManager.setsignupStepToPref(1);
            Util.logD("is Restriction Enabled", "" + outputModel.getIsRestrictDevice());
        }
    }

    /**
     * Blocking counterpart of getTranslateLanguage, run by setDefaultLanguage and
     * AsyncLanguageListing. Unlike handleTranslateData, a first run here opens the main screen
     * rather than the language list.
     */
    public class GetTranslateLanguageAsync extends AsyncTask<Void, Void, String> {
        private String responseStr;
        private String resultJsonString = "";
        /**
         * Stays 0 when the request fails or returns no body, so onPostExecute shows the
         * network-error toast.
         */
        int status;

        @Override
        protected String doInBackground(Void... aurl) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "textTranslation").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String strUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(strUrl)
                    .build();
            try {
                // Runs on the AsyncTask worker thread, so the blocking execute() is allowed here.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                if (responseStr != null) {
                    JSONObject json = new JSONObject(responseStr);
                    try {
                        // The code arrives as a string. A missing code gives "", which parseInt
                        // rejects, so status falls back to 0 and counts as an error.
                        status = Integer.parseInt(json.optString("code"));
                    } catch (Exception e) {
                        status = 0;
                    }
                    // Throws when there is no translation object, leaving resultJsonString empty
                    // while status keeps its parsed value. For example, a reply with code 200 and
                    // no translation still lets onPostExecute navigate when isWaiting is set, with
                    // no texts applied.
                    resultJsonString = json.getJSONObject("translation").toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJsonString;
        }


        @Override
        protected void onPostExecute(String result) {

            if (status == 200) {
                try {
                    if (!result.equals("")) {
                        Util.parseLanguage(languagePreference, result, preferenceManager.getLanguageidFromPref());
                    }

                    if (isWaiting) {
                        navigateToMainActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Util.showToastMessage(mContext, "Network Error");
            }
        }

    }

    /**
     * Finishes the host activity so Back does not return to the splash. Nothing happens when
     * either flag is set, which leaves the user on this screen.
     */
    private void navigateToMainActivity() {
        Util.logD(TAG, "Is Blocked => " + isWebsiteBlocked);
        Util.logD(TAG, "Is Device Removed => " + isDeviceRemoved);

        if (!isWebsiteBlocked && !isDeviceRemoved) {
            Intent main = new Intent(mContext, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(main);
            requireActivity().finish();
        }
    }

    private void navigateToLanguageListing() {
        // Same guard as navigateToMainActivity. setFlags replaces the flags, which on a fresh
        // Intent has the same effect as addFlags.
        if (!isWebsiteBlocked && !isDeviceRemoved) {
            Intent main = new Intent(mContext, LanguageListing.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(main);
            requireActivity().finish();
        }
    }

    private void subscriptionNavigate() {
        // Opens the subscription screen without finishing the splash.
        startActivity(new Intent(mContext, SubscriptionActivity.class));
    }

    /**
     * Checks the given credentials against loginV1. Only a reply with code 200 continues to
     * checkRegistration; every other outcome, including failures that leave code at 0, shows the
     * password-changed dialog that clears preferences and restarts the app.
     */
    private class AsyncLogInDetails extends AsyncTask<String, String, String> {
        URL url = null;
        String response = "";
        JSONObject myJson = null;
        int code;
        HttpURLConnection conn;
        private String msgStr;
        private String loginHistory;
        private String status;

        static final int READ_TIMEOUT = 15000;
        static final int CONNECTION_TIMEOUT = 10000;

        @Override
        protected String doInBackground(String... uri) {
            String str_url = Util.rootUrl().trim() + "loginV1";

            try {
                url = new URL(str_url);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                // Returning early leaves code at 0, so onPostExecute shows the login-again dialog.
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");

                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build the encoded parameters
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("authToken", uri[0])
                        .appendQueryParameter("email", uri[1])
                        .appendQueryParameter("password", uri[2]);
                // uri[0], uri[1] and uri[2] must be the auth token, email and password in that
                // order. getEncodedQuery gives the form-encoded string that is written as the body
                // below.
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception";
            }

            try {

                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String result = "";
                    String line;

                    // Lines are joined without separators, which is enough for a JSON reply but
                    // drops any line breaks inside it.
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                    response = result;
                    Util.logD("Login Check", response);
                    myJson = new JSONObject(response);
                    // A missing code reads as 0, which onPostExecute treats as a failed login.
                    code = myJson.optInt("code", 0);
                    msgStr = myJson.optString("msg");
                    loginHistory = myJson.optString("login_history_id");
                    status = myJson.optString("status");

                } else {
                    response = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading or parsing throws, so the connection is released on every
                // path through this block.
                conn.disconnect();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            if (code == 200) {
                checkRegistration();
            } else {
                showLoginAgainDialog("Password Changed", "We have detected password change in your account. Please login again to continue", true);
            }
        }

    }

    private void checkRegistration() {
        // Starts the SDK task with this fragment as its listener, so the reply is handled in
        // onIsRegistrationenabledPostExecuteCompleted.
        IsRegistrationEnabledInputModel inputModel = new IsRegistrationEnabledInputModel();
        inputModel.setAuthToken(Util.authTokenStr);
        new IsRegistrationEnabledAsynTask(inputModel, SplashScreenFragment.this, mContext).execute();
    }

    private void navigateUIFlow() {
    }

    private void handleDevice() {
        // Compares this device's Android ID with the ids from ManageDevices, and an empty list
        // also counts as removed. For example, a list of [a1, b2] checked against id c3 sets
        // isDeviceRemoved, which blocks navigation, and opens the dialog activity.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Util.logD("Android ID", androidId);
        Util.logD("Device List", deviceArrayList.toString());

        if (deviceArrayList.size() == 0 || !deviceArrayList.contains(androidId)) {
            isDeviceRemoved = true;
            Intent intent = new Intent(mContext, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras tell DialogActivity which title and text to show and that the app should
            // restart afterwards.
            intent.putExtra("messageTitle", "Device Removed!");
            intent.putExtra("messageContent", "This Device has been removed from your account. Please restart app and login again to continue.");
            intent.putExtra("shouldRestartApp", true);
            startActivity(intent);
        }
    }

    /**
     * Offers a single Ok button that wipes all stored preferences and restarts the app.
     * shouldRestart only decides whether the dialog can be cancelled, and cancelling skips the
     * restart.
     */
    public void showLoginAgainDialog(String messageTitle, String messageContent, boolean shouldRestart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(messageTitle);
        builder.setMessage(messageContent);
        builder.setCancelable(shouldRestart);
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            preferenceManager.clearSharedPrefs();

            Intent i;
            // TV devices relaunch TvSplashActivity and others SplashActivity, chosen from the
            // current UI mode.
            if (((UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE))
                    .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                i = new Intent(mContext, TvSplashActivity.class);
            } else {
                i = new Intent(mContext, SplashActivity.class);
            }

            // Schedule a relaunch of the splash screen, then kill the process
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // The 100 ms delay gives System.exit time to end the process before the alarm opens
            // the splash in a new one. FLAG_CANCEL_CURRENT replaces any pending intent already
            // held under the same request code.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(0);
        });

        builder.create().show();
    }


    /**
     * First step of the start-up chain. It fetches the public IP, stores it in ip_pref and then
     * starts the geo check whether or not the lookup worked.
     */
    private class AsyncGetIpAddress extends AsyncTask<Void, Void, Void> {
        String responseStr;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... aurl) {
            try {
                URL url = new URL(Util.ipLookupUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();
                java.io.InputStreamReader inn = new java.io.InputStreamReader(in);
                java.io.BufferedReader bufferedReader = new java.io.BufferedReader(inn);
                String line;
                // Only the last line read is kept, so the lookup reply must be a one-line JSON
                // object. A reply spread over several lines would leave just its closing line
                // here.
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    responseStr = line;
                }
                bufferedReader.close();
            } catch (ConnectTimeoutException cte) {
                // A failure before any line is read leaves responseStr null, so the parse below is
                // skipped and the geo check is sent with an empty ip.
                ipAddressStr = "";
                Util.logD(TAG, "ConnectTimeoutException =>\n" + cte.toString());
            } catch (UnknownHostException e) {
                ipAddressStr = "";
                Util.logD(TAG, "UnknownHostException =>\n" + e.toString());
            } catch (IOException e) {
                ipAddressStr = "";
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }

            try {
                if (responseStr != null) {
                    Object json = new JSONTokener(responseStr).nextValue();
                    // A reply that parses to anything other than an object leaves ipAddressStr as
                    // it was, which is null on a first lookup.
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) json;
                        ipAddressStr = jsonObject.getString("ip");
                    }
                }
            } catch (Exception e) {
                ipAddressStr = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // commit writes synchronously, so CheckGeoBlock, which reads the IP back from ip_pref,
            // sees the new value. A null IP removes the key, and CheckGeoBlock then sends an empty
            // string.
            SharedPreferences.Editor ip_editor = ip_pref.edit();
            ip_editor.putString("IP", ipAddressStr);
            ip_editor.commit();
            CheckGeoBlock();
        }

    }

    /**
     * Second step: asks checkGeoBlock about the stored IP. The callbacks run on OkHttp's
     * background thread; a usable reply goes to handleGeoBlockData and anything else to the retry
     * dialog.
     */
    private void CheckGeoBlock() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "checkGeoBlock").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("ip", ip_pref.getString("IP", ""));
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(strUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());

                // Retrying skips the geo step and goes to the registration check, so after a
                // failed geo request isWebsiteBlocked stays false and no location is stored.
                // Declining finishes the activities in this task.
                new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        isRegistrationEnabled();
                    }

                    @Override
                    public void onNegativeResponse() {
                        requireActivity().finishAffinity();
                    }
                }).showNewDialog();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx geo reply is handled in the same way as a failed request.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // A null body ends the chain here with no navigation.
                    if (response.body() != null) {
                        handleGeoBlockData(response.body().string());
                    }
                }
            }
        });
    }

    private void handleGeoBlockData(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            // A missing code reads as 0 and so counts as blocked.
            int code = json.optInt("code", 0);

            String msg = json.optString("msg", "Error");
            String status = json.optString("status", "Failed");
            // The location is stored before the code is checked, so even a blocked reply records
            // it. A reply without a country stores US.
            String country = json.optString("country", "US");
            String state = json.optString("state", "");
            String city = json.optString("city", "");


            preferenceManager.setCountryCodeToPref(country);
            preferenceManager.setStateToPref(state);
            preferenceManager.setCityToPref(city);

            Util.logD(TAG, "Country Set to => " + country);

            // Any code other than 200 counts as blocked, as in the host activity.
            if (code != 200) {
                isWebsiteBlocked = true;
            }
            // Registration is requested even when the location is blocked, so its flags are still
            // stored; only the navigation methods honour isWebsiteBlocked.
            isRegistrationEnabled();
        } catch (JSONException e) {
            // An unparseable geo reply stops the chain here: no registration check runs and the
            // screen stays up.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the texts for the stored language code. A failure offers the registration retry
     * dialog rather than retrying this request.
     */
    private void getTranslateLanguage() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "textTranslation").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(strUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());

                new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        isRegistrationEnabled();
                    }

                    @Override
                    public void onNegativeResponse() {
                        requireActivity().finishAffinity();
                    }
                }).showNewDialog();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    if (response.body() != null) {
                        handleTranslateData(response.body().string());
                    }
                }
            }
        });
    }

    private void handleTranslateData(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int code = json.optInt("code", 0);
            String msg = json.optString("status", "");
            JSONObject translation_json = json.optJSONObject("translation");

            // Code 200 with no translation object still counts as success and still navigates on a
            // first run. Any other code only shows a toast, posted to the UI thread because this
            // runs in OkHttp's callback.
            if (code == 200) {
                if (translation_json != null && !translation_json.toString().trim().equals("")) {
                    Util.parseLanguage(languagePreference, translation_json.toString(), preferenceManager.getLanguageidFromPref());
                    Util.logD("Splash", "Translation Updated");
                }
                // On a first run the move on waits for the texts, so the language choice shows them.
                if (isWaiting) {
                    navigateToLanguageListing();
                }
            } else {
                requireActivity().runOnUiThread(() -> Util.showToastMessage(mContext, "Network Error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Third step of the chain, and the retry target of the error dialogs in this class. A 2xx
     * reply goes to handleRegistrationData; a failure shows the retry dialog again, and its Ok
     * calls this method once more.
     */
    private void isRegistrationEnabled() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isRegistrationEnabled").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(strUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD("HTTP Error", e.toString());

                new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        isRegistrationEnabled();
                    }

                    @Override
                    public void onNegativeResponse() {
                        requireActivity().finishAffinity();
                    }
                }).showNewDialog();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    if (response.body() != null) {
                        handleRegistrationData(response.body().string());
                    }
                }
            }
        });
    }

    private void handleRegistrationData(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int code = json.optInt("code", 0);
            String msg = json.optString("status", "");

            // Missing flags default to 0, and a missing default language defaults to en.
            int is_login = json.optInt("is_login", 0);
            int has_favourite = json.optInt("has_favourite", 0);
            int isMylibrary = json.optInt("isMylibrary", 0);
            int watchHistory = json.optInt("watch_history", 0);
            int isRestrictDevice = json.optInt("isRestrictDevice", 0);
            int isStreamingRestriction = json.optInt("is_streaming_restriction", 0);
            int isAutoplayEnabled = json.optInt("is_autoplay_enabled", 0);
            // This local shadows the field of the same name, which is why the field is written
            // through SplashScreenFragment.this below.
            String defaultLangCode = json.optString("default_lang_code", "en");
            int is_season_available = json.optInt("is_season_available", 0);

            // Both 200 and 455 are handled as a valid reply. Any other code shows a toast and
            // navigates nowhere.
            if (code == 200 || code == 455) {
                preferenceManager.setLoginFeatureToPref(is_login);
                preferenceManager.setfavoriteFeatureToPref(has_favourite);
                preferenceManager.setMylibraryFeatureToPref(isMylibrary);
                preferenceManager.setwatchhistoryFeatureToPref(watchHistory);
                preferenceManager.setIsSeasonAvailable(is_season_available);

                // Only when no language is stored yet does the server's default language apply.
                // Navigation then waits for its translations (handleTranslateData reads
                // isWaiting).
                if (preferenceManager.getLanguageidFromPref() == null) {
                    isWaiting = true;
                    SplashScreenFragment.this.defaultLangCode = defaultLangCode;
                    preferenceManager.setLanguageidToPref(SplashScreenFragment.this.defaultLangCode);
                    LocaleLanguageHelper.setLocale(mContext, SplashScreenFragment.this.defaultLangCode);
                    Log.i(TAG, "Default Language Set As =>\n" + SplashScreenFragment.this.defaultLangCode);
                    getTranslateLanguage();
                } else {
                    navigateToMainActivity();
                }

                // Except on a first run, these flags are written after navigation has been
                // requested. The device check at start-up therefore sees them on the next launch.
                preferenceManager.setIsRestrictDevice(isRestrictDevice);
                preferenceManager.setIsRestrictStreaming(isStreamingRestriction);
                preferenceManager.setIsAutoPlayEnabled(isAutoplayEnabled);

                preferenceManager.setpaymentintegrationPhaseToPref(2);
                preferenceManager.setsignupStepToPref(1);
                Util.logD("is Restriction Enabled", "" + isRestrictDevice);
            } else {
                requireActivity().runOnUiThread(() -> Util.showToastMessage(mContext, "Network Error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLogInStatusToPrefs() {
        // A non-empty stored user id writes "0", and a missing or empty one writes "1". For
        // example, user id "42" gives "0".
        if (preferenceManager.getUseridFromPref() != null && !preferenceManager.getUseridFromPref().equals("")) {
            preferenceManager.setLogInStatusToPref("0");
        } else {
            preferenceManager.setLogInStatusToPref("1");
        }
    }


    public void getDeviceDetails() {
        // The Android ID is what appears under the Serial label below.
        String serialNo = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringBuffer sb = new StringBuffer();

        String osVersion = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();

        sb.append("-------------------------------------\n");
        sb.append("Model :");
        sb.append(Build.MODEL);
        sb.append("\n");
        sb.append("Device: ");
        sb.append(Build.DEVICE);
        sb.append("\n");
        sb.append("Manufacturer: ");
        sb.append(Build.MANUFACTURER);
        sb.append("\n");
        sb.append("Board: ");
        sb.append(Build.BOARD);
        sb.append("\n");
        sb.append("Brand: ");
        sb.append(Build.BRAND);
        sb.append("\n");
        sb.append("Serial: ");
        sb.append(serialNo);
        sb.append("\n");
        sb.append("OS Version: ");
        sb.append(osVersion);
        sb.append("\n");
        sb.append("-------------------------------------\n");

        Util.logD("DEVICE_DETAILS", sb.toString());

        // The same text that was logged is shown in a cancellable dialog, so this method must be
        // called on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle("Device information:");
        builder.setMessage(sb);

        builder.show();

    }

    public void showNoInternetDialog() {
        // Shows a toast, not a dialog, in the selected language with an English fallback.
        // runOnUiThread makes it callable from a background thread.
        requireActivity().runOnUiThread(() -> Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SLOW_INTERNET_CONNECTION", "Slow Internet Connection")));
    }

    /**
     * Loads the account's registered devices from ManageDevices and then hands the result to
     * handleDevice.
     */
    public class AsyncManageDevices extends AsyncTask<Void, Void, Void> {
        int status;
        String responseStr;

        @Override
        protected Void doInBackground(Void... aurl) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "ManageDevices").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            if (userIdStr != null) {
                urlBuilder.addQueryParameter("user_id", userIdStr);
            }
            String strUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(strUrl)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    // An empty string makes the JSONObject constructor in onPostExecute throw. The
                    // list then stays empty, and handleDevice reports the device as removed.
                    responseStr = "";
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                JSONObject json = new JSONObject(responseStr);
                int code = json.optInt("code");
                String status = json.optString("status");
                String msg = json.optString("msg");

                // Only code 200 fills the list. Each entry adds its device value, or an empty
                // string when that value is missing.
                if (code == 200) {
                    JSONArray deviceListArray = json.optJSONArray("device_list");
                    for (int j = 0; j < deviceListArray.length(); j++) {
                        JSONObject deviceListObj = deviceListArray.getJSONObject(j);
                        String device = deviceListObj.optString("device", "");
                        deviceArrayList.add(device);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            handleDevice();
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS. Any other status, such as an outdated Play services
     * install, counts as unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return (status == ConnectionResult.SUCCESS);
    }

    public void checkNetwork() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        isConnected = (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Applies defaultLangCode, which is en unless a server reply has replaced it, then loads that
     * language's texts through GetTranslateLanguageAsync.
     */
    public void setDefaultLanguage() {
        preferenceManager.setLanguageidToPref(defaultLangCode);
        LocaleLanguageHelper.setLocale(mContext, defaultLangCode);

        new GetTranslateLanguageAsync().execute();
    }

    /**
     * Asks getLanguageList for the default language. On code 200 it stores that language and loads
     * its texts; any other outcome changes nothing.
     */
    private class AsyncLanguageListing extends AsyncTask<String, Void, Void> {
        String responseStr, code = "", language = "";
        int status;

        @Override
        protected Void doInBackground(String... aurl) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getLanguageList").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            String strUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(strUrl)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                if (responseStr != null) {
                    JSONObject json = new JSONObject(responseStr);
                    // A missing code makes parseInt throw. The catch below handles it and status
                    // stays 0.
                    status = Integer.parseInt(json.optString("code"));

                    if (status == 200) {
                        // Writes the shared field on the worker thread. onPostExecute reads it on
                        // the main thread only after doInBackground has finished.
                        defaultLangCode = json.optString("default_lang");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (status == 200) {
                preferenceManager.setLanguageidToPref(defaultLangCode);
                LocaleLanguageHelper.setLocale(mContext, defaultLangCode);
                new GetTranslateLanguageAsync().execute();
            }
        }
    }

    /**
     * Registers this device and its Firebase token with the backend, along with the stored
     * location, language and user id. The reply is only logged.
     */
    public class AsyncRegisterMyDevice extends AsyncTask<Void, Void, Void> {
        int status;
        String responseStr;

        @Override
        protected Void doInBackground(Void... aurl) {
            String serialNo = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Util.logD("DEVICE_ID", serialNo);

            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "RegisterMyDevice").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("device_id", serialNo);
            // FCM_ID is set by the token callback just before this task starts.
            urlBuilder.addQueryParameter("fcm_token", FCM_ID);
            urlBuilder.addQueryParameter("device_type", Util.DEVICE_TYPE_ANDROID);
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            if (SplashScreenFragment.this.userIdStr != null) {
                urlBuilder.addQueryParameter("user_id", SplashScreenFragment.this.userIdStr);
            }
            String strUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(strUrl)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "AsyncRegisterMyDevice Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }

            return null;
        }
    }

    /**
     * Does nothing when the dialog was never created or is no longer showing.
     */
    public void dismissOnyxDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Setting this to true before the registration reply arrives stops both navigation methods
     * from leaving the splash.
     */
    public void setIsWebsiteBlocked(boolean isWebsiteBlocked) {
        this.isWebsiteBlocked = isWebsiteBlocked;
    }
    /**
     * Stores the advertising id in the static Util.google_advertising_id, or the Android ID when
     * Play services cannot supply one. The value is stored from onPostExecute on the main thread.
     */
    public void getGMSAdvertisingId() {
        // Taken here on the main thread: mContext is set only in onViewCreated, after this starts.
        final Context appContext = requireContext().getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String gmsADID = "";
                try {
                    // This is a blocking call that must stay off the main thread, which is why it
                    // sits in doInBackground.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    gmsADID = adInfo.getId();
                } catch (GooglePlayServicesNotAvailableException |
                        GooglePlayServicesRepairableException |
                        IOException e) {
                    e.printStackTrace();
                    // Fall back to the Android ID when no advertising id is available
                    gmsADID = Settings.Secure.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
                return gmsADID;
            }

            @Override
            protected void onPostExecute(String gmsADID) {
                Util.google_advertising_id = gmsADID;
            }
        }.execute();
    }
}
