package com.home.tvod.activity;

/**
 * Plays the third-party (YouTube) URL held in Util.dataModel; it takes no extras. It is
 * DefaultWebView under the name the detail and pre-play screens start: the page loads in a
 * JavaScript WebView that taps its centre so the embedded player starts without touch input.
 */
public class YoutubePlayer extends DefaultWebView {
}
