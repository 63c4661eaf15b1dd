package com.home.tvod.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies a font from the app's assets to a text view. Each font file is read once and the
 * Typeface is kept for later calls.
 */
public class FontUtls {

    private static final String TAG = FontUtls.class.getSimpleName();

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    private FontUtls() {
    }

    /**
     * @param assetPath path of the font file inside the assets, e.g. the value of
     *                  R.string.regular_fonts
     * @param view      a TextView, Button or EditText
     */
    public static void loadFont(Context context, String assetPath, TextView view) {
        if (context == null || assetPath == null || view == null) {
            return;
        }
        Typeface typeface;
        synchronized (typefaceCache) {
            typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    // A missing or unreadable font leaves the view's current typeface.
                    Util.logD(TAG, "Font not loaded: " + assetPath + " => " + e);
                    return;
                }
                typefaceCache.put(assetPath, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
