/*
 * Stand-in for the YouTube Android Player API, which no registry serves. Only the members the app
 * calls.
 */
package com.google.android.youtube.player;

import android.content.Context;

/**
 * Tells whether the YouTube service the player API needs is on the device. Without the real
 * library it never is: the answer is always SERVICE_MISSING, as on a device without YouTube, so
 * the app takes its other (non-YouTube) player path.
 */
public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
