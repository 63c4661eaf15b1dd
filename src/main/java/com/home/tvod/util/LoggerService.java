package com.home.tvod.util;

import android.util.Log;

/**
 * Debug logger for one screen: every message goes to logcat under that screen's tag, and only
 * while the logger is enabled.
 */
public class LoggerService {
    private final String tag;
    private final boolean enabled;

    public LoggerService(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void d(String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * label names what is logged, e.g. "HTTP Error" or "Position".
     */
    public void d(String label, String message) {
        if (enabled) {
            Log.d(tag, label + ": " + message);
        }
    }
}
