/*
 * Wraps one SharedPreferences file, named by PREFERENCE_KEY, behind typed getter and setter pairs
 * for login details, location, feature flags, genre and language lists, playback, filter and sort
 * settings, and the last in-app purchase JSON. Callers get the single instance from
 * getPreferenceManager, which opens the file once and keeps one Editor. Every setter commits at
 * once, so a later getter, here or in another instance reading the same file, sees the value. Some
 * pairs share a key with another pair, so writing through one changes what the other returns.
 * clearLoginPref removes only the login keys, while clearSharedPrefs empties the whole file.
 */
package com.home.tvod.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /**
     * Public so other code can open the same file with Context.getSharedPreferences and read what
     * this class stored.
     */
    public static final String PREFERENCE_KEY = "onyx_pref";
    /**
     * Each key below names one entry in the file; most are used by exactly one getter/setter pair,
     * and the methods that reuse a key say so.
     */
    private final String PREFS_LOGGEDIN_ID_KEY = "pref_loggedin_id_key";
    private final String PREFS_LOGIN_EMAIL_ID_KEY = "pref_login_email_id_key";
    private final String PREF_COUNTRY_CODE_KEY = "countryCode";
    private final String PREF_STATE_KEY = "state";
    private final String PREF_CITY_KEY = "city";
    private final String IS_LOGIN_PREF_KEY = "onyxisLogin";
    private final String IS_FEV_PREF_KEY = "isFev";
    private final String IS_SIGNUPSTEP_PREF_KEY = "isSignupstep";
    private final String IS_PAYMENTINTEGRATIONPHASE_PREF_KEY = "paymentintegrationphase";
    private final String IS_MYLIBRARY_PREF_KEY = "isMylibrary";
    private final String IS_WATCHHISTORY_PREF_KEY = "isWatchHistory";
    private final String GENRE_ARRAY_PREF_KEY = "genreArray";
    public final String GENRE_VALUES_ARRAY_PREF_KEY = "genreValueArray";
    public final String LANGUAGE_LIST_PREF = "onyxLanguageListPref";
    public final String PREFS_LOGIN_ISSUBSCRIBED_KEY = "isSubscribed";
    public final String PREFS_LOGGEDIN_KEY = "pref_loged_in";
    public final String PREFS_LOGGEDIN_PASSWORD_KEY = "password";
    public final String PREFS_LOGIN_DISPLAY_NAME_KEY = "displayName";
    public final String PREFS_LOGIN_PROFILE_IMAGE_KEY = "loginProfImg";
    public final String PREFS_LOGIN_HISTORYID_KEY = "loginHistId";
    public final String PREFS_LOGIN_DATE = "date";
    public final String PREFS_LOGIN_FREEUSER = "freeuser";
    private final String PREFS_LANGUAGE_ID_KEY = "pref_language_id_key";
    private final String PREFS_TVLAYOUT_ID_KEY = "pref_tvlayout_id_key";

    /**
     * Stored as an int, so a position larger than Integer.MAX_VALUE cannot be kept here.
     */
    private final String RESUME_POSITION = "resume_position";

    private final String FCM_ID = "fcm_id";

    private final String IS_RESTRICT_DEVICES = "is_restrict_device";
    private final String IS_RESTRICT_STREAMING = "is_restrict_streaming";
    private final String IS_AUTOPLAY_ENABLED = "is_autoplay_enabled";

    // Filter & sort
    private final String FILTER_ENABLED = "filter_enabled";
    private final String SORT_ENABLED = "sort_enabled";
    private final String FILTER_BY = "filter_by";
    private final String SORT_BY = "sort_by";
    private final String DEFAULT_SORT_BY = "default_sort_by";
    private final String DEFAULT_SUB_LANG = "default_sub_lang";
    private final String IS_FIRST_RUN = "is_first_run";
    private final String IS_SEASON_AVAILABLE = "is_season_available";
    private final String GEO_BLOCK_CHECKED = "geo_block_checked";
    private final String AMAZON_IAP_LAST_PURCHASE_JSON = "amazon_iap_last_purchase_json";

    /**
     * Created lazily by getPreferenceManager and kept for the life of the process.
     */
    private static PreferenceManager preferenceManager;

    private SharedPreferences mSharedPreferences;

    /**
     * One Editor, created in the constructor, is reused by every setter; each setter commits
     * straight away, so no edit is left waiting for a later call.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Private so the only way in is getPreferenceManager; only the SharedPreferences and its
     * Editor are kept, not the Context.
     */
    private PreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_KEY,Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Only the Context of the first call is used to open the file; later calls return the same
     * instance and ignore their Context.
     */
    public static PreferenceManager getPreferenceManager(Context context) {
        if (preferenceManager == null)
            preferenceManager = new PreferenceManager(context);

        return preferenceManager;

    }

    /**
     * Use this method to get SharedPreference that can be used to save values.
     *
     * @param context
     * @return SharedPreference
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Opens a separate file, "default_shared_prefs", from the given Context on each call;
        // nothing else in this class reads it, and clearSharedPrefs does not empty it.
        return context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
    }

/*-----------------------------GETTER/SETTER--------------------*/

    public String getUseridFromPref() {
        // The stored value defaults to "" and is then trimmed, so a missing, empty or blank id
        // such as "   " comes back as null rather than as a string.
        String strUserId = mSharedPreferences.getString(PREFS_LOGGEDIN_ID_KEY, "");
        if (strUserId == null || strUserId.trim().equals("") || strUserId.trim().length() == 0) {
            return null;
        }
        return strUserId;
    }

    /**
     * Returns null when no email has been stored or after clearLoginPref.
     */
    public String getEmailIdFromPref() {
        return mSharedPreferences.getString(PREFS_LOGIN_EMAIL_ID_KEY, null);
    }

    public void setTvlayoutToPref(int tvlayoutId) {
        mEditor.putInt(PREFS_TVLAYOUT_ID_KEY, tvlayoutId);
        // commit writes synchronously, so the new value is on disk before the method returns; its
        // boolean result is ignored.
        mEditor.commit();
    }

    public int getTvlayoutFromPref() {
        // Returns 0 when no layout id has been stored.
        return mSharedPreferences.getInt(PREFS_TVLAYOUT_ID_KEY, 0);
    }

    public void setLanguageidToPref(String languageId) {
        mEditor.putString(PREFS_LANGUAGE_ID_KEY, languageId);
        mEditor.commit();
    }

    public String getLanguageidFromPref() {
        return mSharedPreferences.getString(PREFS_LANGUAGE_ID_KEY, null);
    }

    /**
     * Writes the same key as setLanguageidToPref, so a position and a language id overwrite each
     * other, and either getter returns whichever was stored last.
     */
    public void setSlectedLanguagePosition(String languagePosition) {
        mEditor.putString(PREFS_LANGUAGE_ID_KEY, languagePosition);
        mEditor.commit();
    }

    public String getSlectedLanguagePosition() {
        return mSharedPreferences.getString(PREFS_LANGUAGE_ID_KEY, null);
    }

    public void setUserIdToPref(String strUserId) {
        mEditor.putString(PREFS_LOGGEDIN_ID_KEY, strUserId);
        mEditor.commit();
    }

    public void setEmailIdToPref(String emailId) {
        mEditor.putString(PREFS_LOGIN_EMAIL_ID_KEY, emailId);
        mEditor.commit();
    }

    public void setFreeuser(String freeuser) {
        mEditor.putString(PREFS_LOGIN_FREEUSER, freeuser);
        mEditor.commit();
    }

    public String getFreeuser() {
        // Returns null when unset; clearLoginPref does not remove this key.
        return mSharedPreferences.getString(PREFS_LOGIN_FREEUSER, null);
    }

    /**
     * Country, state and city default to null and are kept by clearLoginPref.
     */
    public String getCountryCodeFromPref() {
        return mSharedPreferences.getString(PREF_COUNTRY_CODE_KEY, null);
    }

    public void setCountryCodeToPref(String countryCode) {
        mEditor.putString(PREF_COUNTRY_CODE_KEY, countryCode);
        mEditor.commit();
    }

    public String getStateFromPref() {
        return mSharedPreferences.getString(PREF_STATE_KEY, null);
    }

    public void setStateToPref(String state) {
        mEditor.putString(PREF_STATE_KEY, state);
        mEditor.commit();
    }

    public String getCityFromPref() {
        return mSharedPreferences.getString(PREF_CITY_KEY, null);
    }

    public void setCityToPref(String city) {
        mEditor.putString(PREF_CITY_KEY, city);
        mEditor.commit();
    }


    /**
     * The int feature flags from here down default to 0 when never stored.
     */
    public int getLoginFeatureFromPref() {
        return mSharedPreferences.getInt(IS_LOGIN_PREF_KEY, 0);
    }

    public void setLoginFeatureToPref(int isLogin) {
        mEditor.putInt(IS_LOGIN_PREF_KEY, isLogin);
        mEditor.commit();
    }

    public int getfavoriteFeatureFromPref() {
        return mSharedPreferences.getInt(IS_FEV_PREF_KEY, 0);
    }

    public void setfavoriteFeatureToPref(int isFev) {
        mEditor.putInt(IS_FEV_PREF_KEY, isFev);
        mEditor.commit();
    }

    public int getsignupStepFromPref() {
        return mSharedPreferences.getInt(IS_SIGNUPSTEP_PREF_KEY, 0);
    }

    public void setsignupStepToPref(int isFev) {
        mEditor.putInt(IS_SIGNUPSTEP_PREF_KEY, isFev);
        mEditor.commit();
    }

    public int getpaymentintegrationPhaseFromPref() {
        return mSharedPreferences.getInt(IS_PAYMENTINTEGRATIONPHASE_PREF_KEY, 0);
    }

    public void setpaymentintegrationPhaseToPref(int isFev) {
        mEditor.putInt(IS_PAYMENTINTEGRATIONPHASE_PREF_KEY, isFev);
        mEditor.commit();
    }

    /**
     * This pair and getWatchHistoryFeatureFromPref/setWatchHistoryFeatureToPref use the same key,
     * so both pairs read and write one value.
     */
    public int getwatchhistoryFeatureFromPref() {
        return mSharedPreferences.getInt(IS_WATCHHISTORY_PREF_KEY, 0);
    }

    public void setwatchhistoryFeatureToPref(int isFev) {
        mEditor.putInt(IS_WATCHHISTORY_PREF_KEY, isFev);
        mEditor.commit();
    }

    public int getMylibraryFeatureFromPref() {
        return mSharedPreferences.getInt(IS_MYLIBRARY_PREF_KEY, 0);
    }

    public void setMylibraryFeatureToPref(int isFev) {
        mEditor.putInt(IS_MYLIBRARY_PREF_KEY, isFev);
        mEditor.commit();
    }

    public int getWatchHistoryFeatureFromPref() {
        return mSharedPreferences.getInt(IS_WATCHHISTORY_PREF_KEY, 0);
    }

    public void setWatchHistoryFeatureToPref(int isWatchHistory) {
        mEditor.putInt(IS_WATCHHISTORY_PREF_KEY, isWatchHistory);
        mEditor.commit();
    }

    /**
     * The genre lists are stored as single strings exactly as the caller passes them; nothing here
     * splits or checks them.
     */
    public String getGenreArrayFromPref() {
        return mSharedPreferences.getString(GENRE_ARRAY_PREF_KEY, null);
    }

    public void setGenreArrayToPref(String items) {
        mEditor.putString(GENRE_ARRAY_PREF_KEY, items);
        mEditor.commit();
    }

    public String getGenreValuesArrayFromPref() {
        return mSharedPreferences.getString(GENRE_VALUES_ARRAY_PREF_KEY, null);
    }

    public void setGenreValuesArrayToPref(String items) {
        mEditor.putString(GENRE_VALUES_ARRAY_PREF_KEY, items);
        mEditor.commit();
    }


    public String getLanguageListFromPref() {
        // Unlike most string getters this one defaults to "0", not null.
        return mSharedPreferences.getString(LANGUAGE_LIST_PREF, "0");
    }

    public void setLanguageListToPref(String items) {
        mEditor.putString(LANGUAGE_LIST_PREF, items);
        mEditor.commit();
    }

    public String getIsSubscribedFromPref() {
        // Defaults to "0" when unset, which is also what it returns after clearLoginPref removes
        // the key.
        return mSharedPreferences.getString(PREFS_LOGIN_ISSUBSCRIBED_KEY, "0");
    }

    public void setIsSubscribedToPref(String issubscribed) {
        mEditor.putString(PREFS_LOGIN_ISSUBSCRIBED_KEY, issubscribed);
        mEditor.commit();
    }

    public String getLoginStatusFromPref() {
        // Null when never set or after clearLoginPref.
        return mSharedPreferences.getString(PREFS_LOGGEDIN_KEY, null);
    }

    public void setLogInStatusToPref(String loginStatus) {
        mEditor.putString(PREFS_LOGGEDIN_KEY, loginStatus);
        mEditor.commit();
    }

    public String getPwdFromPref() {
        // Password, display name, profile image and history id default to "" rather than null.
        return mSharedPreferences.getString(PREFS_LOGGEDIN_PASSWORD_KEY, "");
    }

    public void setPwdToPref(String loginPWD) {
        mEditor.putString(PREFS_LOGGEDIN_PASSWORD_KEY, loginPWD);
        mEditor.commit();
    }

    public String getDispNameFromPref() {
        return mSharedPreferences.getString(PREFS_LOGIN_DISPLAY_NAME_KEY, "");
    }

    public void setDispNameToPref(String loginDispName) {
        mEditor.putString(PREFS_LOGIN_DISPLAY_NAME_KEY, loginDispName);
        mEditor.commit();
    }

    public String getLoginProfImgFromPref() {
        return mSharedPreferences.getString(PREFS_LOGIN_PROFILE_IMAGE_KEY, "");
    }

    public void setLoginProfImgoPref(String loginProfImg) {
        mEditor.putString(PREFS_LOGIN_PROFILE_IMAGE_KEY, loginProfImg);
        mEditor.commit();
    }

    public String getLoginHistIdFromPref() {
        return mSharedPreferences.getString(PREFS_LOGIN_HISTORYID_KEY, "");
    }

    public void setLoginHistIdPref(String loginHistId) {
        mEditor.putString(PREFS_LOGIN_HISTORYID_KEY, loginHistId);
        mEditor.commit();
    }

    public String getLoginDateFromPref() {
        // Returns null when unset; clearLoginPref leaves this key in place.
        return mSharedPreferences.getString(PREFS_LOGIN_DATE, null);
    }

    public void setLoginDatePref(String loginDate) {
        mEditor.putString(PREFS_LOGIN_DATE, loginDate);
        mEditor.commit();
    }


    /**
     * Reads the same key as getLoginDateFromPref, so a token stored here is what
     * getLoginDateFromPref returns and the other way round.
     */
    public String getPREFS_AUTH_TOKENPref() {
        return mSharedPreferences.getString(PREFS_LOGIN_DATE, null);
    }

    public void setPREFS_AUTH_TOKENPref(String PREFS_AUTH_TOKEN) {
        mEditor.putString(PREFS_LOGIN_DATE, PREFS_AUTH_TOKEN);
        mEditor.commit();
    }


    /**
     * Removes the login status, user id, password, email, display name, profile image,
     * subscription flag and history id in one commit; the login date key and freeuser are kept.
     */
    public void clearLoginPref() {

        mEditor.remove(PREFS_LOGGEDIN_KEY);
        mEditor.remove(PREFS_LOGGEDIN_ID_KEY);
        mEditor.remove(PREFS_LOGGEDIN_PASSWORD_KEY);
        mEditor.remove(PREFS_LOGIN_EMAIL_ID_KEY);
        mEditor.remove(PREFS_LOGIN_DISPLAY_NAME_KEY);
        mEditor.remove(PREFS_LOGIN_PROFILE_IMAGE_KEY);
        mEditor.remove(PREFS_LOGIN_ISSUBSCRIBED_KEY);

        mEditor.remove(PREFS_LOGIN_HISTORYID_KEY);
        mEditor.commit();

    }

    public void clearSharedPrefs() {
        // Empties every key in this file, including the FCM id and first-run flag, so isFirstRun
        // and isSeasonAvailable read true again.
        mEditor.clear().commit();
    }

    public void setResumePosition(int position) {
        mEditor.putInt(RESUME_POSITION, position);
        mEditor.commit();
    }


    public int getResumePosition() {
        return mSharedPreferences.getInt(RESUME_POSITION, 0);
    }


    public void setFCMInstanceID(String firebaseInstanceId) {
        // putString returns the same Editor, so commit can be chained; the methods below use this
        // form.
        mEditor.putString(FCM_ID, firebaseInstanceId).commit();
    }

    public String getFCMInstanceID() {
        // Returns "" when no id has been stored.
        return mSharedPreferences.getString(FCM_ID, "");
    }

    public void setIsRestrictDevice(int isRestrict) {
        mEditor.putInt(IS_RESTRICT_DEVICES, isRestrict).commit();
    }

    public int getIsRestrictDevice() {
        // The restrict and autoplay flags default to 0 when unset.
        return mSharedPreferences.getInt(IS_RESTRICT_DEVICES, 0);
    }

    public void setIsRestrictStreaming(int isRestrict) {
        mEditor.putInt(IS_RESTRICT_STREAMING, isRestrict).commit();
    }

    public int getIsRestrictStreaming() {
        return mSharedPreferences.getInt(IS_RESTRICT_STREAMING, 0);
    }

    public void setIsAutoPlayEnabled(int isEnable) {
        mEditor.putInt(IS_AUTOPLAY_ENABLED, isEnable).commit();
    }

    public int getIsAutoPlayEnabled() {
        return mSharedPreferences.getInt(IS_AUTOPLAY_ENABLED, 0);
    }

    public void setFilterEnabled(boolean filterEnabled) {
        mEditor.putBoolean(FILTER_ENABLED, filterEnabled).commit();
    }

    public boolean isFilterEnabled() {
        // Filter and sort switches default to false when unset.
        return mSharedPreferences.getBoolean(FILTER_ENABLED, false);
    }

    public void setSortEnabled(boolean sortEnabled) {
        mEditor.putBoolean(SORT_ENABLED, sortEnabled).commit();
    }

    public boolean isSortEnabled() {
        return mSharedPreferences.getBoolean(SORT_ENABLED, false);
    }

    public void setFilterBy(String filterBy) {
        mEditor.putString(FILTER_BY, filterBy).commit();
    }

    public String getFilterBy() {
        // Returns null when no filter has been stored.
        return mSharedPreferences.getString(FILTER_BY, null);
    }

    public void setSortBy(int sortBy) {
        mEditor.putInt(SORT_BY, sortBy).commit();
    }

    public int getSortBy() {
        // Both sort values default to 0 when unset.
        return mSharedPreferences.getInt(SORT_BY, 0);
    }

    public void setDefaultSubLang(String language) {
        mEditor.putString(DEFAULT_SUB_LANG, language).commit();
    }

    public String getDefaultSubLang() {
        return mSharedPreferences.getString(DEFAULT_SUB_LANG, null);
    }

    public void setDefaultSortBy(int sortBy) {
        mEditor.putInt(DEFAULT_SORT_BY, sortBy).commit();
    }

    public int getDefaultSortBy() {
        return mSharedPreferences.getInt(DEFAULT_SORT_BY, 0);
    }

    public void setIsFirstRun(boolean isFirstRun) {
        mEditor.putBoolean(IS_FIRST_RUN, isFirstRun).commit();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a new install reads true until setIsFirstRun(false) is stored.
        return mSharedPreferences.getBoolean(IS_FIRST_RUN, true);
    }

    public void setIsSeasonAvailable(int isSeasonAvailable) {
        // Only 1 maps to true; any other int, such as 0, 2 or -1, stores false.
        boolean isSeasonAvailable1 = false;
        if (isSeasonAvailable == 1) {
            isSeasonAvailable1 = true;
        }
        mEditor.putBoolean(IS_SEASON_AVAILABLE, isSeasonAvailable1).commit();
    }

    public boolean isSeasonAvailable() {
        // Defaults to true when setIsSeasonAvailable has never been called.
        return mSharedPreferences.getBoolean(IS_SEASON_AVAILABLE, true);
    }

    public void setIsGeoBlockChecked(boolean isGeoBlockChecked) {
        mEditor.putBoolean(GEO_BLOCK_CHECKED, isGeoBlockChecked).commit();
    }

    public boolean isGeoBlockChecked() {
        return mSharedPreferences.getBoolean(GEO_BLOCK_CHECKED, false);
    }

    /**
     * Saving latest Amazon IAP purchase JSON value in specific key.
     * @param iapJson purchase JSON value.
     */
    public void setAmazonIAPPurchaseJSON(String iapJson) {
        mEditor.putString(AMAZON_IAP_LAST_PURCHASE_JSON, iapJson).commit();
    }

    public String getAmazonIAPPurchaseJSON() {
        // Returns "" when nothing has been stored.
        return mSharedPreferences.getString(AMAZON_IAP_LAST_PURCHASE_JSON, "");
    }

    public void clearAmazonIAPPurchaseJSON() {
        // Stores "" instead of removing the key, which reads the same as never set because the
        // getter also defaults to "".
        mEditor.putString(AMAZON_IAP_LAST_PURCHASE_JSON, "").commit();
    }
}
