/*
 * Shows an email form, using a TV or a regular layout depending on the UI mode, and asks the
 * server to start a password reset for that email. The submit handler checks in turn for an empty
 * field, a network connection and the email format. Only when all three pass does it start
 * AsyncForgotPassword, which reads the trimmed email from the shared loginEmailStr field. The task
 * sends that email and the auth token as query parameters, reads "code" and "msg" from the JSON
 * reply and shows the message as a toast. The screen closes only when the code is 200, and the
 * login link simply finishes the activity.
 */
package com.home.tvod.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/** Screen where the user enters their email to request a password reset from the server. */

public class ForgotPasswordActivity extends AppCompatActivity {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    TextView loginButton;
    Button submitButton;
    EditText userEmailEditText;
    PreferenceManager preferenceManager;
    /**
     * Shared client from DefaultOkHttpClient; only AsyncForgotPassword uses it, on its background
     * thread.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    LanguagePreference languagePreference;
    /**
     * Written by forgotPasswordButtonClicked before the task starts, so doInBackground always sees
     * the email from the latest click.
     */
    String loginEmailStr;
    AsyncForgotPassword asyncForgotPassword;
    Context mContext;
    ProgressBarHandler progressBarHandler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale helper wraps the base context before the activity uses it, so the label
        // lookups and layout inflation in onCreate run against the context it returns.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Both layouts must define loginButton, submitButton and userEmailEditText, because the
        // findViewById calls below look up the same ids whichever layout is chosen.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            setContentView(R.layout.activity_forgot_password_tv);
        } else {
            setContentView(R.layout.activity_forgot_password);
        }
        languagePreference = new LanguagePreference(this);
        preferenceManager = PreferenceManager.getPreferenceManager(ForgotPasswordActivity.this);
        loginButton = findViewById(R.id.loginButton);
        submitButton = findViewById(R.id.submitButton);
        userEmailEditText = findViewById(R.id.userEmailEditText);
        progressBarHandler = new ProgressBarHandler(this);

        // Each label is looked up by key in LanguagePreference, with the English text given as the
        // default.
        userEmailEditText.setHint(languagePreference.getTextofLanguage("TEXT_EMIAL", "Email"));
        submitButton.setText(languagePreference.getTextofLanguage("BTN_SUBMIT", "Submit"));
        loginButton.setText(languagePreference.getTextofLanguage("WANT_TO_LOGIN", "Do you want to Log In ?"));

        FontUtls.loadFont(this, getResources().getString(R.string.regular_fonts), userEmailEditText);
        FontUtls.loadFont(this, getResources().getString(R.string.semibold_fonts), submitButton);
        FontUtls.loadFont(this, getResources().getString(R.string.semibold_fonts), loginButton);

        // The email keyboard type is set only for non-RTL layouts; for RTL, the input type from
        // the layout XML stays.
        if (!getResources().getBoolean(R.bool.isRtl))
            userEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // When D-pad or keyboard focus moves onto the submit button, the soft keyboard is closed
        // so it no longer covers the form.
        submitButton.setOnFocusChangeListener((view, gotFocus) -> {
            if (gotFocus) removeFocusFromViews();
        });

        // Goes back to the previous screen rather than opening a login screen.
        loginButton.setOnClickListener(view -> finish());


        /**submit button validates the entered email and sends the forgot password request*/

        submitButton.setOnClickListener(view -> forgotPasswordButtonClicked());
    }

    /**hides the soft keyboard for the currently focused view*/

    public void removeFocusFromViews() {
        // getCurrentFocus returns null when no view has focus, and then nothing is hidden.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**reads the email from the edittext, validates it and the network state,
     * then sends the forgot password request*/

    public void forgotPasswordButtonClicked() {
        loginEmailStr = userEmailEditText.getText().toString().trim();

        boolean isConnectedToNetwork = Util.checkNetwork(mContext);

        // An empty field gives a toast, no network gives a dialog and a bad format gives a dialog.
        // A new task is created on each click because an AsyncTask instance can run only once.
        if (!userEmailEditText.getText().toString().trim().equals("")) {
            if (isConnectedToNetwork) {
                if (Util.isValidMail(loginEmailStr)) {
                    asyncForgotPassword = new AsyncForgotPassword();
                    asyncForgotPassword.execute();
                } else {
                    ShowDialog(languagePreference.getTextofLanguage("FAILURE", "Failure !"), languagePreference.getTextofLanguage("OOPS_INVALID_EMAIL", "Oops! Invalid email."));
                }
            } else {
                ShowDialog(languagePreference.getTextofLanguage("SORRY", "Sorry !"), languagePreference.getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
            }

        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ENTER_EMPTY_FIELD", "Fill the empty field(s)"));
        }
    }

    /**sends the email to the server and reads the json response*/

    private class AsyncForgotPassword extends AsyncTask<Void, Void, Void> {
        ProgressBarHandler pDialog;
        String responseStr;
        /**
         * Stays 0 unless a reply is parsed, so onPostExecute closes the screen only on a server
         * code of 200.
         */
        int status;
        /**
         * Stays null when the body is null and no IOException occurs. The "" + in onPostExecute
         * then shows the text "null".
         */
        private String sucessMsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // addQueryParameter percent-encodes the email, so a character such as "+" reaches the
            // server intact. The data travel in the query string, and the Content-Type header has
            // no body to describe.
            String rootUrl = Util.rootUrl().trim() + "forgotPassword";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(rootUrl).newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("email", loginEmailStr);

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response responses = null;
                // This is a blocking call, so it must stay in doInBackground. The body string can
                // be read only once, which is why it is kept in responseStr.
                responses = client.newCall(request).execute();
                if (responses.body() != null) {
                    responseStr = responses.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                }

            } catch (final IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                // responseStr stays null after an IOException, so the parse step below is skipped
                // and the toast shows this failure text.
                sucessMsg = languagePreference.getTextofLanguage("FAILURE", "Failure !");
            }

            try {
                if (responseStr != null) {

                    JSONObject jsonObject = new JSONObject(responseStr);
                    // For a reply such as {"code":200}, optString gives "200" and status becomes
                    // 200. If "code" is missing, parseInt("") throws, the catch below runs and
                    // status stays 0.
                    status = Integer.parseInt(jsonObject.optString("code"));

                    // this is msg which is show in toast succ failure
                    if (jsonObject.has("msg") && jsonObject.optString("msg") != null && !jsonObject.optString("msg").trim().isEmpty() && !jsonObject.optString("msg").trim().equals("null") && !jsonObject.optString("msg").trim().matches("")) {
                        sucessMsg = jsonObject.optString("msg");
                    } else
                        sucessMsg = "";

                } else {
                    // No reply: status is still 0, so the screen stays open.
                    responseStr = "0";

                }
            } catch (Exception e) {

                // A parse failure keeps any message set earlier, which may be null.
                responseStr = "0";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, and the progress view is hidden before the toast.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.hide();
                pDialog = null;
            }

            Util.showToastMessage(mContext, "" + sucessMsg);
            // Any code other than 200 keeps the form open so the user can try again.
            if (status == 200) {
                finish();
            }

        }
    }

    /**shows a dialog with the given title and message and an ok button*/

    public void ShowDialog(String title, String Message) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setMessage(Message);
        builder.setTitle(title);
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), null);
        // Back presses and outside touches do not close the dialog, so the OK button is the only
        // way out.
        builder.setCancelable(false);
        // This replaces the listener set two lines above, so pressing OK cancels the dialog.
        builder.setPositiveButton(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), (dialog, id) -> dialog.cancel());
        final androidx.appcompat.app.AlertDialog dialog = builder.create();


        dialog.show();

    }

}
