/*
 * Runs a hosted payment page inside a WebView, using the URL, bridge name and colors passed in the
 * Intent extras. JavaScript is enabled and a WebAppInterface is registered under the name from
 * "payment_fun". The page reports its result by calling updatePaymentStatus with JSON. A code of
 * 200 either reopens MainActivity or returns RESULT_OK, depending on Util.check_for_subscription,
 * and every other outcome returns RESULT_CANCELED with a "message" extra. After each page finishes
 * loading, CSS from a raw resource is injected and a helper text is shown only on the checkout
 * review page. Back first walks the web history, then asks before cancelling, and onDestroy clears
 * cookies, cache and the WebView.
 */
package com.home.tvod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import com.home.tvod.R;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HostedPaymentActivity extends AppCompatActivity {


    private static final String TAG = HostedPaymentActivity.class.getSimpleName();
    WebView payment_webview;
    /**
     * payment_fun is the JavaScript object name the page must call, for example
     * window.<payment_fun>.updatePaymentStatus(json).
     */
    String Url, payment_fun, js_fun, gateway_slug;
    ProgressBarHandler pDialog;
    ConstraintLayout parentView;
    TextView helperTextView;
    String user_id = "123460000";
    LanguagePreference languagePreference;
    String errorText;
    /**
     * Must be strings that Color.parseColor accepts, such as "#000000". onCreate assigns the
     * extras to these fields.
     */
    String primary_color_str = "#000000";
    String background_color_str = "#ffffff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hosted_payment);
        // The window resizes when the soft keyboard opens, so card fields near the bottom stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        languagePreference = LanguagePreference.getLanguagePreference(HostedPaymentActivity.this);
        errorText = languagePreference.getTextofLanguage("ERROR_PROCESSING_PAYMENT", "Oops! There is some error in processing the payment.");

        try {
            Url = getIntent().getStringExtra("url");
            payment_fun = getIntent().getStringExtra("payment_fun");
            js_fun = getIntent().getStringExtra("js_fun");
            gateway_slug = getIntent().getStringExtra("gateway_slug");
            primary_color_str = getIntent().getStringExtra("primary_color_str");
            background_color_str = getIntent().getStringExtra("background_color_str");
        } catch (Exception e) {

            e.printStackTrace();
            finish();
        }

        // UI Initialization
        int primary_color = Color.parseColor(primary_color_str);
        // The progress view uses primary_color and stays up until the first onPageStarted
        // callback.
        pDialog = new ProgressBarHandler(this, R.style.AppTheme, primary_color);
        pDialog.show();
        Util.logD(TAG, "Incoming URL => " + Url);

        parentView = findViewById(R.id.parentView);
        payment_webview = findViewById(R.id.payment_webview);
        helperTextView = findViewById(R.id.helperTextView);

        parentView.setBackground(new ColorDrawable(Color.parseColor(background_color_str)));

        WebSettings webSettings = payment_webview.getSettings();
        // JavaScript is required both for the bridge and for the javascript: URL in injectCSS.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        payment_webview.setWebChromeClient(new MyWebChromeClient());
        // Registered before loadUrl so the bridge object already exists when the first page runs.
        payment_webview.addJavascriptInterface(new WebAppInterface(this), payment_fun);
        payment_webview.setWebViewClient(new CustomWebViewClient());
        payment_webview.loadUrl(Url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hardware keyboard changes are only logged.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Util.logD(TAG, "keyboard visible");

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

            Util.logD(TAG, "keyboard hidden");
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true claims the file request without calling filePathCallback, so no
            // picker appears.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Page alerts are confirmed at once, so alert() returns without showing any dialog.
            result.confirm();
            return true;
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        // this method is called when user link click and request for click page
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is kept inside this WebView instead of being handed to an external
            // browser.
            payment_webview.loadUrl(url);
            return true;
        }

        // this method is called when started and show page
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            try {

                // The field is set to null after hiding, so later page starts skip this block.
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
            Log.d(TAG, "URL =>\n" + url);
            // show the helper text only on the checkout review page

            if (url.contains("checkout/review")) {
                helperTextView.setVisibility(TextView.VISIBLE);
            } else {
                helperTextView.setVisibility(TextView.GONE);
            }
            // Runs after every page load, so each page gets its own style element.
            injectCSS();
        }
    }

    /* An instance of this class will be registered as a JavaScript interface */
    public class WebAppInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }


        /**
         * Without this annotation, JavaScript cannot call the method. The WebView calls it on its
         * own background thread, not the UI thread.
         */
        @JavascriptInterface
        public void updatePaymentStatus(String response) {

            Log.v(TAG, "response =>\n" + response);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = Integer.parseInt(jsonObject.optString("code"));
                    String message = jsonObject.optString("msg");
                    if (status == 200) {
                        // With check_for_subscription set to 0, MainActivity is started with
                        // CLEAR_TOP, which removes activities above an existing instance. Any
                        // other value returns RESULT_OK to the caller.
                        if (Util.check_for_subscription == 0) {
                            Intent intent = new Intent(HostedPaymentActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // A non-200 code returns the localized errorText, not the server's msg.
                        Intent intent = new Intent();
                        intent.putExtra("message", errorText);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    Log.v(TAG, "Exception =>\n" + e.toString());
                    e.printStackTrace();
                    Intent intent = new Intent();
                    // A malformed reply returns the JSON parser's message to the caller.
                    intent.putExtra("message", e.getMessage());
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("message", errorText);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    // injects the css from the raw "custom" resource into the loaded page
    private void injectCSS() {
        try {
            // The raw resource "custom" is looked up by name at run time. If it cannot be found or
            // read, the exception is caught below and the page stays unstyled.
            InputStream inputStream = getResources().openRawResource(getResources().getIdentifier(
                    "custom", "raw", getPackageName()));

            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the Base64 text on one line, so it fits inside the single-quoted
            // JavaScript string.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // A javascript: URL runs in the page currently loaded and appends the style element to
            // its head.
            payment_webview.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // the browser decodes the BASE64 string into the style content
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // hides the soft keyboard
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View is used so the call still has a view to take a window
        // token from.
        if (view == null) view = new View(activity);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void screenCapture() {
        // Create a bitmap screenshot using the root view.
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        // Create the swatch asynchronously.
        createPaletteAsync(screenshot);
    }

    public void createPaletteAsync(Bitmap bitmap) {
        // Palette generation runs asynchronously, and the listener then sets the dominant color as
        // parentView's background, replacing the background_color_str color.
        Palette.from(bitmap).generate(palette -> {
            Palette.Swatch vibrantSwatch;
            if (palette != null) {
                vibrantSwatch = palette.getDominantSwatch();
            } else {
                vibrantSwatch = null;
            }

            if (vibrantSwatch != null) {
                int color = vibrantSwatch.getRgb();

                View statusBar = parentView;
                statusBar.setBackgroundColor(color);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and the exit dialog appears only at the first
        // page.
        if (payment_webview != null && payment_webview.canGoBack()) {
            payment_webview.goBack();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HostedPaymentActivity.this, R.style.MyAlertDialogStyle);
        // Add the buttons
        builder.setMessage(languagePreference.getTextofLanguage("CONFIRM_CANCEL_TRANSACTION", "Cancel Transaction?"));
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), null);
        builder.setCancelable(false);
        // This replaces the listener set two lines above. Confirming returns RESULT_CANCELED with
        // the fixed text "Cancelled by User".
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), (dialog, id) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("message", "Cancelled by User");
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        });
        builder.setNegativeButton(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"), (dialog, id) -> dialog.dismiss());
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Session cookies, cache and history are cleared before destroy, so the next payment
            // starts without the old session. Any exception is only logged.
            CookieManager.getInstance().removeSessionCookie();
            payment_webview.clearCache(true);
            payment_webview.clearHistory();
            payment_webview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
