/*
 * Shows an artist page with a background image, an expandable summary, a filmography grid and a
 * top navigation bar. onCreate picks the TV or box layout from a preference, localizes and styles
 * the navigation items, and starts GetCastDetailsAsynTask for the "permalink" extra, with this
 * activity as its listener. When the task completes, the callback fills in the image and summary.
 * If any cast details came back, it starts RetrieveFeedTask, which reads the first poster's size
 * in the background and then builds a five-column grid on the main thread. onResume reapplies the
 * visibility of each navigation item and its separator every time the activity comes back.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.home.apisdk.apiController.GetCastDetailsAsynTask;
import com.home.apisdk.apiModel.GetCastDetailsInput;
import com.home.apisdk.apiModel.GetCastDetailsOutputModel;
import com.home.tvod.R;
import com.home.tvod.adaptor.FilmographyAdapter;
import com.home.tvod.util.CastCrewResizableCustomView;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CastAndCrewActivity extends AppCompatActivity implements GetCastDetailsAsynTask.GetCastDetailsListener {
    private static final String TAG = CastAndCrewActivity.class.getSimpleName();
    public ImageButton back;
    LanguagePreference languagePreference;
    TextView artist_name, artistname, filmography;
    ImageView background_image, overlay;
    String Actor_name;
    LinearLayout linearLayout;
    ProgressBarHandler progressBarHandler;
    private Toolbar mActionBarToolbar;
    ArrayList<GetCastDetailsOutputModel.CastDetails> castDetails;
    /**
     * Default poster height and width, kept when RetrieveFeedTask cannot decode the first poster;
     * a decoded poster overwrites both.
     */
    int videoHeight = 185;
    int videoWidth = 256;
    /**
     * Used as the grid view's id and as its key in gridhashmap; the code here never changes it, so
     * both are 0.
     */
    int counter = 0;
    /**
     * Maps a grid view's id to the list of cast details that the grid displays.
     */
    HashMap<Integer, ArrayList<GetCastDetailsOutputModel.CastDetails>> gridhashmap = new HashMap<>();
    Context mContext;
    TextView home, category, watchhistory, favorite, mylibrary, accounts, login, search;
    /**
     * The line limit handed to the resizable view for the summary text.
     */
    private static final int MAX_LINES = 3;
    TextView storyTextView;
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6, muvinameview;
    TextView view_belowrating;
    PreferenceManager preferenceManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen through LocaleLanguageHelper, so resources
        // resolve in that language before any view is inflated.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A value of 1 selects the TV layout, and any other value selects the box layout.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_cast_and_crew);
        } else {
            setContentView(R.layout.activity_cast_and_crewbox);
        }
        languagePreference = new LanguagePreference(mContext);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        progressBarHandler = new ProgressBarHandler(mContext);
        overlay = findViewById(R.id.overlay_view);
        home = findViewById(R.id.home);
        category = findViewById(R.id.category);
        watchhistory = findViewById(R.id.watchhistory);
        favorite = findViewById(R.id.favorite);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        search = findViewById(R.id.search);
        login = findViewById(R.id.login);
        muvinameview =   findViewById(R.id.movie_name_view);
        filmography =  findViewById(R.id.filmography);
        vertical_line1 =   findViewById(R.id.vertical_line1);
        vertical_line2 =  findViewById(R.id.vertical_line2);
        vertical_line3 =   findViewById(R.id.vertical_line3);
        vertical_line4 =   findViewById(R.id.vertical_line4);
        vertical_line5 =   findViewById(R.id.vertical_line5);
        vertical_line6 =   findViewById(R.id.vertical_line6);
        // Only a value of 0 enlarges the navigation text to 21sp; other values below 1 keep the
        // layout's own size.
        if(preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            login.setTextSize(21);
        }
        // Each label falls back to its English text when the language store has no entry for the
        // key.
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));
        filmography.setText(languagePreference.getTextofLanguage("FILMOGRAPHY", "Filmography"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), login);
        artist_name = findViewById(R.id.artist_name);
        background_image = findViewById(R.id.background_image);
        filmography =  findViewById(R.id.filmography);
        FontUtls.loadFont(mContext, getResources().getString(R.string.bold_fonts), filmography);
        storyTextView = findViewById(R.id.story);
        linearLayout = findViewById(R.id.parentview);
        Intent intent = getIntent();
        // The permalink selects the artist in the request, while Actor_name is used only as
        // display text and is never sent.
        String Permalink = intent.getStringExtra("permalink");
        Actor_name = intent.getStringExtra("Actor_name");
        GetCastDetailsInput castInput = new GetCastDetailsInput();
        castInput.setAuthToken(Util.authTokenStr);
        castInput.setPermalink(Permalink);
        // Asks for at most ten filmography entries.
        castInput.setLimit("10");
        castInput.setLanguage(preferenceManager.getLanguageidFromPref());
        castInput.setCountry(preferenceManager.getCountryCodeFromPref());
        castInput.setState(preferenceManager.getStateFromPref());
        castInput.setCity(preferenceManager.getCityFromPref());
        // Passing this as the listener routes the result back through the two callbacks below: the
        // pre-execute callback shows progress, and the post-execute callback fills the page.
        new GetCastDetailsAsynTask(castInput, this, this).execute();
        storyTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                // When the summary gains focus, a right D-pad key-down is sent through the
                // activity's normal key handling, so focus moves on from the summary.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });
        home.setOnClickListener(v -> {
            // Home is the only item that finishes this page; the other items open on top and leave
            // it in the back stack.
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));
        favorite.setOnClickListener(v -> {
            // Favourites opens only when the feature flag equals 1; otherwise a localized toast
            // explains that the feature is off.
            if ((preferenceManager.getfavoriteFeatureFromPref() == 1)) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });
        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));
        login.setOnClickListener(v -> navigateToActivity(LoginActivity.class));
    }

    /**
     * Opens the given screen without a transition animation; this is shared by every navigation
     * item.
     */
    private void navigateToActivity(final Class<?> activity) {
        Intent intent = new Intent(mContext, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onGetCastDetailsPreExecuteStarted() {
        progressBarHandler.show();
    }

    @Override
    public void onGetCastDetailsPostExecuteCompleted(GetCastDetailsOutputModel getCastDetailsOutputModel, int status, int getCastDetailsInput, String getCastDetailsInputStr) {
        // The progress overlay is hidden before any view is filled, including when the result has
        // no cast details.
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }
        final String storyvalue = getCastDetailsOutputModel.getSummary();
        final String getCastImage=getCastDetailsOutputModel.getCastImage();

        // Every occurrence of "standard" in the image URL becomes "original", so
        // ".../standard/a.jpg" turns into ".../original/a.jpg"; the same rewritten URL also goes
        // to the resizable view.
        final String original_url=getCastImage.replace("standard","original");
        // A blank URL after trimming shows no_image directly; otherwise no_image acts as a
        // placeholder while Glide loads the image.
        if (getCastImage.trim().length() == 0) {
            Glide.with(CastAndCrewActivity.this).load(R.drawable.no_image).into(background_image);
        } else {
            Glide.with(CastAndCrewActivity.this).load(original_url).placeholder(R.drawable.no_image).into(background_image);
        }
        // The resizable view carries the image URL, the summary and the artist name alongside the
        // summary TextView it resizes.
        CastCrewResizableCustomView resizableCustomView = new CastCrewResizableCustomView(mContext);
        resizableCustomView.setImageurl(original_url);
        resizableCustomView.setStory(storyvalue);
        resizableCustomView.setArtistName(Actor_name);
        filmography.setVisibility(View.VISIBLE);
        artist_name.setText(Actor_name);
        FontUtls.loadFont(mContext, getResources().getString(R.string.bold_fonts), artist_name);
        storyTextView.setText(storyvalue);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), storyTextView);
        // Hands the summary view, the MAX_LINES limit and the localized "View All" label to the
        // resizable view.
        resizableCustomView.doResizeTextView(storyTextView, MAX_LINES, languagePreference.getTextofLanguage("VIEW_MORE", "View All"), true);
        castDetails = getCastDetailsOutputModel.getCastdetails();
        // The grid is built only for a non-empty list, and only the first entry's poster is
        // fetched to read its size.
        if (null != castDetails && !castDetails.isEmpty()) {
            new RetrieveFeedTask().execute(castDetails.get(0).getPosterUrl());
        }
    }

    /**
     * doInBackground runs off the main thread, while onPostExecute runs on the main thread, where
     * the grid views must be created and attached.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Reads the first poster's size; failures keep the default size
        @Override
        protected Void doInBackground(String... urls) {
            try {
                // Only the first URL passed to execute is read.
                URL url = new URL(urls[0]);
                try (InputStream in = url.openConnection().getInputStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; the resulting exception
                    // is caught, and the default size stays in place.
                    videoHeight = bmp.getHeight();
                    videoWidth = bmp.getWidth();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // The row is inflated without a parent and added to linearLayout afterwards;
                    // the grid's width is the only layout parameter changed.
                    View layoutView = inflater.inflate(R.layout.listing_row, null);
                    GridView gridView = (GridView)layoutView.findViewById(R.id.imagesGridView);
                    gridView.setId(counter);
                    // The grid shares the castDetails list with the adapter and the click handler,
                    // so a position maps to the same entry in all three.
                    gridhashmap.put(gridView.getId(), castDetails);
                    ViewGroup.LayoutParams params = gridView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    gridView.setLayoutParams(params);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gridView.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Five columns are stretched to share the full width, and the grid is centered
                    // horizontally.
                    gridView.setNumColumns(5);
                    // The TV layout preference only changes the cell layout given to
                    // FilmographyAdapter; both branches add the same row.
                    if (preferenceManager.getTvlayoutFromPref() == 1) {
                        FilmographyAdapter customAdapterIns = new FilmographyAdapter(CastAndCrewActivity.this.mContext, R.layout.item_grid_home_layout_tv, castDetails);
                        gridView.setAdapter(customAdapterIns);
                        linearLayout.addView(layoutView);
                    } else {
                        FilmographyAdapter customAdapterIns = new FilmographyAdapter(CastAndCrewActivity.this.mContext, R.layout.item_grid_home_layout, castDetails);
                        gridView.setAdapter(customAdapterIns);
                        linearLayout.addView(layoutView);
                    }
                    muvinameview.setVisibility(View.VISIBLE);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // The clicked position indexes the same castDetails list that the
                            // adapter displays.
                            GetCastDetailsOutputModel.CastDetails castDetails1 = castDetails.get(position);
                            String permalink = castDetails1.getPermalink();
                            String ContentTypeId = castDetails1.getContentTypesId();
                            // The content type id is trimmed and compared as text. Ids 1, 2 and 4
                            // open SinglepartActivity, 5 and 6 open AudioDetailsActivity, and 3
                            // opens MultipartActivity. For example, " 6 " trims to "6" and opens
                            // the audio screen with isMultipart set. Any other id only shows a
                            // toast.
                            if ((ContentTypeId.trim().equalsIgnoreCase("1"))
                                    || (ContentTypeId.trim().equalsIgnoreCase("2")) || (ContentTypeId.trim().equalsIgnoreCase("4"))) {
                                Intent i = new Intent(CastAndCrewActivity.this.mContext, SinglepartActivity.class);
                                i.putExtra("permalink", permalink);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(i);
                            } else if ((ContentTypeId.trim().equalsIgnoreCase("5"))
                                    || (ContentTypeId.trim().equalsIgnoreCase("6"))) {
                                Intent i = new Intent(CastAndCrewActivity.this.mContext, AudioDetailsActivity.class);
                                i.putExtra("permalink", permalink);
                                if (ContentTypeId.trim().equalsIgnoreCase("6")) {
                                    i.putExtra("isMultipart", true);
                                }
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(i);
                            } else if (ContentTypeId.trim().equalsIgnoreCase("3")) {
                                Intent i = new Intent(CastAndCrewActivity.this.mContext, MultipartActivity.class);
                                i.putExtra("permalink", permalink);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(i);
                            } else {
                                Util.showToastMessage(mContext, "content not supported");
                            }
                        }
                    });
                    // Focus moves to the new grid, so D-pad navigation starts on the filmography.
                    gridView.requestFocus();
                }

    }

    @Override
    protected void onResume() {
        // Each navigation item and its separator get the same visibility value, so a hidden item
        // leaves no separator behind. This runs on every resume, so feature changes made on other
        // screens take effect when returning here.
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
