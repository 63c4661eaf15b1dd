/*
 * Runs the main TV screen: a row of text tabs in a toolbar above a container that holds a Home
 * fragment. onCreate loads preferences, styles the tabs, attaches Home only when the network check
 * passes, and wires each tab to launch another screen. Login and register are started for a
 * result, and onActivityResult sends each result to its handler; a success rebuilds Home.
 * dispatchKeyEvent moves D-pad focus between toolbar and content using the static flags
 * Home.stopDPad and Home.viewHasFocus, which it shares with the Home fragment. onResume recomputes
 * tab visibility and labels, and Back shows an exit dialog while the fragment's preview is paused.
 */
package com.home.tvod.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HorizontalGridView;
import androidx.tvprovider.media.tv.Channel;

import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.util.DebugDialogFragment;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request codes that let onActivityResult tell a login result from a register result; the two
     * handlers can start each other, so both codes can come back in any order.
     */
    private static final int LOGIN_REQUEST_CODE = 101;
    private static final int REGISTER_REQUEST_CODE = 201;
    TextView home, category, search, watchhistory, favorite, accounts, mylibrary,
            login;
    View vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6;
    private Toolbar mToolbar;
    public static int vertical;
    Context mContext;

    PreferenceManager preferenceManager;
    TextView title, noDataTextView;
    HorizontalGridView chGrid;
    LanguagePreference languagePreference;
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Bounded queue: with 60 core threads, at most 80 threads and 80 queued tasks, a submit beyond
     * that is rejected by ThreadPoolExecutor's default policy, which throws
     * RejectedExecutionException.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * The Home fragment attachFragment last created; it stays null when the network check fails at
     * startup, which is why the back and cancel handlers test it before use.
     */
    Home fragment = null;
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    View vertical_line1;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with LocaleLanguageHelper.onAttach before the superclass
        // keeps it, so the activity reads its resources through the returned context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(MainActivity.this);
        languagePreference = new LanguagePreference(mContext);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        search = (TextView) findViewById(R.id.search);
        login = (TextView) findViewById(R.id.login);

        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);

        // Checked only once, at creation; later changes in connectivity do not attach the fragment
        // here.
        boolean connectivity = Util.checkNetwork(mContext);

        // A stored layout value of 0 sets every tab to 21 sp (setTextSize with one argument uses
        // sp); any other value keeps the sizes from the layout.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            login.setTextSize(21);
        }
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), login);

        // Without network no fragment is attached and only a toast appears, so the content area
        // stays empty until a later login or register success calls attachFragment.
        if (connectivity)
            attachFragment();
        else
            Util.showToastMessage(mContext, "No network available");


        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));
        favorite.setOnClickListener(v -> {
            // The favourites screen opens only when the stored feature flag is exactly 1; any
            // other value shows the localized "not enabled" message.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));

        });
        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));
        login.setOnClickListener(v -> startLoginFlow());

        createChannel();
    }


    /**
     * Starts login for a result with LOGIN_REQUEST_CODE, so the outcome comes back through
     * onActivityResult to handleLoginPageResponse.
     */
    private void startLoginFlow() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intent_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void createChannel() {
        Channel.Builder builder = new Channel.Builder();
    }

    /**
     * Plain start with no result expected; the no-animation flag gives all tab navigation the same
     * instant switch.
     */
    private void navigateToActivity(Class className) {
        Intent intent = new Intent(mContext, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Non-cancelable, so Back or a touch outside cannot close it; only OK or Cancel can. OK calls
     * finishAffinity, which finishes this activity and the ones below it in the task with the same
     * affinity. Cancel resumes the preview that onBackPressed paused.
     */
    private void showExitDialog(String message, final String exitApp) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.logoutpopup);
        dialog.setCancelable(false);
        // A fully transparent window background, so only the popup layout's own drawing is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        Button okBtn = (Button) dialog.findViewById(R.id.yesButton);
        TextView textView = (TextView) dialog.findViewById(R.id.logout_tv);
        textView.setText(message);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelButton);
        okBtn.setText(languagePreference.getTextofLanguage("BUTTON_OK", "Ok"));
        cancelBtn.setText(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (fragment != null) {
                    fragment.resumePreviewPlayer();
                }
            }
        });
        dialog.show();
    }

    /**
     * Always installs a new Home instance, even when one is already attached, so a login or
     * register success reloads the content. commit is asynchronous, so the swap happens on a later
     * pass of the main thread.
     */
    private void attachFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = (Home) fragmentManager.findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        fragment = new Home();
        transaction.replace(R.id.main_fragment_container, fragment);
        // Hides the soft keyboard if a view still has focus, so it does not stay on screen over
        // the new content.
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm =
                    (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        transaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity or a missing result Intent is ignored for both codes; only
        // RESULT_OK with data reaches a handler.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    handleLoginPageResponse(data);
                }
                break;

            case REGISTER_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    handleRegisterPageResponse(data);
                }
                break;

        }
    }

    private void handleLoginPageResponse(Intent data) {
        // The outcome is an enum passed as a Serializable extra under "user_auth_activity_result";
        // the register handler reads the same key.
        Util.USER_AUTH_ACTIVITY_RESULT loginActivityResponse = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (loginActivityResponse) {
            case LOGIN_SUCCESS:
                attachFragment();
                break;
            case LOGIN_FAILED:
                Util.showToastMessage(mContext, "Login Failed");
                break;
            case USER_CLOSED:
                break;
            // Login can hand off to registration: registration starts with REGISTER_REQUEST_CODE,
            // so its result goes to handleRegisterPageResponse. The user can move back and forth
            // between the two, and each move is a new launch for a result.
            case REGISTER_REQUEST:
                Intent registerActivityIntent = new Intent(mContext, RegisterActivity.class);
                registerActivityIntent.putExtra("intent_from_playlist", true);
                registerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(registerActivityIntent, REGISTER_REQUEST_CODE);
                break;
            default:
                Util.showToastMessage(mContext, "Error Occurred!");
        }
    }

    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT registerActivityResponse = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (registerActivityResponse) {
            case REGISTER_SUCCESS:
                attachFragment();
                break;
            case REGISTER_FAILED:
                Util.showToastMessage(mContext, "Register Failed");
                break;
            case USER_CLOSED:
                break;
            // Mirrors the login handler: a request to log in from the register screen starts
            // LoginActivity with LOGIN_REQUEST_CODE.
            case LOGIN_REQUEST:
                Intent loginActivityIntent = new Intent(mContext, LoginActivity.class);
                loginActivityIntent.putExtra("intent_from_playlist", true);
                loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(loginActivityIntent, LOGIN_REQUEST_CODE);
                break;
            default:
                Util.showToastMessage(mContext, "Error Occurred!");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; it opens the exit dialog and stops the preview
        // player and its timer, and the dialog's Cancel button starts playback again.
        showExitDialog(languagePreference.getTextofLanguage("APP_EXIT_MESSAGE", "Are you sure you want to Exit App ?"),
                languagePreference.getTextofLanguage("EXIT_APP", "Exit App"));
        if (fragment != null) {
            fragment.pausePreviewPlayer();
            fragment.cancelPreviewTimer();
        }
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
        login.setVisibility(Util.setLoginVisibility(mContext));
        vertical_line6.setVisibility(Util.setLoginVisibility(mContext));
        updateView();
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events steer focus. In the first branch, focus is in Home content that has
        // asked for D-pad locking, and the forward horizontal key is swallowed (right in LTR, left
        // in RTL). DOWN passes through and clears the lock unless the fragment's last child is
        // focused. UP clears the lock and passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isRtl = this.getResources().getBoolean(R.bool.isRtl);
            if (Home.stopDPad && Home.viewHasFocus) {
                if (!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                    return true;
                if (isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
                    return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (fragment.isLastChildViewFocused()) {
                        return super.dispatchKeyEvent(event);
                    } else {
                        Home.stopDPad = false;
                        return super.dispatchKeyEvent(event);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    Home.stopDPad = false;
                    return super.dispatchKeyEvent(event);
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                // A toolbar tab has focus. DOWN sets Home.stopDPad before passing the key, so
                // focus enters the content already locked. The backward key on the first tab,
                // home, is swallowed so focus cannot leave the row; for example, DPAD_LEFT in LTR
                // with home focused returns true and nothing moves.
                if (tooBarIsFocused()) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        Home.stopDPad = true;
                        return super.dispatchKeyEvent(event);
                    }

                    if (!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && home.isFocused())
                        return true;
                    if (isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && home.isFocused())
                        return true;
                    // Any other key on the toolbar clears the lock, including the center key,
                    // before the long-press check below.
                    Home.stopDPad = false;

                    // isLongPress is set only on key-down repeats that the system marks as a long
                    // press, so holding center on any tab opens the debug dialog and the press is
                    // consumed.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.isLongPress()) {
                        showDebugDialog();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        } else {
            // D-pad events other than key-down are consumed here
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * Shown through the support fragment manager under the tag "fragment_debug_dialog", so the
     * dialog's state is handled by the fragment system.
     */
    private void showDebugDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DebugDialogFragment editNameDialogFragment = DebugDialogFragment.newInstance("Some Title");
        editNameDialogFragment.show(fm, "fragment_debug_dialog");
    }

    /**
     * True when any of the eight tabs holds focus; a tab hidden in onResume cannot take focus, so
     * it never counts.
     */
    private boolean tooBarIsFocused() {
        boolean toolbarHasFocus = false;
        if (home.isFocused() || category.isFocused() || favorite.isFocused() || mylibrary.isFocused() ||
                watchhistory.isFocused() || accounts.isFocused() || search.isFocused() || login.isFocused()) {
            toolbarHasFocus = true;
        }
        return toolbarHasFocus;
    }

    /**
     * Each label comes from LanguagePreference by key, with the English text as the fallback.
     * onResume calls this, so a language change made elsewhere appears when the user returns.
     */
    public void updateView() {
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));
    }

    /**
     * Public and posted with runOnUiThread, so callers on background threads can use it; it shows
     * a toast, not a dialog.
     */
    public void showNoInternetDialog() {
        runOnUiThread(() -> Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SLOW_INTERNET_CONNECTION", "Slow Internet Connection")));
    }
}
