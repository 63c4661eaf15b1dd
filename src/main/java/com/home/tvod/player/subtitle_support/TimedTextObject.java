package com.home.tvod.player.subtitle_support;

import java.util.TreeMap;

/**
 * The cues of one parsed subtitle file, keyed by start time in milliseconds, so iterating the
 * values gives them in the order they are shown.
 */
public class TimedTextObject {
    public TreeMap<Integer, Caption> captions = new TreeMap<>();
}
