/*
 * Signs a user in and routes them once the server accepts the login. A click on the login button
 * checks the email and password fields, then posts them with the auth token to the loginV1
 * endpoint through OkHttp and copies the JSON reply into instance fields. On code 200, a paid user
 * whose app has device restriction switched on is first checked by AsyncCheckDevice against the
 * CheckDevice endpoint; everyone else goes straight to handle(). handle() saves the session in
 * PreferenceManager and then finishes, opens MainActivity or shows an activation message. OkHttp
 * callbacks run off the main thread, so UI work and AsyncTask launches from them are posted back
 * with runOnUiThread.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.home.apisdk.apiController.CheckDeviceAsyncTask;
import com.home.apisdk.apiModel.CheckDeviceOutput;
import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a CheckDeviceAsyncTask listener: a status of 200 in the post-execute callback
 * completes the login through handle(), and any other status shows the message that came with it.
 */
public class LoginActivity extends AppCompatActivity implements CheckDeviceAsyncTask.CheckDeviceListener {


    Context mContext;
    EditText emailEditText, passwordEditText;
    Button loginButton;
    TextView forgotPasswordTextView;
    /**
     * Holds the integer parsed from the reply's "code" value. Only 200 counts as a successful
     * login; the other values lead to the error path.
     */
    int userIdStr;
    /**
     * Server "msg" text from the login reply, shown as a toast when the code is not 200.
     */
    String msgStr;

    // Progress Bar Handler
    ProgressBarHandler progressBarHandler;

    private static String TAG = "LoginActivity";

    File mediaStorageDir;

    HttpURLConnection conn;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    String userMessage;
    SharedPreferences loginPref;

    //Preference Manager Instance
    PreferenceManager preferenceManager;

    TextView newUserTextView, registerUserTextView;

    LanguagePreference languagePreference;
    String responseStr;


    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;

    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

    //Constant
    public static final int VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUESTCODE = 9898;


    ArrayList<String> SubTitleName = new ArrayList<>();
    ArrayList<String> SubTitlePath = new ArrayList<>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    ArrayList<String> SubTitleLanguage = new ArrayList<>();
    private ArrayList<String> ResolutionFormat = new ArrayList<>();
    private ArrayList<String> ResolutionUrl = new ArrayList<>();

    /**
     * User id from the login reply. It is sent as user_id to CheckDevice and saved as the user id
     * by handle(), so it must be set before either of them runs.
     */
    public  String loggedInIdStr = "0";
    JSONObject myJson = null;
    String loginHistory = "";
    String freeuser = "";
    URL url  = null;
    String response = "";
    String displayname = "";
    String profileimage = "";
    String issubscribed = "";
    String email = "";




    /**
     * Read from the launching intent. When true, registration and login success are handed back to
     * the caller as an activity result, instead of this screen starting the next activity itself.
     */
    boolean intent_from_playlist = false;

    // OkHttp client for the device check
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    /**
     * Wraps the base context with the locale helper before anything is inflated, so resources and
     * layouts resolve in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = LoginActivity.this;




        //Preference Manager Instance
        preferenceManager = PreferenceManager.getPreferenceManager(LoginActivity.this);
        // Picks the TV or phone layout from a stored flag. Both layouts must define every view id
        // looked up below, or findViewById returns null and the setters that follow throw.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_login_tv);
        } else {
            setContentView(R.layout.activity_login);
        }

        // Defaults to false when the caller did not pass the extra.
        intent_from_playlist = getIntent().getBooleanExtra("intent_from_playlist", false);


        languagePreference = new LanguagePreference(mContext);
        // Progress Bar
        progressBarHandler = new ProgressBarHandler(mContext);

        //sharedPreferences
        loginPref = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);



        //XML Initialization Start
        emailEditText = (EditText) findViewById(R.id.userEmailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
        newUserTextView = (TextView) findViewById(R.id.newUserTextView);
        registerUserTextView = (TextView) findViewById(R.id.registerUserTextView);

        // Each label is looked up by key in the language preference, and the English string is the
        // fallback when the key has no translation.
        emailEditText.setHint(languagePreference.getTextofLanguage("TEXT_EMIAL","Email"));
        passwordEditText.setHint(languagePreference.getTextofLanguage("TEXT_PASSWORD","Password"));
        loginButton.setText(languagePreference.getTextofLanguage("LOGIN","Login"));
        forgotPasswordTextView.setText(languagePreference.getTextofLanguage("FORGOT_PASSWORD","Forgot Password?"));
        newUserTextView.setText(languagePreference.getTextofLanguage("NEW_HERE_TITLE","New here ?"));
        registerUserTextView.setText(languagePreference.getTextofLanguage("REGISTER_NOW","Register Now"));

        FontUtls.loadFont(mContext, getResources().getString(com.home.tvod.R.string.semibold_fonts), loginButton);
        FontUtls.loadFont(mContext, getResources().getString(com.home.tvod.R.string.semibold_fonts), registerUserTextView);
        FontUtls.loadFont(mContext, getResources().getString(com.home.tvod.R.string.regular_fonts), emailEditText);
        FontUtls.loadFont(mContext, getResources().getString(com.home.tvod.R.string.regular_fonts), passwordEditText);
        FontUtls.loadFont(mContext, getResources().getString(com.home.tvod.R.string.regular_fonts), newUserTextView);

        // The email input type is applied only for left-to-right layouts. In right-to-left layouts
        // the field keeps the type set in the XML.
        if (!getResources().getBoolean(com.home.tvod.R.bool.isRtl)) {
            emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callforgotscreen = new Intent(mContext, ForgotPasswordActivity.class);
                callforgotscreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(callforgotscreen);

            }
        });
        // When the login button gains focus, for example through D-pad navigation on the TV
        // layout, the soft keyboard is hidden so it no longer covers the button.
        loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    removeFocusFromViews();
                }
            }
        });

        // Validates the fields and starts the login request, then hides the keyboard. The request
        // is asynchronous, so hiding happens before any reply arrives.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loginButtonClicked();
                removeFocusFromViews();

            }
        });

        registerUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From the playlist flow this returns REGISTER_REQUEST to the caller and closes.
                // Otherwise it opens RegisterActivity and finishes, so pressing back from
                // registration does not come back to this screen.
                if(intent_from_playlist){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.REGISTER_REQUEST);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
                else {
                    Intent callsignupscreen = new Intent(mContext, RegisterActivity.class);
                    callsignupscreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(callsignupscreen);
                    finish();
                }


            }
        });


    }

    //to remove focus from views
    public void removeFocusFromViews() {
        // getCurrentFocus returns null when no view holds focus. In that case there is no window
        // token to hide the keyboard from, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //login button method
    public void loginButtonClicked() {
        // Checks run in order: first both fields must be non-blank after trimming, then the email
        // format. The format check gets the untrimmed text, while the request gets the trimmed
        // values.
        if (!emailEditText.getText().toString().trim().equals("") && !passwordEditText.getText().toString().trim().equals("")) {
            if (Util.isValidMail(emailEditText.getText().toString())) {

                asyncLogInDetails = new AsyncLogInDetails();

                // Both values are trimmed before sending, so leading and trailing spaces in the
                // password are dropped too.
                loginUser(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());

            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("OOPS_INVALID_EMAIL","Oops! Invalid email."));
            }
        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ENTER_EMPTY_FIELD","Fill the empty field(s)"));
        }
    }

// Login Response
    AsyncLogInDetails asyncLogInDetails;

    private class AsyncLogInDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressBarHandler.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            response = "";
            loggedInIdStr = "";
            msgStr = "";
            freeuser = "";
            email = "";
            loginHistory = "";
            issubscribed = "";
            profileimage = "";
            String loginURL = Util.rootUrl().trim() + "loginV1";






            try {

                url = new URL(loginURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }

            try {
                // Setup HttpURLConnection to send and receive data
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");

                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build the encoded parameters
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("authToken", arg0[0])
                        .appendQueryParameter("email", arg0[1])
                        .appendQueryParameter("password", arg0[2]);
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception";
            }


            try {

                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        response+=line;
                    }
                    myJson = new JSONObject(response);
                    userIdStr = Integer.parseInt(myJson.optString("code"));
                    loggedInIdStr = myJson.optString("id");
                    msgStr = myJson.optString("msg");
                    freeuser = myJson.optString("isFree");
                    email = myJson.optString("email");
                    loginHistory = myJson.optString("login_history_id");
                    issubscribed = String.valueOf(myJson.optInt("isSubscribed", 0));
                    profileimage = myJson.optString("profile_image");
                } else {

                    response = "";

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();

            }
            Log.v("sanji",response);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {

            if (progressBarHandler != null && progressBarHandler.isShowing())
                progressBarHandler.hide();

            if (userIdStr == 200) {

                if(preferenceManager.getIsRestrictDevice()==1 && !freeuser.trim().equals("1")) {
                    AsyncCheckDevice asyncCheckDevice = new AsyncCheckDevice();
                    asyncCheckDevice.execute();
                }
                else{
                    if(freeuser.trim().equals("1")){
                        Util.logD(TAG,"Device Management Skipped for Free USer");
                    }
                    handle();

                }

            } else {
                preferenceManager.setLogInStatusToPref("0");
                Util.showToastMessage(mContext, msgStr);

            }
        }
    }

    /**
     * Shows the spinner and enqueues a form-encoded POST of authToken, email and password to
     * rootUrl plus "loginV1". enqueue returns at once, and either onFailure or onResponse runs
     * later on an OkHttp worker thread.
     */
    private void loginUser(String emailStr, String pwd) {
        progressBarHandler.show();
        OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
        StringBuilder builder = new StringBuilder();
        builder.append(Util.rootUrl().trim());
        builder.append("loginV1");
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("authToken", Util.authTokenStr.trim())
                .add("email", emailStr)
                .add("password", pwd);
        Request.Builder reqBuilder = new Request.Builder();
        FormBody formBody = formBuilder.build();
        reqBuilder.url(builder.toString());
        reqBuilder.post(formBody);
        Request request = reqBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressBarHandler != null && progressBarHandler.isShowing())
                    progressBarHandler.hide();
                // A transport failure such as a timeout or no network ends here. handleError
                // resets the stored login status to "0" and shows a generic message.
                handleError("Something went wrong. Try again!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressBarHandler != null && progressBarHandler.isShowing())
                    progressBarHandler.hide();
                // A missing body is treated the same way as a failed request.
                if (response.body() != null) {
                    try {
                        String str = response.body().string();
                        myJson = new JSONObject(str);
                        // optString returns "" when "code" is absent, and Integer.parseInt("")
                        // throws NumberFormatException. The catch below turns that into the
                        // generic error, so a reply without a code never counts as success.
                        userIdStr = Integer.parseInt(myJson.optString("code"));
                        loggedInIdStr = myJson.optString("id");
                        msgStr = myJson.optString("msg");
                        freeuser = myJson.optString("isFree");
                        email = myJson.optString("email");
                        loginHistory = myJson.optString("login_history_id");
                        // A missing isSubscribed becomes "0" through the default value. handle()
                        // later compares this string with "1".
                        issubscribed = String.valueOf(myJson.optInt("isSubscribed", 0));
                        profileimage = myJson.optString("profile_image");
                        // Device restriction applies only when the stored flag is 1 and isFree is
                        // not "1". For example, isFree "1" skips the device check, logs that, and
                        // completes the login directly.
                        if (userIdStr == 200) {
                            if(preferenceManager.getIsRestrictDevice()==1 && !freeuser.trim().equals("1")) {
                                AsyncCheckDevice asyncCheckDevice = new AsyncCheckDevice();
                                // This is an OkHttp thread; the task shows its spinner on the UI thread.
                                runOnUiThread(() -> asyncCheckDevice.execute());
                            }
                            else{
                                if(freeuser.trim().equals("1")){
                                    Util.logD(TAG,"Device Management Skipped for Free USer");
                                }
                                // handle() writes preferences and may start activities or show
                                // toasts, so it is posted to the main thread.
                                runOnUiThread(() -> handle());

                            }
                        } else {
                            // A non-200 code shows the server's own message and marks the user as
                            // logged out.
                            handleError(msgStr);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "JSON Exception =>\n" + e.toString());
                        handleError("Something went wrong. Try again!");
                    }
                } else {
                    handleError("Something went wrong. Try again!");
                }
            }
        });
    }

    /**
     * Can be called from any thread. It posts to the main thread, where it stores login status "0"
     * and shows the given message as a toast.
     */
    private void handleError(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preferenceManager.setLogInStatusToPref("0");
                Util.showToastMessage(mContext, s);
            }
        });
    }

    /**
     * Saves the parsed session fields first and routes afterwards. The routing reads isSubscribed
     * back from preferences, so the save must come first. For example, a reply with isSubscribed 1
     * and a payment phase other than 2 opens MainActivity and leaves this activity open.
     */
    public void handle() {

        preferenceManager.setLogInStatusToPref("1");
        preferenceManager.setUserIdToPref(loggedInIdStr);
        preferenceManager.setEmailIdToPref(email);
        preferenceManager.setDispNameToPref(displayname);
        preferenceManager.setLoginProfImgoPref(profileimage);
        preferenceManager.setIsSubscribedToPref(issubscribed);
        preferenceManager.setLoginHistIdPref(loginHistory);
        preferenceManager.setFreeuser(freeuser);

        // In payment phase 2 the activity always finishes. LOGIN_SUCCESS is set as the result only
        // for the playlist flow; other callers get the default RESULT_CANCELED.
        if(preferenceManager.getpaymentintegrationPhaseFromPref() == 2){
            if(intent_from_playlist){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.LOGIN_SUCCESS);
                setResult(RESULT_OK, returnIntent);
            }

                finish();



        }else if(preferenceManager.getIsSubscribedFromPref().equals("1")){
            Intent main = new Intent(mContext, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(main);
        }else{
            // This local msgStr hides the field of the same name. The message is the activation
            // text followed by the studio site string from resources.
            String msgStr = languagePreference.getTextofLanguage("ACTIVATE_FROM_WEB","You are not authorised to view this content. Please activate from website") +
                    " : " + getResources().getString(R.string.studio_site);
            Util.showToastMessage(mContext, msgStr);

        }
    }

    /**
     * Nothing needs to happen before the device check starts.
     */
    @Override
    public void onCheckDevicePreExecuteStarted() {

    }

    /**
     * On 200 the login completes the same way as an unrestricted login. Any other status only
     * shows the message and saves nothing.
     */
    @Override
    public void onCheckDevicePostExecuteCompleted(CheckDeviceOutput checkDeviceOutput, int statusCode, String message) {
        if (statusCode == 200) {
            handle();

        } else {
            Util.showToastMessage(mContext, message);
        }
    }

    /**
     * Runs the device check as a blocking OkHttp call on the AsyncTask worker thread and keeps the
     * outcome in its own fields. onPostExecute then reads those fields on the main thread to
     * decide what happens next.
     */
    public class AsyncCheckDevice extends AsyncTask<Void,Void,Void>{
        /**
         * Starts at 0, so any reply that cannot be parsed is treated as a failure rather than as
         * success.
         */
        int code = 0;
        String _message;
        String _statusMsg;
        /**
         * Hides the activity's field of the same name. It stays null unless a response body was
         * read, and onPostExecute relies on that to tell network failure apart from a rejection.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarHandler.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // The device is identified by its ANDROID_ID, together with the FCM id stored in
            // preferences.
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String fcmID = preferenceManager.getFCMInstanceID();
            Util.logD("DEVICE_ID",androidId);

            // Query parameters are added through HttpUrl.Builder, which percent-encodes values
            // such as the device details and the city. No method is set on the request, so OkHttp
            // sends a GET.
            okhttp3.HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "CheckDevice").newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("device", androidId);
            httpBuider.addQueryParameter("google_id",fcmID);
            httpBuider.addQueryParameter("device_type",Util.DEVICE_TYPE_ANDROID);
            httpBuider.addQueryParameter("device_info",Util.getDeviceDetails(mContext));
            httpBuider.addQueryParameter("country",preferenceManager.getCountryCodeFromPref());
            httpBuider.addQueryParameter("user_id",loggedInIdStr.trim());
            httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuider.addQueryParameter("state",preferenceManager.getStateFromPref());
            httpBuider.addQueryParameter("city",preferenceManager.getCityFromPref());


            String url = httpBuider.build().toString();

            Request.Builder reqBuilder = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url);

            Request request = reqBuilder.build();

            Call call = client.newCall(request);
            Response response = null;

            try {
                // execute() blocks this worker thread until the reply arrives. An IOException
                // leaves responseStr null, which later selects the generic error message.
                response = call.execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD("TAG", "Null Data Received");
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }
            if (responseStr != null) {

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // The reply code is parsed to an int. A JSONException is caught and leaves
                    // code at 0, with _message unset.
                    code = Integer.parseInt(jsonObject.optString("code"));
                    _message = jsonObject.optString("msg");
                    _statusMsg = jsonObject.optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressBarHandler != null && progressBarHandler.isShowing())
                progressBarHandler.hide();

            // There are three outcomes. Code 200 completes the login. No response body at all
            // gives the generic toast. Any other body opens the Device Restriction dialog; for
            // example, a body that fails to parse keeps code 0 with responseStr set, so it reaches
            // the dialog.
            if(code==200){
                handle();
            }
            else if (responseStr == null) {
                Util.showToastMessage(mContext, "Something went wrong. Try again!");
            }
            else {
                showAlertDialog("Device Restriction",_message,true);
            }
        }
    }

    /**
     * Builds a dialog with a single Ok button that only cancels it. isCancelable decides whether
     * back or a touch outside the dialog also closes it.
     */
    public void showAlertDialog(String title, String msg,boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Sets RESULT_OK with USER_CLOSED before super.onBackPressed() finishes the activity, so the
     * caller can tell that the user left rather than logged in. A result set after finishing would
     * not reach the caller.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.USER_CLOSED);
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }

}
