/*
 * Shows a sign-up form, checks the name, email and password on the device, then posts them to the
 * registerUserV1 endpoint through OkHttp. On a response code of 200, the account fields parsed
 * from the JSON go straight to handle(). When the stored device-restriction flag is 1, they first
 * pass through AsyncRegisterDevice, which reports the device for the new user id. handle() writes
 * those fields to PreferenceManager, then either closes the screen or shows an activation message,
 * depending on the payment integration phase. When the screen is launched with
 * intent_from_playlist, its login and register-success outcomes go back to the caller through
 * setResult instead of starting LoginActivity; back presses always report USER_CLOSED.
 */
package com.home.tvod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * Activity fields act as shared state: the network callbacks fill the account fields, and handle()
 * later copies them into preferences.
 */
public class RegisterActivity extends AppCompatActivity {


    public final static int CONNECTION_TIMEOUT = 10000;
    public final static int READ_TIMEOUT = 15000;
    public static final int VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUESTCODE = 9898;
    private static final String TAG = RegisterActivity.class.getSimpleName();
    Context mContext;
    EditText emailEditText, passwordEditText, nameEditText, confirmPasswordEditText;
    TextView loginhereTextView, alreadyHaveAnAccountTextView;
    Button registerButton;
    /**
     * loggedInIdStr and msgStr are filled from the registration response; AsyncRegisterDevice
     * sends loggedInIdStr as user_id, and handle() stores it as the user id.
     */
    String loggedInIdStr, msgStr, userMessage;
    PreferenceManager preferenceManager;
    String responseStr;
    /**
     * Registration status code, written by the OkHttp callback or AsyncRegister and read in their
     * success checks; AsyncRegisterDevice declares its own code field, which hides this one inside
     * that class.
     */
    int code;
    ProgressBarHandler progressBarHandler;
    LanguagePreference languagePreference;
    AsyncRegister asyncRegister;
    HttpURLConnection conn;
    File mediaStorageDir;

    // Number of threads kept in the pool
    int corePoolSize = 60;
    // Maximum threads to run in background
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Bounded queue holding at most maximumPoolSize (80) waiting tasks.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);



    /**
     * A ThreadPoolExecutor starts new threads up to the 60 core threads, then queues tasks, and
     * only adds threads beyond 60 (up to 80) once the queue is full; threads above the core count
     * stop after 10 idle seconds, and a task arriving with 80 threads busy and 80 queued is
     * rejected.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
            keepAliveTime, TimeUnit.SECONDS, workQueue);



    ArrayList<String> SubTitleName = new ArrayList<>();
    ArrayList<String> SubTitlePath = new ArrayList<>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    ArrayList<String> SubTitleLanguage = new ArrayList<>();
    private ArrayList<String> ResolutionFormat = new ArrayList<>();
    private ArrayList<String> ResolutionUrl = new ArrayList<>();
    JSONObject myJson = null;
    /**
     * Account values from the registration response, kept as strings so handle() can pass them to
     * the preference setters unchanged.
     */
    String loginHistory = "";
    String freeuser = "";

    URL url = null;
    String response = "";
    String displayname = "";
    String profileimage = "";
    String issubscribed = "";
    String email = "";
    /**
     * Chooses how the login link and a successful registration end the screen: by returning a
     * result to the caller, or by starting LoginActivity.
     */
    boolean intent_from_playlist=false;

    /**
     * Shared client used by AsyncRegisterDevice; registerUser takes its own local client from the
     * same factory.
     */
    OkHttpClient client= DefaultOkHttpClient.getOkHttpClient();
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so the layouts and strings below
        // resolve in the language chosen by LocaleLanguageHelper.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = RegisterActivity.this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A TV layout preference of 1 selects the TV layout; both layouts need the view ids looked
        // up below, since those views are cast and used without null checks.
        if(preferenceManager.getTvlayoutFromPref()==1)
            setContentView(R.layout.activity_register_tv);
        else
            setContentView(R.layout.activity_register);
        // Defaults to false when the launching intent carries no such extra.
        intent_from_playlist=getIntent().getBooleanExtra("intent_from_playlist",false);


        //Language
        languagePreference = new LanguagePreference(getApplicationContext());

        //Initialize progress bar
        progressBarHandler = new ProgressBarHandler(this);

        //initialize

        emailEditText = (EditText) findViewById(R.id.userEmailEditText);
        nameEditText = (EditText) findViewById(R.id.userNameEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        alreadyHaveAnAccountTextView = (TextView) findViewById(R.id.alreadyHaveAnAccountTextView);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        registerButton = (Button) findViewById(R.id.registerButton);
        loginhereTextView = (TextView) findViewById(R.id.loginhereTextView);

        // Each label is looked up by key in LanguagePreference, with the English text as fallback
        // when the key has no translation.
        nameEditText.setHint(languagePreference.getTextofLanguage("NAME_HINT", "Name"));
        emailEditText.setHint(languagePreference.getTextofLanguage("TEXT_EMIAL", "Email"));
        passwordEditText.setHint(languagePreference.getTextofLanguage("TEXT_PASSWORD", "Password"));
        confirmPasswordEditText.setHint(languagePreference.getTextofLanguage("CONFIRM_PASSWORD", "Confirm Password"));
        registerButton.setText(languagePreference.getTextofLanguage("BTN_REGISTER", "Register"));
        alreadyHaveAnAccountTextView.setText(languagePreference.getTextofLanguage("HAVE_ACCOUNT", "Already have an Account?"));
        loginhereTextView.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        FontUtls.loadFont(RegisterActivity.this, getResources().getString(R.string.semibold_fonts), registerButton);
        FontUtls.loadFont(RegisterActivity.this, getResources().getString(R.string.semibold_fonts), loginhereTextView);
        FontUtls.loadFont(RegisterActivity.this, getResources().getString(R.string.regular_fonts), emailEditText);
        FontUtls.loadFont(RegisterActivity.this, getResources().getString(R.string.regular_fonts), passwordEditText);
        FontUtls.loadFont(RegisterActivity.this, getResources().getString(R.string.regular_fonts), alreadyHaveAnAccountTextView);

        // The email input type is set only for non-RTL resources; in RTL configurations the input
        // type from the layout is left in place.
        if (!getResources().getBoolean(R.bool.isRtl))
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


        // When focus moves onto the register button, removeFocusFromViews hides the soft keyboard
        // so it no longer covers the form.
        registerButton.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                removeFocusFromViews();
            }
        });

        //Registration button click listener
        registerButton.setOnClickListener(view -> registerButtonClicked());

        //Login here button click listener
        loginhereTextView.setOnClickListener(view -> {
           // From a playlist, the result LOGIN_REQUEST tells the caller to open login itself;
           // otherwise LoginActivity is started without animation, and this screen finishes so
           // back does not return to it.
           if(intent_from_playlist) {
               Intent resultIntent = new Intent();
               resultIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.LOGIN_REQUEST);
               setResult(Activity.RESULT_OK, resultIntent);
               finish();
           }else {
               Intent intent = new Intent(mContext, LoginActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               startActivity(intent);
               finish();
           }
        });

    }


    /*Hides the soft keyboard from the currently focused view.*/
    public void removeFocusFromViews() {
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard
        // window to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*While Tapping on Register button, the user details are validated, if empty, alerts with message*/
    public void registerButtonClicked() {

        //network availability check
        if (Util.checkNetwork(mContext)) {
            // Emptiness is checked on the raw text, so a field holding only spaces passes here;
            // the name is trimmed for the full-name check, and all sent values are trimmed later.
            if (!emailEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("") &&
                    !confirmPasswordEditText.getText().toString().equals("") && !nameEditText.getText().toString().equals("")) {
                boolean isValidEmailId = Util.isValidMail(emailEditText.getText().toString());
                // Checks run in order (full name, email format, password length, confirmation
                // length, match); the first failure shows its toast and nothing is sent.
                if (Util.lacksFullName(nameEditText.getText().toString().trim())) {
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("NAME_REQUIRED", "Please enter your full name"));
                } else if (isValidEmailId) {
                    // Length is measured before trimming: "abc12" (5 characters) shows
                    // SIX_DIGIT_PASSWORD, while "abc123" (6) goes on to the confirmation check.
                    if (passwordEditText.getText().toString().length() >= 6) {
                        if (confirmPasswordEditText.getText().toString().length() >= 6) {
                            // Password and confirmation are compared untrimmed, so "secret1" and
                            // "secret1 " count as different.
                            if (passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                                asyncRegister = new AsyncRegister();

                                // Name, email and password are passed trimmed, so the server
                                // receives values without surrounding spaces.
                                registerUser(nameEditText.getText().toString().trim(),
                                        emailEditText.getText().toString().trim(),
                                        passwordEditText.getText().toString().trim());

                            } else {
                                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("PASSWORDS_DO_NOT_MATCH", "Passwords do not match"));
                            }
                        } else {
                            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SIX_DIGIT_PASSWORD", "Password must be of at least 6 characters."));
                        }
                    } else {
                        Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SIX_DIGIT_PASSWORD", "Password must be of at least 6 characters."));
                    }
                } else {
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("OOPS_INVALID_EMAIL", "Oops! Invalid email."));
                }
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ENTER_EMPTY_FIELD", "Fill the empty field(s)"));
            }
        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
        }
    }


    private void registerUser(String name, String email, String password) {
        // The spinner is shown on the calling UI thread; each callback below hides it before
        // handling the outcome.
        progressBarHandler.show();
        OkHttpClient client= DefaultOkHttpClient.getOkHttpClient();
        // The endpoint is the trimmed root URL with "registerUserV1" appended.
        final String sUserRegisterAPI = Util.rootUrl().trim() + "registerUserV1";

        // Form-encoded POST body carrying the shared auth token along with the user's details.
        FormBody loginRequest = new FormBody.Builder()
                .add("authToken", Util.authTokenStr.trim())
                .add("name", name)
                .add("email", email)
                .add("password", password)
                .build();

        Request request = new Request.Builder()
                .url(sUserRegisterAPI)
                .post(loginRequest)
                .build();

        // enqueue returns at once, and OkHttp calls these callbacks on a background thread, so UI
        // work is posted with runOnUiThread, directly or through handleError.
        client.newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (progressBarHandler != null && progressBarHandler.isShowing()) {
                            progressBarHandler.hide();
                        }
                        // Transport failures such as no connection or a timeout show a generic
                        // message, and the login status is reset.
                        handleError("Something went wrong. Try again!");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (progressBarHandler != null && progressBarHandler.isShowing()) {
                            progressBarHandler.hide();
                        }
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, so it can be read only once.
                                String responseData = response.body().string();
                                JSONObject json = new JSONObject(responseData);
                                // optString returns "" for a missing "code", and parseInt then
                                // throws NumberFormatException; the catch below turns that into
                                // the generic error message.
                                code = Integer.parseInt(json.optString("code"));
                                loggedInIdStr = json.optString("id");
                                msgStr = json.optString("msg");
                                freeuser = json.optString("isFree");
                                // Qualified with RegisterActivity.this because the email parameter
                                // of registerUser would otherwise hide the field inside this
                                // callback.
                                RegisterActivity.this.email = json.optString("email");
                                loginHistory = json.optString("login_history_id");
                                // isSubscribed is read as an int defaulting to 0 and stored as
                                // text, so a value of 1 becomes "1" and a missing value becomes
                                // "0".
                                issubscribed = String.valueOf(json.optInt("isSubscribed", 0));
                                profileimage = json.optString("profile_image");
                                if (code == 200) {
                                    // With device restriction on, the device must be registered
                                    // before handle() saves the login; AsyncRegisterDevice calls
                                    // handle() itself only when that check returns 200.
                                    if (preferenceManager.getIsRestrictDevice() == 1) {
                                        // This is an OkHttp thread; the task shows its spinner on the UI thread.
                                        runOnUiThread(() -> new AsyncRegisterDevice().execute());
                                    } else {
                                        runOnUiThread(() -> handle());
                                    }
                                } else {
                                    // Any code other than 200 counts as a failure, and the
                                    // server's msg is shown as the toast text.
                                    preferenceManager.setLogInStatusToPref("0");
                                    handleError(msgStr);
                                }
                            } catch (Exception e) {
                                // Catches JSON errors and the number parse failure alike; both are
                                // reported with the same generic message.
                                Log.d(TAG, "JSON Exception =>\n" + e.toString());
                                handleError("Something went wrong. Try again!");
                            }
                        } else {
                            handleError("Something went wrong. Try again!");
                        }
                    }
                }
        );
    }

    /**
     * Callable from any thread because the work is posted to the UI thread; it marks the user as
     * logged out and shows the given message.
     */
    private void handleError(String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preferenceManager.setLogInStatusToPref("0");
                Util.showToastMessage(mContext, errMsg);
            }
        });
    }

    /**
     * Reports the device for the freshly registered user; it must run after loggedInIdStr is set,
     * because that value is sent as user_id.
     */
    public class AsyncRegisterDevice extends AsyncTask<Void, Void, Void> {

        /**
         * Starts at 0, so a failed request or an empty body leaves it at 0 and onPostExecute takes
         * the failure branch.
         */
        int code = 0;
        String _message, _statusMsg;
        String responseStr;

        @Override
        protected Void doInBackground(Void... params) {

            // ANDROID_ID identifies this device to the CheckDevice endpoint.
            String Device_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String GCMId = preferenceManager.getFCMInstanceID();
            Util.logD("DEVICE_ID", Device_ID);

            // Builds a GET URL whose parameters are percent-encoded by HttpUrl; country is always
            // sent empty.
            HttpUrl site = HttpUrl.parse(Util.rootUrl().trim() + "CheckDevice");
            site = site.newBuilder()
                    .addQueryParameter("authToken", Util.authTokenStr.trim())
                    .addQueryParameter("device", Device_ID)
                    .addQueryParameter("google_id", GCMId)
                    .addQueryParameter("device_type", Util.DEVICE_TYPE_ANDROID)
                    .addQueryParameter("device_info", Util.getDeviceDetails(mContext))
                    .addQueryParameter("country", "")
                    .addQueryParameter("user_id", loggedInIdStr)
                    .addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref())
                    .build();
            String uri = site.toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(uri)
                    .build();
            try {
                // A blocking execute is used here because doInBackground already runs off the UI
                // thread.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    responseStr = null;
                    Util.logD(TAG, "Null Data Received");
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }
            // Fields are parsed only when a body arrived; otherwise code keeps its initial 0.
            if (null != responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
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
            // Hides the spinner shown in onPreExecute, whatever the outcome.
            if (progressBarHandler != null && progressBarHandler.isShowing())
                progressBarHandler.hide();
            // Only a 200 from CheckDevice leads to handle(), which saves the login; any other code
            // shows the server's msg.
            if (code == 200) {
                handle();
            } else {
                Util.showToastMessage(mContext, _message);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called execute(), which is why the OkHttp
            // callback posts that call to the UI thread.
            progressBarHandler.show();
        }
    }

    /**
     * Sends the same registration request through HttpURLConnection; doInBackground expects args
     * in the order authToken, name, email, password, and it writes to the same activity fields as
     * the OkHttp callback.
     */
    private class AsyncRegister extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressBarHandler.show();
        }

       /*While doing in the background perform the user registration process, creates new
       user and reads the returned account details*/
        @Override
        protected String doInBackground(String... args) {

            // Same endpoint as registerUser, built from the trimmed root URL.
            String stringUrl = Util.rootUrl().trim() + "registerUserV1";
            HttpURLConnection urlConnection = null;
            OutputStream os = null;
            try {
                URL url = new URL(stringUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // Uri.Builder is used only to form the URL-encoded string
                // "authToken=...&name=...&email=...&password=...", which is written as the POST
                // body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("authToken", args[0])
                        .appendQueryParameter("name", args[1])
                        .appendQueryParameter("email", args[2])
                        .appendQueryParameter("password", args[3]);
                String query = builder.build().getEncodedQuery();

                // The connection opens before the body is written; flush pushes the buffered query
                // to the stream before the response code is read.
                urlConnection.connect();     // Connect to server
                os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();

                // Only an HTTP 200 body is parsed; any other status leaves the activity fields as
                // they were, and onPostExecute then acts on the old code value.
                if (urlConnection.getResponseCode() == 200) {               // Receive response as inputStream

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String output = "";
                    String line;

                    // Lines are joined without separators, which does not affect parsing the JSON.
                    while ((line = reader.readLine()) != null) {
                        output = output + line;
                    }
                    JSONObject json = new JSONObject(output);
                    code = Integer.parseInt(json.optString("code"));
                    loggedInIdStr = json.optString("id");
                    msgStr = json.optString("msg");
                    freeuser = json.optString("isFree");
                    // No parameter has this name here, so email refers to the activity field.
                    email = json.optString("email");
                    loginHistory = json.optString("login_history_id");
                    issubscribed = String.valueOf(json.optInt("isSubscribed", 0));
                    profileimage = json.optString("profile_image");
                    Log.i("Result", String.valueOf(json));

                } else {
                    Log.i("Result", "false");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // Close progressbar
            if (progressBarHandler != null && progressBarHandler.isShowing())
                progressBarHandler.hide();
            // code here is the activity field set in doInBackground; the flow matches the OkHttp
            // path, with device registration first when restriction is on.
            if (code == 200) {
                if (preferenceManager.getIsRestrictDevice() == 1) {
                    new AsyncRegisterDevice().execute();
                } else {
                    handle();
                }
            } else {
                // A failed registration marks the user as logged out and shows the server's msg.
                preferenceManager.setLogInStatusToPref("0");
                Util.showToastMessage(mContext, msgStr);
            }

        }
    }

 /*Saves the registered user's details and closes the screen, or asks the user
 to activate the account from the website.*/


    public void handle() {
        // The login status is set to "1" before the branch below, so it stays "1" even when the
        // activation message is shown and the screen stays open.
        preferenceManager.setLogInStatusToPref("1");

        preferenceManager.setUserIdToPref(loggedInIdStr);
        preferenceManager.setEmailIdToPref(email);
        // displayname is stored as it stands; the response handlers here do not assign it.
        preferenceManager.setDispNameToPref(displayname);
        preferenceManager.setLoginProfImgoPref(profileimage);
        preferenceManager.setIsSubscribedToPref(issubscribed);
        preferenceManager.setLoginHistIdPref(loginHistory);
        preferenceManager.setFreeuser(freeuser);

        // Only in payment integration phase 2 does the screen close, first returning
        // REGISTER_SUCCESS when it was opened from a playlist.
        if (preferenceManager.getpaymentintegrationPhaseFromPref() == 2) {
            if(intent_from_playlist){
                Intent resultIntent = new Intent();
                resultIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.REGISTER_SUCCESS);
                setResult(Activity.RESULT_OK, resultIntent);
            }
            finish();

        } else {
            // The toast joins the localized message with the studio_site resource, as "<message> :
            // <site>", and the screen stays open.
            String string = languagePreference.getTextofLanguage("ACTIVATE_FROM_WEB", "You are not authorised to view this content. Please activate from website") + " : " + getResources().getString(R.string.studio_site);
            Util.showToastMessage(mContext,string);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with USER_CLOSED, so the caller tells this case apart by
        // the extra and not by the result code.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.USER_CLOSED);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
