/*
 * Shows the detail page for a title that has seasons or episodes, using a TV layout or a default
 * layout chosen by a stored preference. onCreate binds the views, localizes the sidebar menu and
 * requests content details. onGetContentDetailsPostExecuteCompleted then fills the header, cast
 * row, story and banner, and for content type 3 it either loads the season grid over OkHttp or
 * reveals the episodes entry. The favourite button adds or removes the title through AddToFavAsync
 * and DeleteFavAsync, and isFavorite and the static Util.isfavorite hold the shared favourite
 * state. A login started here records in ACTIVITY_REQUEST which action to resume when
 * onActivityResult reports success. The trailer button hands off to PrePlayingActivity, while
 * AsyncLoadTrailerVideoUrls fetches trailer URLs and subtitles into Util.dataModel and
 * DownloadFileFromURL saves the subtitle files one at a time before PlayerActivity opens.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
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
import com.home.apisdk.apiModel.ValidateUserOutput;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.CastAdapter;
import com.home.tvod.adaptor.SeasonAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.model.SeasonContent;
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
 * Each async task below is built with this activity as its listener, so this class receives their
 * pre-execute and post-execute callbacks and turns the results into view changes.
 */
public class MultipartActivity extends AppCompatActivity
        implements GetContentDetailsAsynTask.GetContentDetailsListener,
        AddToFavAsync.AddToFavListener, GetValidateUserAsynTask.GetValidateUserListener,
        DeleteFavAsync.DeleteFavListener {

    /**
     * Tag for the debug logs written while fetching trailer details and season lists.
     */
    private static final String TAG = MultipartActivity.class.getSimpleName();
    /**
     * Number of story lines shown before the text is collapsed behind the localized "View All"
     * link.
     */
    private static final int MAX_LINES = 3;
    CastAdapter castAdapter;
    /**
     * Every cast member from the details response. It is replaced wholesale when a details result
     * arrives, and changeCastList copies all of it into the adapter's list.
     */
    ArrayList<CastDetails_item> fullCastList = new ArrayList<>();
    /**
     * The list that castAdapter is bound to. It is always cleared and refilled in place rather
     * than reassigned, because the adapter keeps this same instance. It holds at most six entries
     * until changeCastList expands it.
     */
    ArrayList<CastDetails_item> trimmedCastList = new ArrayList<>();
    /**
     * Content type from the details response, passed to PrePlayingData for trailer playback. The
     * value 3 is the one that triggers the season and episode handling.
     */
    int contentTypesId;
    ImageView epidoe_line;
    RelativeLayout add_to_fev;
    RelativeLayout detaillayout;
    ProgressBarHandler progressBarHandler;
    TextView home, search, category, watchhistory, favorite, mylibrary, accounts, login;
    AsyncLoadTrailerVideoUrls asyncLoadTrailerVideoUrls;
    Context mContext;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    ImageView fev_imageview_white, watchtrailer, episodeimage;
    ImageView background_image;
    ImageView watchtrailer_line;
    ImageView overlay;
    /**
     * isFavorite is 1 when the details response or a successful add marked the title as a
     * favourite, and 0 after a successful removal. The favourite click handler reads it to choose
     * between adding and removing, and the focus handler reads it to choose the icon.
     */
    int isConverted, isPPV, isAPV, isFavorite;
    /**
     * loggedInStr is read once in onCreate. Later login checks read the preference again instead
     * of this copy.
     */
    String IsUniqueId, loggedInStr, IsEpisode;
    TextView movie_name, duration, story;
    RatingBar ratingBar;
    TextView releaseyear;
    TextView gen;
    TextView line1;
    TextView line2;
    TextView title;
    TextView addtofev_tv, seasonTitleText;
    TextView episodes_more_tv;
    TextView triler;
    View muvinameview;
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6;
    /**
     * SubTitleName and SubTitleLanguage are filled from the trailer response in the same order as
     * the remote URLs in FakeSubTitlePath. SubTitlePath receives the local file paths in that
     * order as each download finishes.
     */
    ArrayList<String> SubTitleName = new ArrayList<>();
    ArrayList<String> SubTitlePath = new ArrayList<>();
    /**
     * Queue of remote subtitle URLs still to download. Its head is always the URL currently being
     * downloaded, and it empties as DownloadFileFromURL.onPostExecute removes each entry.
     */
    ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    ArrayList<String> SubTitleLanguage = new ArrayList<>();
    /**
     * Backing list of seasonAdapter. It is only cleared and refilled on the main thread, inside
     * the runOnUiThread block of handleResponse.
     */
    ArrayList<SeasonContent> seasonContents = new ArrayList<>();
    /**
     * Shared OkHttp client, used for the synchronous trailer request and the queued season-list
     * request.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    int counter = 0;
    /**
     * Pending action to resume after login or registration: 401 reloads the content details (login
     * from the menu) and 403 adds the title to favourites (favourite pressed while logged out).
     * Any other value resumes nothing.
     */
    int ACTIVITY_REQUEST = 0;
    RelativeLayout episode_and_more_relative, watchtrailer_relative;
    LinearLayout watchtrailer_view;
    String isFreeContent = "";
    String movieStreamUniqueId = "";
    String movieThirdPartyUrl = "";
    String movieNameStr = "";
    String movieDetailsStr = "";
    String posterImageId = "";
    String posterfortv = "";
    String bannerfortv = "";
    String trailerurl = "";
    String videoduration = "";
    String rating = "";
    String GEN = "";
    String YEAR = "";
    String des = "";
    String seaoncount = "";
    String permalink = "";
    String Session_name = "";
    boolean firstLoad = true;
    LinearLayout season_linear;
    NestedScrollView scrollView;
    SeasonAdapter seasonAdapter;
    HorizontalGridView seasonGridView;
    HorizontalGridView castGridView;
    private Toolbar mActionBarToolbar;
    /**
     * Season array from the details response. When it is non-null and non-empty it enables the
     * episodes button and becomes the "N Seasons" text in the duration slot.
     */
    private String[] total_session_data;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale helper wraps the base context before anything else runs, so every resource
        // and string lookup in this activity resolves in the chosen language.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(MultipartActivity.this);
        // A stored value of 1 selects the TV layout. The same preference later decides menu text
        // size, the season item layout, the season grid height and the story width.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_multipart_season_tv);
        } else {
            setContentView(R.layout.activity_multipart_season);
        }
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);


        overlay = findViewById(R.id.overlay_view);
        // On devices configured as Fire type with an API level below 25 the overlay drawable is
        // loaded through Glide. Everywhere else it is set directly from resources.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Glide.with(MultipartActivity.this).load(R.drawable.content_details_overlay).into(overlay);
        } else {
            overlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.content_details_overlay, null));
        }

        languagePreference = new LanguagePreference(getApplicationContext());
        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        category = findViewById(R.id.category);
        favorite = findViewById(R.id.favorite);
        watchhistory = findViewById(R.id.watchhistory);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        login = findViewById(R.id.login);

        //Setting Focus to Menu Item selected from Sidebar
        if (getIntent().getStringExtra("flow_from") != null) {
            String flow_from = getIntent().getStringExtra("flow_from");
            switch (flow_from) {
                case "flow_from_search":
                    search.requestFocus();
                    break;
                case "flow_from_category":
                    category.requestFocus();
                    break;
                case "flow_from_favorites":
                    favorite.requestFocus();
                    break;
                case "flow_from_watch_history":
                    watchhistory.requestFocus();
                    break;
                case "flow_from_my_library":
                    mylibrary.requestFocus();
                    break;
            }
        }
        fev_imageview_white = findViewById(R.id.fev_imageview_white);
        watchtrailer = findViewById(R.id.watchtrailer);
        episodeimage = findViewById(R.id.episodeimage);
        detaillayout = findViewById(R.id.detail_layout);
        muvinameview = findViewById(R.id.movie_name_view);
        ratingBar = findViewById(R.id.ratingbar);
        epidoe_line = findViewById(R.id.epidoe_line);
        progressBarHandler = new ProgressBarHandler(MultipartActivity.this);
        loggedInStr = preferenceManager.getUseridFromPref();
        detaillayout = findViewById(R.id.detail_layout);
        duration = findViewById(R.id.video_duration);
        movie_name = findViewById(R.id.movie_name);
        story = findViewById(R.id.story);
        episode_and_more_relative = findViewById(R.id.episode_and_more_relative);
        watchtrailer_relative = findViewById(R.id.watchtrailer_relative);
        watchtrailer_view = findViewById(R.id.watchtrailer_view);
        watchtrailer_line = findViewById(R.id.watchtrailer_line);
        add_to_fev = findViewById(R.id.add_to_fev);
        background_image = findViewById(R.id.imgss);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        gen = findViewById(R.id.gen);
        releaseyear = findViewById(R.id.releaseyear);
        add_to_fev = findViewById(R.id.add_to_fev);
        seasonGridView = findViewById(R.id.seasonGridView);
        seasonTitleText = findViewById(R.id.seasonTitleText);
        scrollView = findViewById(R.id.scrollView);
        season_linear = findViewById(R.id.season_linear);
        castGridView = findViewById(R.id.castGridView);
        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);
        addtofev_tv = findViewById(R.id.addtofev_tv);
        episodes_more_tv = findViewById(R.id.episodes_more_tv);
        triler = findViewById(R.id.triler);

        // Each label is looked up by key in the stored language texts, and the second argument is
        // used when the key has no translation.
        addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
        episodes_more_tv.setText(languagePreference.getTextofLanguage("EPISODE_TITLE", "All Episodes"));
        triler.setText(languagePreference.getTextofLanguage("VIEW_TRAILER", "View Trailer"));
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        // Only the default layout (value 0) enlarges the menu items, to 21 scaled pixels, because
        // TextView.setTextSize with a float uses sp units.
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
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), triler);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), seasonTitleText);
        // This static flag is reset to 1 on every entry. It only drops to 0 after a successful
        // removal from favourites, and that changes what onBackPressed does.
        Util.isfavorite = 1;

        // The result arrives through onGetContentDetailsPostExecuteCompleted, which uses
        // castAdapter and seasonAdapter. Both are created further down in this method.
        getContentDetailsAPI();

        // When the story text gains focus, a synthetic DPAD_RIGHT key-down is dispatched, so focus
        // moves on to whatever view the focus search finds to its right.
        story.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });

        // Home is the only menu item that finishes this screen after starting its target. The
        // other items leave this page on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        // The favourites list opens only when the favourite feature preference is 1. Otherwise a
        // localized notice is shown.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED",
                        "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));

        // Recording 401 makes a successful login reload the content details, so fields such as
        // is_favorite are fetched again for the logged-in user.
        login.setOnClickListener(view -> {
            ACTIVITY_REQUEST = 401;
            startLoginFlow();
        });

        // The trailer icon takes the primary colour while its label has focus and reverts to the
        // default text colour when focus leaves. Gaining focus also scrolls the page back to the
        // top.
        triler.setOnFocusChangeListener((view, b) -> {
            if (b) {
                watchtrailer.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
                scrollView.scrollTo(0, 0);
            } else {
                watchtrailer.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        episodes_more_tv.setOnFocusChangeListener((view, b) -> {
            if (b) {
                episodeimage.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                episodeimage.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        // The icon is chosen from isFavorite on both focus gain and loss, so a favourite state
        // changed by the API callbacks is redrawn correctly. Only the tint differs: primary when
        // focused, default otherwise.
        addtofev_tv.setOnFocusChangeListener((view, b) -> {
            if (b) {
                if (isFavorite == 1) {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                } else {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                }
                fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
                scrollView.scrollTo(0, 0);
            } else {
                if (isFavorite == 1) {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                } else {
                    fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                }
                fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }

        });

        // A null user id in preferences means nobody is logged in. The click then stores 403 and
        // opens login, so addToFavoriteAPI runs once login or registration succeeds. When logged
        // in, the click toggles the favourite according to isFavorite.
        addtofev_tv.setOnClickListener(view -> {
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

        // The episodes page is opened only when the details response supplied seasons, and it
        // receives the show's name, rating, year, genre, banner and the full season array.
        // is_season_page is false because this screen is the parent title, not a season.
        episodes_more_tv.setOnClickListener(view -> {
            if (total_session_data != null && total_session_data.length > 0) {
                Intent intent = new Intent(mContext, EpisodeDetailsActivity.class);
                intent.putExtra("is_season_page",false);
                intent.putExtra("Session_name", Session_name);
                intent.putExtra("ratings", rating);
                intent.putExtra("total_session", total_session_data);
                intent.putExtra("permalink", permalink);
                intent.putExtra("releaseyear", YEAR);
                intent.putExtra("gen", GEN);
                intent.putExtra("tv_banner", bannerfortv);
                if (getIntent().getStringExtra("flow_from") != null) {
                    intent.putExtra("flow_from", getIntent().getStringExtra("flow_from"));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else {
                Util.showToastMessage(mContext, "No Season available");
            }
        });

        triler.setOnClickListener(view -> playTrailer());
        // The cast row is fixed at 370dp, converted to pixels for the current screen density.
        ViewGroup.LayoutParams params = castGridView.getLayoutParams();
        params.width = Util.convertDpToPixel(mContext, 370);
        castGridView.setLayoutParams(params);

        // The adapter is bound to trimmedCastList and never replaced. Later updates mutate that
        // list in place and call notifyDataSetChanged.
        castAdapter = new CastAdapter(this, R.layout.item_cast_listing_tv, trimmedCastList);
        castGridView.setAdapter(castAdapter);

        // Builds the season grid and its adapter. It must run after seasonContents exists and
        // before handleResponse calls seasonAdapter.notifyDataSetChanged.
        addView();
    }

    /**
     * Packs the content type, the title's unique id and the stream id into PrePlayingData with
     * trailer playback set, and sends it to PrePlayingActivity as a Gson JSON string under
     * "pre_playing_data". These ids come from the details callback, so before that callback they
     * still hold their defaults (null or empty).
     */
    public void playTrailer() {
        PrePlayingData data = new PrePlayingData(contentTypesId, IsUniqueId, movieStreamUniqueId);
        data.setContentTitle(movieNameStr);
        data.setContentBanner(posterfortv);
        data.setTrailerPlayback(true);
        Intent intent = new Intent(mContext, PrePlayingActivity.class);
        intent.putExtra("pre_playing_data", Util.getGson().toJson(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Request code 101 routes the result to handleLoginPageResponse. Callers set ACTIVITY_REQUEST
     * first so the right action can resume after a successful login.
     */
    private void startLoginFlow() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intent_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 101);
    }

    /**
     * Removes the title itself from favourites ("0" marks it as not an episode). The outcome is
     * handled in onDeleteFavPostExecuteCompleted, which updates isFavorite and the icon.
     */
    private void removeFromFavoriteAPI() {
        DeleteFavInputModel deleteFavInputModel = new DeleteFavInputModel();
        deleteFavInputModel.setAuthTokenStr(Util.authTokenStr);
        deleteFavInputModel.setIsEpisode("0");
        deleteFavInputModel.setLoggedInStr(preferenceManager.getUseridFromPref());
        deleteFavInputModel.setMovieUniqueId(IsUniqueId);
        deleteFavInputModel.setLanguage(preferenceManager.getLanguageidFromPref());
        new DeleteFavAsync(deleteFavInputModel, this, mContext).execute();
    }

    /**
     * The feature preference is checked again here because this method is also reached from the
     * login and register results, not only from the button.
     */
    private void addToFavoriteAPI() {
        if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
            AddToFavInputModel addToFavInputModel = new AddToFavInputModel();
            addToFavInputModel.setAuthToken(Util.authTokenStr);
            addToFavInputModel.setLoggedInStr(preferenceManager.getUseridFromPref());
            addToFavInputModel.setMovie_uniq_id(IsUniqueId);
            addToFavInputModel.setIsEpisodeStr("0");
            addToFavInputModel.setLanguage(preferenceManager.getLanguageidFromPref());
            new AddToFavAsync(addToFavInputModel, this, mContext).execute();
        } else {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED",
                    "Add to favourite is not enable"));
        }
    }

    /**
     * Opens a sidebar destination without a transition and keeps this activity on the back stack.
     */
    private void navigateToActivity(Class<?> clazz) {
        Intent intent = new Intent(mContext, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once. The
     * download chain calls this again for every queued subtitle URL.
     */
    public void Download_SubTitle(String url_SubTitle) {
        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
        downloadFileFromURL.execute(url_SubTitle);
    }

    /**
     * The "permalink" extra must be present in the launching intent, because calling trim() on a
     * missing extra throws a NullPointerException. User id, language and location come from
     * preferences, and the result is handled in onGetContentDetailsPostExecuteCompleted.
     */
    private void getContentDetailsAPI() {
        ContentDetailsInput contentDetailsInput = new ContentDetailsInput();
        contentDetailsInput.setAuthToken(Util.authTokenStr);
        contentDetailsInput.setPermalink(getIntent().getStringExtra("permalink").trim());
        contentDetailsInput.setUser_id(preferenceManager.getUseridFromPref());
        contentDetailsInput.setLanguage(preferenceManager.getLanguageidFromPref());
        contentDetailsInput.setCountry(preferenceManager.getCountryCodeFromPref());
        contentDetailsInput.setState(preferenceManager.getStateFromPref());
        contentDetailsInput.setCity(preferenceManager.getCityFromPref());
        new GetContentDetailsAsynTask(contentDetailsInput, this, mContext).execute();
    }

    /**
     * Resets the ad source to NONE and opens the player with the subtitle names and local file
     * paths collected so far. TrailerActivity marks the playback as a trailer.
     */
    private void pageNavigate() {
        Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
        Intent i = new Intent(mContext, PlayerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("SubTitleName", SubTitleName);
        i.putExtra("SubTitlePath", SubTitlePath);
        i.putExtra("TrailerActivity", true);
        startActivity(i);
    }

    @Override
    public void onGetContentDetailsPreExecuteStarted() {
        progressBarHandler.show();
    }

    /**
     * Util.isfavorite is 0 only after a successful removal on this page. In that case the
     * favourites list is started again and this screen finishes. Otherwise the screen finishes
     * with no transition animation.
     */
    @Override
    public void onBackPressed() {

        if(Util.isfavorite == 0){
        Intent i = new Intent(mContext, FavoriteListing.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
        }
        else {
            finish();
            overridePendingTransition(0, 0);
            super.onBackPressed();
        }


    }

    /**
     * Only status 200 fills the page. Any other status just hides the progress bar and leaves the
     * views as laid out, with error_msg unused here.
     */
    @Override
    public void onGetContentDetailsPostExecuteCompleted(final ContentDetailsOutput contentDetailsOutput, int status, String error_msg) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        if (status == 200) {
            // Session_name and permalink are stored first because getSeasonList, called a few
            // lines below, sends this permalink as its query parameter.
            Session_name = contentDetailsOutput.getName();
            permalink = contentDetailsOutput.getPermalink();

            muvinameview.setVisibility(View.VISIBLE);
            watchtrailer_relative.setVisibility(View.VISIBLE);
            watchtrailer.setVisibility(View.VISIBLE);

            // A trailer status of 1 shows the trailer entry and its separator line. Any other
            // value hides both.
            if (contentDetailsOutput.getTrailerStatus() == 1) {
                watchtrailer_view.setVisibility(View.VISIBLE);
                watchtrailer_line.setVisibility(View.VISIBLE);
            } else {
                watchtrailer_view.setVisibility(View.GONE);
                watchtrailer_line.setVisibility(View.GONE);
            }

            // The favourite row is hidden when either the login feature or the favourite feature
            // preference is 0, since adding a favourite needs a logged-in user.
            if (preferenceManager.getLoginFeatureFromPref() == 0 || preferenceManager.getfavoriteFeatureFromPref() == 0) {
                epidoe_line.setVisibility(View.GONE);
                add_to_fev.setVisibility(View.GONE);
            } else {
                add_to_fev.setVisibility(View.VISIBLE);
            }
            isFavorite = contentDetailsOutput.getIs_favorite();

            // For content type 3, the season grid is fetched when the season preference is on.
            // Otherwise the "All Episodes" entry is shown instead.
            if (contentDetailsOutput.getContentTypesId() == 3) {
                if (preferenceManager.isSeasonAvailable()) {
                    getSeasonList();
                } else {
                    episode_and_more_relative.setVisibility(View.VISIBLE);
                }
            }
            if (contentDetailsOutput.getIs_favorite() == 1) {
                fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);
                fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
                addtofev_tv.setText(languagePreference.getTextofLanguage("ADDED_TO_FAV", "Added to Favorites"));
            } else {
                fev_imageview_white.setImageResource(R.drawable.ic_favourite);
                fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
                addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
            }

            // These values are kept in fields because playTrailer, the episodes button and the
            // favourite calls read them later, after this callback has returned.
            total_session_data = contentDetailsOutput.getSeason();
            IsUniqueId = contentDetailsOutput.getMuviUniqId();
            IsEpisode = contentDetailsOutput.getIsEpisode();
            IsUniqueId = contentDetailsOutput.getMuviUniqId();
            IsEpisode = contentDetailsOutput.getIsEpisode();
            isFreeContent = contentDetailsOutput.getIsFreeContent();
            isAPV = contentDetailsOutput.getIsApv();
            isPPV = contentDetailsOutput.getIsPpv();
            isConverted = contentDetailsOutput.getIsConverted();
            movieStreamUniqueId = contentDetailsOutput.getMovieStreamUniqId();
            movieThirdPartyUrl = contentDetailsOutput.getThirdPartyUrl();
            movieNameStr = contentDetailsOutput.getName();
            movieDetailsStr = contentDetailsOutput.getStory();
            YEAR = contentDetailsOutput.getReleaseDate();
            videoduration = contentDetailsOutput.getVideoDuration();

            // The video duration is reduced to its minutes field by taking characters 3 and 4. For
            // example "01:45:30" becomes "45m". The string needs at least five characters for this
            // to work.
            if (!videoduration.equals("null") && !videoduration.trim().isEmpty()) {
                videoduration = videoduration.substring(3, 5) + "m";
            }
            // Keeps only the first four characters of the release date, the year of a value in
            // year-month-day form. The check skips "null", empty and single-space values.
            if (!YEAR.equals("null") && !YEAR.equals("") && !YEAR.equals(" ")) {
                YEAR = YEAR.substring(0, 4);
            }
            posterImageId = contentDetailsOutput.getPoster();
            posterfortv = contentDetailsOutput.getPosterForTv();
            contentTypesId = contentDetailsOutput.getContentTypesId();
            trailerurl = contentDetailsOutput.getTrailerUrl();
            bannerfortv = contentDetailsOutput.getBanner();
            des = contentDetailsOutput.getStory();
            rating = contentDetailsOutput.getRating();
            GEN = Util.processGenre(contentDetailsOutput.getGenre());
            // The duration slot actually shows the season count. For example, three seasons give
            // "3 " + the localized "Season" + "s", which is "3 Seasons". With no seasons the slot
            // becomes empty and is hidden further down.
            if (total_session_data != null && total_session_data.length > 0) {
                seaoncount = total_session_data.length + " "
                        + languagePreference.getTextofLanguage("SEASON", "Season") + "s";
                videoduration = seaoncount;
            } else {
                videoduration = "";
            }
            // With more than six cast members only the first six are shown. For example, a cast of
            // 9 shows entries 0 to 5 until changeCastList swaps in all 9. Pressing up from the
            // cast row moves focus to the story.
            fullCastList = contentDetailsOutput.getCastList();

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

            // Takes the poster, story, name, release date, genre and duration. Below, its
            // doResizeTextView collapses the story view.
            ContentDetailsResizableCustomView customView = new ContentDetailsResizableCustomView(mContext);
            customView.setImageurl(contentDetailsOutput.getPosterForTv());
            customView.setStory(contentDetailsOutput.getStory());
            customView.setArtistName(contentDetailsOutput.getName());
            customView.setReleasedate(contentDetailsOutput.getReleaseDate());
            customView.setGen(Util.processGenre(contentDetailsOutput.getGenre()));
            customView.setDuratin(contentDetailsOutput.getVideoDuration());

            // Each metadata field is shown only when it is non-empty and not the literal "null". A
            // missing year or genre also hides line1, and a missing duration hides line2.
            movie_name.setText(Session_name);

            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);

            if (!YEAR.trim().isEmpty() && !YEAR.trim().equals("null") && YEAR != null) {
                releaseyear.setVisibility(View.VISIBLE);
                releaseyear.setText(YEAR);
            } else {
                releaseyear.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            if (!GEN.trim().isEmpty() && !GEN.trim().equals("null") && GEN != null) {
                gen.setVisibility(View.VISIBLE);
                gen.setText(GEN);
            } else {
                gen.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            if (!videoduration.trim().isEmpty() && !videoduration.trim().equals("null") && videoduration != null) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(videoduration);
            } else {
                duration.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
            // An empty, "null" or "0" rating hides the rating bar and re-anchors the story below
            // the detail row, with a 25px top margin and a maximum width of 450px (700px on the TV
            // layout). Any other rating must parse as a float.
            if (rating.trim().isEmpty() || rating.equals("null") || rating.equals("0")) {
                ratingBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.detail_layout);
                lp.setMargins(0, 25, 0, 0);
                story.setLayoutParams(lp);
                int width = 450;
                if (preferenceManager.getTvlayoutFromPref()==1){
                    width=700;
                }
                story.setMaxWidth(width);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat(rating));
            }
            // The story is parsed as HTML before it is collapsed. An empty or "null" story clears
            // the text.
            if (!des.trim().isEmpty() && !des.equals("null")) {
                story.setText(Html.fromHtml(des));
                String text = languagePreference.getTextofLanguage("VIEW_MORE", "View All");
                // The story is collapsed to MAX_LINES lines with a localized "View All" link.
                customView.doResizeTextView(story, MAX_LINES, text, true);
            } else {
                story.setText("");
            }

            // Decides which separators stay visible from which of year, genre and duration are
            // present. For example, year and duration without genre hides only line1. Year and
            // genre without duration hides only line2. When all three are missing, the whole
            // detail row is hidden.
            if (!YEAR.trim().isEmpty() && !YEAR.equals("null")) {
                if (!GEN.trim().isEmpty() && !GEN.equals("null")) {
                    if (videoduration.trim().isEmpty() || videoduration.equals("null")) {
                        line2.setVisibility(View.GONE);
                    }
                } else if (!videoduration.trim().isEmpty() && !videoduration.equals("null")) {
                    line1.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
            } else if (!GEN.trim().isEmpty() && !GEN.equals("null")) {
                if (!videoduration.trim().isEmpty() && !videoduration.equals("null")) {
                    line1.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
            } else if (!videoduration.trim().isEmpty() && !videoduration.equals("null")) {
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            } else {
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                detaillayout.setVisibility(View.GONE);
            }

            // Loading an empty string when there is no banner makes Glide clear the background
            // image instead of leaving a previous one.
            if (!bannerfortv.trim().isEmpty() && !bannerfortv.equals("null")) {
                Glide.with(MultipartActivity.this).load(bannerfortv).into(background_image);
            } else {
                Glide.with(MultipartActivity.this).load("").into(background_image);
            }

            // Focus starts on the trailer label, which also colours its icon and scrolls to the
            // top through the focus listener set in onCreate.
            triler.requestFocus();
        }
    }

    /**
     * Expands the cast row from the six shown entries to the full list and selects position 5, the
     * last of the six that were visible before, so the selection stays in place.
     */
    public void changeCastList() {
        trimmedCastList.clear();
        trimmedCastList.addAll(fullCastList);
        castAdapter.notifyDataSetChanged();
        castGridView.setSelectedPosition(5);
    }

    @Override
    public void onAddToFavPreExecuteStarted() {
        progressBarHandler.show();
    }

    /**
     * Status 448 is handled like 200: the server message is shown, the label and filled icon
     * switch to the added state, and isFavorite becomes 1, so the next click removes the title.
     */
    @Override
    public void onAddToFavPostExecuteCompleted(AddToFavOutputModel addToFavOutputModel, int status, String error_msg) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        if (status == 200 || status == 448) {
            Util.showToastMessage(mContext, error_msg);
            addtofev_tv.setText(languagePreference.getTextofLanguage("ADDED_TO_FAV", "Added to Favorites"));
            fev_imageview_white.setImageResource(R.drawable.ic_favourite_filled);

            fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            isFavorite = 1;
        } else {
            Util.showToastMessage(mContext, error_msg);
        }
    }

    @Override
    public void onDeleteFavPreExecuteStarted() {
        progressBarHandler.show();
    }

    /**
     * After a successful removal, isFavorite becomes 0 so the next click adds the title again. The
     * static Util.isfavorite also becomes 0, which makes back navigation reopen the favourites
     * list.
     */
    @Override
    public void onDeleteFavPostExecuteCompleted(DeleteFavOutputModel deleteFavOutputModel, int status, String error_msg) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        if (status == 200) {
            Util.showToastMessage(mContext, error_msg);
            addtofev_tv.setText(languagePreference.getTextofLanguage("ADD_TO_FAV", "Add to favorite"));
            fev_imageview_white.setImageResource(R.drawable.ic_favourite);
            fev_imageview_white.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            isFavorite = 0;
            Util.isfavorite=0;
        } else {
            Util.showToastMessage(mContext, error_msg);
        }
    }

    /**
     * Required by GetValidateUserListener. This screen starts no user validation, so both
     * callbacks do nothing.
     */
    @Override
    public void onGetValidateUserPostExecuteCompleted(ValidateUserOutput validateUserOutput, int status, String error_msg) {

    }

    @Override
    public void onGetValidateUserPreExecuteStarted() {

    }

    /**
     * Downloads one subtitle URL to app storage and hands the local path, or null on failure, to
     * onPostExecute, which keeps the one-at-a-time queue moving.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length is used only for the progress percentage. For example, 512 of
                // 2048 bytes gives 25. A reported length of 0 makes the division throw, and the
                // catch turns that into a null result.
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Files go into a SubTitleList folder inside the app's private files directory.
                // The folder is stored in the static PaymentInfoActivity.mediaStorageDir, and a
                // failed mkdirs is only logged.
                File file = getFilesDir();
                PaymentInfoActivity.mediaStorageDir = new File(file + "/" + "SubTitleList" + "/", "");
                if (!PaymentInfoActivity.mediaStorageDir.exists()) {
                    if (!PaymentInfoActivity.mediaStorageDir.mkdirs()) {
                        Util.logD("App", "failed to create directory");
                    }
                }
                // Each file is named from the current time in milliseconds with a .vtt extension,
                // and that absolute path is what the task returns.
                String name = System.currentTimeMillis() + ".vtt";
                String subTitlePath = PaymentInfoActivity.mediaStorageDir.getAbsolutePath() + "/" + name;
                output = new FileOutputStream(subTitlePath);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // The streams are closed here on success, and closed quietly again in finally,
                // which also covers any exception thrown part way through.
                output.flush();
                output.close();
                input.close();
                return subTitlePath;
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
        protected void onPostExecute(String file_url) {
            // FakeSubTitlePath is used as a queue, and its head is the URL just handled. The list
            // must not be empty when this runs. The next download starts only after this one has
            // finished. The progress bar is hidden and the player opened only once the queue is
            // empty. A download that failed still advances the queue, and its name is dropped.
            // Downloads run one at a time in FakeSubTitlePath order, so SubTitlePath lines up
            // with SubTitleName when both are passed to the player.
            if (file_url != null) {
                SubTitlePath.add(file_url);
            } else if (SubTitlePath.size() < SubTitleName.size()) {
                // The dropped name sits at the index this download would have filled. For example,
                // with names [A, B, C] and one path already saved, a failed second download
                // removes B, so names and paths stay paired.
                SubTitleName.remove(SubTitlePath.size());
            }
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
     * Fetches trailer details for the unique id in Util.dataModel and stores the video URL,
     * third-party URL, license URL, subtitles and thumbnail-preview settings in shared static
     * state. onPostExecute then chooses between the subtitle download chain and the player, an
     * external trailer player, or a toast with the server message.
     */
    private class AsyncLoadTrailerVideoUrls extends AsyncTask<Void, Void, Void> {

        int statusCode;
        String responseStr, message = "";
        String loggedInIdStr;
        ProgressBarHandler pDialog;
        String sanjay = "";
        String trailerdrm_license = "";

        @Override
        protected Void doInBackground(Void... params) {
            loggedInIdStr = preferenceManager.getUseridFromPref();
            HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "getTrailerDetails").newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("muvi_uniq_id", Util.dataModel.getMovieUniqueId());
            httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String urlBuild = httpBuider.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(urlBuild).build();
            try {
                // A blocking call, acceptable here because doInBackground runs off the main
                // thread. A null body or an IOException sets the response to "0".
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    // The "0" value fails to parse as a JSON object, so the JSONException catch
                    // below logs it and statusCode stays 0. onPostExecute then decides only from
                    // what Util.dataModel already holds.
                    responseStr = "0";
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = "0";
            }

            try {
                if (responseStr != null) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    statusCode = Integer.parseInt(jsonObject.optString("code"));
                    message = jsonObject.optString("msg", "");
                    if (statusCode == 200) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONArray trailerDetailsArray = dataObject.optJSONArray("trailer_details");
                        // Every trailer entry overwrites the same Util.dataModel fields, so the
                        // last entry wins. Subtitle entries from all trailers accumulate in the
                        // three lists in matching order.
                        for (int i = 0; i < trailerDetailsArray.length(); i++) {
                            Util.dataModel.setVideoUrl(trailerDetailsArray.getJSONObject(i).optString("trailer_url", Util.emptyString));
                            Util.dataModel.setThirdPartyUrl(trailerDetailsArray.getJSONObject(i).optString("third_party_url", Util.emptyString));
                            Util.ylicence = trailerDetailsArray.getJSONObject(i).optString("license_url", Util.emptyString);
                            JSONArray subTitleList = trailerDetailsArray.getJSONObject(i).optJSONArray("subTitle");
                            if (subTitleList != null && subTitleList.length() > 0) {
                                Util.ccbuttoncheck = 1;
                                for (int k = 0; k < subTitleList.length(); k++) {
                                    SubTitleName.add(subTitleList.getJSONObject(k).optString("language").trim());
                                    FakeSubTitlePath.add(subTitleList.getJSONObject(k).optString("url").trim());
                                    SubTitleLanguage.add(subTitleList.getJSONObject(k).optString("code").trim());
                                }
                            }

                            // frame_info is read from the top-level object, not from the trailer
                            // entry, so every iteration applies the same values. Preview is
                            // enabled only when the sprite URL is non-empty, and rows, columns and
                            // interval default to 0.
                            JSONObject frameInfo = jsonObject.optJSONObject("frame_info");
                            if (frameInfo != null) {
                                String spriteUrl = frameInfo.optString("sprite_image", "");
                                Util.dataModel.setThumbnailPreviewEnabled(spriteUrl.length() != 0);
                                Util.dataModel.setThumbRows(frameInfo.optInt("no_of_row", 0));
                                Util.dataModel.setThumbColumns(frameInfo.optInt("no_of_column", 0));
                                Util.dataModel.setThumbInterval(frameInfo.optInt("thumb_interval", 0));
                                Util.dataModel.setThumbSprite(spriteUrl);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Util.logD(TAG, "JSONException =>\n" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Util.logD(TAG, "VideoURL => " + Util.dataModel.getVideoUrl());
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog = null;
                }
            }
            // An empty pattern in matches only accepts the empty string, so this branch means a
            // direct video URL exists. Old subtitle files are deleted and the first queued URL
            // starts the chain. With nothing queued, the player opens at once.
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
                String videoId = "";
                String embededURL = Util.dataModel.getThirdPartyUrl();
                // The video id is the last path segment of the third-party URL. For example,
                // "a/b/XYZ" gives "XYZ".
                String[] splitURL = embededURL.split("/");
                videoId = splitURL[splitURL.length - 1];
                Util.logD("Embedded URL ID", videoId);

                boolean isAvailable = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext).equals(YouTubeInitializationResult.SUCCESS);
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                // A YouTube link that is not a live-stream channel link opens YoutubePlayer, but
                // only when the YouTube API service reports SUCCESS. Every other third-party URL
                // goes to ThirdPartyTrailerPlayer under the "videoUrl" extra.
                if ((embededURL.contains("://www.youtube") || embededURL.contains("://www.youtu.be"))
                        && !embededURL.contains("live_stream?channel")
                        && isAvailable) {
                    Intent i = new Intent(mContext, YoutubePlayer.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                } else {
                    Intent player = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                    player.putExtra("videoUrl", embededURL);
                    startActivity(player);
                }
            } else {
                // Neither URL is set, so the message from the trailer response is shown. It is
                // empty when the request or parsing failed.
                Util.showToastMessage(mContext, message);
            }
        }

        @Override
        protected void onPreExecute() {
            // This progress indicator belongs to the task itself and is hidden in onPostExecute,
            // separately from the activity's progressBarHandler.
            pDialog = new ProgressBarHandler(mContext);
            pDialog.show();
        }
    }

    /**
     * Creates a new progressBarHandler and queues the season-list request for the current show
     * permalink with language and location from preferences. OkHttp runs both callbacks off the
     * main thread, so every UI change goes through handleResponse or showErrorMessage, which post
     * to the main thread.
     */
    private void getSeasonList() {
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();
        HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "seasonList").newBuilder();
        httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
        httpBuider.addQueryParameter("permalink", permalink);
        httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        httpBuider.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        httpBuider.addQueryParameter("state", preferenceManager.getStateFromPref());
        httpBuider.addQueryParameter("city", preferenceManager.getCityFromPref());
        String urlBuild = httpBuider.build().toString();
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlBuild).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts and other network errors are only told apart in the log. Both show the
                // same localized no-connection message and dismiss the progress bar.
                if (e instanceof SocketTimeoutException) {
                    Util.logD(TAG, "ConnectTimeoutException =>\n" + e.toString());
                } else {
                    Util.logD("HTTP Error", e.toString());
                }
                showErrorMessage(languagePreference.getTextofLanguage("NO_INTERNET_NO_DATA",
                        "No Internet Connection / No Data"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and reported to the user before the IOException is
                // thrown, so the progress bar is dismissed either way.
                if (!response.isSuccessful()) {
                    response.close();
                    showErrorMessage(languagePreference.getTextofLanguage("NO_INTERNET_NO_DATA",
                            "No Internet Connection / No Data"));
                    throw new IOException("Unexpected code " + response);
                }
                // A body that is present goes to handleResponse. With no body, nothing dismisses
                // the progress bar shown by getSeasonList.
                if (response.body() != null) {
                    handleResponse(response.body().string());
                }
            }
        });
    }

    /**
     * Runs on the OkHttp thread. Parsing happens here, and every view change is posted through
     * runOnUiThread. seasonContents is refilled on each call (details reload after a menu login).
     */
    private void handleResponse(String response) {
        Util.logD("Response", response);
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any code other than 200 logs the server message and calls showErrorMessage with
                // an empty string, which dismisses the progress bar without a toast.
                int code = jsonObject.optInt("code", 0);
                String status = jsonObject.optString("status", "");
                String message = jsonObject.optString("message", "");
                if (code == 200) {
                    String parent_title,parent_muvi_uniqe_id;
                    parent_title = jsonObject.optString("parent_title", "");
                    parent_muvi_uniqe_id = jsonObject.optString("parent_muvi_uniqe_id", "");
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    ArrayList<SeasonContent> newSeasons = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        String title = data.optString("title", "");
                        String permalink = data.optString("permalink", "");
                        String description = data.optString("description", "");
                        String id = data.optString("id", "");
                        // Turns a JSON-style genre array into display text. For example,
                        // ["Drama","Comedy"] loses its brackets, has its comma spaced out and
                        // loses its quotes, giving Drama , Comedy.
                        String genre = data.optString("genre", "")
                                .replaceAll("\\[", "")
                                .replaceAll("]", "")
                                .replaceAll(",", " , ")
                                .replaceAll("\"", "")
                                .trim();
                        String releaseDate = data.optString("release_date", "");
                        String muvi_uniqe_id = data.optString("muvi_uniq_id", "");
                        String season_no = data.optString("season_no", "");
                        int has_trailer = data.optInt("has_trailer", 0);
                        String censor_rating = data.optString("censor_rating", "");
                        String poster_for_tv = data.optString("poster_for_tv", "");
                        String tv_banner = data.optString("tv_banner", "");
                        SeasonContent seasonContent = new SeasonContent();
                        seasonContent.setTitle(title);
                        seasonContent.setPermalink(permalink);
                        seasonContent.setDescription(description);
                        seasonContent.setId(id);
                        seasonContent.setGenre(genre);
                        seasonContent.setReleaseDate(releaseDate);
                        seasonContent.setMuviUniqId(muvi_uniqe_id);
                        seasonContent.setSeasonNo(season_no);
                        seasonContent.setHasTrailer(has_trailer);
                        seasonContent.setCensorRating(censor_rating);
                        seasonContent.setPosterForTv(poster_for_tv);
                        seasonContent.setTvBanner(tv_banner);
                        // this.permalink is the show's permalink field, not the season's local
                        // permalink, so each season records the title it belongs to.
                        seasonContent.setParentPermalink(this.permalink);
                        newSeasons.add(seasonContent);
                    }
                    // The seasons are parsed into a separate list on the network thread and
                    // swapped into seasonContents only on the main thread, so the adapter never
                    // sees a half-filled list.
                    runOnUiThread(() -> {
                        if (progressBarHandler.isShowing()) {
                            progressBarHandler.dismiss();
                        }
                        seasonContents.clear();
                        seasonContents.addAll(newSeasons);
                        season_linear.setVisibility(View.VISIBLE);
                        seasonAdapter.notifyDataSetChanged();
                    });
                } else {
                    Util.logD(TAG, message);
                    showErrorMessage("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorMessage(languagePreference.getTextofLanguage("NO_INTERNET_NO_DATA",
                        "No Internet Connection / No Data"));
            }
        }
    }

    /**
     * Posts to the main thread to dismiss the current progress bar. A blank message shows no
     * toast, which lets callers stop the progress bar silently.
     */
    private void showErrorMessage(String message) {
        runOnUiThread(() -> {
            if (progressBarHandler.isShowing()) {
                progressBarHandler.dismiss();
            }
            if (message.trim().length() != 0) {
                Util.showToastMessage(mContext, message);
            }
        });
    }

    /**
     * Sets up the season grid: full width, and when the titleOverlayBelowPoster resource is true,
     * a height of the poster plus title space. That is 107dp + 28sp + 32px on the TV layout, or
     * 141dp + 36sp + 20px otherwise. Without that flag the layout's own height is kept.
     */
    private void addView() {

        ViewGroup.LayoutParams params = seasonGridView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getResources().getBoolean(R.bool.titleOverlayBelowPoster)) {

            if (preferenceManager.getTvlayoutFromPref() == 1) {
                params.height = Util.convertDpToPixel(mContext, 107) + Util.convertSpToPx(mContext, 28) + 32;
            } else {
                params.height = Util.convertDpToPixel(mContext, 141) + Util.convertSpToPx(mContext, 36) + 20;
            }


        }
        seasonGridView.setLayoutParams(params);
        // The item layout follows the TV preference. Both adapters are bound to seasonContents,
        // which handleResponse refills in place.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            seasonAdapter = new SeasonAdapter(this, R.layout.item_grid_season_layout_tv, seasonContents);
        } else {
            seasonAdapter = new SeasonAdapter(this, R.layout.item_grid_season_layout, seasonContents);
        }

        seasonGridView.setAdapter(seasonAdapter);

        seasonGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
            }
        });

        // Every focus change on the season grid shows a short toast with the new focus state.
        seasonGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Toast.makeText(mContext, "Has Focus => " + hasFocus, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request code 101 is the login screen and 201 the registration screen. A cancelled result or
     * a missing data intent is ignored, so ACTIVITY_REQUEST keeps its value until the next login
     * attempt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        }
    }

    /**
     * The result arrives as a serializable enum under "user_auth_activity_result". On success the
     * pending action in ACTIVITY_REQUEST is resumed. A register request opens registration with
     * code 201, so login and registration can hand off to each other while the pending action is
     * kept.
     */
    private void handleLoginPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (result) {
            case LOGIN_SUCCESS:
                if (ACTIVITY_REQUEST == 401) {
                    getContentDetailsAPI();
                } else if (ACTIVITY_REQUEST == 403) {
                    addToFavoriteAPI();
                }
                break;
            case REGISTER_REQUEST:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 201);
                break;
            case LOGIN_FAILED:
                Util.showToastMessage(mContext, "Login Failed");
                break;
        }
    }

    /**
     * Mirrors the login handler. A successful registration resumes the same pending action, and a
     * login request sends the user back to the login screen with code 101.
     */
    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (result) {
            case REGISTER_SUCCESS:
                if (ACTIVITY_REQUEST == 401) {
                    getContentDetailsAPI();
                } else if (ACTIVITY_REQUEST == 403) {
                    addToFavoriteAPI();
                }
                break;
            case LOGIN_REQUEST:
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 101);
                break;
            case REGISTER_FAILED:
                Util.showToastMessage(mContext, "Register Failed");
                break;
        }
    }

    /**
     * Each sidebar item and the separator line paired with it are shown or hidden together, and
     * the check runs on every resume rather than once in onCreate. For example, vertical_line5
     * follows My Library and vertical_line6 follows Login.
     */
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
        super.onResume();
    }
}
