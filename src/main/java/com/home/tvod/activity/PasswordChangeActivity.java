/*
 * Shows a change-password form plus a row of navigation links and sends the password change to the
 * server. onCreate wires views, localized labels and click handlers; the update button validates
 * the three fields locally and, only if they pass, starts UpadteUserProfileAsynctask with this
 * activity as its listener. The task reports back through the two listener callbacks, which drive
 * the progress indicator and close the screen on success. onResume re-applies the visibility of
 * the optional navigation links and their separators every time the screen returns.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.home.apisdk.apiController.UpadteUserProfileAsynctask;
import com.home.apisdk.apiModel.Update_UserProfile_Input;
import com.home.apisdk.apiModel.Update_UserProfile_Output;
import com.home.tvod.R;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

/**
 * Acts as the listener for UpadteUserProfileAsynctask, so the task's pre- and post-execute hooks
 * land in the two overridden callbacks below.
 */
public class PasswordChangeActivity extends AppCompatActivity implements UpadteUserProfileAsynctask.Update_UserProfileListener {

    private static String TAG = PasswordChangeActivity.class.getSimpleName();
    LanguagePreference languagePreference;
    TextView titlePasswordTextView;

    EditText newPasswordEditText, confirmPasswordEditText, currentPasswordEditText;

    Button updateProfileButton;

    ProgressBarHandler progressBarHandler;

    Context mContext;

    PreferenceManager preferenceManager;
    TextView home, category, watchhistory, favorite, mylibrary, accounts, search;

    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5;


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resources load, so the strings and layout resolve in
        // the locale chosen by LocaleLanguageHelper.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        mContext = this;
        languagePreference = new LanguagePreference(this);
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // The progress handler is created once here and reused by both async callbacks.
        progressBarHandler = new ProgressBarHandler(this);
        titlePasswordTextView = (TextView) findViewById(R.id.titlePasswordTextView);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        currentPasswordEditText = (EditText) findViewById(R.id.currentPasswordEditText);
        updateProfileButton = (Button) findViewById(R.id.updateProfileButton);


        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        search = (TextView) findViewById(R.id.search);

        vertical_line1 = (View) findViewById(R.id.vertical_line1);
        vertical_line2 = (View) findViewById(R.id.vertical_line2);
        vertical_line3 = (View) findViewById(R.id.vertical_line3);
        vertical_line4 = (View) findViewById(R.id.vertical_line4);
        vertical_line5 = (View) findViewById(R.id.vertical_line5);


        // Each getTextofLanguage call takes a lookup key and a fallback, so the English second
        // argument is shown when no translation is stored for the key.
        titlePasswordTextView.setText(languagePreference.getTextofLanguage("Change Password", "Change Password"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), titlePasswordTextView);

        newPasswordEditText.setHint(languagePreference.getTextofLanguage("NEW_PASSWORD", "New Password"));
        confirmPasswordEditText.setHint(languagePreference.getTextofLanguage("CONFIRM_PASSWORD", "Confirm Password"));
        currentPasswordEditText.setHint(languagePreference.getTextofLanguage("CURRENT_PASSWORD", "Current Password"));

        updateProfileButton.setText(languagePreference.getTextofLanguage("UPDATE_PROFILE", "Update Profile"));


        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));


        // A stored layout value of 0 enlarges every navigation label to 21sp; any other value
        // keeps the sizes from the layout file.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21f);
            category.setTextSize(21f);
            favorite.setTextSize(21f);
            mylibrary.setTextSize(21f);
            watchhistory.setTextSize(21f);
            accounts.setTextSize(21f);
            search.setTextSize(21f);
        }

        // Forced visible here, but onResume runs after onCreate and overrides this with
        // Util.setProfileVisibility.
        accounts.setVisibility(View.VISIBLE);


        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);
        // Gives the update button initial focus; its focus listener below then hides the soft
        // keyboard straight away.
        updateProfileButton.requestFocus();


        // Home is the only link that also finishes this screen, so Back from the other
        // destinations returns here while Back from Home does not.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(v -> {
            // The favourites screen opens only when the stored favourite feature flag is exactly
            // 1; any other value shows a localized toast instead.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);

            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }

        });

        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));

        // Whenever focus moves onto the button, the soft keyboard is dismissed using the button's
        // window token, so it no longer covers the form.
        updateProfileButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });



        // Checks run in order and only the first failure is reported: empty current password, then
        // minimum length of both new fields, then equality. For example, new "abc12" and confirm
        // "abc12" fail the length check (5 < 6); "abcdef" and "abcdeg" pass length but fail the
        // match check. Only input that passes all three reaches the server.
        updateProfileButton.setOnClickListener(v -> {
            if ((currentPasswordEditText.getText().toString().equals(""))) {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("EMPTY_FIELDS", "This field shoudn't be blank."));
            } else if ((confirmPasswordEditText.getText().toString().length() < 6) || (newPasswordEditText.getText().toString().length() < 6)) {
                //check if password digit is less than 6 or not
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SIX_DIGIT_PASSWORD", "Password must be of at least 6 characters."));
            } else if (!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString()))
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("PASSWORDS_DO_NOT_MATCH", "Passwords do not match"));
            else {
                Update_UserProfile_Input update_userProfile_input = new Update_UserProfile_Input();
                // The request carries the shared auth token held in Util.authTokenStr together
                // with the name and user id passed by the launching screen.
                update_userProfile_input.setAuthToken(Util.authTokenStr);
                // getStringExtra returns null when the launching intent lacks "name" or "userid",
                // so those fields are sent as null.
                update_userProfile_input.setName(getIntent().getStringExtra("name"));
                // Only the new password is trimmed before sending; the length and match checks
                // above ran on the untrimmed text.
                update_userProfile_input.setPassword(newPasswordEditText.getText().toString().trim());
                update_userProfile_input.setCurrent_password(currentPasswordEditText.getText().toString());
                update_userProfile_input.setUser_id(getIntent().getStringExtra("userid"));
                // The activity is passed as the listener, so results come back through
                // onUpdateUserProfilePreExecuteStarted and
                // onUpdateUserProfilePostExecuteCompleted.
                UpadteUserProfileAsynctask upadteUserProfileAsynctask = new UpadteUserProfileAsynctask(update_userProfile_input, PasswordChangeActivity.this, mContext);
                upadteUserProfileAsynctask.execute();
            }
        });

    }

    /**
     * Shared helper for the navigation links; FLAG_ACTIVITY_NO_ANIMATION suppresses the
     * transition, and this activity stays on the back stack unless the caller finishes it.
     */
    private void navigateToActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onUpdateUserProfilePreExecuteStarted() {
        // Shown as the task starts and hidden again in the post-execute callback.
        progressBarHandler.show();
    }

    @Override
    public void onUpdateUserProfilePostExecuteCompleted(Update_UserProfile_Output update_userProfile_output, int status, String message) {
        // Hides the indicator only if it is still showing, then always toasts whatever message the
        // server returned, success or failure.
        if (progressBarHandler != null && progressBarHandler.isShowing())
            progressBarHandler.hide();
        Util.showToastMessage(mContext, message);
        // Only HTTP-style status 200 closes the screen; on any other status the user stays on the
        // form to retry.
        if (status == 200)
            finish();
    }

    @Override
    protected void onResume() {
        mylibrary.setVisibility(Util.setMyLibraryVisibility(mContext));
        vertical_line5.setVisibility(Util.setMyLibraryVisibility(mContext));
        favorite.setVisibility(Util.setFavoriteVisibility(mContext));
        vertical_line3.setVisibility(Util.setFavoriteVisibility(mContext));
        watchhistory.setVisibility(Util.setWatchHistoryVisibility(mContext));
        vertical_line4.setVisibility(Util.setWatchHistoryVisibility(mContext));
        accounts.setVisibility(Util.setProfileVisibility(mContext));
        vertical_line2.setVisibility(Util.setProfileVisibility(mContext));
        super.onResume();
    }
}
