package com.home.tvod.player.subtitle_support;

/**
 * Parses subtitle files whose cues carry no number line: the timing line opens each cue. Same
 * SRT and WebVTT rules as FormatSRT, except that a number line is always cue text.
 */
public class FormatSRT_WithoutCaption extends FormatSRT {

    public FormatSRT_WithoutCaption() {
        numberedCues = false;
    }
}
