/*
 * Hosts a payment web page in a WebView and turns its outcome into an activity result. onCreate
 * reads the "url" extra, shows a progress overlay, sets up the WebView with JavaScript, a chrome
 * client, a page client and a JavaScript bridge named AndroidFunction, and then loads the URL. The
 * overlay is hidden when the first page starts, and a bundled stylesheet is injected after every
 * page finishes. The page reports back by calling ccAvenueResponse with a JSON string. A code of
 * 200 either returns RESULT_OK or reopens MainActivity, and every other outcome returns
 * RESULT_CANCELED with a "message" extra. Back asks for confirmation before cancelling, and
 * onDestroy clears session cookies, cache and history.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.home.tvod.R;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAvenueHostedActivity extends AppCompatActivity {
    private static final String TAG = CCAvenueHostedActivity.class.getSimpleName();
    WebView payment_webview;
    String Url;
    ProgressBarHandler pDialog;
    ConstraintLayout parentView;
    /**
     * primary_color_str tints the progress overlay and background_color_str fills the parent
     * layout; both go through Color.parseColor, so they must stay in a form it accepts, such as
     * #RRGGBB.
     */
    String primary_color_str = "#000000";
    String background_color_str = "#ffffff";
    LanguagePreference languagePreference;
    TextView helperTextView;
    /**
     * Localized message sent back as the "message" extra when the page reports a non-200 code or a
     * null response.
     */
    String errorText;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_cc_avenue_hosted);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        languagePreference = LanguagePreference.getLanguagePreference(this);
        // This is resolved before the WebView exists because the bridge callback reads errorText
        // once a page can call it.
        errorText = languagePreference.getTextofLanguage("ERROR_PROCESSING_PAYMENT", "Oops! There is some error in processing the payment.");
        try {
            // A missing extra leaves Url null rather than throwing, and a finish() in the catch
            // does not stop the rest of onCreate from running.
            Url = getIntent().getStringExtra("url");
        } catch (Exception exp) {
            exp.printStackTrace();
            finish();
        }
        // The overlay is shown before loading so that progress is visible until the first
        // onPageStarted hides it.
        pDialog = new ProgressBarHandler(this, R.style.AppTheme, Color.parseColor(primary_color_str));
        pDialog.show();

        Util.logD(TAG, "Incoming URL => " + Url);
        parentView = findViewById(R.id.parentView);
        payment_webview = findViewById(R.id.payment_webview);
        helperTextView = findViewById(R.id.helperTextView);

        parentView.setBackground(new ColorDrawable(Color.parseColor(background_color_str)));

        // JavaScript is needed both for the injected style script and for the page to reach the
        // AndroidFunction bridge.
        payment_webview.getSettings().setJavaScriptEnabled(true);
        payment_webview.getSettings().setAllowFileAccess(true);
        payment_webview.getSettings().setAllowFileAccessFromFileURLs(true);
        payment_webview.setWebChromeClient(new MyWebChromeClient());
        // "AndroidFunction" is the global object name the page calls; renaming it here cuts the
        // page off from ccAvenueResponse.
        payment_webview.addJavascriptInterface(new WebAppInterface(this), "AndroidFunction");
        payment_webview.setWebViewClient(new CustomWebViewClient());
        // The load comes last so the clients and the bridge are attached before the first
        // navigation.
        payment_webview.loadUrl(Url);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            payment_webview.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                // pDialog is set to null after hiding, so later page starts in a redirect chain
                // skip this block.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog = null;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Util.logD(TAG, "URL =>\n" + url);
            // This runs for every finished page, so each page in a redirect chain gets its own
            // copy of the style.
            injectCSS();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        // File chooser requests are consumed without opening a chooser
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            return true;
        }
    }

    /**
     * Reads the raw resource named "custom" and Base64-encodes it, so quotes or line breaks in the
     * CSS cannot break the single-quoted JavaScript string. It then runs a script that appends the
     * CSS as a style element to the page head. Any failure, such as a missing resource, is only
     * printed.
     */
    private void injectCSS() {
        try {
            InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("custom", "raw", getPackageName()));
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the output on one line, which a JavaScript string literal needs.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            payment_webview.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // The page decodes the base64 CSS into the style element
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never steps through WebView history; it always asks whether to cancel the
        // transaction.
        showExitDialog();
    }

    /** Exit confirmation */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(languagePreference.getTextofLanguage("CONFIRM_CANCEL_TRANSACTION", "Cancel Transaction?"));
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), null);
        // The dialog is not cancelable, so only its two buttons can close it.
        builder.setCancelable(false);
        // Setting the positive button again replaces the label-only one above. This listener
        // returns RESULT_CANCELED with the fixed text "Cancelled by User" and closes the activity.
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("message", "Cancelled by User");
            setResult(RESULT_CANCELED, intent);
            finish();
        });
        // Choosing Cancel only dismisses the dialog, and the payment page stays loaded.
        builder.setNegativeButton(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Session cookies are removed here so that a later payment page does not start inside
            // this session.
            CookieManager.getInstance().removeSessionCookie();
            payment_webview.clearCache(true);
            payment_webview.clearHistory();
            payment_webview.destroy();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ccAvenueResponse(String response) {
            Log.v(TAG, "response =>\n" + response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = Integer.parseInt(jsonObject.optString("code"));
                    jsonObject.optString("msg");
                    if (responseCode == 200) {
                        if (Util.check_for_subscription == 0) {
                            Intent intent1 = new Intent(CCAvenueHostedActivity.this, MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity forward and drops the
                            // activities above it in the task.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent1);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("message", errorText);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                } catch (JSONException exp) {
                    Log.v(TAG, "Exception =>\n" + exp.toString());
                    exp.printStackTrace();
                    Intent intent = new Intent();
                    // For malformed JSON, the parser's own message is returned instead of
                    // errorText.
                    intent.putExtra("message", exp.getMessage());
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } else {
                // A null response is treated the same way as a non-200 code.
                Intent intent = new Intent();
                intent.putExtra("message", errorText);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }
}
