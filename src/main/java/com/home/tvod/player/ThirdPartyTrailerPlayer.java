package com.home.tvod.player;

import android.os.Bundle;

import com.home.tvod.activity.DefaultWebView;
import com.home.tvod.util.Util;

/**
 * Plays a third-party trailer or embed URL, passed in the "videoUrl" extra, in DefaultWebView's
 * JavaScript WebView. Every starter passes the same URL it has just stored in Util.dataModel,
 * which is where DefaultWebView reads it; the extra is copied there first so the page shown is
 * always the one handed in.
 */
public class ThirdPartyTrailerPlayer extends DefaultWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String videoUrl = getIntent().getStringExtra("videoUrl");
        if (videoUrl != null) {
            Util.dataModel.setThirdPartyUrl(videoUrl);
        }
        super.onCreate(savedInstanceState);
    }
}
