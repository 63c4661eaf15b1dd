package com.home.tvod.player.subtitle_support;

import android.content.Context;
import android.text.style.BackgroundColorSpan;

/**
 * Draws a translucent black box behind the subtitle glyphs, line by line, wherever the text view
 * places them, so subtitles stay readable over bright pictures.
 */
public class SubBackgroundSpan extends BackgroundColorSpan {

    private static final int SUBTITLE_BACKGROUND = 0xB3000000;

    public SubBackgroundSpan(Context context) {
        super(SUBTITLE_BACKGROUND);
    }
}
