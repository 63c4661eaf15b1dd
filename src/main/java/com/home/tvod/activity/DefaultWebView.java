/*
 * Opens the third-party URL from Util.dataModel in a WebView with JavaScript enabled, and
 * simulates a tap at its centre after each page finishes loading. myWebClient shows a progress
 * handler when a page starts, hides it when the page finishes, and keeps link navigation inside
 * the WebView. dispatchKeyEvent turns centre key-ups into another tap and turns back or escape
 * key-ups into onBackPressed.
 */
package com.home.tvod.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.home.tvod.R;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

public class DefaultWebView extends AppCompatActivity
{
    WebView mContentWebView;
    ProgressBarHandler pDialog;
    String videoUrlStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_web_view);
        videoUrlStr = Util.dataModel.getThirdPartyUrl();
        // An empty URL finishes the activity with no exit animation; finish() does not return from
        // onCreate, so the lines below still run.
        if (videoUrlStr.matches("")) {
            finish();
            overridePendingTransition(0, 0);
        }
        mContentWebView = (WebView)findViewById(R.id.webView);
        mContentWebView.setFocusable(true);
        mContentWebView.setFocusableInTouchMode(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        mContentWebView.loadUrl(videoUrlStr);
        mContentWebView.setWebViewClient(new myWebClient());


    }




    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pDialog = new ProgressBarHandler(DefaultWebView.this);
            pDialog.show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pDialog != null)
                pDialog.hide();

            autoplay(mContentWebView, true);
        }
    }

    /**
     * Builds a synthetic tap at the centre of the view's bounds; for example, left 0 and width
     * 1920 give x = 960. With force false only the up event is sent, which is how the centre key
     * triggers it.
     */
    public void autoplay(WebView webview, boolean force) {
        long downTime = SystemClock.uptimeMillis();
        float x = webview.getLeft() + (webview.getWidth() / 2);
        float y = webview.getTop() + (webview.getHeight() / 2);
        // Create the event. If the down is required, create first the down event.
        MotionEvent down = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_DOWN, x, y, 0);
        down.setSource(InputDevice.SOURCE_CLASS_POINTER);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 102, MotionEvent.ACTION_UP,  x, y, 0);
        up.setSource(InputDevice.SOURCE_CLASS_POINTER);
        if (force) {
            // Dispatch the down event
            webview.dispatchTouchEvent(down);
        }
        // Always dispatch the up event
        webview.dispatchTouchEvent(up);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events pass through unchanged; centre, back and escape are acted on at key-up,
        // and any other key-up returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        } else {
            Util.logD("Dispatch ", " Called");
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ) {
                autoplay(mContentWebView, false);
                return true;
            } else if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ||
                    event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
