/*
 * Shows the details of one TV season on a D-pad driven screen and lets the user open its trailer.
 * onCreate binds a toolbar of navigation items and the detail views, then getSeasonDetails fetches
 * the season named by the intent's permalink extras. handleResponse fills the views on the UI
 * thread and swaps in a ListFragment that shows the parent's episodes. The trailer button runs
 * AsyncLoadTrailerVideoUrls, which fills the shared Util.dataModel and the subtitle lists. It then
 * either downloads the subtitles one after another through DownloadFileFromURL before opening
 * PlayerActivity, or hands a third-party URL to a YouTube or generic player. dispatchKeyEvent
 * moves focus between the toolbar, the left column (trailer and story) and the episode list,
 * swapping left and right when the layout is RTL.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.home.apisdk.apiModel.CastDetails_item;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.fragment.ListFragment;
import com.home.tvod.model.DataModel;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.util.ContentDetailsResizableCustomView;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the UI thread, the OkHttp callback thread and the
 * AsyncTask worker threads. The subtitle lists are filled in the background and read on the UI
 * thread once a task finishes.
 */
public class SeasonDetailsActivity extends AppCompatActivity {
    private static final String TAG = "SeasonDetailsActivity";
    Context mContext;
    private Toolbar mActionBarToolbar;

    PreferenceManager preferenceManager;
    /**
     * SubTitleName, FakeSubTitlePath and SubTitleLanguage are filled in step, one entry per
     * subtitle in the trailer response. FakeSubTitlePath holds the remote URLs and works as a
     * download queue, consumed from index 0. SubTitlePath gets one local .vtt path for each
     * download started, in the same order.
     */
    ArrayList<String> SubTitleName = new ArrayList<String>();
    ArrayList<String> SubTitlePath = new ArrayList<String>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<String>();
    ArrayList<String> SubTitleLanguage = new ArrayList<String>();

    ArrayList<CastDetails_item> castDetails_items;
    /**
     * The same client serves both the asynchronous season request and the blocking trailer
     * request.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * 0 means the season has no trailer; it is set from the season response, and the trailer click
     * checks it before any request.
     */
    int has_trailer = 0;
    ProgressBarHandler progressBarHandler;
    AsyncLoadTrailerVideoUrls asyncLoadTrailerVideoUrls;
    ListFragment fragment;
    ImageView watchtrailer,overlay,episodeimage,epidoe_line,background_image,fev_imageview_white;
    TextView home,search,category,favorite,watchhistory,mylibrary,accounts,login,movie_name,releaseyear,addtofev_tv,episodes_more_tv,trailer,duration,story,line1,line2,gen;
    LinearLayout linearLayout;
    RelativeLayout detaillayout,episode_and_more_relative,add_to_fev,watchtrailer_relative;
    View muvinameview;
    String isFreeContent = "", movieStreamUniqueId = "", movieThirdPartyUrl = "", movieNameStr = "", movieDetailsStr = "", posterImageId = "", posterfortv = "", bannerfortv = "";
    String trailerurl = "", videoduration = "", rating = "", GEN = "", YEAR = "", des = "", seaoncount ="";

    RatingBar ratingBar;
    FrameLayout season_detailsview;
    int isPPV, isAPV, isConverted, contentTypesId;
    String loggedInStr;
    String IsUniqueId;
    String IsEpisode;
    String parent_permalink = "";
    String season_permalink = "";
    /**
     * Starts as "1" and is replaced by the response value before changeFragment passes it to the
     * episode list.
     */
    String Session_name = "", season_number = "1";
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6;

    TextView title;
    LanguagePreference languagePreference;

    private final static int MAX_LINES = 3;
    boolean storyFirstFocus = true;
    LinearLayout season_linear;
    /**
     * Stays false until episodesAvailable is called; it decides whether focus moving toward the
     * list lands on the list or on the story.
     */
    boolean hasEpisodes = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the language chosen through
        // LocaleLanguageHelper.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        int tvlayout = preferenceManager.getTvlayoutFromPref();

        // A stored layout value of 1 selects the TV layout; any other value selects the default
        // layout.
        if (tvlayout == 1) {
            setContentView(R.layout.activity_season_details_tv);
        } else setContentView(R.layout.activity_season_details);

        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        overlay = findViewById(R.id.overlay_view);
        // Fire devices below Android 7.1 load the overlay drawable through Glide; all other
        // devices set it directly from resources.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            Glide.with(this).load(R.drawable.content_details_overlay).into(overlay);
        else
            overlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.content_details_overlay, null));
        languagePreference = new LanguagePreference(getApplicationContext());
        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        category = findViewById(R.id.category);
        favorite = findViewById(R.id.favorite);
        watchhistory = findViewById(R.id.watchhistory);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        login = findViewById(R.id.login);
        fev_imageview_white = findViewById(R.id.fev_imageview_white);
        watchtrailer = findViewById(R.id.watchtrailer);
        episodeimage = findViewById(R.id.episodeimage);
        detaillayout = findViewById(R.id.detail_layout);
        muvinameview = findViewById(R.id.movie_name_view);
        ratingBar = findViewById(R.id.ratingbar);
        epidoe_line = findViewById(R.id.epidoe_line);
        progressBarHandler = new ProgressBarHandler(this);
        loggedInStr = preferenceManager.getUseridFromPref();
        detaillayout = findViewById(R.id.detail_layout);
        duration = findViewById(R.id.video_duration);
        movie_name = findViewById(R.id.movie_name);
        story = findViewById(R.id.story);

        episode_and_more_relative = findViewById(R.id.episode_and_more_relative);
        watchtrailer_relative = findViewById(R.id.watchtrailer_relative);
        add_to_fev = findViewById(R.id.add_to_fev);
        background_image = findViewById(R.id.imgss);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        gen = findViewById(R.id.gen);
        releaseyear = findViewById(R.id.releaseyear);
        linearLayout = findViewById(R.id.parentview);
        add_to_fev = findViewById(R.id.add_to_fev);
        season_detailsview = findViewById(R.id.season_detailsview);

        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);

        addtofev_tv = findViewById(R.id.addtofev_tv);
        episodes_more_tv = findViewById(R.id.episodes_more_tv);
        trailer = findViewById(R.id.triler);

        // Each label is looked up through languagePreference by key, and the English text is used
        // as the fallback.
        addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
        episodes_more_tv.setText(languagePreference.getTextofLanguage("EPISODE_TITLE", "All Episodes"));
        trailer.setText(languagePreference.getTextofLanguage("VIEW_TRAILER", "View Trailer"));

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));
        // Only layout value 0 enlarges the toolbar labels, to 21 scaled pixels.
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

        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), movie_name);
        FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), releaseyear);
        FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), gen);
        FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), duration);
        FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), story);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), episodes_more_tv);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), addtofev_tv);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), trailer);

        // When the story gains focus, a synthetic DPAD_UP press goes through dispatchKeyEvent.
        // Because the story is in the left column and the key is not horizontal, it falls to the
        // default handling, which moves focus up and away from the story.
        story.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            }
        });

        // Home is the only toolbar item that also finishes this screen; the other items leave it
        // on the back stack.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(v -> {
            // The favourites list opens only when the feature flag is 1; otherwise a localized
            // toast is shown.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1)
                navigateToActivity(FavoriteListing.class);
            else
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
        });

        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));

        login.setOnClickListener(v -> navigateToActivity(LoginActivity.class));

        // The trailer icon takes the primary colour while the trailer label holds focus, and the
        // default text colour otherwise.
        trailer.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                watchtrailer.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                watchtrailer.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        trailer.setOnClickListener(v -> {
            // has_trailer and IsUniqueId are both set only after the season response is handled.
            if (has_trailer == 0)
                Util.showToastMessage(mContext, "No Trailer Available");
            else {
                // Global Util flags are reset before each trailer request so that values from an
                // earlier playback do not carry over. ccbuttoncheck is raised back to 1 only if
                // the trailer has subtitles.
                Util.resume_playback = false;
                Util.ylicence = Util.emptyString;
                Util.trailerplay = true;

                DataModel dataModel = new DataModel();
                dataModel.setMovieUniqueId(IsUniqueId);
                Util.dataModel = dataModel;

                Util.ccbuttoncheck = 0;
                // All four lists are emptied so that a second press does not append to the
                // previous trailer's subtitles, and so that names and local paths stay aligned by
                // index.
                SubTitleName.clear();
                SubTitlePath.clear();
                FakeSubTitlePath.clear();
                SubTitleLanguage.clear();
                asyncLoadTrailerVideoUrls = new AsyncLoadTrailerVideoUrls();
                asyncLoadTrailerVideoUrls.execute();
            }
        });

        // Both extras must be supplied, because their values are trimmed directly.
        // season_permalink selects the season to fetch; parent_permalink is handed to the episode
        // list.
        parent_permalink = getIntent().getStringExtra("parent_permalink").trim();
        season_permalink = getIntent().getStringExtra("season_permalink").trim();
        getSeasonDetails();
    }

    /**
     * Starts one download task per URL; the next download is started from that task's
     * onPostExecute, so downloads never overlap.
     */
    public void Download_SubTitle(String SubUrl) {
        new DownloadFileFromURL().execute(SubUrl);
    }

    /**
     * Reached after every queued subtitle has been downloaded, or directly when there are none.
     * Names and local paths go to the player as parallel lists, and the ad source is reset to NONE
     * first.
     */
    private void pageNavigate() {
        Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
        Intent playerIntent = new Intent(mContext, PlayerActivity.class);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        playerIntent.putExtra("SubTitleName", this.SubTitleName);
        playerIntent.putExtra("SubTitlePath", this.SubTitlePath);
        playerIntent.putExtra("TrailerActivity", true);
        startActivity(playerIntent);
    }

    /**
     * Puts a new ListFragment into season_detailsview, passing season_number as SERIES_NO and the
     * parent permalink as PERMALINK. The commit allows state loss because it runs from a posted
     * runnable that may execute after the activity state has been saved.
     */
    private void changeFragment() {
        fragment = new ListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bn = new Bundle();
        bn.putString("SERIES_NO", season_number);
        bn.putString("PERMALINK", parent_permalink);
        fragment.setArguments(bn);
        fragmentManager.beginTransaction().replace(R.id.season_detailsview, fragment).commitAllowingStateLoss();
    }

    /**
     * Safe to call from the OkHttp thread: the work is posted to the UI thread and skipped once
     * the activity is destroyed.
     */
    private void dismissSeasonProgress() {
        runOnUiThread(() -> {
            if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
            if (progressBarHandler != null && progressBarHandler.isShowing())
                progressBarHandler.dismiss();
        });
    }

    /**
     * A fresh progress handler replaces the one created in onCreate, and it stays visible until a
     * response or failure dismisses it.
     */
    private void getSeasonDetails() {
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();

        // The season is identified by its permalink; the auth token, language id and the stored
        // country, state and city go along as query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "seasonDetails").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("permalink", season_permalink);
        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
        urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
        String getEpisodeListUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(getEpisodeListUrl).build();

        // enqueue runs the callbacks on an OkHttp worker thread, so handleResponse parses the JSON
        // off the UI thread and posts only the view updates.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts are logged under the screen tag and other failures under a generic tag;
                // both leave the screen empty and only dismiss the progress bar.
                if (e instanceof SocketTimeoutException) {
                    Util.logD(TAG, "ConnectTimeoutException =>\n" + e.toString());
                } else {
                    Util.logD("HTTP Error", e.toString());
                }
                dismissSeasonProgress();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // For a non-2xx status the response is closed and the progress bar dismissed
                // before the IOException is thrown out of the callback.
                if (!response.isSuccessful()) {
                    response.close();
                    dismissSeasonProgress();
                    throw new IOException("Unexpected code " + response);
                } else {
                    if (response.body() != null) {
                        // The body is read fully into a string before it is parsed.
                        final String responseString = response.body().string();
                        handleResponse(responseString);
                    }
                }
            }
        });
    }

    /**
     * Only code 200 updates the screen; any other code only dismisses the progress bar, and an
     * empty body is ignored. A missing
     * season_number becomes "0".
     */
    private void handleResponse(String seasonResponse) {
        Util.logD("Response", seasonResponse);
        if (seasonResponse != null && !seasonResponse.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(seasonResponse);
                // A missing code defaults to 0, which falls to the else branch. status and msg are
                // read, but only the code decides the outcome.
                int code = responseObject.optInt("code", 0);
                String status = responseObject.optString("status", "");
                String message = responseObject.optString("msg", "");

                if (code == 200) {
                    JSONObject movieObject = responseObject.optJSONObject("movie");
                    season_number = movieObject.optString("season_number", "0");
                    String season_name = movieObject.optString("name", "");
                    String season_unique_id = movieObject.optString("muvi_uniq_id", "");
                    String season_streaming_id = movieObject.optString("movie_stream_uniq_id", "");
                    String season_summary = movieObject.optString("description", "");
                    String season_is_episode = movieObject.optString("is_episode", "1");
                    String poster_for_tv = movieObject.optString("poster_for_tv", "");
                    String tv_banner = movieObject.optString("tv_banner", "");
                    String parent_title = movieObject.optString("parent_title", "");
                    String parent_movie_unique_id = movieObject.optString("parent_muvi_uniqe_id", "");
                    String release_date = movieObject.optString("release_date", "");
                    // A missing has_trailer defaults to 0, so the trailer click then shows "No
                    // Trailer Available".
                    has_trailer = movieObject.optInt("has_trailer", 0);

                    // The view work runs on the UI thread and returns early for a destroyed
                    // activity, so no fragment transaction is attempted on it.
                    runOnUiThread(() -> {
                        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                        if (progressBarHandler.isShowing())
                            progressBarHandler.dismiss();
                        // Stored here because the trailer click reads it to build the
                        // Util.dataModel used by the trailer lookup.
                        this.IsUniqueId = season_unique_id;
                        // The parent show's title fills the main name view, and the season name
                        // goes into the release-year slot.
                        this.movie_name.setText(parent_title);
                        this.releaseyear.setText(season_name);
                        this.story.setText(season_summary);
                        muvinameview.setVisibility(View.VISIBLE);

                        // The helper receives the poster, summary, season name and release date,
                        // with empty genre and duration. Here it is used to truncate the story
                        // view.
                        ContentDetailsResizableCustomView customstory = new ContentDetailsResizableCustomView(mContext);
                        customstory.setImageurl(poster_for_tv);
                        customstory.setStory(season_summary);
                        customstory.setArtistName(season_name);
                        customstory.setReleasedate(release_date);
                        customstory.setGen("");
                        customstory.setDuratin("");

                        // Moves the story below detail_layout with a 25-pixel top margin.
                        RelativeLayout.LayoutParams storyLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        storyLayout.addRule(RelativeLayout.BELOW, R.id.detail_layout);
                        storyLayout.setMargins(0, 25, 0, 0);
                        story.setLayoutParams(storyLayout);
                        // The story is capped at 700 pixels wide on the TV layout and 450
                        // otherwise.
                        int storyMaxWidth = preferenceManager.getTvlayoutFromPref() == 1 ? 700 : 450;
                        story.setMaxWidth(storyMaxWidth);
                        // A blank summary clears the raw text set above. Otherwise the summary is
                        // rendered as HTML and cut to MAX_LINES (3) lines, with a localized "View
                        // All" label.
                        if (season_summary.trim().length() == 0)
                            story.setText("");
                        else {
                            story.setText(Html.fromHtml(season_summary));
                            customstory.doResizeTextView(story, MAX_LINES, languagePreference.getTextofLanguage("VIEW_MORE", "View All"), true);
                        }
                        // The TV banner URL is loaded into the full-screen background image.
                        Glide.with(this).load(tv_banner.trim()).into(background_image);
                        watchtrailer_relative.setVisibility(View.VISIBLE);

                        // The trailer label takes the initial focus, and moving right from it
                        // targets the episode container.
                        trailer.requestFocus();

                        trailer.setNextFocusRightId(R.id.season_detailsview);

                        // Runs last so the fragment receives the season_number parsed from this
                        // response.
                        changeFragment();

                    });
                } else {
                    // Any code other than 200 leaves the screen unfilled and only removes the
                    // progress bar.
                    dismissSeasonProgress();
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
                dismissSeasonProgress();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Util.logD("SATYA", "" + event.getKeyCode());
        Util.logD("SATYA", "Is keyDown => " + (event.getAction() == KeyEvent.ACTION_DOWN));
        // In RTL layouts the list lies to the left, so "inward" is DPAD_LEFT instead of
        // DPAD_RIGHT, and outward the reverse.
        boolean isRTL = getResources().getBoolean(R.bool.isRtl);
        // From the toolbar, DPAD_DOWN goes to the episode list, or to the story when no episodes
        // were reported. Other keys keep their default behaviour.
        if (tooBarIsFocused()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    requestChildListViewFocus();
                }
                return true;
            } else return super.dispatchKeyEvent(event);
        } else if (leftHasFocus()) {
            // Example: in LTR, with the trailer focused, the DPAD_RIGHT press returns true, and
            // the release calls requestChildListViewFocus. Vertical keys fall through to the
            // default handling.
            if (!isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    requestChildListViewFocus();
                }
            } else return super.dispatchKeyEvent(event);
            return true;
        } else if (isChildListViewFocused()) {
            if (!isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The outward key returns to the story when the list's focused item is position 0,
                // and to the trailer otherwise. The inward key is consumed, so focus cannot leave
                // past the list.
                if (fragment.getListViewFocusedItem() == 0) {
                    story.requestFocus();
                } else
                    trailer.requestFocus();
                return true;
            } else if (!isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || isRTL && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // Any attached ListFragment is treated as holding the focus.
    private boolean isChildListViewFocused() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.season_detailsview);
        if (fragmentById instanceof ListFragment) {
            ListFragment childFragment = (ListFragment) fragmentById;
            childFragment.isListViewFocused();
            return true;
        }

        return false;
    }

    private void requestChildListViewFocus() {
        // With episodes, the attached ListFragment is asked to focus its list; without them, focus
        // goes to the story instead. hasEpisodes is set only through episodesAvailable.
        if (hasEpisodes) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.season_detailsview);
            if (fragment instanceof ListFragment) {
                ListFragment childFragment = (ListFragment) fragment;
                childFragment.requestListViewFocus();
            }
        } else
            story.requestFocus();
    }

    /**
     * Opens the target without a transition animation and leaves this activity running underneath.
     */
    private void navigateToActivity(Class<?> activityName) {
        Intent intent = new Intent(mContext, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * True when any one of the eight toolbar items holds focus.
     */
    private boolean tooBarIsFocused() {
        boolean homeHasFocus = home.isFocused();
        boolean categoryHasFocus = category.isFocused();
        boolean favHasFocus = favorite.isFocused();
        boolean myLibraryHasFocus = mylibrary.isFocused();
        boolean whHasFocus = watchhistory.isFocused();
        boolean acctsHasFocus = accounts.isFocused();
        boolean searchHasFocus = search.isFocused();
        boolean loginHasFocus = login.isFocused();

        return homeHasFocus || categoryHasFocus || favHasFocus || myLibraryHasFocus || whHasFocus || acctsHasFocus || searchHasFocus || loginHasFocus;
    }

    /**
     * The left column is the trailer label plus the story text.
     */
    private boolean leftHasFocus() {
        boolean trailerFocused = trailer.isFocused();
        boolean storyFocused = story.isFocused();
        return trailerFocused || storyFocused;
    }

    /**
     * Records that the list has episodes, which redirects focus moves into the list, and swaps in
     * the season overlay drawable.
     */
    public void episodesAvailable() {
        this.hasEpisodes = true;
        overlay.setImageDrawable(getResources().getDrawable(R.drawable.season_details_overlay));
    }

    @Override
    protected void onResume() {
        // Each toolbar item and its separator line share the same Util visibility result. This is
        // recomputed on every resume, so settings changed elsewhere show up on return.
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
     * Downloads one subtitle URL into the app's files directory. onPostExecute then pops that URL
     * from FakeSubTitlePath and starts the next one, so the URL being downloaded is always at
     * index 0 of the queue.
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
                // The directory is kept in the static PaymentInfoActivity.mediaStorageDir; if
                // mkdirs fails, this is only logged and the download is still attempted.
                File storagePath = getFilesDir();
                PaymentInfoActivity.mediaStorageDir = new File(storagePath + "/SubTitleList/", "");
                if (!PaymentInfoActivity.mediaStorageDir.exists()) {
                    if (!PaymentInfoActivity.mediaStorageDir.mkdirs()) {
                        Util.logD("App", "failed to create directory");
                    }
                }

                // Each file is named after the current time in milliseconds, giving for example
                // SubTitleList/<millis>.vtt.
                String StoragePath = PaymentInfoActivity.mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".vtt";

                // The path is recorded before the bytes arrive, so SubTitlePath follows the queue
                // order and lines up with SubTitleName.
                SubTitlePath.add(StoragePath);

                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();

                // The response is buffered 8 KB at a time and copied to the file in 1 KB chunks.
                input = new BufferedInputStream(connection.getInputStream(),
                        8192);

                output = new FileOutputStream(StoragePath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The progress is the percentage of bytes read against the reported length;
                    // for example, 512 of 2048 bytes gives 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String message) {
            // The queue advances whether or not the download succeeded. Example with two URLs:
            // after the first, one remains, so it is downloaded; after the second, the queue is
            // empty, so the progress bar is hidden and the player opens.
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                if (progressBarHandler != null && progressBarHandler.isShowing())
                    progressBarHandler.hide();

                pageNavigate();
            }
        }
    }

    /**
     * Fetches the trailer details with a blocking call on the worker thread, filling
     * Util.dataModel and the subtitle lists. onPostExecute then chooses between hosted playback, a
     * third-party player or a toast.
     */
    private class AsyncLoadTrailerVideoUrls extends AsyncTask<Void, Void, Void> {
        String loggedInIdStr, responseStr;
        ProgressBarHandler pDialog;
        int statusCode;
        String sanjay = "", trailerdrm_license = "", message = "";

        @Override
        protected Void doInBackground(Void... params) {

            this.loggedInIdStr = preferenceManager.getUseridFromPref();

            // The trailer is looked up by the unique id that the click stored in Util.dataModel,
            // together with the auth token and language id.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getTrailerDetails").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("muvi_uniq_id", Util.dataModel.getMovieUniqueId());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String plistUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(plistUrl).build();
            Response response;
            try {
                // An IOException or a null body leaves responseStr null, which skips parsing;
                // onPostExecute then decides from whatever Util.dataModel already holds.
                response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    responseStr = null;
                    Util.logD(TAG, "Null Data Received");
                }
            } catch (IOException ioe) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + ioe.toString());
            }
            try {
                if (responseStr != null) {
                    JSONObject responseObject = new JSONObject(responseStr);
                    // Only a code of 200 leads to the trailer details being read.
                    statusCode = Integer.parseInt(responseObject.optString("code"));
                    message = responseObject.optString("msg", "");
                    if (statusCode == 200) {
                        JSONArray trailerDetails = responseObject.optJSONObject("data").optJSONArray("trailer_details");

                        // Each entry overwrites the video URL, the third-party URL and the license
                        // URL, so the last entry's values remain. Subtitles from every entry
                        // accumulate across the three parallel lists.
                        for (int i = 0; i < trailerDetails.length(); ++i) {
                            Util.dataModel.setVideoUrl(trailerDetails.getJSONObject(i).optString("trailer_url", Util.emptyString));
                            Util.dataModel.setThirdPartyUrl(trailerDetails.getJSONObject(i).optString("third_party_url", Util.emptyString));
                            Util.ylicence = trailerDetails.getJSONObject(i).optString("license_url", Util.emptyString);

                            JSONArray SubArr = trailerDetails.getJSONObject(i).optJSONArray("subTitle");
                            if (SubArr != null && SubArr.length() > 0) {
                                Util.ccbuttoncheck = 1;
                                for (int k = 0; k < SubArr.length(); k++) {
                                    SubTitleName.add(SubArr.getJSONObject(k).optString("language").trim());
                                    FakeSubTitlePath.add(SubArr.getJSONObject(k).optString("url").trim());
                                    SubTitleLanguage.add(SubArr.getJSONObject(k).optString("code").trim());
                                }
                            }

                        }

                    }
                }
            } catch (JSONException jsone) {
                Util.logD(TAG, "JSONException =>\n" + jsone.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Util.logD(TAG, "VideoURL => " + Util.dataModel.getVideoUrl());
            // The task's own dialog is hidden before any subtitle progress bar is shown.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.hide();
                pDialog = null;
            }

            // A hosted video URL takes priority, then a third-party URL, then a toast with the
            // server message. matches("") is true only for an empty string.
            if (!Util.dataModel.getVideoUrl().matches("")) {

                // Earlier subtitle files are deleted and a new progress bar is shown. Then the
                // first queued URL starts the download chain, which ends in pageNavigate.
                if (FakeSubTitlePath.size() > 0) {
                    Util.deleteAllSubtitles(mContext);
                    progressBarHandler = new ProgressBarHandler(mContext);
                    progressBarHandler.show();
                    Download_SubTitle(FakeSubTitlePath.get(0).trim());
                } else {
                    pageNavigate();
                }

            } else if (!Util.dataModel.getThirdPartyUrl().matches("")) {
                String thirdPartyUrl = Util.dataModel.getThirdPartyUrl();
                // The video id is taken as the last path segment; for example, ".../embed/abc123"
                // gives "abc123".
                String[] urlsplit = thirdPartyUrl.split("/");
                String EmbeddedURLID = urlsplit[urlsplit.length - 1];
                Util.logD("Embedded URL ID", EmbeddedURLID);
                Intent browserIntent, YTintent;
                // Checks whether the YouTube API service on the device reports SUCCESS.
                boolean isYoutubeInstalled = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext).equals(YouTubeInitializationResult.SUCCESS);

                if (isYoutubeInstalled) {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + EmbeddedURLID));
                } else {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + EmbeddedURLID));
                }
                if ((thirdPartyUrl.contains("://www.youtube") || thirdPartyUrl.contains("://www.youtu.be")) && !thirdPartyUrl.contains("live_stream?channel") && isYoutubeInstalled) {
                    YTintent = new Intent(mContext, YoutubePlayer.class);
                    YTintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(YTintent);
                } else {
                    YTintent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                    YTintent.putExtra("videoUrl", thirdPartyUrl);
                    startActivity(YTintent);
                }
            } else {
                // With neither URL set, the server's msg is shown, which is empty when the request
                // or parsing failed.
                Util.showToastMessage(mContext, message);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the task's dialog on the UI thread before the background request starts.
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }
    }
}
