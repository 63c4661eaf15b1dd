package com.home.tvod.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The translated texts of the chosen language, as the server's textTranslation call gives them
 * (stored by Util.parseLanguage). Every screen reads its labels through getTextofLanguage with an
 * English default.
 * <p>
 * The constructor and getLanguagePreference read the same SharedPreferences file.
 */
public class LanguagePreference {

    public static final String LANGUAGE_PREFERENCE_KEY = "language_pref";

    private static LanguagePreference languagePreference;

    private final Context appContext;
    private final SharedPreferences mSharedPreferences;

    public LanguagePreference(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
        mSharedPreferences = appContext.getSharedPreferences(LANGUAGE_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public static synchronized LanguagePreference getLanguagePreference(Context context) {
        Context app = context.getApplicationContext();
        if (languagePreference == null || languagePreference.appContext != (app != null ? app : context)) {
            languagePreference = new LanguagePreference(context);
        }
        return languagePreference;
    }

    /**
     * Returns the stored translation for the key, or defaultText when there is none.
     */
    public String getTextofLanguage(String key, String defaultText) {
        if (key == null) {
            return defaultText;
        }
        return mSharedPreferences.getString(key, defaultText);
    }

    /**
     * Stores one translated text under its key.
     */
    public void setLanguageSharedPrefernce(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }
}
