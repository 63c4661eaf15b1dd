/*
 * Handles Firebase push messages that can sign the current user out of this device. A message
 * triggers a logout in two cases: its JSON "data" entry names the stored, non-free user, or its
 * notification body parses as true. The logout runs as an AsyncLogoutDetails task that calls the
 * server and then, in onPostExecute, clears the stored login. If the app is in the foreground, it
 * then opens DialogActivity with a restart prompt. A refreshed token is logged and passed to
 * sendRegistrationToServer.
 */
package com.home.tvod.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.home.tvod.activity.DialogActivity;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "MyFirebaseMessagingService";
    /**
     * One OkHttp client per service instance, shared by every AsyncLogoutDetails task this service
     * starts.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    @Override
    public void onNewToken(String s) {
        Util.logD(TAG, "Refreshed token: " + s);

        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Becomes true only after the data payload parses and matches, so any JSON failure leaves
        // it false and the data path never logs out.
        boolean logUser = false;

        PreferenceManager mPreferenceManager = PreferenceManager.getPreferenceManager(MyFirebaseMessagingService.this.getApplicationContext());

        String currentUserId = mPreferenceManager.getUseridFromPref();

        // A missing stored id becomes empty, so the trim and equals calls below are safe, and the
        // non-empty check then keeps it from matching anything.
        if (currentUserId == null)
            currentUserId = "";

        Util.logD(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Util.logD(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // The JSON is expected as a string under the "data" key; a missing key is thrown
                // as JSONException so it takes the same path as malformed JSON.
                String dataStr = remoteMessage.getData().get("data");
                if (dataStr == null)
                    throw new JSONException("No data entry");
                JSONObject jsonObject = new JSONObject(dataStr);

                int notification_type = 0;
                String user_id = Util.emptyString;
                String user_ids = Util.emptyString;
                String message = Util.emptyString;
                // JSONObject.isNull is true both for an absent key and for JSON null, so in either
                // case the default assigned above is kept.
                if (!jsonObject.isNull("notification_type")) {
                    notification_type = jsonObject.optInt("notification_type", 0);
                }

                if (!jsonObject.isNull("user_id")) {
                    user_id = jsonObject.optString("user_id", Util.emptyString);
                }

                if (!jsonObject.isNull("user_ids")) {
                    user_ids = jsonObject.optString("user_ids", Util.emptyString);
                }

                if (!jsonObject.isNull("message")) {
                    message = jsonObject.optString("message", Util.emptyString);
                }

                // Log out only if the message targets the logged-in, non-free user
                if (!currentUserId.trim().equals("") && user_id.equals(currentUserId) && !mPreferenceManager.getFreeuser().equals("1")) {
                    // Example: stored id "42", payload user_id "42" and free-user flag "0" give
                    // true; the same message with flag "1" leaves it false.
                    logUser = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Outside the try, so the task starts only after a successful parse and a match.
            if (logUser)
            {
                new AsyncLogoutDetails().execute();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Util.logD(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // parseBoolean is true only for "true" in any letter case; a null or other body does
            // nothing. A message with both payloads can start a logout from each path.
            if(Boolean.parseBoolean(remoteMessage.getNotification().getBody()))
            {
                //Logout From Server
                new AsyncLogoutDetails().execute();
            }


        }
    }

    private void wakeUpScreen() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LiveTV");
        wakeLock.setReferenceCounted(false);
        try {
            wakeLock.acquire();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns false only when a foreground process lists this app's package (API 21+), or on
     * older APIs when this app owns the top activity.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, each foreground process's package list is scanned for this package. Older
        // APIs instead check the single top task's top activity.
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }


    /**
     * Fields are set when the task is constructed on the calling thread, so the login history id
     * is read when execute is called, not when the request runs.
     */
    private class AsyncLogoutDetails extends AsyncTask<Void, Void, Void> {

        PreferenceManager mPreferenceManager = PreferenceManager.getPreferenceManager(MyFirebaseMessagingService.this.getApplicationContext());
        LanguagePreference mLanguagePreference = LanguagePreference.getLanguagePreference(MyFirebaseMessagingService.this.getApplicationContext());

        String responseStr;
        int responseCode;

        String loginHistoryIdStr = mPreferenceManager.getLoginHistIdFromPref();


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Builds rootUrl + "logout" with authToken and login_history_id as query parameters;
            // the Request below sets no method, so OkHttp sends it as a GET.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "logout").newBuilder();

            httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuilder.addQueryParameter("login_history_id", loginHistoryIdStr);

            final String url = httpBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            // An IOException is only logged; responseStr stays null, and onPostExecute then
            // returns without touching the stored login.
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, getClass().getSimpleName() + " IOException :\n" + e.toString());
            }

            Util.logD(TAG, getClass().getSimpleName() + " Response :\n" + responseStr);

            // The code is read as a string and parsed, so {"code":200} and {"code":"200"} both
            // give 200; a missing or non-numeric code throws and is caught, which sets 0.
            try {
                if (responseStr != null) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    responseCode = Integer.parseInt(jsonObject.optString("code"));
                    Util.logD("Logout Response", responseCode + "");
                }
            } catch (Exception e) {
                responseCode = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void success) {
            // Only a parsed code of 200 clears local login state; any other outcome keeps the user
            // signed in on this device.
            if (responseStr == null || responseCode != 200)
                return;

            mPreferenceManager.setUserIdToPref("");
            mPreferenceManager.clearLoginPref();

            Util.logD("isAppRunningInBg", isAppIsInBackground(getApplicationContext()) + "");

            // In the background the login is cleared silently. In the foreground the dialog is
            // started from the service context, which is why FLAG_ACTIVITY_NEW_TASK is added.
            if (!isAppIsInBackground(getApplicationContext())) {
                Intent intent = new Intent(MyFirebaseMessagingService.this, DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("messageTitle", "Device Removed!");
                intent.putExtra("messageContent", "This Device has been removed from your account. Please restart app and login again to continue.");
                intent.putExtra("shouldRestartApp", true);
                startActivity(intent);
            }


        }
    }

}
