package com.home.tvod.player.subtitle_support;

/**
 * A point in a subtitle file's timeline.
 */
public class Time {
    /**
     * Milliseconds from the start of the video.
     */
    public int mseconds;

    public Time(int mseconds) {
        this.mseconds = mseconds;
    }
}
