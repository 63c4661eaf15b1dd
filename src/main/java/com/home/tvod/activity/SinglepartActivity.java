/*
 * Shows the detail page of one content item, chosen by the "permalink" intent extra, and starts
 * its playback flows. The first onResume requests content details; the callback fills the text,
 * rating, cast row and banner, stores the item's ids and flags in fields, and picks which watch,
 * resume, trailer and favourite controls appear. The buttons hand a PrePlayingData to
 * PrePlayingActivity, while playVideo chains login, authorization or monetization checks, a speed
 * test, a video-details request and subtitle downloads before opening a player. That chain shares
 * state through static Util fields, mainly Util.dataModel, so each step relies on earlier ones
 * having filled them.
 */
package com.home.tvod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.home.apisdk.apiController.AddToFavAsync;
import com.home.apisdk.apiController.DeleteFavAsync;
import com.home.apisdk.apiController.GetContentDetailsAsynTask;
import com.home.apisdk.apiController.GetValidateUserAsynTask;
import com.home.apisdk.apiModel.AddToFavInputModel;
import com.home.apisdk.apiModel.AddToFavOutputModel;
import com.home.apisdk.apiModel.CastDetails_item;
import com.home.apisdk.apiModel.ContentDetailsInput;
import com.home.apisdk.apiModel.ContentDetailsOutput;
import com.home.apisdk.apiModel.DeleteFavInputModel;
import com.home.apisdk.apiModel.DeleteFavOutputModel;
import com.home.apisdk.apiModel.ValidateUserInput;
import com.home.apisdk.apiModel.ValidateUserOutput;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.CastAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.controller.GetVideoDetailsAsync;
import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.model.DataModel;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.util.ConnectivityReceiver;
import com.home.tvod.util.ContentDetailsResizableCustomView;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the results of the content-details, favourite add and delete, user-validation and
 * video-details tasks through their listener interfaces; each of those tasks calls back into this
 * activity before and after it runs, and those callbacks drive the progress dialog and the next
 * navigation step.
 */
public class SinglepartActivity extends AppCompatActivity implements GetContentDetailsAsynTask.GetContentDetailsListener,
        AddToFavAsync.AddToFavListener,
        GetValidateUserAsynTask.GetValidateUserListener,
        DeleteFavAsync.DeleteFavListener,
        GetVideoDetailsAsync.GetVideoDetailsListener,
        ConnectivityReceiver.ConnectivityReceiverListener {
    private static final String TAG = "SinglepartActivity";
    private static RecyclerView.Adapter adapter;
    /**
     * Line count the story text is collapsed to by
     * ContentDetailsResizableCustomView.doResizeTextView, which appends a localized "View All"
     * label.
     */
    private static final int MAX_LINES = 4;
    public static final int VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUESTCODE = 9898;
    /**
     * Sizes for threadPoolExecutor below. Field initializers run top to bottom, so these must stay
     * declared above workQueue and threadPoolExecutor; declared below them they would still read
     * 0, and a zero queue capacity or maximum pool size makes those constructors throw
     * IllegalArgumentException. Threads above the core count stop after 10 idle seconds.
     */
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    int counter = 0;
    Context mContext;
    Activity mActivity;
    private Toolbar mActionBarToolbar;
    AsyncValidateUserDetails asyncValidateUserDetails;
    AsyncLoadTrailerVideoUrls asyncLoadTrailerVideoUrls;
    /**
     * Played position returned by CheckPlayedLength; any value above 0 reveals the resume row,
     * where it becomes the seek bar progress against a maximum of durationInt.
     */
    int player_length = 0;
    /**
     * Which action to continue after the login or register screen returns: 403 runs
     * addToFavoriteAPI, 402 starts AsyncValidateUserDetails, and 0, the start value, does neither.
     */
    int ACTIVITY_REQUEST = 0;
    /**
     * Holds at most 80 waiting tasks. The executor first grows to 60 threads, then queues, and
     * only once the queue is full adds threads up to 80; a task arriving with 80 threads busy and
     * 80 tasks queued is rejected with RejectedExecutionException.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * Runs each CheckPlayedLength and AsyncValidateUserDetails started here; it is shut down in
     * onDestroy.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    String content_permalink;
    /**
     * Filled from the content details and passed through Integer.parseInt by playVideo and
     * playContent, so it must hold a number by then; the empty start value would make parseInt
     * throw NumberFormatException.
     */
    String isFreeContent = "";
    /**
     * Stream id and third-party URL of the item, set from the content details; playVideo and
     * playContent copy them into the models they build.
     */
    String movieStreamUniqueId = "";
    String movieThirdPartyUrl = "";
    String movieNameStr = "";
    String movieDetailsStr = "";
    RatingBar ratingBar;
    LinearLayout resumeview, watchtrailer_view;
    ImageView background_image;
    ImageView pause, playnow, fev_imageview_white;
    ImageView watchtrailer, watchtrailer_line;
    TextView home, category, favorite, watchhistory, mylibrary, accounts, search, login;
    String videoduration = "";
    String posterImageId = "";
    String posterfortv = "";
    String bannerfortv = "";
    String GEN = "";
    String des = "";
    String censorrating = "";
    String YEAR = "";
    String trailerurl = "";
    String rating = "";
    /**
     * Complete cast from the content details; trimmedCastList is the list the adapter shows,
     * holding at most the first six until changeCastList copies in everything.
     */
    ArrayList<CastDetails_item> fullCastList = new ArrayList<>();
    /**
     * CastAdapter receives this instance in onCreate; afterwards it is only cleared and refilled
     * in place, each time followed by notifyDataSetChanged.
     */
    ArrayList<CastDetails_item> trimmedCastList = new ArrayList<>();
    ProgressBarHandler progressBarHandler;
    HashMap<Integer, ArrayList<CastDetails_item>> gridhashmap = new HashMap<>();
    /**
     * Subtitle data kept index by index: SubTitleName and SubTitleLanguage hold each track's label
     * and code, FakeSubTitlePath holds the remote URLs still waiting to be downloaded, and
     * SubTitlePath gets the local file path of each download attempt. Only names and local paths
     * are passed to the player screens.
     */
    ArrayList<String> SubTitleName = new ArrayList<String>();
    ArrayList<String> SubTitlePath = new ArrayList<String>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<String>();
    ArrayList<String> SubTitleLanguage = new ArrayList<String>();
    /**
     * Formatted and total-seconds forms of videoduration, set only when that string is neither
     * blank nor the literal "null"; otherwise they keep "" and 0, and 0 then becomes the seek bar
     * maximum.
     */
    String durationString = "";
    int durationInt = 0;
    int contentTypesId;
    /**
     * Filled by AsyncLoadVideoUrls with one label and one URL per resolution entry, in the same
     * order, then handed to Util.dataModel.
     */
    private ArrayList<String> ResolutionFormat = new ArrayList<String>();
    private ArrayList<String> ResolutionUrl = new ArrayList<String>();
    /**
     * True when the details report IsMediaPublished as "1"; together with isConverted it decides
     * whether the watch button appears and whether playContent allows non-trailer playback.
     */
    boolean isMediaPublished = false;
    /**
     * Read by pageNavigate, where true skips the pre-roll ad player.
     */
    boolean resume = false;

    TextView movie_name, story, gen, releaseyear, duration, title;
    RelativeLayout detailLayout;
    View vertical_line1;
    View vertical_line2;
    View vertical_line3;
    View vertical_line4;
    View vertical_line5;
    View vertical_line6;
    ImageView overlay;
    CastAdapter castAdapter;
    HorizontalGridView castGridView;
    /**
     * 1 when the item is in the user's favourites. Set from the details and by the add and delete
     * callbacks, it chooses between remove and add on click and picks the filled or outline icon
     * on focus changes.
     */
    private int isFavorite;
    RelativeLayout resume_relative, playnow_relative, watchtrailer_relative, add_to_fev;
    TextView addtofev_tv, playnowtv, triler, resumeplaying_tv, line1, line2;
    SeekBar seekBar;
    CheckPlayedLength checkPlayedLength;
    View muvinameview;
    /**
     * Directory of downloaded subtitle files, set by DownloadFileFromURL under the app's internal
     * files directory.
     */
    File mediaStorageDir;
    /**
     * Flags from the content details; isConverted == 1 is required for the watch button. The isPPV
     * here is separate from the field of the same name inside AsyncLoadMonetizationDetails.
     */
    int isAPV;
    int isPPV;
    int isConverted;
    /**
     * True until the first content-details response has set the initial focus. While true,
     * onResume reloads the details; afterwards it only refreshes the played length, and
     * CheckPlayedLength moves focus only on the first pass.
     */
    boolean firstLoad = true;
    /**
     * Shared OkHttp client for the hand-written requests in the inner tasks; checkNetworkSpeed
     * builds its own client instead.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Ids copied from the content details; IsUniqueId identifies the item for the favourite calls,
     * playVideo and playContent. userMessage is the activity field shown by the validate-user
     * listener for codes 427 and 431; AsyncValidateUserDetails declares its own field of that
     * name.
     */
    String IsUniqueId, IsEpisode, userMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale helper wraps the base context before the activity attaches to it, so
        // resources resolved later by this activity go through the wrapped context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    /**
     * Builds the whole screen: picks the TV or standard layout, looks up every view, localizes
     * labels and wires click and focus handlers. No network request starts here; onResume triggers
     * the details load while firstLoad is still true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);

        // A stored value of 1 selects the TV layout and any other value the standard one. Both
        // layouts must contain every id looked up below, because the findViewById results are used
        // without null checks.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_singlepart_tv);
        } else {
            setContentView(R.layout.activity_singlepart);
        }

        // Clears any resume position kept in preferences each time the page is created.
        preferenceManager.setResumePosition(0);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        overlay = (ImageView) findViewById(R.id.overlay_view);
        // Devices configured as FIRE running a version older than Build.VERSION_CODES.N_MR1 get
        // the overlay through Glide; all other devices set the drawable directly.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Glide.with(this)
                    .load(R.drawable.content_details_overlay)
                    .into(overlay);
        } else {
            Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.content_details_overlay, null);
            overlay.setImageDrawable(myDrawable);
        }

        languagePreference = new LanguagePreference(mContext);
        progressBarHandler = new ProgressBarHandler(this);
        detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
        home = (TextView) findViewById(R.id.home);
        search = (TextView) findViewById(R.id.search);
        category = (TextView) findViewById(R.id.category);
        favorite = (TextView) findViewById(R.id.favorite);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        login = (TextView) findViewById(R.id.login);

        // Gives initial focus to the menu entry matching the screen the user came from; an unknown
        // or absent "flow_from" value leaves focus where the layout puts it. The content-details
        // callback may move focus again later.
        if (getIntent().getStringExtra("flow_from") != null) {
            switch (getIntent().getStringExtra("flow_from")) {
                case "flow_from_my_library":
                    mylibrary.requestFocus();
                    break;

                case "flow_from_watch_history":
                    watchhistory.requestFocus();
                    break;

                case "flow_from_category":
                    category.requestFocus();
                    break;

                case "flow_from_favorites":
                    favorite.requestFocus();
                    break;

                case "flow_from_search":
                    search.requestFocus();
                    break;

                default:
                    break;
            }
        }

        muvinameview = findViewById(R.id.movie_name_view);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        seekBar = (SeekBar) findViewById(R.id.seek);
        resumeview = (LinearLayout) findViewById(R.id.resume_view);
        resume_relative = (RelativeLayout) findViewById(R.id.resume_relative);
        playnow_relative = (RelativeLayout) findViewById(R.id.playnow_relative);
        watchtrailer_relative = (RelativeLayout) findViewById(R.id.watchtrailer_relative);
        watchtrailer_view = (LinearLayout) findViewById(R.id.watchtrailer_view);
        add_to_fev = (RelativeLayout) findViewById(R.id.add_to_fev);
        background_image = (ImageView) findViewById(R.id.imgss);
        playnow = (ImageView) findViewById(R.id.playnow);
        pause = (ImageView) findViewById(R.id.pause);
        fev_imageview_white = (ImageView) findViewById(R.id.fev_imageview_white);
        watchtrailer = (ImageView) findViewById(R.id.watchtrailer);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        movie_name = (TextView) findViewById(R.id.movie_name);
        story = (TextView) findViewById(R.id.story);
        gen = (TextView) findViewById(R.id.gen);
        releaseyear = (TextView) findViewById(R.id.releaseyear);
        duration = (TextView) findViewById(R.id.video_duration);
        castGridView = (HorizontalGridView) findViewById(R.id.castGridView);
        add_to_fev = (RelativeLayout) findViewById(R.id.add_to_fev);
        watchtrailer_line = (ImageView) findViewById(R.id.watchtrailer_line);
        addtofev_tv = (TextView) findViewById(R.id.addtofev_tv);
        addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV",
                "Add to favorite"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), addtofev_tv);
        playnowtv = (TextView) findViewById(R.id.play_now_tv);
        playnowtv.setText(languagePreference.getTextofLanguage("WATCH_NOW", "Watch Now"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), playnowtv);
        resumeplaying_tv = (TextView) findViewById(R.id.resumeplaying_tv);
        resumeplaying_tv.setText(languagePreference.getTextofLanguage(
                "RESUME_PLAYING", "Resume Playing"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), resumeplaying_tv);
        triler = (TextView) findViewById(R.id.triler);
        triler.setText(languagePreference.getTextofLanguage("VIEW_TRAILER", "View Trailer"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), triler);

        // Divider lines between menu entries; onResume shows or hides each one together with its
        // entry.
        vertical_line1 = (View) findViewById(R.id.vertical_line1);
        vertical_line2 = (View) findViewById(R.id.vertical_line2);
        vertical_line3 = (View) findViewById(R.id.vertical_line3);
        vertical_line4 = (View) findViewById(R.id.vertical_line4);
        vertical_line5 = (View) findViewById(R.id.vertical_line5);
        vertical_line6 = (View) findViewById(R.id.vertical_line6);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));

        favorite.setText(languagePreference.getTextofLanguage(
                "MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage(
                "WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage(
                "MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage(
                "PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage(
                "LOGIN", "Login"));

        // The standard layout (preference 0) enlarges the menu labels to 21; setTextSize with a
        // bare number uses scaled-pixel units.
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

        // Sets the global favourite flag to 1 on every open; onDeleteFavPostExecuteCompleted sets
        // it back to 0 after a successful removal.
        Util.isfavorite = 1;
        // The intent must carry a "permalink" extra, since trim() on a missing extra throws a
        // NullPointerException before the screen is usable. The trimmed value keys the
        // content-details request.
        content_permalink = getIntent().getStringExtra("permalink").trim();
        // When the story text receives focus, a synthetic D-pad-right key-down is dispatched to
        // the activity, so focus is moved on rather than resting on the text.
        story.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                }
            }
        });

        // Home finishes this page after starting the main screen, so Back from there does not
        // return here; the other menu entries leave this page on the stack.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));

        // Favourites open only when the favourite feature preference is 1; otherwise a localized
        // toast says the feature is disabled.
        favorite.setOnClickListener(v -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference
                        .getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));

        login.setOnClickListener(v -> navigateToActivity(LoginActivity.class));

        // Without a stored user id the user is sent to login with ACTIVITY_REQUEST 403; on success
        // handleLoginPageResponse calls addToFavoriteAPI directly, without rechecking isFavorite.
        // With a user id, isFavorite 1 removes and any other value adds.
        addtofev_tv.setOnClickListener(v -> {
            if (preferenceManager.getUseridFromPref() == null) {
                ACTIVITY_REQUEST = 403;
                startLoginFlow();
            } else {
                if (isFavorite == 1) {
                    removeFromFavoriteAPI();
                } else {
                    addToFavoriteAPI();
                }
            }
        });

        // The three playback buttons differ only in the flags passed to playContent: (false,
        // false) for watch, (false, true) for resume and (true, false) for the trailer.
        playnowtv.setOnClickListener(v -> playContent(false, false));

        // Gaining focus tints the matching icon with the primary colour and losing it restores the
        // default text colour; the same pattern repeats for the watch, trailer and favourite
        // buttons.
        resumeplaying_tv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                pause.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                pause.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        playnowtv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                playnow.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                playnow.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        triler.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                watchtrailer.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                watchtrailer.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        // The favourite icon is re-chosen from isFavorite on every focus change, so it stays in
        // step with add and delete results even though only the tint differs between the two
        // branches.
        addtofev_tv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (isFavorite == 1) {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                } else {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                }

                fev_imageview_white.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                if (isFavorite == 1) {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                } else {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                }

                fev_imageview_white.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        resumeplaying_tv.setOnClickListener(v -> playContent(false, true));

        triler.setOnClickListener(v -> playContent(true, false));

        // Fixes the cast row to 370 dp, converted to pixels for the current screen density.
        ViewGroup.LayoutParams layoutParams = castGridView.getLayoutParams();
        layoutParams.width = Util.convertDpToPixel(mContext, 370);
        castGridView.setLayoutParams(layoutParams);

        // The adapter gets trimmedCastList while it is still empty; the content-details callback
        // fills it later and notifies the adapter.
        castAdapter = new CastAdapter(this, R.layout.item_cast_listing_tv, trimmedCastList);

        castGridView.setAdapter(castAdapter);
    }

    /**
     * Opens login with request code 101, which onActivityResult routes to handleLoginPageResponse.
     * Callers set ACTIVITY_REQUEST before calling this, so the result handler knows which action
     * to resume.
     */
    private void startLoginFlow() {
        Intent login = new Intent(mContext, LoginActivity.class);
        login.putExtra("intent_from_playlist", true);
        login.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(login, 101);
    }

    /**
     * Asks the server to remove the item from the user's favourites. IsUniqueId comes from the
     * content details, so this must run after they load; isEpisode is fixed to "0". The outcome
     * arrives in onDeleteFavPostExecuteCompleted.
     */
    private void removeFromFavoriteAPI() {
        DeleteFavInputModel input = new DeleteFavInputModel();
        input.setAuthTokenStr(Util.authTokenStr);
        input.setIsEpisode("0");
        input.setLoggedInStr(preferenceManager.getUseridFromPref());
        input.setMovieUniqueId(IsUniqueId);
        input.setLanguage(preferenceManager.getLanguageidFromPref());
        new DeleteFavAsync(input, this, mContext).execute();
    }

    /**
     * Adds the item to favourites only when the favourite feature preference is 1, a check that
     * also covers the post-login path from handleLoginPageResponse; otherwise it shows the
     * disabled toast. The result arrives in onAddToFavPostExecuteCompleted.
     */
    private void addToFavoriteAPI() {
        if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
            AddToFavInputModel input = new AddToFavInputModel();
            input.setAuthToken(Util.authTokenStr);
            input.setLoggedInStr(preferenceManager.getUseridFromPref());
            input.setMovie_uniq_id(IsUniqueId);
            input.setIsEpisodeStr("0");
            input.setLanguage(preferenceManager.getLanguageidFromPref());
            new AddToFavAsync(input, this, mContext).execute();
        } else {
            Util.showToastMessage(mContext, languagePreference
                    .getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
        }
    }

    /**
     * Starts another screen without a transition animation, leaving this page on the back stack.
     */
    private void navigateToActivity(Class<?> nextClass) {
        Intent intent = new Intent(mContext, nextClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Requests full video details for the item held in Util.dataModel, so playVideo must have
     * replaced that model first. It is reached from checkNetworkSpeed's OkHttp callbacks, which
     * run off the main thread; runOnUiThread lets the dialog be touched and the AsyncTask be
     * started on the main thread. A visible dialog is dismissed first because
     * onGetVideoDetailsPreExecuteStarted creates a new one.
     */
    private void getVideoDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarHandler != null && progressBarHandler.isShowing()) {
                    progressBarHandler.dismiss();
                }

                GetVideoDetailsInput input = new GetVideoDetailsInput();
                input.setAuthToken(Util.authTokenStr);
                input.setContent_uniq_id(Util.dataModel.getMovieUniqueId().trim());
                input.setStream_uniq_id(Util.dataModel.getStreamUniqueId().trim());
                input.setUser_id(preferenceManager.getUseridFromPref());
                // Util.internet_speed holds the value checkNetworkSpeed stored just before, or "0"
                // when the speed test failed.
                input.setInternet_speed(Util.internet_speed);
                input.setAds_network("spotxchange");
                input.setAds_parameter(Util.getAdsParameter());

                new GetVideoDetailsAsync(input,
                        SinglepartActivity.this).execute();
            }
        });
    }

    @Override
    public void onGetContentDetailsPreExecuteStarted() {
        if (progressBarHandler != null) {
            progressBarHandler.show();
        }
    }

    /**
     * Finishes with no exit animation; overridePendingTransition has to follow finish to apply to
     * this transition. super.onBackPressed then runs on an activity already finishing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);

        super.onBackPressed();
    }

    /**
     * Turns the content-details response into the page; for any status other than 200 only the
     * dialog is hidden. The fields stored here feed every later playback path, which reads them
     * rather than the response.
     */
    @Override
    public void onGetContentDetailsPostExecuteCompleted(ContentDetailsOutput data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        // The response can arrive after the activity is gone; returning here keeps the views and
        // Glide from being used on a destroyed activity.
        if (isDestroyed()) return;

        if (status == 200) {
            // Only the exact string "1" counts as published; equals is called on the value
            // directly, so the response must contain it.
            isMediaPublished = data.getIsMediaPublished().equals("1");
            muvinameview.setVisibility(View.VISIBLE);
            watchtrailer_relative.setVisibility(View.VISIBLE);
            watchtrailer.setVisibility(View.VISIBLE);

            // A trailer status of 1 shows the trailer button and its divider; any other value
            // hides both.
            if (data.getTrailerStatus() == 1) {
                watchtrailer_view.setVisibility(View.VISIBLE);
                watchtrailer_line.setVisibility(View.VISIBLE);
            } else {
                watchtrailer_view.setVisibility(View.GONE);
                watchtrailer_line.setVisibility(View.GONE);
            }

            // The favourite control needs both the login feature and the favourite feature; if
            // either preference is 0 it is hidden together with the trailer divider next to it.
            if (preferenceManager.getLoginFeatureFromPref() == 0
                    || preferenceManager.getfavoriteFeatureFromPref() == 0) {
                watchtrailer_line.setVisibility(View.GONE);
                add_to_fev.setVisibility(View.GONE);
            } else {
                add_to_fev.setVisibility(View.VISIBLE);
            }

            // isFavorite is stored before the icon is set, so the focus listener and the click
            // handler read the same state as the icon.
            isFavorite = data.getIs_favorite();

            if (data.getIs_favorite() == 1) {
                fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                fev_imageview_white.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
                addtofev_tv.setText(languagePreference.getTextofLanguage("ADDED_TO_FAV", "Added to Favorites"));
            } else {
                fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                fev_imageview_white.setColorFilter(ContextCompat.getColor(
                        mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
                addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
            }

            // These values feed the later playback paths: playContent, playVideo and the favourite
            // calls read the fields, not the response object.
            IsUniqueId = data.getMuviUniqId();
            IsEpisode = data.getIsEpisode();
            isFreeContent = data.getIsFreeContent();
            isAPV = data.getIsApv();
            isPPV = data.getIsPpv();
            isConverted = data.getIsConverted();
            movieStreamUniqueId = data.getMovieStreamUniqId();
            movieThirdPartyUrl = data.getThirdPartyUrl();
            movieNameStr = data.getName();
            movieDetailsStr = data.getStory();
            YEAR = data.getReleaseDate();

            videoduration = data.getVideoDuration();
            // Duration is parsed only when it is neither the literal "null" nor blank; otherwise
            // durationInt stays 0 and durationString stays "", and the duration view is hidden
            // further down.
            if (!videoduration.equals("null") && !videoduration.trim().isEmpty()) {
                durationInt = Util.getVideoDurationInt(videoduration, Util.DURATION.TOTAL_SEC);
                durationString = Util.formatVideoDuration(videoduration, Util.DURATION_FORMAT.STANDARD);
            }

            // Keeps the first four characters, treating the release date as starting with a
            // four-digit year; a non-blank, non-"null" string shorter than four characters would
            // throw StringIndexOutOfBoundsException.
            if (!YEAR.equals("null") && !YEAR.trim().isEmpty()) {
                YEAR = YEAR.substring(0, 4);
            }
            posterImageId = data.getPoster();
            posterfortv = data.getPosterForTv();
            bannerfortv = data.getBanner();
            des = data.getStory();
            rating = data.getRating();
            // GEN holds the genre after Util.processGenre, the same transformation handed to the
            // resizable view below.
            GEN = Util.processGenre(data.getGenre());
            censorrating = data.getCensorRating();
            contentTypesId = data.getContentTypesId();
            trailerurl = data.getTrailerUrl();

            // Published, converted content shows the watch button. The played-length lookup runs
            // only for a logged-in user with the login feature on and a content type other than 4,
            // and CheckPlayedLength then sets focus and clears firstLoad. In every other case
            // focus is set here and firstLoad cleared, with the trailer button taking focus when
            // the watch button is hidden.
            if (isMediaPublished && isConverted == 1) {
                playnow_relative.setVisibility(View.VISIBLE);
                if (preferenceManager.getLoginFeatureFromPref() == 1
                        && preferenceManager.getUseridFromPref() != null
                        && contentTypesId != 4) {
                    checkForPlayedLength();
                } else {
                    firstLoad = false;
                    playnowtv.requestFocus();
                }
            } else {
                firstLoad = false;
                playnow_relative.setVisibility(View.GONE);
                triler.requestFocus();
            }

            // fullCastList is replaced by the response's list, which may be null; the check below
            // guards that case.
            fullCastList = data.getCastList();

            // With cast present, moving up from the grid lands on the story. The whole list is
            // copied in and then cut to the first six entries when longer: nine cast members leave
            // six visible until changeCastList restores all nine. With no cast the grid keeps its
            // layout visibility.
            if (fullCastList != null && fullCastList.size() > 0) {
                castGridView.setNextFocusUpId(R.id.story);
                trimmedCastList.clear();
                trimmedCastList.addAll(fullCastList);
                castAdapter.notifyDataSetChanged();

                if (fullCastList.size() > 6) {
                    trimmedCastList.clear();
                    for (int i = 0; i < 6; i++) {
                        trimmedCastList.add(fullCastList.get(i));
                    }
                    castAdapter.notifyDataSetChanged();
                }

                if (trimmedCastList.size() > 0) {
                    castGridView.setVisibility(View.VISIBLE);
                }
            }

            // The resizable view receives the poster, story, name, release date, genre and
            // duration; its doResizeTextView call further down collapses the story text.
            ContentDetailsResizableCustomView contentDetailsResizableCustomView = new ContentDetailsResizableCustomView(mContext);

            // Resizabletextview related code goes here
            contentDetailsResizableCustomView.setImageurl(data.getPosterForTv());
            contentDetailsResizableCustomView.setStory(data.getStory());
            contentDetailsResizableCustomView.setArtistName(data.getName());
            contentDetailsResizableCustomView.setReleasedate(data.getReleaseDate());
            contentDetailsResizableCustomView.setGen(Util.processGenre(data.getGenre()));
            contentDetailsResizableCustomView.setDuratin(data.getVideoDuration());

            movie_name.setText(data.getName());
            FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), movie_name);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            if (!YEAR.trim().equals("") && !YEAR.trim().equals("null") && YEAR != null) {
                releaseyear.setVisibility(View.VISIBLE);
                releaseyear.setText(YEAR);
                FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), releaseyear);
            } else {
                releaseyear.setVisibility(View.GONE);
            }

            if (!GEN.trim().equals("") && !GEN.trim().equals("null") && GEN != null) {
                gen.setVisibility(View.VISIBLE);
                gen.setText(GEN);
                FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), gen);
            } else {
                gen.setVisibility(View.GONE);
            }

            if (!videoduration.trim().equals("") && !videoduration.trim().equals("null") && videoduration != null) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(durationString);
                FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), duration);
            } else {
                duration.setVisibility(View.GONE);
            }

            // The rating bar shows the parsed rating unless it is blank, "null" or "0"; a
            // non-numeric value would make parseFloat throw. Without a rating, the story is
            // re-laid out directly below detail_layout with a 25-pixel top margin, its width
            // capped at 700 on the TV layout or 450 otherwise.
            if (!rating.trim().equals("") && !rating.trim().equals("null")
                    && !rating.trim().equals("0")) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat(rating));
            } else {
                ratingBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.detail_layout);
                params.setMargins(0, 25, 0, 0);
                story.setLayoutParams(params);
                story.setMaxWidth(preferenceManager.getTvlayoutFromPref() == 1 ? 700 : 450);
            }

            // The story can contain HTML markup, so it goes through Html.fromHtml and is then
            // collapsed to MAX_LINES with a localized "View All" label; an empty or "null" story
            // clears the text.
            if (!des.trim().equals("") && !des.trim().equals("null")) {
                story.setText(Html.fromHtml(des));
                FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), story);

                contentDetailsResizableCustomView.doResizeTextView(story, MAX_LINES, languagePreference.getTextofLanguage("VIEW_MORE", "View All"), true);
            } else {
                story.setText("");
            }

            // line1 and line2 separate year, genre and duration. With all three present both stay;
            // a missing duration hides line2; a missing genre hides line1, and line2 too when
            // duration is also missing. Without a year line1 is hidden and line2 survives only
            // when genre and duration both exist. When year, genre and duration are all missing,
            // the whole detail row is hidden.
            if (!YEAR.trim().equals("") && !YEAR.trim().equals("null")) {
                if (!GEN.trim().equals("") && !GEN.trim().equals("null")) {
                    if (videoduration.trim().equals("") || videoduration.trim().equals("null")) {
                        line2.setVisibility(View.GONE);
                    }
                } else {
                    if (videoduration.trim().equals("") || videoduration.trim().equals("null")) {
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else {
                        line1.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!GEN.trim().equals("") && !GEN.trim().equals("null")) {
                    if (videoduration.trim().equals("") || videoduration.trim().equals("null")) {
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else {
                        line1.setVisibility(View.GONE);
                    }
                } else {
                    if (!videoduration.trim().equals("") && !videoduration.trim().equals("null")) {
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else {
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                        detailLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The background shows the banner field, not the TV poster used elsewhere on this
            // page.
            Glide
                    .with(this)
                    .load(bannerfortv)
                    .into(background_image);
        }
    }

    /**
     * Expands the cast row from the first six entries to the full list and selects position 5, the
     * sixth entry, which was the last one visible before the expansion.
     */
    public void changeCastList() {
        trimmedCastList.clear();
        trimmedCastList.addAll(fullCastList);
        castAdapter.notifyDataSetChanged();
        castGridView.setSelectedPosition(5);
    }

    /**
     * Shows the progress dialog and sets window flag 16 for the duration of the request;
     * onAddToFavPostExecuteCompleted clears the same flag, so the two calls must stay paired.
     */
    @Override
    public void onAddToFavPreExecuteStarted() {
        if (progressBarHandler != null) {
            progressBarHandler.show();
        }

        getWindow().setFlags(16, 16);
    }

    @Override
    public void onAddToFavPostExecuteCompleted(AddToFavOutputModel data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        getWindow().clearFlags(16);

        // Status 448 is handled exactly like 200: the label, filled icon and isFavorite switch to
        // the favourite state. Other statuses only show the server message. Util.isfavorite is
        // left as it was here.
        if (status == 200 || status == 448) {
            Util.showToastMessage(mContext, message);
            addtofev_tv.setText(languagePreference.getTextofLanguage("ADDED_TO_FAV", "Added to Favorites"));
            fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
            fev_imageview_white.setColorFilter(ContextCompat.getColor(
                    mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            isFavorite = 1;
        } else {
            Util.showToastMessage(mContext, message);
        }
    }

    @Override
    public void onDeleteFavPreExecuteStarted() {
        if (progressBarHandler != null) {
            progressBarHandler.show();
        }
    }

    @Override
    public void onDeleteFavPostExecuteCompleted(DeleteFavOutputModel data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }

        // Only status 200 changes state: the label, outline icon, isFavorite and the global
        // Util.isfavorite all return to not-favourite. Any other status just hides the dialog,
        // with no message.
        if (status == 200) {
            Util.showToastMessage(mContext, message);
            addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
            fev_imageview_white.setImageResource(R.drawable.ic_favourite);
            fev_imageview_white.setColorFilter(ContextCompat.getColor(
                    mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            isFavorite = 0;
            Util.isfavorite = 0;
        }
    }

    /**
     * Shows the dialog only if it is not already visible, so a second show is not issued on the
     * same handler.
     */
    @Override
    public void onGetValidateUserPreExecuteStarted() {
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
    }

    @Override
    public void onGetValidateUserPostExecuteCompleted(ValidateUserOutput data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }

        // Routes the content authorization result: 425, 426, 428 and 430 lead to the monetization
        // lookup; 427 and 431 show userMessage; 429 defers to the status string; any other code
        // shows the unauthorized message. AsyncValidateUserDetails has a matching switch that also
        // handles 411.
        switch (status) {
            case 425:
            case 426:
            case 428:
            case 430:
                new AsyncLoadMonetizationDetails().execute();
                break;

            case 427:
            case 431:
                Util.showToastMessage(mContext, userMessage);
                break;

            case 429:
                String validUserStr = data.getValiduser_str();
                if (validUserStr != null) {
                    // The three tests accept the same strings, since equalsIgnoreCase already
                    // covers the exact and regex matches: "OK", "ok" and " Ok " all pass after
                    // trimming. An OK user with a network goes on to the speed test and then
                    // getVideoDetails; "Unpaid" opens monetization; any other string does nothing.
                    if (validUserStr.trim().equalsIgnoreCase("OK") || validUserStr.trim().matches("OK") || validUserStr.trim().equals("OK")) {
                        if (Util.checkNetwork(mContext)) {
                            checkNetworkSpeed("");
                        } else {
                            Util.showToastMessage(mContext,
                                    getResources().getString(R.string.no_internet_connection_str));
                        }
                    } else if (validUserStr.trim().equalsIgnoreCase("Unpaid") || validUserStr.trim().matches("Unpaid") || validUserStr.trim().equals("Unpaid")) {
                        new AsyncLoadMonetizationDetails().execute();
                    }
                }

                break;

            default:
                Util.showToastMessage(mContext, getResources().getString(R.string.unauthorized_user));

                break;
        }
    }

    /**
     * Replaces progressBarHandler with a fresh dialog, so the post-execute callback and the
     * subtitle path act on the newest handler; getVideoDetails dismissed the previous one.
     */
    @Override
    public void onGetVideoDetailsPreExecuteStarted() {
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();
    }

    @Override
    public void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }

        // Copies playback data into Util.dataModel and other static Util fields before the status
        // is checked, so even a rejected response overwrites them; pageNavigate reads the ad
        // settings and the license URL from there.
        Util.dataModel.setVideoUrl(data.getVideoUrl());
        Util.dataModel.setThirdPartyUrl(data.getThirdparty_url());
        Util.ylicence = data.getLicenseUrl();
        Util.dataModel.setPlayPos(data.getPlayed_length());
        Util.dataModel.setStreamingAllowed(data.isStreamingRestricted());
        Util.dataModel.setStreamingDevices(data.getNo_streaming_device());

        // With subtitles present the caption flag is set and the name, URL and language lists are
        // assigned from the response. FakeSubTitlePath then refers to the response's URL list,
        // which the download chain consumes from the front.
        if (data.getSubtitlePath().size() > 0) {
            Util.ccbuttoncheck = 1;
            SubTitleName = data.getSubtitleName();
            FakeSubTitlePath = data.getSubtitlePath();
            SubTitleLanguage = data.getSubtitleLang();
        }

        Util.dataModel.setChannel_id(data.getAdChannelID());
        Util.dataModel.setVastTag(data.getVastTag());
        // The ad network id arrives as a string and must be numeric; Integer.parseInt throws
        // NumberFormatException for anything else, including an empty string.
        Util.dataModel.setAdNetworkId(Integer.parseInt(data.getAdNetworkID()));
        Util.dataModel.setPreRoll(data.isPreRoll() ? 1 : 0);
        Util.dataModel.setPostRoll(data.isPostRoll() ? 1 : 0);
        Util.dataModel.setMidRoll(data.isMidRoll() ? 1 : 0);
        Util.dataModel.setMidRollPositions(data.getMidRollData());

        Util.dataModel.setResolutionFormat(data.getResolutionFormat());
        Util.dataModel.setResolutionUrl(data.getResolutionUrls());
        Util.dataModel.defaultResolutionName = data.getDefaultResolutionName();
        Util.dataModel.defaultResolutionPosn = data.getDefaultResolutionPosn();
        // The default resolution position is stored both in the model and in
        // Util.selected_resolution, the current selection.
        Util.selected_resolution = data.getDefaultResolutionPosn();

        // Skip-intro is enabled whenever the ending intro time is not 0, whatever the starting
        // time is.
        Util.dataModel.setSkipIntroEnabled(data.getEndingIntroTime() != 0);
        Util.dataModel.setStartingIntroTime(data.getStartingIntroTime());
        Util.dataModel.setEndingIntroTime(data.getEndingIntroTime());

        // Thumbnail previews are enabled when the sprite string is non-empty; rows, columns and
        // interval are copied either way.
        Util.dataModel.setThumbnailPreviewEnabled(data.getThumbSprite().length() != 0);
        Util.dataModel.setThumbRows(data.getThumbRows());
        Util.dataModel.setThumbColumns(data.getThumbColumns());
        Util.dataModel.setThumbInterval(data.getThumbInterval());
        Util.dataModel.setThumbSprite(data.getThumbSprite());

        // Playback continues unless the status is 436 or the restrict-streaming preference is 1
        // while isStreamingRestricted() is false; that rejected case shows the server message in a
        // dismissible dialog. Example: preference 1 with isStreamingRestricted() true still
        // proceeds.
        if (status != 436 && (preferenceManager.getIsRestrictStreaming() != 1 || data.isStreamingRestricted())) {
            // matches("") succeeds only for the empty string, so any non-empty video URL plays:
            // old subtitle files are deleted, the first URL is downloaded, and DownloadFileFromURL
            // reaches pageNavigate after the last one. Without a video URL, a non-empty
            // third-party URL opens an external player; with neither, the message is shown.
            if (!data.getVideoUrl().matches("")) {
                if (data.getSubtitlePath().size() > 0) {
                    Util.deleteAllSubtitles(mContext);
                    progressBarHandler = new ProgressBarHandler(mContext);
                    progressBarHandler.show();
                    Download_SubTitle(data.getSubtitlePath().get(0).trim());
                } else {
                    pageNavigate();
                }
            } else if (!data.getThirdparty_url().matches("")) {
                handleThirdPartUrl(data.getThirdparty_url());
            } else {
                Util.showToastMessage(mContext, message);
            }
        } else {
            Util.showSimpleDismissibleDialog(this, message,
                    languagePreference.getTextofLanguage("BUTTON_OK", "Ok"),
                    true, false);
        }
    }

    private void handleThirdPartUrl(String thirdPartyUrl) {
        final String[] url = thirdPartyUrl.split("/");
        String videoID = url[url.length - 1];
        Util.logD("Embedded URL ID", videoID);
        boolean versionCheck = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext)
                .equals(YouTubeInitializationResult.SUCCESS);

        if (((thirdPartyUrl.contains("://www.youtube"))
                || (thirdPartyUrl.contains("://www.youtu.be")))
                && !thirdPartyUrl.contains("live_stream?channel")
                && versionCheck) {
            Intent intent = new Intent(mContext, YoutubePlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
            intent.putExtra("videoUrl", thirdPartyUrl);
            startActivity(intent);
        }
    }

    /**
     * Sends the authorization check through GetValidateUserAsynTask, whose result arrives in
     * onGetValidateUserPostExecuteCompleted. It reads the ids from Util.dataModel and needs a
     * logged-in user, since trim() is called on the stored user id.
     */
    private void validateUser() {
        String loggedInIdStr = preferenceManager.getUseridFromPref();
        ValidateUserInput input = new ValidateUserInput();
        input.setAuthToken(Util.authTokenStr.trim());
        input.setMuviUniqueId(Util.dataModel.getMovieUniqueId().trim());
        input.setSeasonId(Util.dataModel.getSeason_id());
        input.setEpisodeStreamUniqueId(Util.dataModel.getEpisode_id());
        input.setPurchaseType(Util.PURCHASE_TYPE_SHOW);
        input.setUserId(loggedInIdStr.trim());
        input.setLanguageCode(preferenceManager.getLanguageidFromPref());
        new GetValidateUserAsynTask(input, this, this).execute();
    }

    /**
     * Starts the long playback chain. A new DataModel built from the stored detail fields replaces
     * Util.dataModel, with season and episode "0" and purchase type "show"; the caption flag is
     * reset and the four subtitle lists are cleared, because the loaders append to them.
     */
    public void playVideo() {
        DataModel datamodel = new DataModel();
        datamodel.setIsFreeContent(Integer.parseInt(isFreeContent));
        datamodel.setIsConverted(isConverted);
        datamodel.setMovieUniqueId(IsUniqueId);
        datamodel.setStreamUniqueId(movieStreamUniqueId);
        datamodel.setThirdPartyUrl(movieThirdPartyUrl);
        datamodel.setVideoTitle(movieNameStr);
        datamodel.setVideoStory(movieDetailsStr);
        datamodel.setEpisode_id("0");
        datamodel.setSeason_id("0");
        datamodel.setPurchase_type("show");
        datamodel.setContentTypesId(contentTypesId);
        datamodel.setTvPoster(posterfortv);
        Util.dataModel = datamodel;
        Util.ccbuttoncheck = 0;
        SubTitleName.clear();
        SubTitlePath.clear();
        FakeSubTitlePath.clear();
        SubTitleLanguage.clear();
        Util.check_for_subscription = 1;

        // With the login feature on, a missing user id sends the user to login with
        // ACTIVITY_REQUEST 402 so authorization resumes afterwards, and a stored free-user flag of
        // "1" skips authorization and goes straight to the speed test. With the login feature off,
        // the speed test starts at once.
        if (preferenceManager.getLoginFeatureFromPref() == 1) {
            if (preferenceManager.getUseridFromPref() == null) {
                ACTIVITY_REQUEST = 402;
                startLoginFlow();
            } else {
                String Freeuser = preferenceManager.getFreeuser();
                if (Freeuser != null && Freeuser.equals("1")) {
                    checkNetworkSpeed("");
                } else {
                    asyncValidateUserDetails = new AsyncValidateUserDetails();
                    asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                }
            }
        } else {
            checkNetworkSpeed("");
        }
    }

    /**
     * Opens PrePlayingActivity for the watch, resume and trailer buttons. Non-trailer playback is
     * refused with a toast when the media is unpublished or isConverted is 0; trailers pass
     * regardless. The request travels as Gson JSON in "pre_playing_data", built from fields the
     * content details set, so this assumes they have loaded.
     */
    public void playContent(boolean isTrailer, boolean isResume) {
        if (!isTrailer && (!isMediaPublished || isConverted == 0)) {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage(
                    "CONTENT_NOT_LIVE", "Content Has not live yet"));
            return;
        }

        PrePlayingData data = new PrePlayingData(contentTypesId, IsUniqueId, movieStreamUniqueId);
        data.setContentTitle(movieNameStr);
        data.setIsFreeContent(Integer.parseInt(isFreeContent));
        data.setIsConverted(isConverted);
        data.setContentBanner(posterfortv);
        data.setResumePlayback(isResume);
        data.setTrailerPlayback(isTrailer);

        Intent intent = new Intent(mContext, PrePlayingActivity.class);
        intent.putExtra("pre_playing_data", Util.getGson().toJson(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * An AsyncTask instance can run only once, so a new CheckPlayedLength is created for each call
     * and submitted to the shared pool.
     */
    public void checkForPlayedLength() {
        checkPlayedLength = new CheckPlayedLength();
        checkPlayedLength.executeOnExecutor(threadPoolExecutor);
    }

    /**
     * Downloads one subtitle file on AsyncTask's default executor;
     * DownloadFileFromURL.onPostExecute calls back here for the next URL, so downloads run one
     * after another in list order.
     */
    public void Download_SubTitle(String url) {
        new DownloadFileFromURL().execute(url);
    }

    /**
     * Requests the content details for content_permalink with the stored user, language and
     * location preferences; a null user id is passed through as it is. The callbacks are
     * onGetContentDetailsPreExecuteStarted and onGetContentDetailsPostExecuteCompleted.
     */
    private void getContentDetailsAPI() {
        ContentDetailsInput input = new ContentDetailsInput();
        input.setAuthToken(Util.authTokenStr);
        input.setPermalink(content_permalink);
        input.setUser_id(preferenceManager.getUseridFromPref());
        input.setLanguage(preferenceManager.getLanguageidFromPref());
        input.setCountry(preferenceManager.getCountryCodeFromPref());
        input.setState(preferenceManager.getStateFromPref());
        input.setCity(preferenceManager.getCityFromPref());
        new GetContentDetailsAsynTask(input, this, mContext).execute();
    }

    /**
     * Downloads one subtitle URL into internal storage and, once done, starts the next pending URL
     * or opens the player. Its result value is always null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Output stream to write file
                File mfile = getFilesDir();
                // Subtitle files live in a SubTitleList folder under the app's files directory. A
                // failed mkdirs is only logged; opening the output file then fails and lands in
                // the catch block.
                mediaStorageDir = new File(mfile + "/SubTitleList/", "");

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Util.logD("App", "failed to create directory");
                    }
                }

                // Each file is named by the current time in milliseconds with a .vtt extension.
                String file_name = System.currentTimeMillis() + ".vtt";
                String filepath = mediaStorageDir.getAbsolutePath() + "/" + file_name;
                // The local path is added before connecting, so SubTitlePath gets one
                // entry per attempted download, in the same order as SubTitleName.
                SubTitlePath.add(filepath);

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // After connecting, the content length is read for the progress percentage;
                // URLConnection reports -1 when the length is unknown.
                conection.connect();
                // Get lenth of the vtt file
                int fileSize = conection.getContentLength();

                // input stream to read the file
                input = new BufferedInputStream(conection.getInputStream(), 8192);

                output = new FileOutputStream(filepath);
                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1024-byte chunks and publishes a percentage per chunk: 512 of 2048
                // bytes gives 512 * 100 / 2048 = 25. onProgressUpdate does nothing with the
                // values.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / fileSize));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure is logged and swallowed; the local path already added to
                // SubTitlePath stays, and onPostExecute still moves on to the next URL.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // closeQuietly runs even after the explicit closes above, so both streams get
                // closed on the success path and on every failure path.
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            // Drops the URL just handled from the front of FakeSubTitlePath, then downloads the
            // next one or, when none remain, hides the dialog and calls pageNavigate. With three
            // URLs this runs three downloads in order and navigates once.
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                if (progressBarHandler != null && progressBarHandler.isShowing()) {
                    progressBarHandler.hide();
                }
                pageNavigate();
            }
        }
    }

    /**
     * Opens the ad player only when the ad network id is 1, pre-roll is 1, resume is false and the
     * trimmed license URL is empty; otherwise it opens PlayerActivity and resets
     * Util.adDirectedFrom to NONE. Both receive the subtitle names and local paths as ArrayList
     * extras, index-aligned because downloads run in order.
     */
    private void pageNavigate() {
        if (Util.dataModel.getAdNetworkId() == 1
                && Util.dataModel.getPreRoll() == 1 && !resume
                && Util.ylicence.trim().length() == 0) {
            Intent intent = new Intent(mContext, AdPlayerActivity.class);
            intent.putExtra("SubTitleName", SubTitleName);
            intent.putExtra("SubTitlePath", SubTitlePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, PlayerActivity.class);
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("SubTitleName", SubTitleName);
            intent.putExtra("SubTitlePath", SubTitlePath);
            startActivity(intent);
        }
    }

    /**
     * @description Method helps to navigate to Plan Selection Screen with subscribed state and ppv state
     */
    private void planSelectionNavigate(boolean hasSubscribed, boolean hasPPV) {
        // Request code 9897 brings the result to onActivityResult, where RESULT_OK re-runs
        // AsyncValidateUserDetails so playback can continue once the plan screen reports success.
        Intent intent = new Intent(mContext, PlanSelectionActivity.class);
        intent.putExtra("has_sub", hasSubscribed);
        intent.putExtra("has_ppv", hasPPV);
        intent.putExtra("content_types_id", String.valueOf(Util.dataModel.getContentTypesId()));
        intent.putExtra("content_name", Util.dataModel.getVideoTitle());
        intent.putExtra("movie_id", Util.dataModel.getMovieUniqueId().trim());
        intent.putExtra("stream_id", Util.dataModel.getStreamUniqueId().trim());
        startActivityForResult(intent, 9897);
    }

    /**
     * Fetches only the played length for the resume row, using the ids from the content details
     * rather than Util.dataModel, and picks initial focus between resume and watch on the first
     * load.
     */
    private class CheckPlayedLength extends AsyncTask<Void, Void, Void> {
        ProgressBarHandler pDialog;
        String responseStr;
        int statusCode;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String loggedInIdStr;
            loggedInIdStr = preferenceManager.getUseridFromPref();
            // A missing user id is sent as an empty string.
            if (loggedInIdStr == null) {
                loggedInIdStr = "";
            }

            HttpUrl.Builder urlBuilder = HttpUrl.
                    parse(Util.rootUrl().trim() + "getVideoDetails").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("content_uniq_id", IsUniqueId);
            urlBuilder.addQueryParameter("stream_uniq_id", movieStreamUniqueId);
            urlBuilder.addQueryParameter("user_id", loggedInIdStr.trim());

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            // A network failure or a response without a body leaves responseStr null, which skips
            // parsing below and leaves player_length unchanged.
            try {
                Response response = client.newCall(request).execute();
                // Did we get a valid response code from the server?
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

            // A missing "code" makes optString return "" and parseInt throw; the catch logs it and
            // player_length keeps its earlier value. On 200, played_length defaults to "0" when
            // absent.
            try {
                JSONObject loaded_json = null;
                if (responseStr != null) {
                    loaded_json = new JSONObject(responseStr);
                    statusCode = Integer.parseInt(loaded_json.optString("code"));
                }
                if ((loaded_json != null) & (statusCode == 200)) {
                    player_length = Util.parsePlayedLength(loaded_json.optString("played_length", "0"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.hide();
            // A positive played length shows the resume row with progress player_length against a
            // maximum of durationInt: 600 against 3600 fills one sixth of the bar. Focus moves
            // only on the first load, so later refreshes from onResume leave focus where the user
            // put it.
            if (player_length > 0) {
                resume_relative.setVisibility(View.VISIBLE);
                seekBar.setMax(durationInt);
                seekBar.setProgress(player_length);

                if (firstLoad) {
                    resumeplaying_tv.requestFocus();
                }
            } else {
                if (firstLoad) {
                    playnowtv.requestFocus();
                }
            }

            firstLoad = false;
        }
    }

    /**
     * Fetches full video details for the item in Util.dataModel over HTTP, parsing the JSON into
     * Util.dataModel, the subtitle lists and the resolution lists, then routes in onPostExecute to
     * subtitle downloads, the player, a third-party player or a message.
     */
    private class AsyncLoadVideoUrls extends AsyncTask<Void, Void, Void> {
        ProgressBarHandler pDialog;
        int statusCode;
        String responseStr;
        String loggedInIdStr;
        String msg;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            loggedInIdStr = preferenceManager.getUseridFromPref();
            if (loggedInIdStr == null) {
                loggedInIdStr = "";
            }

            HttpUrl.Builder urlBuilder = HttpUrl.
                    parse(Util.rootUrl().trim() + "getVideoDetails").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("content_uniq_id", Util.dataModel.getMovieUniqueId().trim());
            urlBuilder.addQueryParameter("stream_uniq_id", Util.dataModel.getStreamUniqueId().trim());
            urlBuilder.addQueryParameter("internet_speed", Util.internet_speed);
            // The user id is sent only when the login feature is on; otherwise the parameter is
            // present but empty.
            if (preferenceManager.getLoginFeatureFromPref() == 1) {
                urlBuilder.addQueryParameter("user_id", loggedInIdStr.trim());
            } else {
                urlBuilder.addQueryParameter("user_id", "");
            }

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Did we get a valid response code from the server?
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

            // When responseStr is null statusCode keeps its initial 0, so the 200 branch is
            // skipped and no JSON object is touched.
            try {
                JSONObject loaded_json = null;
                JSONArray subtitle_array = null;
                JSONArray resolution_list = null;
                if (responseStr != null) {
                    loaded_json = new JSONObject(responseStr);
                    subtitle_array = loaded_json.optJSONArray("subTitle");
                    resolution_list = loaded_json.optJSONArray("videoDetails");
                    statusCode = Integer.parseInt(loaded_json.optString("code"));
                    msg = loaded_json.getString("msg");
                }
                if (statusCode == 200) {
                    // A URL counts only if present, non-empty and not the string "null"; otherwise
                    // the R.string.no_data_str text is stored as a placeholder that onPostExecute
                    // checks for. The third-party URL follows the same rule.
                    if (loaded_json.has("videoUrl") && loaded_json.getString("videoUrl").trim() != null
                            && !loaded_json.getString("videoUrl").trim().isEmpty()
                            && !loaded_json.getString("videoUrl").trim().equals("null")
                            && !loaded_json.getString("videoUrl").trim().matches("")) {
                        Util.dataModel.setVideoUrl(loaded_json.getString("videoUrl"));
                    } else {
                        Util.dataModel.setVideoUrl(getResources().getString(R.string.no_data_str));
                    }

                    if (loaded_json.has("thirdparty_url") && loaded_json.getString("thirdparty_url").trim() != null
                            && !loaded_json.getString("thirdparty_url").trim().isEmpty()
                            && !loaded_json.getString("thirdparty_url").trim().equals("null")
                            && !loaded_json.getString("thirdparty_url").trim().matches("")) {
                        Util.dataModel.setThirdPartyUrl(loaded_json.getString("thirdparty_url"));
                    } else {
                        Util.dataModel.setThirdPartyUrl(getResources().getString(R.string.no_data_str));
                    }
                    // A JSON null license URL becomes Util.emptyString, which pageNavigate
                    // requires for the pre-roll ad route.
                    Util.ylicence = loaded_json.isNull("licenseUrl") ? Util.emptyString
                            : loaded_json.optString("licenseUrl", Util.emptyString);

                    if (loaded_json.has("played_length") && loaded_json.getString("played_length").trim() != null
                            && !loaded_json.getString("played_length").trim().isEmpty()
                            && !loaded_json.getString("played_length").trim().equals("null")
                            && !loaded_json.getString("played_length").trim().matches("")) {
                        int playedLength = Util.parsePlayedLength(loaded_json.getString("played_length"));
                        Util.dataModel.setPlayPos(playedLength);
                    } else {
                        Util.dataModel.setPlayPos(0);
                    }

                    // streaming_restriction 1 is stored as streaming allowed; missing values
                    // default to 0, giving not allowed and zero devices.
                    Util.dataModel.setStreamingAllowed(loaded_json.optInt("streaming_restriction", 0) == 1);
                    Util.dataModel.setStreamingDevices(loaded_json.optInt("no_streaming_device", 0));
                    Util.logD("STREAM_INFO", Util.dataModel.getStreamingDevices() + "");
                    Util.logD("STREAM_INFO", Util.dataModel.isStreamingAllowed() + "");
                    Util.logD("Streaming Restriction", preferenceManager.getIsRestrictStreaming() + "");
                    // Subtitle
                    if (subtitle_array != null && subtitle_array.length() > 0) {
                        // Subtitle entries are appended, not replaced, which is why playVideo
                        // clears the lists beforehand. Each entry adds its language label, URL and
                        // code at the same index in the three lists.
                        Util.ccbuttoncheck = 1;
                        for (int i = 0; i < subtitle_array.length(); i++) {
                            SubTitleName.add(subtitle_array.getJSONObject(i).optString("language").trim());
                            FakeSubTitlePath.add(subtitle_array.getJSONObject(i).optString("url").trim());
                            SubTitleLanguage.add(subtitle_array.getJSONObject(i).optString("code").trim());
                        }
                    }

                    // Every adNetwork entry overwrites the channel id and network id it carries,
                    // so the last entry holding a field wins.
                    if (loaded_json.has("adsDetails")) {
                        JSONObject adsDetails = loaded_json.getJSONObject("adsDetails");
                        if (adsDetails.has("adNetwork")) {
                            JSONArray adNetwork = adsDetails.optJSONArray("adNetwork");
                            if (adNetwork != null && adNetwork.length() > 0) {
                                for (int i = 0; i < adNetwork.length(); i++) {
                                    if (adNetwork.getJSONObject(i).has("channel_id")) {
                                        Util.dataModel.setChannel_id(adNetwork.getJSONObject(i).optString("channel_id").trim());
                                    }

                                    if (adNetwork.getJSONObject(i).has("ad_network_id")) {
                                        try {
                                            Util.dataModel.setAdNetworkId(adNetwork.getJSONObject(i).optInt("ad_network_id"));
                                        } catch (Exception e) {
                                            Util.dataModel.setAdNetworkId(0);
                                        }
                                    }
                                }
                            }
                        }

                        // Start, mid and end flags default to "0"; mid-roll positions are parsed
                        // from midroll_values only when the mid flag is 1 and reset to an empty
                        // list otherwise.
                        if (adsDetails.has("adsTime")) {
                            JSONObject adsTime = adsDetails.getJSONObject("adsTime");
                            Util.dataModel.setMidRoll(Integer.parseInt(adsTime.optString("mid", "0")));
                            Util.dataModel.setPreRoll(Integer.parseInt(adsTime.optString("start", "0")));
                            Util.dataModel.setPostRoll(Integer.parseInt(adsTime.optString("end", "0")));
                            if (Util.dataModel.getMidRoll() == 1) {
                                Util.dataModel.setAdDetails(adsTime.optString("midroll_values"));
                                Util.dataModel.setMidRollPositions(Util.processMidRollData(adsTime.optString("midroll_values")));
                                Util.logD("MID ROLL", Util.processMidRollData(adsTime.optString("midroll_values")).toString());
                            } else {
                                Util.dataModel.setAdDetails("");
                                Util.dataModel.setMidRollPositions(new ArrayList<>());
                            }
                        }
                    }

                    // Resolution List
                    if (resolution_list != null && resolution_list.length() > 0) {
                        // The lists are fields reused across runs, so they are cleared first.
                        // Labels get a "p" suffix except "BEST": "720" becomes "720p".
                        ResolutionFormat.clear();
                        ResolutionUrl.clear();

                        for (int i = 0; i < resolution_list.length(); i++) {
                            if (resolution_list.getJSONObject(i).optString("resolution").trim().equals("BEST")) {
                                ResolutionFormat.add(resolution_list.getJSONObject(i).optString("resolution").trim());
                            } else {
                                ResolutionFormat.add(resolution_list.getJSONObject(i).optString("resolution").trim() + "p");
                            }

                            ResolutionUrl.add(resolution_list.getJSONObject(i).optString("url").trim());
                            Log.v("VIDEO_SDK", "Resolution Format Name =" + resolution_list.getJSONObject(i).optString("resolution").trim());
                            Log.v("VIDEO_SDK", "Resolution url =" + resolution_list.getJSONObject(i).optString("url").trim());
                        }
                        Util.dataModel.setResolutionFormat(ResolutionFormat);
                        Util.dataModel.setResolutionUrl(ResolutionUrl);
                    }

                    // The default resolution is normalized the same way before the lookup, so
                    // "480" finds "480p"; when no entry matches, indexOf stores -1 in both
                    // positions.
                    if (loaded_json.has("videoResolution") && loaded_json.getString("videoResolution") != null &&
                            !loaded_json.getString("videoResolution").trim().equals("")) {
                        String videoResolution = loaded_json.getString("videoResolution").trim();
                        if (!videoResolution.equals("BEST")) {
                            videoResolution = videoResolution + "p";
                        }

                        Util.dataModel.defaultResolutionName = videoResolution;
                        Util.dataModel.defaultResolutionPosn = ResolutionFormat.indexOf(videoResolution);
                        Util.selected_resolution = ResolutionFormat.indexOf(videoResolution);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An IllegalArgumentException while hiding the dialog is answered by storing the
            // placeholder video URL, which steers the routing below away from the video branch.
            try {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.hide();
                        pDialog = null;
                    }
                }
            } catch (IllegalArgumentException e) {
                Util.dataModel.setVideoUrl(getResources().getString(R.string.no_data_str));
            }

            // Status 436, or the restrict-streaming preference set to 1 while the model says
            // streaming is not allowed, blocks playback with a dialog showing the server message.
            if (statusCode == 436 || (preferenceManager.getIsRestrictStreaming() == 1 && !Util.dataModel.isStreamingAllowed())) {
                Util.showSimpleDismissibleDialog(SinglepartActivity.this, msg,
                        languagePreference.getTextofLanguage("BUTTON_OK", "Ok"),
                        true, false);
            } else {
                // A real video URL must be non-empty and differ from the no_data_str placeholder;
                // subtitles are then downloaded in sequence before pageNavigate, or pageNavigate
                // runs at once when there are none.
                if (!Util.dataModel.getVideoUrl().matches("")
                        && !Util.dataModel.getVideoUrl().
                        matches(getResources().getString(R.string.no_data_str))) {

                    if (FakeSubTitlePath.size() > 0) {
                        Util.deleteAllSubtitles(mContext);
                        progressBarHandler = new ProgressBarHandler(mContext);
                        progressBarHandler.show();
                        Download_SubTitle(FakeSubTitlePath.get(0).trim());
                    } else {
                        pageNavigate();
                    }
                } else if (!Util.dataModel.getThirdPartyUrl().matches("")) {
                    // Get Third Party URL id from embedded url
                    String thirdPartyUrl = Util.dataModel.getThirdPartyUrl();
                    // Same player choice as handleThirdPartUrl: YouTube hosts, excluding
                    // live-stream channel links, go to YoutubePlayer when the YouTube service
                    // check succeeds, and everything else to ThirdPartyTrailerPlayer.
                    final String[] url = thirdPartyUrl.split("/");
                    String videoID = url[url.length - 1];
                    Util.logD("Embedded URL ID", videoID);
                    boolean versionCheck = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext)
                            .equals(YouTubeInitializationResult.SUCCESS);

                    if (((thirdPartyUrl.contains("://www.youtube"))
                            || (thirdPartyUrl.contains("://www.youtu.be")))
                            && !thirdPartyUrl.contains("live_stream?channel")
                            && versionCheck) {
                        Intent intent = new Intent(mContext, YoutubePlayer.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                        intent.putExtra("videoUrl", thirdPartyUrl);
                        startActivity(intent);
                    }
                } else {
                    Util.showToastMessage(mContext, msg);
                }
            }
        }
    }

    /**
     * @description Async Task to get valid user details
     */
    private class AsyncValidateUserDetails extends AsyncTask<Void, Void, Void> {
        ProgressBarHandler pDialog;
        /**
         * status and validUserStr come from the "code" and "status" JSON fields. userMessage here
         * is this task's own field, separate from the activity's field of the same name.
         */
        int status;
        String userMessage;
        String responseStr;
        String loggedInIdStr;
        String validUserStr;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // loggedInIdStr stays null without a preference manager or a stored user, and trim()
            // below then throws, so this task needs a logged-in user.
            if (preferenceManager != null) {
                loggedInIdStr = preferenceManager.getUseridFromPref();
            }

            // Asks isContentAuthorized whether the user may play the item in Util.dataModel,
            // passing purchase type, season and episode ids, language and location.
            HttpUrl.Builder urlBuilder = HttpUrl.
                    parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("user_id", loggedInIdStr.trim());
            urlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            urlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_SHOW);
            urlBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
            urlBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Did we get a valid response code from the server?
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
                JSONObject loaded_json = null;
                if (responseStr != null) {
                    loaded_json = new JSONObject(responseStr);
                    status = Integer.parseInt(loaded_json.optString("code"));
                    validUserStr = loaded_json.optString("status");
                    userMessage = loaded_json.optString("msg");
                }
            } catch (Exception e) {
                // A malformed or code-less response sets status 0, as does a null response by
                // leaving the initial value, and both fall to the default branch with its
                // no-video-available message.
                status = 0;
                Util.logD(TAG, "JSON Exception =>\n" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.hide();
                        pDialog = null;
                    }
                }
            } catch (IllegalArgumentException e) {
                // A dialog error also forces status 0 and the default branch.
                status = 0;
            }

            // Same routing as onGetValidateUserPostExecuteCompleted, except that 411 also shows
            // the server message and the fallback text is the no-video-available string.
            switch (status) {
                case 425:
                case 426:
                case 430:
                case 428:
                    new AsyncLoadMonetizationDetails().execute();
                    break;

                case 427:
                case 431:
                case 411:
                    Util.showToastMessage(mContext, userMessage);
                    break;

                case 429:
                    if (validUserStr != null) {
                        // Case-insensitive match after trimming: "OK" continues to the speed test
                        // when a network is available, "Unpaid" opens monetization, and anything
                        // else does nothing.
                        if (validUserStr.trim().equalsIgnoreCase("OK") || validUserStr.trim().matches("OK") || validUserStr.trim().equals("OK")) {
                            if (Util.checkNetwork(mContext)) {
                                checkNetworkSpeed("");
                            } else {
                                Util.showToastMessage(mContext,
                                        getResources().getString(R.string.no_internet_connection_str));
                            }
                        } else if (validUserStr.trim().equalsIgnoreCase("Unpaid") || validUserStr.trim().matches("Unpaid") || validUserStr.trim().equals("Unpaid")) {
                            new AsyncLoadMonetizationDetails().execute();
                        }
                    }
                    break;

                default:
                    Util.showToastMessage(mContext, getResources().getString(R.string.no_video_available_str));

                    break;
            }
        }
    }

    /**
     * Looks up which purchase options the item offers and, in onPostExecute, either opens plan
     * selection with matching flags or shows why playback cannot start. Its isPPV field shadows
     * the activity field of the same name.
     */
    private class AsyncLoadMonetizationDetails extends AsyncTask<String, Void, Void> {
        ProgressBarHandler pDialog;
        int status, subscription_bundles = 0, isPPV = 0, voucher = 0;
        String responseStr, msg;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Queries GetMonetizationDetails for the movie and stream in Util.dataModel and the
            // stored user.
            HttpUrl.Builder urlBuilder = HttpUrl.
                    parse(Util.rootUrl().trim() + "GetMonetizationDetails").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            urlBuilder.addQueryParameter("stream_id", Util.dataModel.getStreamUniqueId().trim());
            urlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            urlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_SHOW);
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Did we get a valid response code from the server?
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
                JSONObject loaded_json = null;
                if (responseStr != null) {
                    loaded_json = new JSONObject(responseStr);
                    status = Integer.parseInt(loaded_json.optString("code"));
                    msg = loaded_json.optString("msg");
                }
                // Each plan flag is taken from monetization_plans only when present, non-blank and
                // not "null", else 0. A non-numeric value or a missing monetization_plans object
                // throws, and the catch sets responseStr null, which onPostExecute reports as a
                // fetch error.
                if (status == 200) {
                    JSONObject monetization_plans = loaded_json.getJSONObject("monetization_plans");
                    if (monetization_plans.has("ppv") && monetization_plans.optString("ppv") != null
                            && !monetization_plans.optString("ppv").trim().isEmpty()
                            && !monetization_plans.optString("ppv").trim().equals("null")
                            && !monetization_plans.optString("ppv").trim().matches("")) {
                        isPPV = Integer.parseInt(monetization_plans.optString("ppv"));
                    } else {
                        isPPV = 0;
                    }

                    if (monetization_plans.has("voucher") && monetization_plans.optString("voucher") != null
                            && !monetization_plans.optString("voucher").trim().isEmpty()
                            && !monetization_plans.optString("voucher").trim().equals("null")
                            && !monetization_plans.optString("voucher").trim().matches("")) {
                        voucher = Integer.parseInt(monetization_plans.optString("voucher"));
                    } else {
                        voucher = 0;
                    }

                    if (monetization_plans.has("voucher") && monetization_plans.optString("voucher") != null
                            && !monetization_plans.optString("voucher").trim().isEmpty()
                            && !monetization_plans.optString("voucher").trim().equals("null")
                            && !monetization_plans.optString("voucher").trim().matches("")) {
                        voucher = Integer.parseInt(monetization_plans.optString("voucher"));
                    } else {
                        voucher = 0;
                    }

                    if (monetization_plans.has("subscription_bundles") && monetization_plans.optString("subscription_bundles") != null
                            && !monetization_plans.optString("subscription_bundles").trim().isEmpty()
                            && !monetization_plans.optString("subscription_bundles").trim().equals("null")
                            && !monetization_plans.optString("subscription_bundles").trim().matches("")) {
                        subscription_bundles = Integer.parseInt(monetization_plans.optString("subscription_bundles"));
                    } else {
                        subscription_bundles = 0;
                    }
                }
            } catch (Exception e) {
                Log.v("MONETIZATION", "exception " + e.toString());
                responseStr = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog = null;
                }
            }

            // A null responseStr covers a network failure, a missing body and any parse error in
            // doInBackground.
            if (responseStr == null) {
                Util.showToastMessage(mContext,
                        "Error in fetching data");
            } else {
                if (status == 200) {
                    String actiavteFromWebMsg = languagePreference.
                            getTextofLanguage("ACTIVATE_FROM_WEB",
                                    "You are not authorised to view this content. Please activate from website") + " " + getResources().
                            getString(R.string.studio_site);
                    // With monetization disabled in AppConfig, a fixed message is shown through
                    // Util.showActivityFinishingDialog, whatever the plan flags say.
                    if (!AppConfig.MONETIZATION_ENABLED) {
                        Util.showActivityFinishingDialog(SinglepartActivity.this,
                                "Welkom by Kyklos TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kyklos-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).",
                                languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), true, false);
                    } else {
                        // Decision order: PPV and subscription bundles together open plan
                        // selection with both flags, PPV alone with only the PPV flag, each only
                        // when AppConfig.IS_PPV_ENABLED and otherwise a fixed toast; bundles alone
                        // open it with only the subscription flag; none of them gives an error
                        // toast.
                        if ((isPPV == 1) && (subscription_bundles == 1)) {
                            if (AppConfig.IS_PPV_ENABLED) {
                                planSelectionNavigate(true, true);
                            } else {
                                Util.showToastMessage(mContext,
                                        "Welkom by Kyklos TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kyklos-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                            }
                        } else if (isPPV == 1) {
                            if (AppConfig.IS_PPV_ENABLED) {
                                planSelectionNavigate(false, true);
                            } else {
                                Util.showToastMessage(mContext,
                                        "Welkom by Kyklos TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kyklos-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                            }
                        } else if (subscription_bundles == 1) {
                            planSelectionNavigate(true, false);
                        } else {
                            Util.showToastMessage(mContext, "Error in Transaction Process");
                        }
                    }
                } else {
                    Util.showToastMessage(mContext, msg);
                }
            }
        }
    }

    /**
     * Loads trailer playback data by the item's id into Util.dataModel and the subtitle lists,
     * then follows the same subtitle, player and third-party routing as the video path.
     */
    private class AsyncLoadTrailerVideoUrls extends AsyncTask<Void, Void, Void> {
        ProgressBarHandler pDialog;
        int statusCode;
        String message = "";
        String responseStr;
        String loggedInIdStr;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            loggedInIdStr = preferenceManager.getUseridFromPref();
            HttpUrl.Builder urlBuilder = HttpUrl.
                    parse(Util.rootUrl().trim() + "getTrailerDetails").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("muvi_uniq_id", Util.dataModel.getMovieUniqueId());

            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Did we get a valid response code from the server?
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
                JSONObject loaded_json = null;
                if (responseStr != null) {
                    loaded_json = new JSONObject(responseStr);
                    statusCode = Integer.parseInt(loaded_json.optString("code"));
                    message = loaded_json.optString("msg", "");
                    if (statusCode == 200) {
                        JSONObject data = loaded_json.optJSONObject("data");
                        JSONArray trailer_details = data.optJSONArray("trailer_details");
                        // Each trailer entry overwrites the video URL, third-party URL and license
                        // URL, so the last entry wins, while subtitles from every entry are
                        // appended. Missing fields become Util.emptyString.
                        for (int i = 0; i < trailer_details.length(); i++) {
                            Util.dataModel.setVideoUrl(trailer_details.getJSONObject(i).optString("trailer_url", Util.emptyString));

                            Util.dataModel.setThirdPartyUrl(trailer_details.getJSONObject(i).optString("third_party_url", Util.emptyString));

                            Util.ylicence = trailer_details.getJSONObject(i).optString("license_url", Util.emptyString);

                            JSONArray subtitle_array = trailer_details.getJSONObject(i).optJSONArray("subTitle");

                            if (subtitle_array != null && subtitle_array.length() > 0) {
                                Util.ccbuttoncheck = 1;
                                for (int k = 0; k < subtitle_array.length(); k++) {
                                    SubTitleName.add(subtitle_array.getJSONObject(k).optString("language").trim());
                                    FakeSubTitlePath.add(subtitle_array.getJSONObject(k).optString("url").trim());
                                    SubTitleLanguage.add(subtitle_array.getJSONObject(k).optString("code").trim());
                                }
                            }

                            // frame_info is read from the top level of the response, not from the
                            // trailer entry, so every entry applies the same thumbnail settings.
                            JSONObject frame_info = loaded_json.optJSONObject("frame_info");
                            if (frame_info != null) {
                                String thumbSprite = frame_info.optString("sprite_image", "");
                                Util.dataModel.setThumbnailPreviewEnabled(thumbSprite.length() != 0);
                                Util.dataModel.setThumbRows(frame_info.optInt("no_of_row", 0));
                                Util.dataModel.setThumbColumns(frame_info.optInt("no_of_column", 0));
                                Util.dataModel.setThumbInterval(frame_info.optInt("thumb_interval", 0));
                                Util.dataModel.setThumbSprite(thumbSprite);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A missing "data" object or trailer array ends in this catch, leaving
                // Util.dataModel with whatever it held before.
                Util.logD(TAG, "JSONException =>\n" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.hide();
                        pDialog = null;
                    }
                }
            } catch (IllegalArgumentException e) {
            }

            // An empty video URL, including the Util.emptyString default, falls through to the
            // third-party check and then to the server message.
            if (!Util.dataModel.getVideoUrl().matches("")) {
                if (FakeSubTitlePath.size() > 0) {
                    Util.deleteAllSubtitles(mContext);
                    progressBarHandler = new ProgressBarHandler(mContext);
                    progressBarHandler.show();
                    Download_SubTitle(FakeSubTitlePath.get(0).trim());
                } else {
                    pageNavigate();
                }
            } else if (!Util.dataModel.getThirdPartyUrl().matches("")) {
                // Get Third Party URL id from embedded url
                String thirdPartyUrl = Util.dataModel.getThirdPartyUrl();
                final String[] url = thirdPartyUrl.split("/");
                String videoID = url[url.length - 1];
                Util.logD("Embedded URL ID", videoID);
                boolean versionCheck = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext)
                        .equals(YouTubeInitializationResult.SUCCESS);
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoID));
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + videoID));

                if (((thirdPartyUrl.contains("://www.youtube"))
                        || (thirdPartyUrl.contains("://www.youtu.be")))
                        && !thirdPartyUrl.contains("live_stream?channel")
                        && versionCheck) {
                    Intent intent = new Intent(mContext, YoutubePlayer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                    intent.putExtra("videoUrl", thirdPartyUrl);
                    startActivity(intent);
                }
            } else {
                Util.showToastMessage(mContext, message);
            }
        }
    }

    /**
     * Stops the pool from accepting new tasks when the page is destroyed; tasks already submitted
     * still run to completion. The cast is needed because the field is typed as Executor.
     */
    @Override
    protected void onDestroy() {
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is login, 201 register and 9897 plan selection; each acts only on RESULT_OK with a
        // result intent. A successful plan selection restarts content authorization.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    handleLoginPageResponse(data);
                }
                break;

            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    handleRegisterPageResponse(data);
                }
                break;

            case 9897:
                if (resultCode == RESULT_OK && data != null) {
                    asyncValidateUserDetails = new AsyncValidateUserDetails();
                    asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the auth result enum from "user_auth_activity_result"; the result must contain it,
     * since switching on a null enum throws NullPointerException. On success the pending action in
     * ACTIVITY_REQUEST runs: 403 adds the favourite, 402 starts content authorization. A register
     * request opens RegisterActivity with code 201.
     */
    private void handleLoginPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT authState = (Util.USER_AUTH_ACTIVITY_RESULT)
                data.getSerializableExtra("user_auth_activity_result");
        switch (authState) {
            case LOGIN_SUCCESS:
                if (ACTIVITY_REQUEST == 403) {
                    addToFavoriteAPI();
                } else if (ACTIVITY_REQUEST == 402) {
                    asyncValidateUserDetails = new AsyncValidateUserDetails();
                    asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                }
                break;
            case LOGIN_FAILED:
                Util.showToastMessage(mContext, "Login Failed");
                break;
            case REGISTER_REQUEST:
                Intent register = new Intent(mContext, RegisterActivity.class);
                register.putExtra("intent_from_playlist", true);
                register.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(register, 201);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of handleLoginPageResponse for the register screen. LOGIN_REQUEST sends the user back
     * to login with code 101; ACTIVITY_REQUEST is not reset along the way, so the pending action
     * survives switching between the two screens.
     */
    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT authState = (Util.USER_AUTH_ACTIVITY_RESULT)
                data.getSerializableExtra("user_auth_activity_result");
        switch (authState) {
            case REGISTER_SUCCESS:
                if (ACTIVITY_REQUEST == 403) {
                    addToFavoriteAPI();
                } else if (ACTIVITY_REQUEST == 402) {
                    asyncValidateUserDetails = new AsyncValidateUserDetails();
                    asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                }
                break;
            case REGISTER_FAILED:
                Util.showToastMessage(mContext, "Register Failed");
                break;
            case LOGIN_REQUEST:
                Intent login = new Intent(mContext, LoginActivity.class);
                login.putExtra("intent_from_playlist", true);
                login.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(login, 101);
                break;
            default:
                break;
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        // While firstLoad is true each resume requests the content details again, until the
        // response clears it. Later resumes, for example on return from a player, refresh the
        // played length under the same conditions the details callback uses, except that
        // isConverted is not checked here.
        if (firstLoad) {
            getContentDetailsAPI();
        } else if (isMediaPublished && preferenceManager.getLoginFeatureFromPref() == 1
                && preferenceManager.getUseridFromPref() != null
                && contentTypesId != 4) {
            checkForPlayedLength();
        }

        // Menu entries and their divider lines are re-evaluated on each resume, so the menu
        // follows the current results of the Util visibility checks whenever the user returns to
        // this page.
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

        super.onResume();
    }

    /**
     * Times a download to estimate bandwidth, stores it in Util.internet_speed and then calls
     * getVideoDetails. An empty sourceURl means Util.downloadFileUrl. A separate OkHttpClient runs
     * the test, and its callbacks run on an OkHttp background thread, which is why getVideoDetails
     * posts its work to the UI thread.
     */
    private void checkNetworkSpeed(String sourceURl) {
        if (progressBarHandler != null && !progressBarHandler.isShowing())
            progressBarHandler.show();

        final int kilobyte = 1024;
        final long[] endTime = new long[1];
        final long[] fileSize = new long[1];

        final OkHttpClient client = new OkHttpClient();

        String url = sourceURl.equals("") ? Util.downloadFileUrl : sourceURl;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The start time is taken before enqueue, so queuing and connection setup count toward the
        // measured time.
        final long startTime = System.currentTimeMillis();

        client.newCall(request).enqueue(new Callback() {
            // A failed or unsuccessful request still continues playback with speed "0"; an
            // unsuccessful response's body is closed before returning.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Util.internet_speed = "0";
                getVideoDetails();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Util.internet_speed = "0";
                    getVideoDetails();
                    return;
                }

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    Util.logD(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // The whole body is read into memory only to count its bytes; the stream is closed
                // in finally even when reading fails.
                InputStream input = response.body().byteStream();

                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;
                    byte[] data = new byte[1024];

                    while ((nRead = input.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    fileSize[0] = buffer.size();
                } finally {
                    input.close();
                }

                endTime[0] = System.currentTimeMillis();

                // Bytes and elapsed milliseconds give the speed: bytes * 8 / ms is kilobits per
                // second, and dividing by 1024 gives the stored figure. Example: 512000 bytes in
                // 2000 ms gives 2048, then 2.0. The other values are only logged.
                double diffTime = endTime[0] - startTime;
                diffTime = Math.floor(diffTime);
                double diffTimeSec = diffTime / 1000;
                int speedWithOverhead = (int) Math.round(kilobyte / diffTimeSec);
                double downloadSpeedInKBPS = (fileSize[0] / diffTime);
                double downloadSpeedInkbPS = (fileSize[0] * 8 / diffTime);
                double downloadSpeedInMBPS = (downloadSpeedInKBPS / kilobyte);
                double downloadSpeedInmbPS = (downloadSpeedInkbPS / kilobyte);

                // Rounds to two decimals: 1.23456 becomes Math.round(123.456) / 100 = 1.23, stored
                // as "1.23".
                Util.internet_speed = String.valueOf((double)Math.round(downloadSpeedInmbPS * 100) / 100);

                Util.logD(TAG, "Time taken in secs: " + diffTimeSec);
                Util.logD(TAG, "kilobyte per sec: " + speedWithOverhead);
                Util.logD(TAG, "Download Speed in KBPS: " + downloadSpeedInKBPS);
                Util.logD(TAG, "Download Speed in kbPS: " + downloadSpeedInkbPS);
                Util.logD(TAG, "Download Speed in MBPS: " + downloadSpeedInMBPS);
                Util.logD(TAG, "Download Speed in mbPS: " + downloadSpeedInmbPS);
                Util.logD(TAG, "File size: " + fileSize[0]);

                getVideoDetails();
            }

        });
    }
}
