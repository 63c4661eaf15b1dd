/*
 * Shows the seasons and episodes of one series, plays a delayed muted-looking preview of the
 * selected episode, and starts playback of an episode after login, entitlement and speed checks.
 * Two entry modes feed episodes in: a season page is resolved through a season-details request,
 * while a series page brings its season list in the intent. Either way, the episode task's
 * callback fills seasonItems. Grid selection then drives updateMetadata and the preview timer.
 * Pressing play builds the shared Util.dataModel, then chains user validation, optional
 * monetization lookup, a bandwidth probe, video-details parsing and sequential subtitle downloads
 * before pageNavigate opens the ad or main player. Most steps run on background threads and hop
 * back to the UI thread before touching views or starting the next AsyncTask.
 */
package com.home.tvod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildSelectedListener;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.home.apisdk.apiController.GetEpisodeDeatailsAsynTask;
import com.home.apisdk.apiModel.Episode_Details_input;
import com.home.apisdk.apiModel.Episode_Details_output;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.EpisodeAdapter;
import com.home.tvod.adaptor.SeasonGridAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.DataModel;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.model.SeasonItem;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.util.ContentDetailsResizableCustomView;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the episode task's listener, so onGetEpisodeDetailsPreExecuteStarted and
 * onGetEpisodeDetailsPostExecuteCompleted arrive on the UI thread once the task passed in
 * getEpisodeDetailsAPI runs.
 */
public class EpisodeDetailsActivity extends AppCompatActivity implements GetEpisodeDeatailsAsynTask.GetEpisodeDetailsListener {

    private static final String TAG = EpisodeDetailsActivity.class.getSimpleName();
    ImageView overlay, background_image;
    /**
     * The season grid lists season labels, and the episode grid lists seasonItems. Only the
     * episode grid's selection listener feeds updateMetadata and, through it, the preview player.
     */
    HorizontalGridView seasonGridView, episodeGridView;
    EpisodeAdapter episodeAdapter;
    RelativeLayout playerParent;
    PlayerView playerView;
    /**
     * Preview player. It is built lazily by initializePlayer and set back to null by
     * releasePlayer, so a non-null value means a preview is loading or playing.
     */
    SimpleExoPlayer player;
    ProgressBarHandler progressBarHandler;
    View muvinameview, vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5,
            vertical_line6;
    TextView home, search, category, favorite, mylibrary, accounts, watchhistory, login;
    TextView movie_name, story;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    Context mContext;
    LinearLayout meta_data_linear;
    /**
     * These references keep the most recent task of each kind. Only getEpisodeDeatailsAsynTask is
     * checked before a new one is started; the other two are simply overwritten.
     */
    AsyncLoadVideoUrls asyncLoadVideoUrls;
    GetEpisodeDeatailsAsynTask getEpisodeDeatailsAsynTask;
    AsyncValidateUserDetails asyncValidateUserDetails;
    /**
     * Delay in milliseconds between selecting an episode and loading its preview, so scrolling
     * quickly through the grid does not start a player for each episode passed.
     */
    private static final long PREVIEW_PLAYER_WAIT_TIME = 3000L;
    /**
     * One Timer per scheduled preview. startPreviewPlayer replaces it and stopPreviewPlayer
     * cancels it.
     */
    Timer playerTimer;
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    private PlaybackStateListener playbackStateListener;
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * The queue capacity equals maximumPoolSize. With ThreadPoolExecutor rules, the first 60 tasks
     * each get a thread, the next 80 wait in the queue, up to 20 more threads are added after
     * that, and anything beyond is rejected. onCreate also lets the core threads time out after 10
     * idle seconds.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * A RESULT_OK result under this code re-runs user validation, the same as the plan-selection
     * code 9897.
     */
    public static final int VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE = 9898;
    /**
     * parent_permalink identifies the series in every episode request. season_number and
     * parent_title come from the season-details response or the episode callback, and
     * parent_banner becomes the page background.
     */
    String season_number = "", parent_title = "", parent_permalink = "", season_permalink = "", parent_banner = "";
    /**
     * Written by updateMetadata for the currently selected episode, then read by playContent and
     * planSelectionNavigate.
     */
    String selected_content_name = "", episode_number = "";
    /**
     * This same list instance is given to EpisodeAdapter. It is only cleared, refilled or edited
     * in place, never reassigned, and notifyDataSetChanged follows each fill.
     */
    ArrayList<SeasonItem> seasonItems = new ArrayList<>();
    /**
     * Subtitle bookkeeping for one play attempt. SubTitleName and SubTitleLanguage run parallel to
     * the remote URLs in FakeSubTitlePath, which is consumed from the front as a download queue.
     * SubTitlePath collects the local file written for each download, and all four are cleared at
     * the start of playContent.
     */
    ArrayList<String> SubTitleName = new ArrayList<String>(), SubTitlePath = new ArrayList<String>(),
            FakeSubTitlePath = new ArrayList<String>(), SubTitleLanguage = new ArrayList<String>();
    /**
     * Parallel lists: the label at index i, such as "720p" or "BEST", names the stream URL at the
     * same index in ResolutionUrl. Both are handed to Util.dataModel.
     */
    private ArrayList<String> ResolutionFormat = new ArrayList<String>();
    private ArrayList<String> ResolutionUrl = new ArrayList<String>();
    /**
     * Season labels taken from the "total_session" intent extra. session_length is the count
     * copied into seasons.
     */
    String[] session_data;
    int session_length = 0;
    ArrayList<String> seasons = new ArrayList<>();
    ArrayList<String> metaDataList = new ArrayList<String>();
    int isPPV = 0, isAPV = 0, isFreeContent = 0;
    int contentTypesId = 3;
    /**
     * Shared client for the API calls. checkNetworkSpeed builds its own separate client for the
     * speed probe.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Line limit passed to doResizeTextView for the episode story.
     */
    private static final int MAX_LINES = 5;
    private Toolbar mActionBarToolbar;
    /**
     * Built once in onCreate and reused for every preview MediaSource.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Content id returned by the episode callback. It goes into DataModel and PrePlayingData as
     * the movie id for validation, monetization and video-detail requests.
     */
    private String movieUniqueIds;
    /**
     * Preview stream of the selected episode. An empty or null value means startPreviewPlayer
     * schedules nothing.
     */
    String preview_video_url = "";
    TextView title;
    /**
     * Directory for downloaded subtitle files, set inside DownloadFileFromURL.
     */
    File mediaStorageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A pref value of 1 selects the TV layout. The same check later picks the episode item
        // layout, the story width and the meta text size.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_episode_details_tv);
        } else {
            setContentView(R.layout.activity_episode_details);
        }
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        overlay = (ImageView) findViewById(R.id.overlay_view);
        // On Fire devices below API 25 the overlay is loaded through Glide. Every other device
        // sets the drawable directly.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            Glide.with(this).load(R.drawable.home_page_overlay).into(overlay);
        else
            overlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.home_page_overlay, null));
        languagePreference = new LanguagePreference(getApplicationContext());
        home = (TextView) findViewById(R.id.home);
        search = (TextView) findViewById(R.id.search);
        category = (TextView) findViewById(R.id.category);
        favorite = (TextView) findViewById(R.id.favorite);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        login = (TextView) findViewById(R.id.login);
        // getSeasonDetails replaces this handler with a new instance, so showProgressBar and
        // dismissProgressBar always act on whichever instance was created last.
        progressBarHandler = new ProgressBarHandler(this);
        muvinameview = findViewById(R.id.movie_name_view);
        meta_data_linear = (LinearLayout) findViewById(R.id.meta_data_linear);
        movie_name = (TextView) findViewById(R.id.movie_name);
        story = (TextView) findViewById(R.id.story);
        playerParent = (RelativeLayout) findViewById(R.id.playerParent);
        playerView = (PlayerView) findViewById(R.id.playerView);
        background_image = (ImageView) findViewById(R.id.imgss);
        seasonGridView = (HorizontalGridView) findViewById(R.id.season_grid_view);
        episodeGridView = (HorizontalGridView) findViewById(R.id.episode_grid_view);
        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);
        // Each label is looked up by key in the language preference, and the English text is the
        // fallback when no translation is stored.
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));
        // Only the non-TV layout enlarges the menu to 21. The float overload of setTextSize uses
        // scaled pixels.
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
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), story);
        // When the story text receives focus, a DPAD_UP key-down is pushed through this activity's
        // own dispatchKeyEvent and the preview is stopped, so focus does not stay on the story
        // while a preview runs.
        story.setOnFocusChangeListener((view, b) -> {
            if (b) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                stopPreviewPlayer();
            }
        });
        // Home is the only menu item that also finishes this screen. The other items leave it on
        // the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));
        // Favourites open only when the favourite feature pref is 1. Any other value shows a
        // localized toast instead.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });
        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));
        login.setOnClickListener(view -> navigateToActivity(LoginActivity.class));
        // Picks the episode card layout with the same TV flag used for setContentView.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            episodeAdapter = new EpisodeAdapter(this, R.layout.item_grid_episode_layout_tv, seasonItems);
        } else {
            episodeAdapter = new EpisodeAdapter(this, R.layout.item_grid_episode_layout, seasonItems);
        }
        episodeGridView.setAdapter(episodeAdapter);
        // Selection, not a click, drives the metadata panel and restarts the preview timer, so
        // moving focus across cards with the D-pad updates the page.
        episodeGridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup viewGroup, View view, int position, long id) {
                // The grid also reports "no selection" (position -1, view null) while it is empty.
                if (position >= 0) updateMetadata(seasonItems.get(position));
            }
        });
        // The incoming intent only starts asynchronous requests. dataSourceFactory is therefore
        // assigned before any callback can run on the UI thread, and well before a preview is
        // built after its 3000 ms delay.
        handleInComingIntent(getIntent());
        dataSourceFactory = buildDataSourceFactory();
        playbackStateListener = new PlaybackStateListener();
        ((ThreadPoolExecutor) threadPoolExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * A season page, flagged by "is_season_page", provides permalinks and needs a network lookup
     * to learn its season number. Any other intent provides the series permalink, banner and
     * season list, and loads the first season directly.
     */
    private void handleInComingIntent(Intent incomingIntent) {
        if (incomingIntent.getBooleanExtra("is_season_page", false)) {
            parent_permalink = incomingIntent.getStringExtra("parent_permalink");
            season_permalink = incomingIntent.getStringExtra("season_permalink");
            getSeasonDetails();
        } else {
            parent_permalink = incomingIntent.getStringExtra("permalink");
            parent_banner = incomingIntent.getStringExtra("tv_banner");
            // session_data and session_length keep their previous values when the extra is absent.
            // This branch therefore expects a non-empty "total_session" array, because the subList
            // copy and seasons.get(0) below read from it.
            if (incomingIntent.getStringArrayExtra("total_session") != null) {
                session_data = incomingIntent.getStringArrayExtra("total_session");
                session_length = session_data.length;
            }
            // Copies the first session_length labels into a new ArrayList. For example, the array
            // {"1","2","3"} gives seasons ["1","2","3"], and season "1" is fetched first.
            seasons = new ArrayList<>(Arrays.asList(session_data).subList(0, session_length));
            SeasonGridAdapter seasonGridAdapter = new SeasonGridAdapter(mContext, seasons);
            seasonGridView.setAdapter(seasonGridAdapter);
            getEpisodeDetailsAPI(seasons.get(0));
        }
    }

    /**
     * Asks the server for the season's details with a GET carrying the auth token, season
     * permalink and locale prefs. OkHttp runs the call on its own thread, so the callbacks post
     * view work back with runOnUiThread.
     */
    private void getSeasonDetails() {
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();
        // Util.rootUrl() is trimmed and suffixed with the endpoint name before parsing. The
        // builder then URL-encodes each query value.
        HttpUrl.Builder authBuilder = HttpUrl.parse(Util.rootUrl().trim() + "seasonDetails").newBuilder();
        authBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        authBuilder.addQueryParameter("permalink", season_permalink);
        authBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        authBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        authBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
        authBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
        String url = authBuilder.build().toString();
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> dismissProgressBar());
                if (e instanceof SocketTimeoutException) {
                    Util.logD(TAG, "ConnectTimeoutException =>\n" + e.toString());
                } else {
                    Util.logD("HTTP Error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(() -> dismissProgressBar());
                // A non-2xx status closes the response and throws before the body is read, so
                // handleResponse is not reached.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.body() != null) {
                    // The body is read as a string on the OkHttp thread and parsed there too.
                    String res = response.body().string();
                    handleResponse(res);
                }
            }
        });
    }

    /**
     * Parses the season-details JSON on the OkHttp callback thread. Only a "code" of 200
     * continues; an empty string, a null or another code returns silently, and a JSONException is
     * only printed.
     */
    private void handleResponse(String response) {
        Util.logD("Response", response);
        if (response == null || response.equals("")) {
            return;
        }
        try {
            JSONObject subObj = new JSONObject(response);
            int responseCode = subObj.optInt("code", 0);
            if (responseCode == 200) {
                JSONObject jsonObject = subObj.optJSONObject("movie");
                // Missing fields fall back to defaults. The season number defaults to "0", which
                // is then sent as the series number of the episode request.
                season_number = jsonObject.optString("season_number", "0");
                String content_name = jsonObject.optString("name", "");
                String story = jsonObject.optString("description", "");
                String is_episode = jsonObject.optString("is_episode", "1");
                String banner = jsonObject.optString("poster_for_tv", "");
                parent_banner = jsonObject.optString("tv_banner", "");
                parent_title = jsonObject.optString("parent_title", "");
                // Starting the episode AsyncTask has to happen on the main thread, so both the
                // progress-bar dismissal and the request are posted to the UI thread.
                runOnUiThread(() -> {
                    if (progressBarHandler.isShowing()) {
                        progressBarHandler.dismiss();
                    }
                    getEpisodeDetailsAPI(season_number);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given screen without a transition animation and keeps this activity running
     * underneath.
     */
    private void navigateToActivity(Class<?> myClass) {
        final Intent intent = new Intent(mContext, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Runs each time an episode card is selected. It restarts the preview countdown for the new
     * episode, rebuilds the metadata row and story, and records the selected name and episode
     * number for playContent.
     */
    private void updateMetadata(SeasonItem seasonItem) {
        preview_video_url = seasonItem.getPreviewVideoUrl();
        startPreviewPlayer();
        meta_data_linear.removeAllViews();
        metaDataList = new ArrayList<String>();
        // Builds the season and episode tag. For example, season "2" and episode "5" give "S2 :
        // E5".
        String seasonEpisode = "S" + seasonItem.getSeasonNo() + " : E" + seasonItem.getEpisodeNo();
        metaDataList.add(seasonEpisode);
        String duration = Util.formatVideoDuration(seasonItem.getVideo_duration(),
                Util.DURATION_FORMAT.STANDARD);
        // The formatted duration is added only when it is not blank, so the row holds one or two
        // entries.
        if (duration.trim().length() > 0) {
            metaDataList.add(duration);
        }
        // Separators go only between entries. Two entries give the views text, separator, text.
        for (int j = 0; j < metaDataList.size(); j++) {
            String metaData = metaDataList.get(j);
            if (j != 0)
                meta_data_linear.addView(getSeparator());
            meta_data_linear.addView(getMetaText(metaData));
        }
        selected_content_name = seasonItem.getSeasonContentName();
        episode_number = seasonItem.getEpisodeNo();
        movie_name.setText(seasonItem.getSeasonContentName());
        muvinameview.setVisibility(View.VISIBLE);
        // This helper view is never added to the layout. It is configured here and then used only
        // for its doResizeTextView call on the story below.
        ContentDetailsResizableCustomView contentDetailsResizableCustomView = new ContentDetailsResizableCustomView(mContext);
        contentDetailsResizableCustomView.setImageurl(seasonItem.getPosterForTv());
        contentDetailsResizableCustomView.setStory(seasonItem.getSeasonStory());
        contentDetailsResizableCustomView.setArtistName(seasonItem.getSeasonContentName());
        contentDetailsResizableCustomView.setReleasedate("");
        contentDetailsResizableCustomView.setGen("");
        contentDetailsResizableCustomView.setDuratin("");
        // The story is placed below the metadata row with an 8dp top margin and a 28dp end (right)
        // margin, converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.meta_data_linear);
        layoutParams.setMargins(0, Util.convertDpToPixel(mContext, 8), Util.convertDpToPixel(mContext, 28), 0);
        story.setLayoutParams(layoutParams);
        // setMaxWidth takes raw pixels: 700 for the TV layout and 450 otherwise.
        story.setMaxWidth(preferenceManager.getTvlayoutFromPref() == 1 ? 700 : 450);
        // A blank story clears the text and skips resizing. Otherwise the story is rendered from
        // HTML and cut to MAX_LINES with a localized "View All" label.
        if (seasonItem.getSeasonStory().trim().length() == 0) {
            story.setText("");
        } else {
            story.setText(HtmlCompat.fromHtml(seasonItem.getSeasonStory(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            contentDetailsResizableCustomView.doResizeTextView(story, MAX_LINES, languagePreference.getTextofLanguage("VIEW_MORE", "View All"), true);
        }
        // The background always shows the series banner, not a per-episode image, so it is the
        // same for every selected card.
        Glide.with(this).load(parent_banner.trim()).into(background_image);
    }

    /**
     * Builds a thin vertical divider 1dp wide and 10dp tall, with 8dp of margin on each side, in
     * the description colour.
     */
    private View getSeparator() {
        View view = new View(mContext);
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.video_description));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.convertDpToPixel(mContext, 1), Util.convertDpToPixel(mContext, 10));
        params.setMarginStart(Util.convertDpToPixel(mContext, 8));
        params.setMarginEnd(Util.convertDpToPixel(mContext, 8));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Creates one metadata label in the light font: 12sp in the TV layout and 15sp otherwise.
     */
    private TextView getMetaText(String data) {
        TextView metaText = new TextView(mContext);
        metaText.setText(data);
        metaText.setTextColor(ContextCompat.getColor(mContext, R.color.video_description));
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.light_fonts), metaText);
        return metaText;
    }

    /**
     * Clears the episode list first, so the coming callback takes the fresh-list branch instead of
     * editing the old season's items in place.
     */
    public void getNewSeasonData(String season_no) {
        seasonItems.clear();
        getEpisodeDetailsAPI(season_no);
    }

    /**
     * Builds the episode request for one season of the series named by parent_permalink, with up
     * to "100" episodes, the auth token, the optional user id and the locale prefs, and runs it as
     * an AsyncTask that reports back to this activity.
     */
    private void getEpisodeDetailsAPI(String season_no) {
        Episode_Details_input episode_details_input = new Episode_Details_input();
        episode_details_input.setAuthtoken(Util.authTokenStr);
        episode_details_input.setPermalink(parent_permalink);
        episode_details_input.setSeries_number(season_no);
        episode_details_input.setLimit("100");
        // The user id is sent only when one is stored, so a guest request leaves it unset.
        if (preferenceManager.getUseridFromPref() != null) {
            episode_details_input.setUserid(preferenceManager.getUseridFromPref());
        }
        episode_details_input.setLang_code(preferenceManager.getLanguageidFromPref());
        episode_details_input.setCountry(preferenceManager.getCountryCodeFromPref());
        episode_details_input.setState(preferenceManager.getStateFromPref());
        episode_details_input.setCity(preferenceManager.getCityFromPref());
        if (Util.checkNetwork(mContext)) {
            // A still-running earlier request is cancelled, and a cancelled AsyncTask does not
            // deliver onPostExecute. This keeps a slower, older season from overwriting the season
            // just asked for.
            if (getEpisodeDeatailsAsynTask != null && getEpisodeDeatailsAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
                getEpisodeDeatailsAsynTask.cancel(true);
            }
            getEpisodeDeatailsAsynTask = new GetEpisodeDeatailsAsynTask(episode_details_input,
                    this, this);
            getEpisodeDeatailsAsynTask.execute();
        } else {
            // Without a network connection, nothing is requested and only a localized toast is
            // shown.
            Util.showToastMessage(mContext, LanguagePreference.getLanguagePreference(mContext).getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
        }
    }

    @Override
    public void onGetEpisodeDetailsPreExecuteStarted() {
        showProgressBar();
    }

    /**
     * Receives the parsed episodes on the UI thread. The movie id and parent title are stored for
     * playback, and seasonItems is filled from the episode array. An empty array shows a "No
     * Episode" toast and leaves the grid as it was.
     */
    @Override
    public void onGetEpisodeDetailsPostExecuteCompleted(Episode_Details_output episode_details_output, int status, int getAdsList, String ads_network, String movieUniqueIds) {
        dismissProgressBar();
        this.movieUniqueIds = movieUniqueIds;
        parent_title = episode_details_output.getName();
        if (episode_details_output.getEpisodeArray().size() > 0) {
            ArrayList<SeasonItem> seasonList = new ArrayList<>();
            for (int x = 0; x < episode_details_output.getEpisodeArray().size(); x++) {
                String movie_name = episode_details_output.getEpisodeArray().get(x).getEpisode_title();
                String story = episode_details_output.getEpisodeArray().get(x).getEpisode_story();
                String series_main_no = episode_details_output.getEpisodeArray().get(x).getSeries_number();
                String episode_no = episode_details_output.getEpisodeArray().get(x).getEpisode_number();
                String stream_id = episode_details_output.getEpisodeArray().get(x).getMovie_stream_uniq_id();
                String third_party_url = episode_details_output.getEpisodeArray().get(x).getThirdparty_url();
                String video_duration = episode_details_output.getEpisodeArray().get(x).getVideo_duration();
                String watch_duration = episode_details_output.getEpisodeArray().get(x).getWatch_duration();
                String poster_for_tv = episode_details_output.getEpisodeArray().get(x).getMovieUrlForTv();
                String isMediaPublished = episode_details_output.getEpisodeArray().get(x).getIsMediaPublished();
                String previewVideoUrl = episode_details_output.getEpisodeArray().get(x).getPreviewVideoUrl();
                // When seasonItems already holds entries, each entry at index x is updated in
                // place rather than replaced. This branch needs seasonItems to be at least as long
                // as the response array. getNewSeasonData clears the list so that a new season
                // takes the other branch.
                if (seasonItems.size() > 0) {
                    seasonItems.get(x).setSeasonContentName(movie_name);
                    seasonItems.get(x).setSeasonStory(story);
                    seasonItems.get(x).setSeasonNo(series_main_no);
                    seasonItems.get(x).setEpisodeNo(episode_no);
                    seasonItems.get(x).setEpisodeStreamUniqueId(stream_id);
                    seasonItems.get(x).setEpisodeThirdPartyUrl(third_party_url);
                    seasonItems.get(x).setVideo_duration(video_duration);
                    seasonItems.get(x).setVideo_duration_progress(watch_duration);
                    seasonItems.get(x).setPosterForTv(poster_for_tv);
                    seasonItems.get(x).setPreviewVideoUrl(previewVideoUrl);
                } else {
                    seasonList.add(new SeasonItem(movie_name, story, series_main_no, episode_no, stream_id, third_party_url, video_duration, watch_duration, poster_for_tv, isMediaPublished, previewVideoUrl));
                }
            }
            // Fresh items are collected in a separate list and added in one step, after the loop
            // has read every episode.
            if (seasonItems.size() <= 0) {
                seasonItems.addAll(seasonList);
            }
            episodeAdapter.notifyDataSetChanged();
            seasonGridView.setVisibility(View.VISIBLE);
            // Moves selection to the first card and gives the grid focus, so the first episode
            // becomes the selected one once the grid lays out.
            episodeGridView.setSelectedPosition(0);
            episodeGridView.requestFocus();
        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("NO_EPISODE", "No Episode Available"));
        }
    }

    /**
     * Starts playback of the episode at playPosition. Only media published as "1" proceeds. The
     * method fills the global Util.dataModel that every later step reads, then branches: a
     * logged-in free user or a login-free app goes straight to the speed probe, a logged-in paying
     * user is validated first, and a guest is sent to login.
     */
    public void playContent(int playPosition) {
        stopPreviewPlayer();
        if (seasonItems.get(playPosition).getIsMediaPublished().equals("1")) {
            SeasonItem seasonItem = seasonItems.get(playPosition);
            // Closed captions are reset for this attempt. AsyncLoadVideoUrls sets the flag to 1
            // only when subtitles come back.
            Util.ccbuttoncheck = 0;
            DataModel dataModel = new DataModel();
            dataModel.setParentTitle(parent_title);
            // The episode text is built from selected_content_name, season_number and
            // episode_number. These are the values stored by updateMetadata and the season lookup,
            // not values read from playPosition.
            dataModel.setEpisodeText(Util.getEpisodeText(selected_content_name, season_number, episode_number));
            dataModel.setContentTypesId(contentTypesId);
            dataModel.setIsFreeContent(isFreeContent);
            dataModel.setIsConverted(1);
            dataModel.setMovieUniqueId(movieUniqueIds);
            dataModel.setStreamUniqueId(seasonItem.getEpisodeStreamUniqueId());
            dataModel.setThirdPartyUrl(seasonItem.getEpisodeThirdPartyUrl());
            dataModel.setVideoTitle(seasonItem.getSeasonContentName());
            dataModel.setVideoStory(seasonItem.getSeasonStory());
            dataModel.setEpisode_id(seasonItem.getEpisodeStreamUniqueId());
            dataModel.setSeason_id(seasonItem.getSeasonNo());
            dataModel.setPurchase_type("episode");
            dataModel.setTvPoster(seasonItem.getPosterForTv());
            // Util.dataModel is global state. The validation, monetization and video-detail tasks,
            // and the player screens opened later, all read this object.
            Util.dataModel = dataModel;
            Util.trailerplay = false;
            // The subtitle lists are emptied so entries from an earlier play attempt cannot mix
            // into this one.
            SubTitleName.clear();
            SubTitlePath.clear();
            FakeSubTitlePath.clear();
            SubTitleLanguage.clear();
            if (preferenceManager.getLoginFeatureFromPref() == 1) {
                if (preferenceManager.getUseridFromPref() != null) {
                    String freeuser = preferenceManager.getFreeuser();
                    // A stored free-user flag of "1" skips the entitlement check and goes straight
                    // to the bandwidth probe.
                    if (freeuser != null && freeuser.equals("1"))
                        checkNetworkSpeed("");
                    else {
                        asyncValidateUserDetails = new AsyncValidateUserDetails();
                        asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                    }
                } else {
                    startLoginFlow();
                }
            } else {
                checkNetworkSpeed("");
            }
        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("CONTENT_NOT_LIVE", "Content Has not live yet"));
        }
    }

    /**
     * A second play path that hands the chosen episode to PrePlayingActivity as a JSON string
     * instead of running the checks here. Only an isMediaPublished of exactly "0" is rejected; any
     * other value goes ahead.
     */
    public void playContent(SeasonItem seasonItem) {
        stopPreviewPlayer();
        if (seasonItem.getIsMediaPublished().equals("0")) {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("CONTENT_NOT_LIVE", "Content Has not live yet"));
            return;
        }
        PrePlayingData prePlayingData = new PrePlayingData(contentTypesId, movieUniqueIds,
                seasonItem.getEpisodeStreamUniqueId());
        prePlayingData.setContentTitle(seasonItem.getSeasonContentName());
        prePlayingData.setIsFreeContent(isFreeContent);
        prePlayingData.setIsConverted(1);
        prePlayingData.setParentTitle(parent_title);
        prePlayingData.setSeasonNo(seasonItem.getSeasonNo());
        prePlayingData.setEpisodeNo(seasonItem.getEpisodeNo());
        prePlayingData.setContentBanner(seasonItem.getPosterForTv());
        Intent intent = new Intent(mContext, PrePlayingActivity.class);
        intent.putExtra("pre_playing_data", Util.getGson().toJson(prePlayingData));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Request code 101 brings the login result back to onActivityResult, and
     * handleLoginPageResponse handles it.
     */
    private void startLoginFlow() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intent_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 101);
    }

    /**
     * Starts one download task. Each finished task starts the next one, so subtitles are fetched
     * one at a time.
     */
    public void Download_SubTitle(String url) {
        new DownloadFileFromURL().execute(url);
    }

    /**
     * Opens the ad player when the ad network id is 1, a pre-roll is set, no license URL came back
     * and playback is not resuming. Otherwise it resets adDirectedFrom and opens PlayerActivity.
     * Both screens receive the subtitle names and local paths.
     */
    private void pageNavigate() {
        if (Util.dataModel.getAdNetworkId() == 1 && Util.dataModel.getPreRoll() == 1 && Util.ylicence.trim().length() == 0 && !Util.resume_playback) {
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
     * Opens plan selection with the subscription and pay-per-view flags and the ids of the current
     * DataModel. Request code 9897 makes a successful return re-run user validation.
     */
    private void planSelectionNavigate(boolean has_subscription, boolean has_ppv) {
        Intent intent = new Intent(mContext, PlanSelectionActivity.class);
        intent.putExtra("has_sub", has_subscription);
        intent.putExtra("has_ppv", has_ppv);
        intent.putExtra("content_types_id", String.valueOf(Util.dataModel.getContentTypesId()));
        intent.putExtra("content_name", selected_content_name);
        intent.putExtra("movie_id", Util.dataModel.getMovieUniqueId().trim());
        intent.putExtra("stream_id", Util.dataModel.getStreamUniqueId().trim());
        intent.putExtra("season_no", season_number);
        intent.putExtra("episode_no", episode_number);
        startActivityForResult(intent, 9897);
    }

    /**
     * Only RESULT_OK with a non-null data intent is acted on. 101 and 201 are the login and
     * register screens, while 9897 and VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE both
     * restart validation after a purchase screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        handleLoginPageResponse(intent);
                    }
                }
                break;
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        handleRegisterPageResponse(intent);
                    }
                }
                break;
            case 9897:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        asyncValidateUserDetails = new AsyncValidateUserDetails();
                        asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                    }
                }
                break;
            case VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        asyncValidateUserDetails = new AsyncValidateUserDetails();
                        asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result enum is read from the "user_auth_activity_result" extra. A successful login
     * resumes the play flow with validation. A register request opens the register screen under
     * 201, and its result can send the user back here under 101, so the two screens can hand off
     * to each other repeatedly.
     */
    private void handleLoginPageResponse(Intent intent) {
        Util.USER_AUTH_ACTIVITY_RESULT user_auth_activity_result =
                (Util.USER_AUTH_ACTIVITY_RESULT) intent.getSerializableExtra("user_auth_activity_result");
        switch (user_auth_activity_result) {
            case LOGIN_SUCCESS:
                asyncValidateUserDetails = new AsyncValidateUserDetails();
                asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                break;

            case LOGIN_FAILED:
                Util.showToastMessage(mContext, "Login Failed");
                break;

            case REGISTER_REQUEST:
                Intent intent2 = new Intent(mContext, RegisterActivity.class);
                intent2.putExtra("intent_from_playlist", true);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent2, 201);
                break;

            default:
                Util.showToastMessage(mContext, "Error Occurred!");
                break;
        }
    }

    /**
     * Mirrors handleLoginPageResponse. A successful registration resumes validation, and a login
     * request reopens the login screen under 101.
     */
    private void handleRegisterPageResponse(Intent intent) {
        Util.USER_AUTH_ACTIVITY_RESULT user_auth_activity_result =
                (Util.USER_AUTH_ACTIVITY_RESULT) intent.getSerializableExtra("user_auth_activity_result");
        switch (user_auth_activity_result) {
            case REGISTER_SUCCESS:
                asyncValidateUserDetails = new AsyncValidateUserDetails();
                asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                break;

            case REGISTER_FAILED:
                Util.showToastMessage(mContext, "Register Failed");
                break;

            case LOGIN_REQUEST:
                Intent intent2 = new Intent(mContext, LoginActivity.class);
                intent2.putExtra("intent_from_playlist", true);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent2, 101);
                break;

            default:
                Util.showToastMessage(mContext, "Error Occurred!");
                break;
        }
    }

    /**
     * Asks the server whether the current user may watch the episode in Util.dataModel. It runs on
     * threadPoolExecutor, and the numeric "code" in the response chooses the next step in
     * onPostExecute.
     */
    private class AsyncValidateUserDetails extends AsyncTask<Void, Void, Void> {

        int status = 0;
        String validUserStr = null;
        String responseStr = null;
        String userMessage;

        @Override
        protected Void doInBackground(Void... params) {
            // The query carries the user id, movie id, season id (the season number stored in
            // DataModel) and episode id (the stream id), plus the locale prefs, with purchase type
            // set to episode.
            HttpUrl.Builder authBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();
            authBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            authBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref().trim());
            authBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            authBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);
            authBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
            authBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
            authBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            authBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            authBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            authBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            String url = authBuilder.build().toString();
            Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
            Response response;
            try {
                // A blocking execute is allowed here because doInBackground runs off the main
                // thread. An IOException or an empty body leaves responseStr null and status 0.
                response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }

            try {
                if (responseStr != null) {
                    JSONObject obj = new JSONObject(responseStr);
                    // "code" is read as text and parsed. A missing or non-numeric code throws,
                    // which is caught below and resets status to 0, so onPostExecute falls through
                    // to the "no video available" toast.
                    status = Integer.parseInt(obj.optString("code"));
                    validUserStr = obj.optString("status");
                    userMessage = obj.optString("msg");
                }
            } catch (Exception e) {
                status = 0;
                Util.logD(TAG, "JSON Exception =>\n" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();
            // 425, 426, 428 and 430 look up purchase options. 427, 431 and 411 show the server's
            // message. 429 is decided by the "status" text. Every other code, including 0 after a
            // failure, shows a generic toast.
            if (status == 425 || status == 426 || status == 430 || status == 428) {
                new AsyncLoadMonetizationDetails().execute();
            } else if (status == 427 || status == 431 || status == 411) {
                Util.showToastMessage(mContext, userMessage);
            } else if (status == 429) {
                if (validUserStr != null) {
                    // With code 429, a status of "OK" goes on to the bandwidth probe when a
                    // network is present, and "Unpaid" looks up purchase options. Any other status
                    // text does nothing further.
                    if (validUserStr.trim().equalsIgnoreCase("OK") || validUserStr.trim().matches("OK") || validUserStr.trim().equals("OK")) {
                        if (Util.checkNetwork(mContext)) {
                            checkNetworkSpeed("");
                        } else {
                            Util.showToastMessage(mContext, getResources().getString(R.string.no_internet_connection_str));
                        }
                    } else if (validUserStr.trim().equalsIgnoreCase("Unpaid") || validUserStr.trim().matches("Unpaid")
                            || validUserStr.trim().equals("Unpaid")) {
                        new AsyncLoadMonetizationDetails().execute();
                    }
                }
            } else {
                Util.showToastMessage(mContext, getResources().getString(R.string.no_video_available_str));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }
    }

    /**
     * Fetches the purchase options for the current movie and stream, and either opens plan
     * selection or shows a message. It is started with execute(), which runs on AsyncTask's serial
     * executor rather than threadPoolExecutor. isPPV here is a separate field that hides the
     * activity's own isPPV.
     */
    private class AsyncLoadMonetizationDetails extends AsyncTask<String, Void, Void> {

        String responseStr = null;
        int status = 0, isPPV = 0, subscription_bundles = 0, voucher = 0;
        String msg;

        @Override
        protected Void doInBackground(String... s) {
            HttpUrl.Builder authBuilder = HttpUrl.parse(Util.rootUrl().trim() + "GetMonetizationDetails").newBuilder();
            authBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            authBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            authBuilder.addQueryParameter("stream_id", Util.dataModel.getStreamUniqueId().trim());
            authBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            authBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);
            authBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            authBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            authBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            authBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            String url = authBuilder.build().toString();
            Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
            Response response;
            try {
                // Failure handling matches the validation task: an IOException or an empty body
                // leaves responseStr null, and onPostExecute reports an error.
                response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }
            try {
                JSONObject response_json = null;
                if (responseStr != null) {
                    response_json = new JSONObject(responseStr);
                    status = Integer.parseInt(response_json.optString("code"));
                    msg = response_json.optString("msg");
                }
                // response_json is assigned only when status could be parsed, so it is non-null
                // whenever this 200 branch runs.
                if (status == 200) {
                    JSONObject monetization_plans = response_json.getJSONObject("monetization_plans");
                    // A plan flag is parsed only when the key exists and its text is neither blank
                    // nor the word "null". Otherwise the flag is 0. For example, "ppv":"1" sets
                    // isPPV to 1, and "ppv":"null" leaves it 0.
                    if (monetization_plans.has("ppv") && monetization_plans.optString("ppv") != null && !monetization_plans.optString("ppv").trim().isEmpty() && !monetization_plans.optString("ppv").trim().equals("null") && !monetization_plans.optString("ppv").trim().matches("")) {
                        isPPV = Integer.parseInt(monetization_plans.optString("ppv"));
                    } else {
                        isPPV = 0;
                    }
                    if (monetization_plans.has("voucher") && monetization_plans.optString("voucher") != null && !monetization_plans.optString("voucher").trim().isEmpty() && !monetization_plans.optString("voucher").trim().equals("null") && !monetization_plans.optString("voucher").trim().matches("")
                    ) {
                        voucher = Integer.parseInt(monetization_plans.optString("voucher"));

                    } else {
                        voucher = 0;
                    }
                    if (monetization_plans.has("voucher") && monetization_plans.optString("voucher") != null && !monetization_plans.optString("voucher").trim().isEmpty() && !monetization_plans.optString("voucher").trim().equals("null") && !monetization_plans.optString("voucher").trim().matches("")
                    ) {
                        voucher = Integer.parseInt(monetization_plans.optString("voucher"));

                    } else {
                        voucher = 0;
                    }
                    // subscription_bundles is parsed by the same rule as ppv and voucher.
                    if (monetization_plans.has("subscription_bundles") && monetization_plans.optString("subscription_bundles") != null && !monetization_plans.optString("subscription_bundles").trim().isEmpty() && !monetization_plans.optString("subscription_bundles").trim().equals("null") && !monetization_plans.optString("subscription_bundles").trim().matches("")
                    ) {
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
            dismissProgressBar();
            // A null response is checked first. A parsed non-200 code shows the server's msg.
            if (responseStr == null) {
                Util.showToastMessage(mContext, "Error in fetching data");
            } else if (status == 200) {
                String msg = languagePreference.getTextofLanguage("ACTIVATE_FROM_WEB", "You are not authorised to view this content. Please activate from website")
                        + " " + getResources().getString(R.string.studio_site);
                // With monetization switched off in AppConfig, a fixed message is shown in a
                // dialog that finishes this activity when dismissed.
                if (!AppConfig.MONETIZATION_ENABLED) {
                    Util.showActivityFinishingDialog(EpisodeDetailsActivity.this, "Welkom by Kykhuis TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kykhuis.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App)."
                            , languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), true, false);
                } else {
                    // Pay-per-view together with subscription offers both plans. Pay-per-view
                    // alone offers only that plan. Either one needs IS_PPV_ENABLED, or a fixed
                    // message is shown instead. A subscription alone always opens plan selection.
                    if (isPPV == 1 && subscription_bundles == 1) {
                        if (AppConfig.IS_PPV_ENABLED) {
                            planSelectionNavigate(true, true);
                        } else {
                            Util.showToastMessage(mContext, "Welkom by Kykhuis TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kykhuis.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                        }
                    } else if (isPPV == 1) {
                        if (AppConfig.IS_PPV_ENABLED) {
                            planSelectionNavigate(false, true);
                        } else {
                            Util.showToastMessage(mContext, "Welkom by Kykhuis TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.kykhuis.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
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

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }
    }

    /**
     * Fetches the playable stream for Util.dataModel and copies everything the player screens need
     * into it and into the subtitle and resolution lists. onPostExecute then picks YouTube, a
     * third-party player, subtitle downloads or pageNavigate.
     */
    private class AsyncLoadVideoUrls extends AsyncTask<Void, Void, Void> {

        String responseStr = null, msg;
        int statusCode;

        @Override
        protected Void doInBackground(Void... params) {
            HttpUrl.Builder authBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getVideoDetails").newBuilder();
            authBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            authBuilder.addQueryParameter("content_uniq_id", Util.dataModel.getMovieUniqueId().trim());
            authBuilder.addQueryParameter("stream_uniq_id", Util.dataModel.getStreamUniqueId().trim());
            // Util.internet_speed is the figure written by checkNetworkSpeed, so this task has to
            // start after that probe has finished. getVideoDetails is the only place that starts
            // it.
            authBuilder.addQueryParameter("internet_speed", Util.internet_speed);
            authBuilder.addQueryParameter("ads_network", "spotxchange");
            authBuilder.addQueryParameter("ads_parameter", Util.getAdsParameter());
            // Without the login feature the user_id parameter is sent empty.
            if (preferenceManager.getLoginFeatureFromPref() == 1) {
                authBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref().trim());
            } else {
                authBuilder.addQueryParameter("user_id", "");
            }
            String url = authBuilder.build().toString();
            Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
            Response response;
            try {
                response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "AsyncLoadVideoUrls Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }
            try {
                JSONObject response_json = null;
                JSONArray subtitle = null;
                JSONArray video_details = null;
                if (responseStr != null) {
                    Util.logD(TAG, "doInBackground: =>" + responseStr);
                    response_json = new JSONObject(responseStr);
                    subtitle = response_json.optJSONArray("subTitle");
                    video_details = response_json.optJSONArray("videoDetails");
                    // statusCode is parsed before msg is read. msg uses getString, so a response
                    // without "msg" throws after statusCode is set, and the whole 200 block below
                    // is skipped by the catch.
                    statusCode = Integer.parseInt(response_json.optString("code"));
                    msg = response_json.getString("msg");
                }
                if (statusCode == 200) {
                    // A usable "videoUrl" is any value that is not blank and not the text "null".
                    // Otherwise the no_data_str resource text is stored, and onPostExecute
                    // compares against that same text.
                    if (response_json.has("videoUrl") && response_json.getString("videoUrl") != null &&
                            !response_json.getString("videoUrl").trim().isEmpty() && !response_json.getString("videoUrl").trim().equals("null")
                            && !response_json.getString("videoUrl").trim().matches("")) {
                        Util.dataModel.setVideoUrl(response_json.getString("videoUrl"));
                    } else {
                        Util.dataModel.setVideoUrl(mContext.getResources().getString(R.string.no_data_str));
                    }
                    if (response_json.has("thirdparty_url") && response_json.getString("thirdparty_url") != null &&
                            !response_json.getString("thirdparty_url").trim().isEmpty() && !response_json.getString("thirdparty_url").trim().equals("null")
                            && !response_json.getString("thirdparty_url").trim().matches("")) {
                        Util.dataModel.setThirdPartyUrl(response_json.getString("thirdparty_url"));
                    } else {
                        Util.dataModel.setThirdPartyUrl(mContext.getResources().getString(R.string.no_data_str));
                    }
                    // A JSON null license becomes Util.emptyString. pageNavigate only considers
                    // the ad player when this license is empty.
                    Util.ylicence = response_json.isNull("licenseUrl") ? Util.emptyString : response_json.optString("licenseUrl", Util.emptyString);
                    // A present played_length becomes the start position and marks the attempt as
                    // resuming, which also keeps pageNavigate from showing a pre-roll. Without it,
                    // playback starts at 0.
                    if (response_json.has("played_length") && response_json.getString("played_length") != null &&
                            !response_json.getString("played_length").trim().isEmpty() && !response_json.getString("played_length").trim().equals("null")
                            && !response_json.getString("played_length").trim().matches("")) {
                        Util.dataModel.setPlayPos(Util.parsePlayedLength(response_json.getString("played_length")));
                        Util.resume_playback = true;
                    } else {
                        Util.resume_playback = false;
                        Util.dataModel.setPlayPos(0);
                    }
                    // Only the value 1 allows streaming. onPostExecute blocks playback when the
                    // restriction pref is 1 and this flag is false.
                    Util.dataModel.setStreamingAllowed(response_json.optInt("streaming_restriction", 0) == 1);
                    Util.dataModel.setStreamingDevices(response_json.optInt("no_streaming_device", 0));
                    Util.logD("Streaming Restriction", preferenceManager.getIsRestrictStreaming() + "");
                    // For each subtitle, the language label, remote URL and code are appended at
                    // the same index of the three lists, and the captions flag is set. For
                    // example, two subtitles give two names, two queued URLs and two codes.
                    if (subtitle != null && subtitle.length() > 0) {
                        Util.ccbuttoncheck = 1;
                        for (int i = 0; i < subtitle.length(); i++) {
                            SubTitleName.add(subtitle.getJSONObject(i).optString("language").trim());
                            FakeSubTitlePath.add(subtitle.getJSONObject(i).optString("url").trim());
                            SubTitleLanguage.add(subtitle.getJSONObject(i).optString("code").trim());
                        }
                    }
                    if (response_json.has("adsDetails")) {
                        JSONObject adsDetail = response_json.getJSONObject("adsDetails");
                        Util.dataModel.setVastTag(adsDetail.optString("vast_tag_hd", ""));
                        if (adsDetail.has("adNetwork")) {
                            JSONArray adsNetwork = adsDetail.optJSONArray("adNetwork");
                            if (adsNetwork != null && adsNetwork.length() > 0) {
                                // Each entry overwrites the same DataModel fields, so with several
                                // ad networks only the last entry's channel id and network id
                                // remain.
                                for (int i = 0; i < adsNetwork.length(); i++) {
                                    Util.dataModel.setChannel_id(adsNetwork.getJSONObject(i).optString("channel_id", "").trim());
                                    Util.dataModel.setAdNetworkId(adsNetwork.getJSONObject(i).optInt("ad_network_id", 0));
                                }
                            }
                        }
                        if (adsDetail.has("adsTime")) {
                            JSONObject adsTime = adsDetail.getJSONObject("adsTime");
                            // "mid", "start" and "end" are parsed as integers with a default of
                            // "0". A non-numeric value throws and ends the rest of the parse
                            // through the catch at the bottom.
                            Util.dataModel.setMidRoll(Integer.parseInt(adsTime.optString("mid", "0")));
                            Util.dataModel.setPreRoll(Integer.parseInt(adsTime.optString("start", "0")));
                            Util.dataModel.setPostRoll(Integer.parseInt(adsTime.optString("end", "0")));
                            // Mid-roll positions are computed from "midroll_values" only when
                            // mid-roll is 1. Otherwise the details are cleared to an empty string
                            // and an empty list.
                            if (Util.dataModel.getMidRoll() == 1) {
                                Util.dataModel.setAdDetails(adsTime.optString("midroll_values"));
                                String adDetails = adsTime.optString("midroll_values");
                                Util.dataModel.setMidRollPositions(Util.processMidRollData(adDetails));
                                Util.logD("MID ROLL", Util.processMidRollData(adDetails).toString());
                            } else {
                                Util.dataModel.setAdDetails("");
                                Util.dataModel.setMidRollPositions(new ArrayList<>());
                            }
                        }
                    }
                    // Resolution labels get a "p" suffix except "BEST". For example, "720" becomes
                    // "720p". Each URL is stored at the same index as its label.
                    if (video_details != null && video_details.length() > 0) {
                        ResolutionFormat.clear();
                        ResolutionUrl.clear();
                        for (int i = 0; i < video_details.length(); i++) {
                            if (video_details.getJSONObject(i).optString("resolution").trim().equals("BEST")) {
                                ResolutionFormat.add(video_details.getJSONObject(i).optString("resolution").trim());
                            } else {
                                ResolutionFormat.add(video_details.getJSONObject(i).optString("resolution").trim() + "p");
                            }
                            ResolutionUrl.add(video_details.getJSONObject(i).optString("url").trim());
                        }
                        Util.dataModel.setResolutionFormat(ResolutionFormat);
                        Util.dataModel.setResolutionUrl(ResolutionUrl);
                    }
                    // The default resolution goes through the same labelling and is located in
                    // ResolutionFormat. With labels ["BEST","720p","480p"] and "480", the position
                    // is 2. A label not in the list gives -1.
                    if (response_json.has("videoResolution") && response_json.getString("videoResolution") != null &&
                            !response_json.getString("videoResolution").trim().equals("")) {
                        String result = response_json.getString("videoResolution").trim();
                        if (!result.equals("BEST")) {
                            result += "p";
                        }
                        Util.dataModel.defaultResolutionName = result;
                        Util.dataModel.defaultResolutionPosn = ResolutionFormat.indexOf(result);
                        Util.selected_resolution = ResolutionFormat.indexOf(result);
                    }
                    JSONObject skip_intro = response_json.optJSONObject("skip_intro");
                    if (skip_intro != null) {
                        int start = skip_intro.optInt("starting_intro_time", 0);
                        int end = skip_intro.optInt("ending_intro_time", 0);
                        // Skip-intro is enabled only when the ending time is non-zero, whatever
                        // the starting time.
                        Util.dataModel.setSkipIntroEnabled(end != 0);
                        Util.dataModel.setStartingIntroTime(start);
                        Util.dataModel.setEndingIntroTime(end);
                    }
                    JSONObject frame_info = response_json.optJSONObject("frame_info");
                    if (frame_info != null) {
                        String img = frame_info.optString("sprite_image", "");
                        // Thumbnail scrubbing is enabled when a sprite image name is present.
                        // Rows, columns and interval default to 0.
                        Util.dataModel.setThumbnailPreviewEnabled(img.length() != 0);
                        Util.dataModel.setThumbRows(frame_info.optInt("no_of_row", 0));
                        Util.dataModel.setThumbColumns(frame_info.optInt("no_of_column", 0));
                        Util.dataModel.setThumbInterval(frame_info.optInt("thumb_interval", 0));
                        Util.dataModel.setThumbSprite(img);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after parsing. Code 436, or a required streaming restriction that
         * was not granted, shows msg in a dialog and stops. Without a real video URL it tries the
         * third-party URL. Otherwise it downloads any subtitles before navigating.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();
            if (statusCode == 436 || (preferenceManager.getIsRestrictStreaming() == 1
                    && !Util.dataModel.isStreamingAllowed())) {
                Util.showSimpleDismissibleDialog(EpisodeDetailsActivity.this, msg, languagePreference
                        .getTextofLanguage("BUTTON_OK", "Ok"), true, false);
            } else {
                if (Util.dataModel.getVideoUrl().matches("") || Util.dataModel.getVideoUrl().matches(getResources().getString(R.string.no_data_str))) {
                    if (!Util.dataModel.getThirdPartyUrl().matches("")) {
                        String url = Util.dataModel.getThirdPartyUrl();
                        // Only the last path segment of the URL is logged. The URL itself is
                        // passed on unchanged.
                        String[] splitted = url.split("/");
                        Util.logD("Embedded URL ID", splitted[splitted.length - 1]);
                        YouTubeInitializationResult youtubeResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext);
                        boolean y_result = youtubeResult.equals(YouTubeInitializationResult.SUCCESS);
                        // YouTube addresses that are not live-channel links go to YoutubePlayer,
                        // but only when the YouTube service reports SUCCESS. Every other
                        // third-party URL opens ThirdPartyTrailerPlayer with the URL as an extra.
                        if ((url.contains("://www.youtube") || url.contains("://www.youtu.be")) && !url.contains("live_stream?channel") && y_result) {
                            Intent intent = new Intent(mContext, YoutubePlayer.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                            intent.putExtra("videoUrl", url);
                            startActivity(intent);
                        }
                    } else {
                        Util.showToastMessage(mContext, msg);
                    }
                } else {
                    // Old subtitle files are deleted before the first new download. The progress
                    // bar stays up until DownloadFileFromURL's last onPostExecute calls
                    // pageNavigate.
                    if (FakeSubTitlePath.size() > 0) {
                        Util.deleteAllSubtitles(mContext);
                        showProgressBar();
                        Download_SubTitle(FakeSubTitlePath.get(0).trim());
                    } else {
                        pageNavigate();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }
    }

    /**
     * Measures download bandwidth by fetching Util.downloadFileUrl, or the given URL when it is
     * not empty, and stores the result in Util.internet_speed. Every path, success or failure,
     * ends by calling getVideoDetails.
     */
    private void checkNetworkSpeed(String videoQualityURL) {
        showProgressBar();
        final long[] startTime = new long[1];
        final long[] endTime = new long[1];
        final long[] fileSize = new long[1];
        // A new client is built for each probe instead of using the shared client.
        OkHttpClient clientn = new OkHttpClient();
        Request requestn = null;
        if (videoQualityURL.equals(""))
            requestn = new Request.Builder().url(Util.downloadFileUrl).build();
        else
            requestn = new Request.Builder().url(videoQualityURL).build();
        // The clock starts before the call is enqueued, so queueing, connection setup and headers
        // all count toward the measured time.
        startTime[0] = System.currentTimeMillis();
        clientn.newCall(requestn).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed probe records a speed of "0" and still goes on to fetch video details.
                e.printStackTrace();
                Util.internet_speed = String.valueOf(0);
                getVideoDetails();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status records a speed of "0" and still goes on to fetch video
                // details.
                if (!response.isSuccessful()) {
                    response.close();
                    Util.internet_speed = String.valueOf(0);
                    getVideoDetails();
                    return;
                }

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    Util.logD(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }
                // The whole body is read into memory only to count its bytes. That count is the
                // size used in the calculation below.
                InputStream input = response.body().byteStream();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                    fileSize[0] = bos.size();
                } finally {
                    input.close();
                }
                endTime[0] = System.currentTimeMillis();
                // Worked example: 512000 bytes in 2000 ms give speed 256 bytes/ms, speedKb 2048,
                // finalspeed 2048/1024 = 2.0 after rounding to two places, and kilobytePerSec
                // round(1024/2.0) = 512. Only finalspeed is stored; the other values are just
                // logged.
                double timeTakenMills = Math.floor(endTime[0] - startTime[0]);  // time taken in milliseconds
                double timeTakenSecs = timeTakenMills / 1000;  // divide by 1000 to get time in seconds
                final int kilobytePerSec = (int) Math.round(1024 / timeTakenSecs);
                double speed = Double.valueOf(fileSize[0]) / timeTakenMills;
                double speedKb = speed * 8;
                double finalspeed = speedKb / 1024;
                long size = fileSize[0];
                finalspeed = Math.round(finalspeed * 100.0) / 100.0;
                Util.internet_speed = String.valueOf(finalspeed);
                Util.logD(TAG, "Time taken in secs: " + timeTakenSecs);
                Util.logD(TAG, "kilobyte per sec: " + kilobytePerSec);
                Util.logD(TAG, "Download Speed in KBPS: " + speed);
                Util.logD(TAG, "Download Speed in kbPS: " + speedKb);
                Util.logD(TAG, "Download Speed in MBPS: " + speed / 1024);
                Util.logD(TAG, "Download Speed in mbPS: " + finalspeed);
                Util.logD(TAG, "File size: " + size);
                // Load the video details for playback
                getVideoDetails();
            }
        });
    }

    /**
     * Callers include OkHttp callback threads. The task is therefore created and started on the UI
     * thread, since an AsyncTask has to be started from the main thread.
     */
    public void getVideoDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is dismissed here and shown again by AsyncLoadVideoUrls.onPreExecute as
                // the task starts.
                dismissProgressBar();
                asyncLoadVideoUrls = new AsyncLoadVideoUrls();
                asyncLoadVideoUrls.executeOnExecutor(threadPoolExecutor);
            }
        });
    }

    /**
     * The isShowing guard means repeated calls from the chained tasks do not stack dialogs, and a
     * null handler is ignored.
     */
    private void showProgressBar() {
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
    }

    /**
     * Dismisses only a handler that exists and is showing, so this can run after every step
     * without checking first.
     */
    private void dismissProgressBar() {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
    }

    /**
     * Downloads one subtitle into the app's files directory and, when done, either starts the next
     * queued URL or opens the player. The failed flag carries the outcome from the background
     * thread to onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // The length and the bytes both come from this connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length. The value is used
                // only for the progress percentage.
                int fileLength = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                File cw = getFilesDir();
                // Files go under filesDir/SubTitleList, and the directory is created on first use.
                // A failed mkdirs is only logged, and the file write below then fails into the
                // catch.
                mediaStorageDir = new File(cw + "/SubTitleList/", "");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Util.logD("App", "failed to create directory");
                    }
                }
                // Each file is named by the current time in milliseconds with a .vtt extension,
                // which keeps successive downloads apart.
                final String fileName = mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis()
                        + ".vtt";
                // The local path is recorded before any bytes are written, so a failure during the
                // copy leaves an entry that onPostExecute has to remove.
                SubTitlePath.add(fileName);
                Util.logD("Sub Array", SubTitlePath.toString());
                output = new FileOutputStream(fileName);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage uses long arithmetic: 512 bytes of 2048 give 25. It is
                    // published, but onProgressUpdate does nothing with it.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
                Log.e("Error: ", e.toString());
            } catch (Throwable e) {
                failed = true;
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
        protected void onPostExecute(String unused) {
            if (failed) {
                // The index of the subtitle just handled is the number of names minus the URLs
                // still queued, since the current URL is still in the queue. With 3 subtitles and
                // none done, it is 3 - 3 = 0. If that one fails, its name, language and path are
                // removed, and the next index is again 2 - 2 = 0. The size checks skip a path that
                // was never added.
                int index = SubTitleName.size() - FakeSubTitlePath.size();
                if (SubTitlePath.size() > index) SubTitlePath.remove(index);
                if (SubTitleName.size() > index) SubTitleName.remove(index);
                if (SubTitleLanguage.size() > index) SubTitleLanguage.remove(index);
            }
            // The finished URL leaves the front of the queue. Remaining URLs are fetched one after
            // another, and the last one clears the progress bar and opens the player.
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                dismissProgressBar();
                pageNavigate();
            }
        }
    }

    /**
     * Any running preview or pending timer is stopped first, so only the latest selection can
     * start a player. A blank URL leaves nothing scheduled.
     */
    private void startPreviewPlayer() {
        stopPreviewPlayer();
        if (preview_video_url != null && preview_video_url.trim().length() > 0) {
            // A new Timer is created each time because a cancelled Timer rejects further
            // schedules.
            playerTimer = new Timer();
            playerTimer.schedule(new PlayerTask(preview_video_url, ""), PREVIEW_PLAYER_WAIT_TIME);
        }
    }

    /**
     * Hides the player area, releases the player and cancels the pending timer. It can be called
     * repeatedly, which happens from focus changes, key events, pause, playback end and errors.
     */
    public void stopPreviewPlayer() {
        playerParent.setVisibility(View.GONE);
        releasePlayer();
        if (playerTimer != null) {
            playerTimer.cancel();
        }
    }

    /**
     * The player area is revealed only from the READY state, so a buffering preview stays hidden.
     */
    private void showPreviewPlayer() {
        playerParent.setVisibility(View.VISIBLE);
    }

    /**
     * Any key pressed while a menu item holds focus stops the preview. The check runs before super
     * dispatches the key, so it sees the focus as it was before the key moves it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (tooBarIsFocused()) {
            stopPreviewPlayer();
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean tooBarIsFocused() {
        // True when any of the eight menu labels has focus.
        return home.isFocused() || category.isFocused() || favorite.isFocused() || mylibrary.isFocused()
                || watchhistory.isFocused() || accounts.isFocused() || search.isFocused() || login.isFocused();
    }

    @Override
    protected void onPause() {
        // The preview is stopped before the activity leaves the foreground, so no player stays
        // alive behind another screen.
        stopPreviewPlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each menu item and its divider line get the same visibility from Util, so hidden items
        // do not leave stray dividers. This is recomputed on every resume, for example after
        // login.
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
     * Builds a player capped at SD video size when none exists, then loads and starts the given
     * stream. Because startPreviewPlayer releases the old player first, each scheduled preview
     * normally starts with a new player and a single listener.
     */
    private void initializePlayer(String videoUrl, String licenseUrl) {
        if (player == null) {
            TrackSelector trackSelector = new DefaultTrackSelector(mContext);
            ((DefaultTrackSelector) trackSelector).setParameters(
                    ((DefaultTrackSelector) trackSelector).buildUponParameters().setMaxVideoSizeSd());
            player = new SimpleExoPlayer.Builder(mContext)
                    .setTrackSelector(trackSelector)
                    .build();
        }
        MediaSource mediaSource = createMediaSource(videoUrl, licenseUrl);
        player.setPlayWhenReady(true);
        // The listener shows the player area when ready and stops the preview on end or error.
        player.addListener(playbackStateListener);
        player.setMediaSource(mediaSource);
        player.prepare();
        playerView.setPlayer(player);
    }

    /**
     * Removes the listener before release, and nulls the field so the next initializePlayer builds
     * a new player.
     */
    private void releasePlayer() {
        playerParent.setVisibility(View.GONE);
        if (player != null) {
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
    }

    /**
     * Picks the source type by URL substring: ".mpd" means DASH, ".m3u8" means HLS, and anything
     * else is progressive. For example, a URL ending in master.m3u8 plays as HLS. An empty license
     * means no DRM, and the preview path always passes an empty license.
     */
    private MediaSource createMediaSource(String videoUrl, String licenseUrl) {
        DrmSessionManager drmSessionManager;
        if (licenseUrl == null || licenseUrl.trim().length() == 0)
            drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        else {
            HttpMediaDrmCallback drmCallback = createMediaDrmCallback(licenseUrl);
            drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .build(drmCallback);
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        if (videoUrl.contains(".mpd"))
            return new DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager)
                    .createMediaSource(mediaItem);
        else if (videoUrl.contains(".m3u8"))
            return new HlsMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager)
                    .createMediaSource(mediaItem);
        else
            return new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager)
                    .createMediaSource(mediaItem);
    }

    /**
     * License requests go through a new default HTTP data source factory, not through
     * dataSourceFactory.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl) {
        HttpDataSource.Factory httpDataSourceFactory = buildHttpDataSourceFactory();
        return new HttpMediaDrmCallback(licenseUrl,
                httpDataSourceFactory);
    }

    /**
     * DefaultDataSourceFactory serves http(s) through the given HTTP factory and also handles
     * local file and asset URIs.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(mContext, buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory();
    }

    /**
     * Delayed preview start. It fires on the Timer's own thread and hands the player setup to the
     * UI thread, where the player and its view are created and used.
     */
    public class PlayerTask extends TimerTask {

        String videoUrl;
        String licenseUrl;

        public PlayerTask(String videoUrl, String licenseUrl) {
            this.videoUrl = videoUrl;
            this.licenseUrl = licenseUrl;
        }

        @Override
        public void run() {
            runOnUiThread(() -> {
                initializePlayer(videoUrl, licenseUrl);
            });
        }
    }

    /**
     * Connects player states to the preview area: READY shows it, ENDED and any player error stop
     * the preview. Every state change is logged.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            String stateString;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    showPreviewPlayer();
                    break;
                case Player.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    stopPreviewPlayer();
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "Changed state to " + stateString);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            stopPreviewPlayer();
        }
    }

}
