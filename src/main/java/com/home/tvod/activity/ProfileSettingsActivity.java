/*
 * Shows the signed-in user's account screen with three switchable panels (profile, language list,
 * subscription plan) under a row of text tabs for navigation. onCreate picks a layout from a
 * stored preference, sets every label through LanguagePreference, and starts three network loads.
 * The profile is fetched by an SDK task whose callbacks this class implements, while the language
 * list and plan details come from inner AsyncTasks run on a private thread pool. Those inner tasks
 * read the shared OkHttpClient and preference values, parse JSON on a worker thread, and fill
 * views in onPostExecute. Profile updates and logout start from button clicks, and a successful
 * logout clears stored login data and leaves this screen.
 */
package com.home.tvod.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.leanback.widget.HorizontalGridView;

import com.bumptech.glide.Glide;
import com.home.apisdk.apiController.GetUserProfileAsynctask;
import com.home.apisdk.apiController.UpadteUserProfileAsynctask;
import com.home.apisdk.apiModel.Get_UserProfile_Input;
import com.home.apisdk.apiModel.Get_UserProfile_Output;
import com.home.apisdk.apiModel.Update_UserProfile_Input;
import com.home.apisdk.apiModel.Update_UserProfile_Output;
import com.home.tvod.R;
import com.home.tvod.adaptor.ProfileLanguageAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.LanguageModel;
import com.home.tvod.model.MyPlansDataModel;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both SDK listener interfaces so the profile fetch and profile update tasks report
 * back here. In each pair of callbacks, the pre-execute one shows the shared progress bar and the
 * post-execute one hides it.
 */
public class ProfileSettingsActivity extends AppCompatActivity implements GetUserProfileAsynctask.Get_UserProfileListener, UpadteUserProfileAsynctask.Update_UserProfileListener {

    /**
     * Log tag used by all three inner network tasks when they log responses and IO errors.
     */
    private static final String TAG = "ProfileSettingsActivity";
    Context mContext;

    /**
     * Both values are read once from preferences in onCreate and then reused for the profile
     * fetch, the profile update and the password-change intent.
     */
    String emailIdStr, userIdStr;
    EditText emailEdittext, confirmPasswordEditText;
    ProgressBarHandler progressBarHandler;
    TextView userTitleTextView, home, search, category, mylibrary, favorite, watchhistory, accounts;
    LinearLayout profile_layout, subscription_view, subscription_layout, linearLayout;
    RelativeLayout language_Layout;
    EditText newPasswordEditText;
    ImageView profileImageView, image, overlay;
    Button my_Profile, my_subscription, select_Language, continue_button, passwordProfileButton,
            updateButton, logoutButton;
    EditText userNameEditText;
    ArrayList<MyPlansDataModel> planlist;
    Toolbar mActionBarToolbar;
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5;
    /**
     * Replaced with a new list at the start of each language load; the same list object is stored
     * in gridhashmap and handed to the grid adapter.
     */
    ArrayList<LanguageModel> singleItem;
    AsyncLanguageList asyncLanguageList;
    AsyncMyPlans asyncMyPlans;
    AsyncLogoutDetails asyncLogoutDetails;
    LanguagePreference languagePreference;
    TextView plan_big_text, plan_money_month2, plan_money, plan_text, noDataTextViewsub, noDataTextView;
    PreferenceManager preferenceManager;
    /**
     * With a core size of 60, each of the first 60 submitted tasks gets its own thread before
     * anything waits in the queue.
     */
    int corePoolSize = 60;
    /**
     * Used as the id of the inflated language grid and as its key in gridhashmap.
     */
    int counter = 0;//Grid Count
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Maps a grid view id to the language list that grid shows.
     */
    HashMap<Integer, ArrayList<LanguageModel>> gridhashmap = new HashMap<Integer, ArrayList<LanguageModel>>();
    /**
     * The queue is bounded to maximumPoolSize entries, so it holds at most 80 waiting tasks.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * The two inner loading tasks run on this executor rather than on AsyncTask's default serial
     * one, so the language and plan requests can be in flight at the same time.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * One client is shared by the logout, plans and language tasks.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();


    @Override
    protected void attachBaseContext(Context base) {
        // Passes the incoming context through LocaleLanguageHelper.onAttach before the activity is
        // built on it, so the wrapped context is what this activity's resources come from.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(ProfileSettingsActivity.this);
        // Read before setContentView because it picks which layout file is inflated; every later
        // findViewById depends on that layout having the same ids.
        int tvlayout = preferenceManager.getTvlayoutFromPref();

        // Only the value 1 selects the TV layout; 0 and any other value fall through to the
        // standard layout.
        if (tvlayout == 1) {
            setContentView(R.layout.activity_profile_settings_tv);
        } else {
            setContentView(R.layout.activity_profile_settings);
        }

        languagePreference = new LanguagePreference(getApplicationContext());
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);
        noDataTextViewsub = (TextView) findViewById(R.id.noDataTextViewsub);
        linearLayout = (LinearLayout) findViewById(R.id.parentview);
        overlay = (ImageView) findViewById(R.id.overlay_view);

        progressBarHandler = new ProgressBarHandler(this);
        userTitleTextView = (TextView) findViewById(R.id.titleTextView);
        // Every visible label is set from LanguagePreference with an English fallback as the
        // second argument, which is shown when no translation is stored for the key.
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), userTitleTextView);
        userTitleTextView.setVisibility(View.VISIBLE);
        userTitleTextView.setText(languagePreference.getTextofLanguage("USER_TITLE", "Name of the User"));
        image = (ImageView) findViewById(R.id.imageview);
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);

        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        search = (TextView) findViewById(R.id.search);
        continue_button = (Button) findViewById(R.id.continue_button);
        planlist = new ArrayList<MyPlansDataModel>();

        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        plan_money_month2 = (TextView) findViewById(R.id.plan_money_month2);
        plan_text = (TextView) findViewById(R.id.plan_text);
        plan_money = (TextView) findViewById(R.id.plan_money);
        plan_big_text = (TextView) findViewById(R.id.plan_big_text);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        noDataTextViewsub.setText(languagePreference.getTextofLanguage("NO_DATA_PLAN", "No Plan Available"));
        continue_button.setText(languagePreference.getTextofLanguage("SAVE_CONTINUE", "Save & Continue"));
        userNameEditText.setHint(languagePreference.getTextofLanguage("NAME_HINT", "Name"));

        profile_layout = (LinearLayout) findViewById(R.id.profile_layout);
        language_Layout = (RelativeLayout) findViewById(R.id.language_listing);
        subscription_layout = (LinearLayout) findViewById(R.id.subscription_layout);
        subscription_view = (LinearLayout) findViewById(R.id.subscription_view);

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), plan_text);
        // Text size 21 is forced only when the preference is exactly 0; other values keep the
        // sizes from the layout file.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
        }

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);

        emailEdittext = (EditText) findViewById(R.id.emailEditText);
        // Turning off both kinds of focus makes the email field display-only; it is filled from
        // the profile response and never sent in the update request.
        emailEdittext.setFocusable(false);
        emailEdittext.setFocusableInTouchMode(false);

        emailEdittext.setHint(languagePreference.getTextofLanguage("TEXT_EMIAL", "Email"));
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        profileImageView = (ImageView) findViewById(R.id.profileImageView);

        emailIdStr = preferenceManager.getEmailIdFromPref();
        userIdStr = preferenceManager.getUseridFromPref();
        my_Profile = (Button) findViewById(R.id.my_Profile);

        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), my_Profile);
        // A later accounts.requestFocus call in this method moves focus away again, and a
        // successful profile load requests focus on this button once more.
        my_Profile.requestFocus();
        select_Language = (Button) findViewById(R.id.select_Language);
        my_subscription = (Button) findViewById(R.id.my_subscription);
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), select_Language);
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), my_subscription);

        // The profile request carries the global auth token, the stored email and user id, and the
        // stored language id, so these must already be in preferences when this screen opens.
        Get_UserProfile_Input get_userProfile_input = new Get_UserProfile_Input();
        get_userProfile_input.setAuthToken(Util.authTokenStr);
        get_userProfile_input.setEmail(emailIdStr);
        get_userProfile_input.setUser_id(userIdStr);
        get_userProfile_input.setLang_code(preferenceManager.getLanguageidFromPref());

        // The fetch runs asynchronously, and its results arrive in
        // onGet_UserProfilePreExecuteStarted and onGet_UserProfilePostExecuteCompleted.
        new GetUserProfileAsynctask(get_userProfile_input, this, mContext).execute();
        updateButton = (Button) findViewById(R.id.updateProfileButton);
        passwordProfileButton = (Button) findViewById(R.id.passwordProfileButton);
        logoutButton = (Button) findViewById(R.id.logoutProfileButton);
        vertical_line1 = (View) findViewById(R.id.vertical_line1);
        vertical_line2 = (View) findViewById(R.id.vertical_line2);
        vertical_line3 = (View) findViewById(R.id.vertical_line3);
        vertical_line4 = (View) findViewById(R.id.vertical_line4);
        vertical_line5 = (View) findViewById(R.id.vertical_line5);

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), updateButton);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), passwordProfileButton);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), logoutButton);
        String userid = preferenceManager.getUseridFromPref();
        // For one specific application package name the subscription tab is hidden, so its focus
        // listener can never show the subscription panel.
        if (mContext.getPackageName().equals("com.release.golddatalive.tv")) {
            my_subscription.setVisibility(View.GONE);
        }
        // The logout button is made visible only when the stored user id is empty after trimming;
        // otherwise it keeps the visibility set in the layout.
        if (userid.trim().length() == 0) {
            logoutButton.setVisibility(View.VISIBLE);
        }

        accounts.requestFocus();
        //--- LanguageList----
        asyncLanguageList = new AsyncLanguageList();
        // Both loads are submitted to the private pool, and each one shows its own progress
        // indicator until it finishes.
        asyncLanguageList.executeOnExecutor(threadPoolExecutor);

        //--- Myplans
        asyncMyPlans = new AsyncMyPlans();
        asyncMyPlans.executeOnExecutor(threadPoolExecutor);
        // Home is the only tab here that finishes this activity after starting the next one; the
        // other tabs leave it on the back stack.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, SearchActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, CategoryListingNewUx.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });
        // The favourites screen opens only when the favourite feature flag in preferences equals
        // 1; any other value shows a localized toast instead.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                    Intent i = new Intent(mContext, FavoriteListing.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                } else {
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
                }
            }
        });
        watchhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, WatchhistoryListing.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });
        mylibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mContext, MylibraryListing.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });
        // Starts a new instance of this same activity on top of the current one without finishing
        // it, which reloads the profile, languages and plans.
        accounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // Panels switch on focus, not on click, so moving focus onto one of the three side buttons
        // is enough to show its panel and hide the other two.
        my_Profile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profile_layout.setVisibility(View.VISIBLE);
                    language_Layout.setVisibility(View.GONE);
                    subscription_layout.setVisibility(View.GONE);
                }

            }
        });
        select_Language.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profile_layout.setVisibility(View.GONE);
                    language_Layout.setVisibility(View.VISIBLE);
                    subscription_layout.setVisibility(View.GONE);
                }

            }
        });
        my_subscription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profile_layout.setVisibility(View.GONE);
                    language_Layout.setVisibility(View.GONE);
                    subscription_layout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Gaining focus on the update or password buttons hides any open soft keyboard left over
        // from editing the name field.
        updateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    removeFocusFromViews();
                }

            }
        });
        passwordProfileButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    removeFocusFromViews();
                }
            }
        });

        // The lookup key here is the literal English text, unlike the upper-case keys used for the
        // other labels.
        passwordProfileButton.setText(languagePreference.getTextofLanguage("Change Password", "Change Password"));
        passwordProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            // Click event of change password button
            public void onClick(View v) {
                // The password screen gets the name as currently typed in the field, which may
                // differ from the saved name, along with the stored user id.
                Intent intent = new Intent(mContext, PasswordChangeActivity.class);
                intent.putExtra("name", userNameEditText.getText().toString());
                intent.putExtra("userid", userIdStr);
                startActivity(intent);
            }
        });
        updateButton.setText(languagePreference.getTextofLanguage("UPDATE_PROFILE", "Update Profile"));
        my_Profile.setText(languagePreference.getTextofLanguage("MY_PROFILE", "My Profile"));
        my_subscription.setText(languagePreference.getTextofLanguage("MY_SUBSCRIPTION", "My Subscription"));
        select_Language.setText(languagePreference.getTextofLanguage("APP_SELECT_LANGUAGE", "Select Language"));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            // Click event of Update profile button
            public void onClick(View v) {
                // matches("") is true only for a completely empty string, so a name made only of
                // spaces passes this check and is sent.
                if (userNameEditText.getText().toString().matches("")) {
                    Util.showToastMessage(mContext, getResources().getString(R.string.enter_name));
                } else {
                    // When there is no network, the click does nothing at all and shows no
                    // message.
                    if (Util.checkNetwork(mContext)) {
                        Update_UserProfile_Input update_userProfile_input = new Update_UserProfile_Input();
                        update_userProfile_input.setAuthToken(Util.authTokenStr);
                        update_userProfile_input.setName(userNameEditText.getText().toString());
                        // Empty password and current-password values are sent so the request
                        // changes only the display name.
                        update_userProfile_input.setPassword("");
                        update_userProfile_input.setCurrent_password("");
                        update_userProfile_input.setUser_id(userIdStr);
                        new UpadteUserProfileAsynctask(update_userProfile_input, ProfileSettingsActivity.this, mContext).execute();
                    }
                }
            }
        });

        logoutButton.setText(languagePreference.getTextofLanguage("LOGOUT", "Logout"));
        // Logout always goes through a confirmation dialog; the network call starts only from the
        // dialog's OK button.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog(languagePreference.getTextofLanguage("SIGN_OUT_WARNING", "Are you sure you want to sign out ?"), "Logout");
            }
        });


    }


    /**
     * Unlike navigateTo, this starts the target without a transition animation and without a
     * toast, and it keeps this activity open.
     */
    private void navigateToActivity(Class<?> activityClass) {
        Intent intent = new Intent(mContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    @Override
    public void onGet_UserProfilePreExecuteStarted() {
        // Shares progressBarHandler with the update callbacks and with AsyncMyPlans, so whichever
        // of these finishes first hides the indicator for all of them.
        progressBarHandler.show();
    }

    @Override
    public void onGet_UserProfilePostExecuteCompleted(Get_UserProfile_Output get_userProfile_output, int statusCode, String message, String tag) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        // Only status 200 fills the fields; any other status clears the name field and leaves the
        // email field and image unchanged.
        if (statusCode == 200) {
            my_Profile.requestFocus();
            userNameEditText.setText(get_userProfile_output.getDisplay_name());
            userNameEditText.setSelection(userNameEditText.getText().length());
            emailEdittext.setText(get_userProfile_output.getEmail());
            String image_thumb = get_userProfile_output.getProfile_image();
            // Every occurrence of "thumb" in the URL is replaced, so a path such as
            // ".../thumb/pic.jpg" loads ".../original/pic.jpg" instead.
            String getimage = image_thumb.replace("thumb", "original");
            Glide
                    .with(this)
                    .load(getimage)

                    .into(image);
        } else {
            // Clearing the name means that a later Update Profile click is stopped by the
            // empty-name check until the user types a name.
            userNameEditText.setText("");
        }
    }

    @Override
    public void onUpdateUserProfilePreExecuteStarted() {
        progressBarHandler.show();
    }

    @Override
    public void onUpdateUserProfilePostExecuteCompleted(Update_UserProfile_Output update_userProfile_output, int statusCode, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        // The server's message is shown as a toast whatever the status code; no field is reloaded
        // after an update.
        Util.showToastMessage(mContext, message);
    }

    /**
     * Sends a logout request for the current login session and, on success, clears stored login
     * state and leaves this screen. Each click of OK in the logout dialog creates a new instance.
     */
    private class AsyncLogoutDetails extends AsyncTask<Void, Void, Void> {
        String responseStr;
        int responseCode;
        ProgressBarHandler pDialog;
        /**
         * Initialised when the task object is built on the UI thread, so it captures the login
         * history id stored at the moment of the click.
         */
        String loginHistoryIdStr = preferenceManager.getLoginHistIdFromPref();

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // The request is a GET with the auth token and login history id as query parameters.
            HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "logout").newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("login_history_id", loginHistoryIdStr);
            String url = httpBuider.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A null body and an IOException both leave responseStr null, which onPostExecute
                // reports as a logout error.
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            // A missing "code" key makes optString return an empty string, and parseInt then
            // throws, so responseCode becomes 0 and is treated as a failure.
            try {
                if (responseStr != null) {
                    JSONObject jobject = new JSONObject(responseStr);
                    responseCode = Integer
                            .parseInt(jobject.optString("code"));
                }
            } catch (Exception e) {
                responseCode = 0;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.hide();
                pDialog = null;
            }

            // A response code of 0 covers an unreachable server, an unparsable body and a missing
            // code, and all three show the same localized error toast.
            if (responseStr == null || responseCode == 0) {
                String logout_default = languagePreference.getTextofLanguage("SIGN_OUT_ERROR", "Sorry, we can not be able to log out. Try again!.");
                Util.showToastMessage(mContext, logout_default);
            } else if (responseCode == 200) {
                preferenceManager.setUserIdToPref("");
                preferenceManager.clearLoginPref();
                // When the payment-integration phase is 1 the user is sent to the login screen;
                // otherwise the logged-in flag is set to "0" and the user returns to the main
                // screen.
                if (preferenceManager.getpaymentintegrationPhaseFromPref() == 1) {
                    navigateTo(LoginActivity.class);

                } else {
                    preferenceManager.setLogInStatusToPref("0");
                    navigateTo(MainActivity.class);
                }


            } else {
                // For a non-200 code, an email containing one particular domain string is still
                // logged out locally, clearing the same preferences as on success; any other
                // account gets the error toast and stays logged in.
                if (preferenceManager.getEmailIdFromPref().contains("mvrht.net")) {
                    preferenceManager.setUserIdToPref("");
                    preferenceManager.clearLoginPref();
                    preferenceManager.setLogInStatusToPref("0");
                    navigateTo(MainActivity.class);
                } else {
                    String logout_default = languagePreference.getTextofLanguage("SIGN_OUT_ERROR", "Sorry, we can not be able to log out. Try again!.");
                    Util.showToastMessage(mContext, logout_default);
                }
            }

        }
    }

    /**
     * Loads the user's subscription plans and shows the details of one plan in the subscription
     * panel. The parsed fields are kept on the task object so onPostExecute can read them on the
     * UI thread.
     */
    private class AsyncMyPlans extends AsyncTask<String, Void, Void> {
        String responseStr;
        int status;
        /**
         * These fields are not reset between plan entries, so an entry missing a value keeps the
         * value from an earlier entry.
         */
        String code = "", recurrence = "", frequency = "", price = "", amount = "", name = "";
        /**
         * Used when the response holds no plan entries or no currency symbol.
         */
        String currencySymbol = "$";
        /**
         * Captured when the task object is built in onCreate, on the UI thread.
         */
        String useridstr = preferenceManager.getUseridFromPref();

        ProgressBarHandler pDialog;
        int responseCode;

        @Override
        protected void onPreExecute() {
            // Uses the activity's shared progress bar, not a handler of its own.
            progressBarHandler.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Besides the auth token and user id, the stored language id and the stored country,
            // state and city are sent as query parameters.
            HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "MyPlans").newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuider.addQueryParameter("user_id", useridstr);
            httpBuider.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            httpBuider.addQueryParameter("state", preferenceManager.getStateFromPref());
            httpBuider.addQueryParameter("city", preferenceManager.getCityFromPref());


            String url = httpBuider.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, getClass().getSimpleName() + " Response :\n" + responseStr);
                } else {
                    Util.logD(TAG, getClass().getSimpleName() + " : Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, getClass().getSimpleName() + " IOException :\n" + e.toString());
                responseStr = null;
            }


            try {
                JSONObject jobject = null;
                // If the body is null, status keeps its default 0, so the status check below fails
                // and jobject is never dereferenced while still null.
                if (responseStr != null) {
                    jobject = new JSONObject(responseStr);
                    status = Integer.parseInt(jobject.optString("code"));
                }

                if (status == 200) {

                    // A 200 response without a "Plan" array throws here, and the outer catch sets
                    // responseStr to "0".
                    JSONArray arrayObj = jobject.getJSONArray("Plan");

                    int len = arrayObj.length();
                    // Each entry is parsed inside its own try block, so a malformed entry is
                    // skipped and the loop moves on to the next one.
                    for (int i = 0; i < len; i++) {
                        try {

                            JSONObject jsonObject1 = arrayObj.getJSONObject(i);
                            // The value is copied only if the key exists and its trimmed text is
                            // neither empty nor the literal word "null"; otherwise the earlier
                            // value is kept.
                            if (jsonObject1.has("recurrence") && jsonObject1.getString("recurrence") != null && !jsonObject1.getString("recurrence").trim().isEmpty()
                                    && !jsonObject1.getString("recurrence").trim().equals("null") && !jsonObject1.getString("recurrence").trim().matches("")) {
                                recurrence = jsonObject1.getString("recurrence");
                            }


                            if (jsonObject1.has("frequency") && jsonObject1.getString("frequency") != null && !jsonObject1.getString("frequency").trim().isEmpty()
                                    && !jsonObject1.getString("frequency").trim().equals("null") && !jsonObject1.getString("frequency").trim().matches("")) {
                                frequency = jsonObject1.getString("frequency");
                            }
                            if (jsonObject1.has("price") && jsonObject1.getString("price") != null && !jsonObject1.getString("price").trim().isEmpty()
                                    && !jsonObject1.getString("price").trim().equals("null") && !jsonObject1.getString("price").trim().matches("")) {
                                price = jsonObject1.getString("price");
                            }
                            if (jsonObject1.has("amount") && jsonObject1.getString("amount") != null && !jsonObject1.getString("amount").trim().isEmpty()
                                    && !jsonObject1.getString("amount").trim().equals("null") && !jsonObject1.getString("amount").trim().matches("")) {
                                amount = jsonObject1.getString("amount");
                            }
                            if (jsonObject1.has("name") && jsonObject1.getString("name") != null && !jsonObject1.getString("name").trim().isEmpty()
                                    && !jsonObject1.getString("name").trim().equals("null") && !jsonObject1.getString("name").trim().matches("")) {
                                name = jsonObject1.getString("name");
                            }

                            // optJSONObject returns null when "currency" is missing or not an
                            // object; optString on that null throws, the per-entry catch runs, and
                            // that entry is left out of planlist.
                            JSONObject currencyobje = jsonObject1.optJSONObject("currency");
                            currencySymbol = currencyobje.optString("symbol", "$");

                            // frequency is parsed but not passed to the model; it is only used in
                            // the label shown in onPostExecute.
                            planlist.add(new MyPlansDataModel(recurrence, price, amount, name, currencySymbol));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // status keeps the parsed code here, so a non-200 code still leads
                    // onPostExecute to its no-data branch.
                    responseStr = "0";
                }
            } catch (Exception e) {
                responseStr = "0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressBarHandler != null && progressBarHandler.isShowing()) {
                progressBarHandler.hide();
            }
            // Shows the field values as they stand after the whole loop, which are those of the
            // last entry that had each value. For example, with plan amounts "5" then "10" and
            // symbol "$", the price label reads "$10".
            if (status == 200) {
                plan_money_month2.setText(frequency + " " + recurrence);
                FontUtls.loadFont(mContext,
                        getResources().getString(R.string.bold_fonts), plan_money_month2);
                plan_money.setText(currencySymbol + amount);
                FontUtls.loadFont(mContext,
                        getResources().getString(R.string.semibold_fonts), plan_money);
                plan_big_text.setText(name);
                FontUtls.loadFont(mContext,
                        getResources().getString(R.string.semibold_fonts), plan_big_text);

            } else {
                // Any status other than 200, including a failed request, shows the no-plan text
                // and hides the plan view.
                noDataTextViewsub.setVisibility(View.VISIBLE);
                subscription_view.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Loads the list of languages the app offers and adds a horizontal grid of them to the
     * language panel. It creates its own progress indicator, so it does not interfere with the
     * shared one.
     */
    private class AsyncLanguageList extends AsyncTask<String, Void, Void> {

        HorizontalGridView chGrid1;


        String responseStr;
        int status;
        ProgressBarHandler mProgressBarHandler;
        String code = "", language = "";


        @Override
        protected Void doInBackground(String... params) {
            // A fresh list is made on every run, so the lists already stored in gridhashmap are
            // not changed by a later load.
            singleItem = new ArrayList<LanguageModel>();
            HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "getLanguageList").newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());

            String url = httpBuider.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                JSONObject jobject1 = null;
                if (responseStr != null) {
                    jobject1 = new JSONObject(responseStr);
                    // A null body leaves status at 0, so jobject1 is read only after it has been
                    // parsed.
                    status = Integer.parseInt(jobject1.optString("code"));
                }
                if (status == 200) {
                    JSONArray jsonArray = jobject1.getJSONArray("lang_list");

                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            // Like the plan parser, an entry with a missing or "null" value keeps
                            // the code or language from the previous entry instead of an empty
                            // value.
                            if (jsonObject2.has("code") && jsonObject2.getString("code") != null && !jsonObject2.getString("code").trim().isEmpty()
                                    && !jsonObject2.getString("code").trim().equals("null") && !jsonObject2.getString("code").trim().matches("")) {
                                code = jsonObject2.getString("code");
                            }
                            if (jsonObject2.has("language") && jsonObject2.getString("language") != null && !jsonObject2.getString("language").trim().isEmpty()
                                    && !jsonObject2.getString("language").trim().equals("null") && !jsonObject2.getString("language").trim().matches("")) {
                                language = jsonObject2.getString("language");
                            }
                            // Each entry that gets this far adds one model, even if both of its
                            // values were carried over from an earlier entry.
                            singleItem.add(new LanguageModel(code, language));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    responseStr = "0";
                }
            } catch (Exception e) {
                responseStr = "0";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            // The handler is set to null after hiding so that a second onPostExecute for this task
            // would not hide it again.
            if (mProgressBarHandler != null) {
                mProgressBarHandler.hide();
                mProgressBarHandler = null;
            }

            if (status == 200) {

                // The row is inflated without a parent, and the grid inside it is later added to
                // the panel's parent view.
                View view = LayoutInflater.from(mContext).inflate(R.layout.language_row, null);
                chGrid1 = (HorizontalGridView) view.findViewById(R.id.gridView);
                // The grid's id is the current counter value, and that same id is the key used to
                // store its list in gridhashmap.
                chGrid1.setId(counter);
                gridhashmap.put(chGrid1.getId(), singleItem);
                ViewGroup.LayoutParams params = chGrid1.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                chGrid1.setLayoutParams(params);

                // The adapter's item layout follows the same TV-layout preference that chose the
                // activity layout in onCreate.
                if (preferenceManager.getTvlayoutFromPref() == 1) {
                    chGrid1.setAdapter(new ProfileLanguageAdapter(mContext, R.layout.language_grid_layout_tv, singleItem, chGrid1));
                } else {
                    chGrid1.setAdapter(new ProfileLanguageAdapter(mContext, R.layout.language_grid_layout, singleItem, chGrid1));
                }
                // Each successful load adds another row to linearLayout; nothing removes an
                // earlier row.
                linearLayout.addView(view);
            }
            else {

                // Any non-200 status, including a failed request, shows the no-data text and adds
                // no grid.
                noDataTextView.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Hides the soft keyboard tied to the focused view's window; focus itself stays on that view.
     */
    public void removeFocusFromViews() {
        View view = ProfileSettingsActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds and shows the sign-out confirmation; only the OK button starts the logout request.
     */
    private void showLogoutDialog(String descriptionLabel, String titleLabel) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.logoutpopup);
        // The dialog cannot be dismissed by back or an outside touch, so it closes only through
        // one of its two buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yes = (Button) dialog.findViewById(R.id.yesButton); //ok
        TextView descriptionlabel = (TextView) dialog.findViewById(R.id.logout_tv);

        descriptionlabel.setText(descriptionLabel);
        Button no = (Button) dialog.findViewById(R.id.cancelButton); //cancel
        yes.setText(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"));
        no.setText(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier logout task is cancelled before a new one starts, so at most one
                // logout result is acted on.
                if (asyncLogoutDetails != null) {
                    asyncLogoutDetails.cancel(true);
                }
                asyncLogoutDetails = new AsyncLogoutDetails();
                // execute() uses AsyncTask's default serial executor, not this activity's thread
                // pool.
                asyncLogoutDetails.execute();

                dialog.dismiss();
            }

        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns the locale string of the current input method subtype.
     */
    private String getKeyboardLanguage() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();
        String locale = ims.getLocale();
        return locale;
    }

    private boolean isRTL(Locale locale) {
        // Checks only the first character of the locale's display name in the default locale. For
        // example, a name that begins with a Hebrew or Arabic letter counts as right-to-left,
        // while one that begins with a Latin letter does not.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Shows the logout-success toast before starting the target and then finishes this activity,
     * so pressing back cannot return to the logged-out profile.
     */
    public void navigateTo(Class<?> cls) {
        Intent i = new Intent(mContext, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Util.showToastMessage(mContext, languagePreference.getTextofLanguage("LOGOUT_SUCCESS", "Logout Success"));
        startActivity(i);
        finish();
    }

    /**
     * Tab visibility is read again on every resume, so changes to the feature settings made on
     * other screens take effect when the user comes back here.
     */
    @Override
    protected void onResume() {
        // Visiblity of tabs
        mylibrary.setVisibility(Util.setMyLibraryVisibility(mContext));
        // Each tab and the divider beside it are set from the same Util call, so the divider is
        // hidden whenever its tab is hidden.
        vertical_line5.setVisibility(Util.setMyLibraryVisibility(mContext));
        favorite.setVisibility(Util.setFavoriteVisibility(mContext));
        vertical_line3.setVisibility(Util.setFavoriteVisibility(mContext));
        watchhistory.setVisibility(Util.setWatchHistoryVisibility(mContext));
        vertical_line4.setVisibility(Util.setWatchHistoryVisibility(mContext));
        accounts.setVisibility(Util.setProfileVisibility(mContext));
        vertical_line2.setVisibility(Util.setProfileVisibility(mContext));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        super.onDestroy();
    }
}
