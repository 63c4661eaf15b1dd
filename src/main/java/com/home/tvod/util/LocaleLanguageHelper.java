package com.home.tvod.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the chosen app language (its code, e.g. "en" or "ar") to the resources, including the
 * layout direction, so that R.bool.isRtl and the strings follow it.
 */
public class LocaleLanguageHelper {

    private LocaleLanguageHelper() {
    }

    /**
     * For attachBaseContext: returns the base context wrapped with the language stored in
     * PreferenceManager, or the base context itself when none is stored yet.
     */
    public static Context onAttach(Context base) {
        String languageId = PreferenceManager.getPreferenceManager(base).getLanguageidFromPref();
        if (languageId == null || languageId.trim().length() == 0) {
            return base;
        }
        Locale locale = toLocale(languageId);
        Locale.setDefault(locale);
        Configuration config = updateResources(base.getResources(), locale);
        return base.createConfigurationContext(config);
    }

    /**
     * Applies the language to the given context's resources and to the application's. Screens
     * opened afterwards pick it up through onAttach (callers store the code in PreferenceManager
     * first). Touches no view, so it may be called from any thread.
     */
    public static void setLocale(Context context, String languageCode) {
        if (context == null || languageCode == null || languageCode.trim().length() == 0) {
            return;
        }
        Locale locale = toLocale(languageCode);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app.getResources() != context.getResources()) {
            updateResources(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static Configuration updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return config;
    }

    private static Locale toLocale(String languageCode) {
        String tag = languageCode.trim().replace('_', '-');
        Locale locale = Locale.forLanguageTag(tag);
        if (locale.getLanguage().length() == 0) {
            locale = new Locale(tag);
        }
        return locale;
    }
}
