/*
 * Stand-in for the YouTube Android Player API, which no registry serves. Only the members the app
 * calls.
 */
package com.google.android.youtube.player;

/**
 * The outcome of checking for the YouTube service.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
