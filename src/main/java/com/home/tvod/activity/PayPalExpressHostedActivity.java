/*
 * Runs a hosted checkout inside a WebView and turns the page's outcome into an activity result.
 * onCreate loads the URL from the launching intent, and CustomWebViewClient keeps all navigation
 * inside the WebView, hides the startup progress indicator and injects a bundled stylesheet after
 * each page finishes. The checkout page reports completion by calling updatePaymentStatus on the
 * JavaScript bridge registered as "Android_PayPal", which either opens MainActivity or finishes
 * with RESULT_OK or RESULT_CANCELED plus a message. Back presses go through a confirmation dialog
 * that finishes with a cancelled result, and onDestroy clears the WebView's cookies, cache and
 * history.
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
import android.view.View;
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

public class PayPalExpressHostedActivity extends AppCompatActivity {

    // Constants
    private static final String TAG = PayPalExpressHostedActivity.class.getSimpleName();

    ConstraintLayout parentView;
    WebView payment_webview;
    TextView helperTextView;

    /**
     * Black is used as the progress indicator color and white as the page background behind the
     * WebView.
     */
    String
            primary_color_str = "#000000",
            background_color_str = "#ffffff";

    String Url;

    /**
     * Localized generic failure text, resolved once in onCreate and returned as the "message"
     * extra on non-200 or missing status.
     */
    String errorText;

    LanguagePreference languagePreference;

    //progress
    ProgressBarHandler pDialog;

//================================================================================================//
//                                      ACTIVITY LIFECYCLE                                        //
//================================================================================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal_express_hosted);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        languagePreference = LanguagePreference.getLanguagePreference(this);
        // Resolved before the WebView exists because the JavaScript bridge may need it on any
        // failure path.
        errorText = languagePreference.getTextofLanguage("ERROR_PROCESSING_PAYMENT", "Oops! There is some error in processing the payment.");

        try {
            // getStringExtra yields null, not an exception, when the "url" extra is absent, so the
            // catch only runs if reading the intent itself throws.
            Url = getIntent().getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


        pDialog = new ProgressBarHandler(PayPalExpressHostedActivity.this, R.style.AppTheme, Color.parseColor(primary_color_str));
        // Shown before loading starts; CustomWebViewClient.onPageStarted hides it and clears the
        // field once the first page begins.
        pDialog.show();

        Util.logD(TAG, "Incoming URL => " + Url);

        parentView = (ConstraintLayout) findViewById(R.id.parentView);
        payment_webview = (WebView) findViewById(R.id.payment_webview);

        helperTextView = (TextView) findViewById(R.id.helperTextView);

        parentView.setBackground(new ColorDrawable(Color.parseColor(background_color_str)));

        // JavaScript must be enabled for both the checkout page and the injected style script, and
        // for the page to reach the Android_PayPal bridge.
        payment_webview.getSettings().setJavaScriptEnabled(true);
        payment_webview.getSettings().setAllowFileAccess(true);
        payment_webview.getSettings().setAllowFileAccessFromFileURLs(true);

        payment_webview.setWebChromeClient(new MyWebChromeClient());
        // Exposes WebAppInterface to page scripts as window.Android_PayPal, which is how the page
        // delivers the final payment status.
        payment_webview.addJavascriptInterface(new WebAppInterface(this), "Android_PayPal");
        payment_webview.setWebViewClient(new CustomWebViewClient());
        payment_webview.loadUrl(Url);
    }

    //================================================================================================//
    //                                  CSS AND UI HANDLING                                           //
    //================================================================================================//

    private void injectCSS() {
        try {
            // Reads the raw resource named "custom" in one buffer sized by available(),
            // Base64-encodes it so quotes and newlines cannot break the script string, and has the
            // page decode it with atob into a new style element appended to head.
            InputStream inputStream = getResources().openRawResource(this.getResources().getIdentifier("custom", "raw", getPackageName()));
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            payment_webview.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================================================================================//
    //                                  CONTROLLER                                                    //
    //================================================================================================//

    @Override
    public void onBackPressed() {
        // Back never leaves the page directly; the user must confirm cancellation in the dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        // setCancelable(false) means the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(languagePreference.getTextofLanguage("CONFIRM_CANCEL_TRANSACTION", "Cancel Transaction?"));
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), null);
        builder.setCancelable(false);

        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("message", "Cancelled by User");
            // Result code 0 has the same value as RESULT_CANCELED, with "Cancelled by User" as the
            // message extra.
            setResult(0, intent);
            finish();
        });

        builder.setNegativeButton(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Runs after super.onDestroy; the try block keeps a failing WebView call from crashing
            // teardown.
            CookieManager.getInstance().removeSessionCookie();
            payment_webview.clearCache(true);
            payment_webview.clearHistory();
            payment_webview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================================================================================//
    //                                  INNER CLASS                                                   //
    //================================================================================================//


    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Confirms every page alert immediately and returns true, so no alert dialog is ever shown
         * and the page script continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        /**
         * Loads every requested URL in this same WebView and returns true, so no link opens in an
         * external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            payment_webview.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                // After the first page start, pDialog is null, so later page loads skip this
                // block.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Util.logD(TAG, "URL =>\n" + url);

            // The helper text appears only on pages whose URL contains "checkout/review" and is
            // hidden on every other page, updated on each finished load.
            if (url.contains("checkout/review")) {
                helperTextView.setVisibility(View.VISIBLE);
            } else {
                helperTextView.setVisibility(View.GONE);
            }

            // Runs after every finished page, so each page in the checkout flow gets the bundled
            // stylesheet.
            injectCSS();
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript through the bridge rather than on the UI thread; each branch
         * ends by finishing the activity, so the first status report closes the screen.
         */
        @JavascriptInterface
        public void updatePaymentStatus(final String transaction_status) {
            // Get payment update from backend to launch home activity
            Log.v(TAG, "response =>\n" + transaction_status);

            if (transaction_status != null) {
                try {
                    JSONObject obj = new JSONObject(transaction_status);
                    // The "code" value is read as a string and parsed, so a numeric string such as
                    // "200" is accepted.
                    int code = Integer.parseInt(obj.optString("code"));
                    obj.optString("msg");

                    if (code == 200) {
                        // 1. Check for subscription
                        if (Util.check_for_subscription == 0) {
                            Intent i = new Intent(PayPalExpressHostedActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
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
                } catch (JSONException e) {
                    Log.v(TAG, "Exception =>\n" + e.toString());
                    e.printStackTrace();

                    Intent intent = new Intent();
                    // On malformed JSON the caller receives the parser's exception message rather
                    // than the localized error text.
                    intent.putExtra("message", e.getMessage());
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } else {
                // A null status string is treated the same as a failed payment.
                Intent intent = new Intent();
                intent.putExtra("message", errorText);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }
}
