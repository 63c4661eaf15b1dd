package com.home.tvod.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.home.tvod.R;
import com.home.tvod.api.model.PlaylistData;
import com.home.tvod.model.DataModel;
import com.home.tvod.model.SortMetaData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * App-wide settings, the state shared between the screens and the player, and small helpers.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /** What the login and register screens return (extra "user_auth_activity_result"). */
    public enum USER_AUTH_ACTIVITY_RESULT {
        LOGIN_SUCCESS, LOGIN_FAILED, LOGIN_REQUEST, REGISTER_SUCCESS, REGISTER_FAILED, REGISTER_REQUEST, USER_CLOSED
    }

    /** Kind of device a build is for (AppConfig.DEVICE_TYPE_2): Android or Amazon Fire TV. */
    public enum DEVICE_TYPE {
        ANDROID, FIRE
    }

    /** What getVideoDurationInt returns. */
    public enum DURATION {
        TOTAL_SEC
    }

    /** How formatVideoDuration writes a duration. */
    public enum DURATION_FORMAT {
        STANDARD
    }

    /** Which point of the playback sent the user to the ad player. */
    public enum AD_DIRECTED_FROM {
        NONE, PRE_ROLL, MID_ROLL, POST_ROLL
    }

    /*-----------------------------BACKEND--------------------*/

    /**
     * Address of the backend, always ending in "/". The system property tvod.server overrides the
     * default.
     */
    public static String serverUrl() {
        String url = System.getProperty("tvod.server", "http://localhost:8642/");
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /** Base of the API: endpoint names are appended to it. */
    public static String rootUrl() {
        return serverUrl() + "rest/";
    }

    /** Answers {"ip":"..."} with the caller's public IP address. */
    public static String ipLookupUrl() {
        return serverUrl() + "ip/?format=json";
    }

    /** Auth token of the studio's API, sent as authToken with every request. */
    public static String authTokenStr = "local-auth-token";

    /** File downloaded to measure the internet speed before playback. */
    public static String downloadFileUrl;

    static {
        downloadFileUrl = serverUrl() + "media/speedtest.bin";
    }

    public static final String emptyString = "";

    /** device_type sent when registering or checking this device. */
    public static final String DEVICE_TYPE_ANDROID = "1";
    /** device_type sent for purchases made on an Amazon Fire TV. */
    public static final String DEVICE_TYPE_FIRE = "7";

    /** purchase_type for a whole show. */
    public static final String PURCHASE_TYPE_SHOW = "show";
    /** purchase_type for a single episode. */
    public static final String PURCHASE_TYPE_EPISODE = "episode";

    /*-----------------------------SHARED STATE--------------------*/

    /** The item about to be played. */
    public static DataModel dataModel = new DataModel();
    /** DRM licence URL of the item about to be played; "" when there is none. */
    public static String ylicence = "";
    /** Measured download speed in Mbps, sent as internet_speed. */
    public static String internet_speed = "0";
    public static int isfavorite = 0;
    public static int ccbuttoncheck = 0;
    public static int check_for_subscription = 0;
    public static int currentPlaylistItemPosition = 0;
    public static String currentPlaylistName = "";
    public static ArrayList<PlaylistData> playlistDataList = new ArrayList<>();
    public static boolean trailerplay = false;
    public static boolean resume_playback = false;
    public static boolean postRollFinished = false;
    public static int selected_audio = 0;
    public static int selected_resolution = 0;
    public static int selected_subtitle = 0;
    public static AD_DIRECTED_FROM adDirectedFrom = AD_DIRECTED_FROM.NONE;
    public static String[] filterMetaData = new String[0];
    public static ArrayList<SortMetaData> sortMetaData = new ArrayList<>();
    /** Advertising id found at start-up (or the ANDROID_ID when there is none). */
    public static String google_advertising_id = "";

    private static final Gson gson = new Gson();

    /*-----------------------------LOGS, TOASTS, DIALOGS--------------------*/

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Shows a toast. Can be called from any thread: off the main thread the toast is posted to it.
     */
    public static void showToastMessage(final Context context, final String message) {
        if (context == null) {
            return;
        }
        runOnMainThread(() -> {
            Context app = context.getApplicationContext();
            Toast.makeText(app != null ? app : context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Shows a message whose button closes the activity. Cancelling the dialog, where allowed, also
     * closes it. Can be called from any thread.
     *
     * @param isCancelable            whether Back may cancel the dialog
     * @param canceledOnTouchOutside  whether a touch outside the dialog cancels it (only when
     *                                isCancelable)
     */
    public static void showActivityFinishingDialog(final Activity activity, final String message, final String buttonText,
                                                   final boolean isCancelable, final boolean canceledOnTouchOutside) {
        showMessageDialog(activity, message, buttonText, isCancelable, canceledOnTouchOutside, true);
    }

    /**
     * Shows a message whose button only closes the dialog. Can be called from any thread.
     *
     * @param isCancelable            whether Back may cancel the dialog
     * @param canceledOnTouchOutside  whether a touch outside the dialog cancels it (only when
     *                                isCancelable)
     */
    public static void showSimpleDismissibleDialog(final Activity activity, final String message, final String buttonText,
                                                   final boolean isCancelable, final boolean canceledOnTouchOutside) {
        showMessageDialog(activity, message, buttonText, isCancelable, canceledOnTouchOutside, false);
    }

    private static void showMessageDialog(final Activity activity, final String message, final String buttonText,
                                          final boolean isCancelable, final boolean canceledOnTouchOutside,
                                          final boolean finishActivity) {
        runOnMainThread(() -> {
            if (!isAlive(activity)) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            builder.setMessage(message);
            builder.setCancelable(isCancelable);
            builder.setPositiveButton(buttonText, (dialog, which) -> {
                dialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            });
            if (finishActivity) {
                builder.setOnCancelListener(dialog -> activity.finish());
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(isCancelable && canceledOnTouchOutside);
            dialog.show();
        });
    }

    /** Runs the runnable on the main thread: at once when called there, else posted to it. */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** True while the activity can still show a dialog. */
    static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /*-----------------------------DEVICE AND NETWORK--------------------*/

    /** True when a network connection is up. */
    @SuppressWarnings("deprecation")
    public static boolean checkNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Description of this device sent as device_info: model, maker, ANDROID_ID and OS version. */
    public static String getDeviceDetails(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder();
        sb.append("Model: ").append(Build.MODEL);
        sb.append(", Device: ").append(Build.DEVICE);
        sb.append(", Manufacturer: ").append(Build.MANUFACTURER);
        sb.append(", Board: ").append(Build.BOARD);
        sb.append(", Brand: ").append(Build.BRAND);
        sb.append(", Serial: ").append(androidId);
        sb.append(", OS Version: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        return sb.toString();
    }

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int convertSpToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /** Deletes the subtitle files downloaded for the previous playback (filesDir/SubTitleList). */
    public static void deleteAllSubtitles(Context context) {
        File dir = new File(context.getFilesDir(), "SubTitleList");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.delete()) {
                logD(TAG, "Could not delete " + file);
            }
        }
    }

    /*-----------------------------MENU--------------------*/

    private static boolean isLoggedIn(Context context) {
        return PreferenceManager.getPreferenceManager(context).getUseridFromPref() != null;
    }

    /** My library shows for a logged-in user when the feature is on. */
    public static int setMyLibraryVisibility(Context context) {
        return isLoggedIn(context) && PreferenceManager.getPreferenceManager(context).getMylibraryFeatureFromPref() == 1
                ? View.VISIBLE : View.GONE;
    }

    /** Favourites show for a logged-in user when the feature is on. */
    public static int setFavoriteVisibility(Context context) {
        return isLoggedIn(context) && PreferenceManager.getPreferenceManager(context).getfavoriteFeatureFromPref() == 1
                ? View.VISIBLE : View.GONE;
    }

    /** Watch history shows for a logged-in user when the feature is on. */
    public static int setWatchHistoryVisibility(Context context) {
        return isLoggedIn(context) && PreferenceManager.getPreferenceManager(context).getwatchhistoryFeatureFromPref() == 1
                ? View.VISIBLE : View.GONE;
    }

    /** The profile shows for a logged-in user. */
    public static int setProfileVisibility(Context context) {
        return isLoggedIn(context) ? View.VISIBLE : View.GONE;
    }

    /** Login shows when nobody is logged in and the login feature is on. */
    public static int setLoginVisibility(Context context) {
        return !isLoggedIn(context) && PreferenceManager.getPreferenceManager(context).getLoginFeatureFromPref() == 1
                ? View.VISIBLE : View.GONE;
    }

    /*-----------------------------CHECKS--------------------*/

    public static boolean isValidMail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Returns true when the name can't be used (the caller then asks for the full name): it is
     * blank or holds no letter at all.
     */
    public static boolean lacksFullName(String name) {
        if (name == null || name.trim().length() == 0) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetter(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /*-----------------------------PARSING AND FORMATTING--------------------*/

    public static Gson getGson() {
        return gson;
    }

    /**
     * Stores every text of the server's translation object, under its own key, for the given
     * language.
     */
    public static void parseLanguage(LanguagePreference languagePreference, String translationJson, String langCode) throws JSONException {
        JSONObject translation = new JSONObject(translationJson);
        Iterator<String> keys = translation.keys();
        int count = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            if (translation.isNull(key)) {
                continue;
            }
            languagePreference.setLanguageSharedPrefernce(key, translation.getString(key));
            count++;
        }
        logD(TAG, count + " texts stored for language " + langCode);
    }

    /** Closes a stream that may be null or already closed; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Turns a JSON-style genre list such as ["Drama","Action"] into "Drama , Action". */
    public static String processGenre(String genre) {
        if (genre == null) {
            return "";
        }
        return genre.replaceAll("\\[", "")
                .replaceAll("]", "")
                .replaceAll(",", " , ")
                .replaceAll("\"", "")
                .trim();
    }

    /**
     * Reads a duration written as "hh:mm:ss", "mm:ss" or plain seconds, right to left. Anything
     * unreadable counts as 0.
     */
    private static long durationSeconds(String duration) {
        if (duration == null) {
            return 0;
        }
        String[] parts = duration.trim().split(":");
        long seconds = 0;
        long unit = 1;
        for (int i = parts.length - 1; i >= 0 && unit <= 3600; i--) {
            seconds += parseLong(parts[i]) * unit;
            unit *= 60;
        }
        return Math.max(seconds, 0);
    }

    /** Total seconds of a duration such as "01:30:00". */
    public static int getVideoDurationInt(String duration, DURATION type) {
        return (int) durationSeconds(duration);
    }

    /**
     * Display text of a duration such as "01:30:00": "1h 30m", "3m 20s" or "45s". Returns "" for a
     * missing, "null" or zero duration.
     */
    public static String formatVideoDuration(String duration, DURATION_FORMAT format) {
        if (duration == null || duration.trim().length() == 0 || duration.trim().equalsIgnoreCase("null")) {
            return "";
        }
        long total = durationSeconds(duration);
        if (total <= 0) {
            return "";
        }
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "h " + minutes + "m" : hours + "h";
        }
        if (minutes > 0) {
            return seconds > 0 ? minutes + "m " + seconds + "s" : minutes + "m";
        }
        return seconds + "s";
    }

    /** Reads one number of a duration; anything unreadable gives 0. */
    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /** The server's played_length (seconds, maybe fractional, or "hh:mm:ss") as whole seconds. */
    public static int parsePlayedLength(String playedLength) {
        if (playedLength == null) {
            return 0;
        }
        String text = playedLength.trim();
        if (text.contains(":")) {
            return (int) durationSeconds(text);
        }
        try {
            return Math.max((int) Double.parseDouble(text), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds as "h:mm:ss", e.g. 3723 gives "1:02:03". */
    public static String convertSecondsToHMmSs(int seconds) {
        int total = Math.max(seconds, 0);
        return String.format(Locale.US, "%d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
    }

    /**
     * The mid-roll points of midroll_values (a list separated by commas, each point in seconds or
     * "hh:mm:ss") as whole-second strings such as "300", in order and without repeats.
     */
    public static ArrayList<String> processMidRollData(String midrollValues) {
        ArrayList<String> positions = new ArrayList<>();
        if (midrollValues == null) {
            return positions;
        }
        String text = midrollValues.replaceAll("[\\[\\]\"]", " ");
        for (String item : text.split("[,;\\s]+")) {
            if (item.length() == 0) {
                continue;
            }
            long seconds = item.contains(":") ? durationSeconds(item) : parseLong(item);
            if (seconds <= 0) {
                continue;
            }
            String position = String.valueOf(seconds);
            if (!positions.contains(position)) {
                positions.add(position);
            }
        }
        return positions;
    }

    /** A price with its currency symbol, e.g. "$2.99". Returns "" when there is no price. */
    public static String formatPrice(String price, String currencySymbol) {
        if (price == null || price.trim().length() == 0 || price.trim().equalsIgnoreCase("null")) {
            return "";
        }
        String symbol = currencySymbol == null ? "" : currencySymbol;
        try {
            return symbol + String.format(Locale.US, "%.2f", Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return symbol + price.trim();
        }
    }

    /** Episode label such as "S1 : E3 - Title"; empty parts are left out. */
    public static String getEpisodeText(String title, String seasonNo, String episodeNo) {
        StringBuilder sb = new StringBuilder();
        if (seasonNo != null && seasonNo.trim().length() > 0) {
            sb.append("S").append(seasonNo.trim());
        }
        if (episodeNo != null && episodeNo.trim().length() > 0) {
            if (sb.length() > 0) {
                sb.append(" : ");
            }
            sb.append("E").append(episodeNo.trim());
        }
        if (title != null && title.trim().length() > 0) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(title.trim());
        }
        return sb.toString();
    }

    /** ads_parameter sent with getVideoDetails: the advertising id found at start-up. */
    public static String getAdsParameter() {
        return google_advertising_id == null ? "" : google_advertising_id;
    }

    /**
     * The ad tag URL to request: the VAST tag with its cache-buster macros ([timestamp],
     * [cachebuster]) filled with the current time.
     */
    public static String parseVastTagUrl(String vastTag) {
        if (vastTag == null) {
            return "";
        }
        return vastTag.trim().replaceAll("(?i)\\[(timestamp|cachebuster)\\]", String.valueOf(System.currentTimeMillis()));
    }
}
