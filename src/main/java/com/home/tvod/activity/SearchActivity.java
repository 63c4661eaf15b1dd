/*
 * Shows a search screen with a top navigation menu, sends the typed query to the search API when
 * Enter is pressed, and lists the results in a two-column grid. onCreate picks a TV or phone
 * layout from the stored layout flag, labels and styles the menu, and wires up the menu clicks and
 * the Enter key. The Enter handler builds a Search_Data_input from the query and stored
 * preferences, then runs SearchDataAsynTask with this activity as its listener, so the task calls
 * onSearchDataPreexecute before the request and onSearchDataPostExecuteCompleted after it. The
 * results kept in search_data_otputs feed both the grid adapter and the item click handler, which
 * sends each result to a playlist, details or pre-play screen based on its type fields.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.home.apisdk.apiController.SearchDataAsynTask;
import com.home.apisdk.apiModel.Search_Data_input;
import com.home.apisdk.apiModel.Search_Data_otput;
import com.home.tvod.R;
import com.home.tvod.adaptor.SearchAdapter;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.util.ArrayList;

/**
 * Acts as the SearchDataListener itself, so the task's callbacks run against this activity's views
 * and result list.
 */
public class SearchActivity extends AppCompatActivity implements SearchDataAsynTask.SearchDataListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    GridView gridView;
    private Toolbar mActionBarToolbar;
    PreferenceManager preferenceManager;
    Context mContext;
    TextView noDataTextView;
    FrameLayout no_data_frame;
    LanguagePreference languagePreference;
    ProgressBarHandler progressBarHandler;

    ImageView overlay;

    EditText userSearchEditText;
    /**
     * Current search results. The grid adapter and the item click handler both read this list, and
     * each new set of results replaces the reference rather than filling the old list.
     */
    ArrayList<Search_Data_otput> search_data_otputs;
    /**
     * Separators between menu items. onResume shows or hides each one together with the menu item
     * it belongs to.
     */
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6;

    TextView home, search, category, favorite, mylibrary, accounts, watchhistory, login, search_tv;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleLanguageHelper before anything is inflated, so
        // resources load in the chosen language.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);

        // Set views
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_search_tv);
        } else
            setContentView(R.layout.activity_search);

        languagePreference = new LanguagePreference(getApplicationContext());
        overlay = findViewById(R.id.overlay_view);
        Glide.with(this).load(R.drawable.background_color).into(overlay);
        // Handling the action bar
        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        home = findViewById(R.id.home);
        category = findViewById(R.id.category);
        watchhistory = findViewById(R.id.watchhistory);
        favorite = findViewById(R.id.favorite);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        search = findViewById(R.id.search);
        login = findViewById(R.id.login);
        search_tv = findViewById(R.id.search_tv);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);

        // Text sizes are forced only when the flag is 0. setTextSize(float) uses scaled pixels, so
        // 21 means 21sp; with the TV flag the sizes come from the layout XML.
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

        // Search result handling
        gridView = findViewById(R.id.imagesGridView);
        noDataTextView = findViewById(R.id.noDataTextView);
        no_data_frame = findViewById(R.id.no_data_frame);
        progressBarHandler = new ProgressBarHandler(SearchActivity.this);
        search_data_otputs = new ArrayList<>();

        noDataTextView = findViewById(R.id.noDataTextView);
        noDataTextView.setText(languagePreference.getTextofLanguage("NO_CONTENT", "There's no matching content found."));


        // Search box
        userSearchEditText = findViewById(R.id.userSearchEditText);
        userSearchEditText.setHint(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        search_tv.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));

        // Request focus on the search option initially
        search.requestFocus();

        // Menu navigation handling
        home.setOnClickListener(v -> {
            // Home also finishes this screen after starting the main screen; the other menu items
            // leave it on the back stack.
            navigateToActivity(MainActivity.class);
            finish();
        });

        // Starts another SearchActivity on top of this one rather than reusing it, because the
        // only flag set is no-animation.
        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> {
            navigateToActivity(CategoryListingNewUx.class);
        });

        favorite.setOnClickListener(v -> {
            // Favourites open only when the stored feature flag is exactly 1; any other value
            // shows a toast instead.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED",
                        "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));

        login.setOnClickListener(v -> navigateToActivity(LoginActivity.class));

        // Search input handling
        userSearchEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Reacts only to ACTION_DOWN of the Enter key, so one press sends one request; the
            // matching ACTION_UP is ignored.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Search_Data_input searchInput = new Search_Data_input();
                searchInput.setAuthToken(Util.authTokenStr);
                // The limit is passed as the string "200", not as a number.
                searchInput.setLimit("200");
                searchInput.setLanguage_code(preferenceManager.getLanguageidFromPref());
                searchInput.setCountry(preferenceManager.getCountryCodeFromPref());
                // The raw box text is sent untrimmed, so an empty box still sends a request with
                // an empty query.
                searchInput.setQ(userSearchEditText.getText().toString());
                searchInput.setParseSeasonData(preferenceManager.isSeasonAvailable());
                searchInput.setIsChildRequired("1");
                // State and city come from preferences that SplashActivity's geo check stores.
                searchInput.setState(preferenceManager.getStateFromPref());
                searchInput.setCity(preferenceManager.getCityFromPref());

                Util.logD(TAG, "searchInput: =>" + userSearchEditText.getText().toString());
                // Inside the lambda, this is the activity, so the task reports back to the two
                // callbacks below.
                new SearchDataAsynTask(searchInput, this, mContext).execute();
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles Enter
            // normally.
            return false;
        });
        // Request focus on search text
        userSearchEditText.requestFocus();
    }

    /**
     * For making navigation for a view
     *
     * @param destinationActivity the destination activity to navigate
     */
    private void navigateToActivity(Class<?> destinationActivity) {
        Intent navigate = new Intent(mContext, destinationActivity);
        // Starts the target screen without a transition animation, so menu switches are instant.
        navigate.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(navigate);
    }

    @Override
    public void onSearchDataPreexecute() {
        // The isShowing check stops a second show while the progress bar is already visible.
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
        // Hides the keyboard
        View view = getCurrentFocus();
        // The keyboard is hidden through the window token of whichever view has focus; if no view
        // has focus, there is nothing to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public void onSearchDataPostExecuteCompleted(ArrayList<Search_Data_otput> search_data, int isParsingSuccessful, int responseCode, String errorMessage) {

        // The old list is cleared before the size check. On an empty result, the grid therefore
        // ends with no adapter and the no-data frame shows.
        search_data_otputs.clear();
        no_data_frame.setVisibility(View.GONE);
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }

        // Any non-empty result rebuilds the grid. The other callback parameters are not read.
        if (search_data.size() > 0) {
            // The task's own list becomes the field, and both the adapter and the click handler
            // below index into it.
            search_data_otputs = search_data;
            // Scrolls back to the top so a new search does not keep the previous scroll position.
            this.gridView.smoothScrollToPosition(0);
            ViewGroup.LayoutParams imagesLayoutParams = gridView.getLayoutParams();
            imagesLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridView.setLayoutParams(imagesLayoutParams);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Two columns stretched to fill the full-width grid, centred horizontally.
            gridView.setNumColumns(2);
            // The requestFocus on the grid at the end of this branch runs later and ends with the
            // grid holding focus.
            search.requestFocus();

            // The row layout follows the same TV flag that chose the screen layout in onCreate.
            if (preferenceManager.getTvlayoutFromPref() == 1) {
                SearchAdapter searchListingAdapter = new SearchAdapter(mContext, R.layout.search_horizontal_grid_layout_tv, search_data_otputs);
                gridView.setAdapter(searchListingAdapter);
            } else {
                SearchAdapter searchListingAdapter = new SearchAdapter(mContext, R.layout.search_horizontal_grid_layout, search_data_otputs);
                gridView.setAdapter(searchListingAdapter);
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes directly into the list given to the adapter, so
                    // the clicked cell and the list entry match.
                    Search_Data_otput search_data_otput = search_data_otputs.get(position);

                    String permaLink = search_data_otput.getPermalink();
                    String cPermaLink = search_data_otput.getCPermalink();
                    String contentTypesID = search_data_otput.getContent_types_id();
                    String playListID = search_data_otput.getPlaylist_id();
                    int is_playlist = search_data_otput.getIs_playlist();
                    String isEpisode = search_data_otput.getIs_episode();
                    // The flag is cleared whenever an intent was built. It stays true only on the
                    // episode path, where playChildContent starts its own screen, so the intent is
                    // never used while still null.
                    boolean shouldStartNewActivity = true;
                    Intent videoDetailsIntent = null;
                    // Has playlist content
                    if (is_playlist == 1) {
                        // The playlist check comes first, so is_playlist 1 wins over any content
                        // type; for example, type "1" with is_playlist 1 opens the playlist
                        // screen.
                        videoDetailsIntent = new Intent(SearchActivity.this.mContext, PlaylistActivity.class);
                        videoDetailsIntent.putExtra("list_id", playListID);
                        shouldStartNewActivity = false;
                    }
                    // Has videos
                    else if (contentTypesID.trim().equalsIgnoreCase("1") || contentTypesID.trim().equalsIgnoreCase("2") || contentTypesID.trim().equalsIgnoreCase("4")) {
                        // Content types 1, 2 and 4, compared after trimming, open the single-part
                        // screen by permalink.
                        videoDetailsIntent = new Intent(SearchActivity.this.mContext, SinglepartActivity.class);
                        videoDetailsIntent.putExtra("permalink", permaLink);
                        shouldStartNewActivity = false;
                    }
                    // Has audios
                    else if (contentTypesID.trim().equalsIgnoreCase("5") || contentTypesID.trim().equalsIgnoreCase("6")) {
                        // Types 5 and 6 open audio details; only type 6 adds isMultipart true.
                        videoDetailsIntent = new Intent(mContext, AudioDetailsActivity.class);
                        videoDetailsIntent.putExtra("permalink", permaLink);
                        if (contentTypesID.trim().equalsIgnoreCase("6")) {
                            videoDetailsIntent.putExtra("isMultipart", true);
                        }
                        shouldStartNewActivity = false;
                    }
                    // Has episodes
                    else if (contentTypesID.trim().equalsIgnoreCase("3") && isEpisode.equalsIgnoreCase("2")) {
                        // Type "3" goes to the season page only with is_episode "2". Type "3" with
                        // is_episode "1" falls to the next branch, and with any other value it
                        // falls to the multipart screen.
                        videoDetailsIntent = new Intent(SearchActivity.this.mContext, EpisodeDetailsActivity.class);
                        videoDetailsIntent.putExtra("is_season_page", true);
                        videoDetailsIntent.putExtra("parent_permalink", permaLink);
                        videoDetailsIntent.putExtra("season_permalink", cPermaLink);
                        shouldStartNewActivity = false;
                    }
                    // Is episode only
                    else if (isEpisode.equalsIgnoreCase("1")) {
                        // Reached only for a type not matched above, or type 3 whose is_episode is
                        // not "2". is_episode is compared without trimming, unlike the type.
                        playChildContent(search_data_otput);
                    }
                    // Has child data
                    else {
                        // Fallback for every remaining case; for example, type "3" with is_episode
                        // "0" opens the multipart screen.
                        videoDetailsIntent = new Intent(SearchActivity.this.mContext, MultipartActivity.class);
                        videoDetailsIntent.putExtra("permalink", permaLink);
                        shouldStartNewActivity = false;
                    }

                    // True here means an intent was built above, so it is tagged with its source
                    // and started without animation.
                    if (!shouldStartNewActivity) {
                        // Add a flag to differentiate the source of navigation
                        videoDetailsIntent.putExtra("flow_from", "flow_from_search");
                        videoDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        SearchActivity.this.startActivity(videoDetailsIntent);
                    }
                }

            });
            gridView.requestFocus();
        } else {
            // Removing the adapter clears the old cells before the no-data frame is shown.
            gridView.setAdapter(null);
            no_data_frame.setVisibility(View.VISIBLE);
        }
    }

    // Plays episode
    private void playChildContent(Search_Data_otput search_data_otput) {
        // Items whose is_converted is 0 do nothing when clicked.
        if (search_data_otput.getIs_converted() == 0) {
            return;
        }

        // Integer.parseInt needs plain integer strings; a non-numeric content type or free-content
        // value throws NumberFormatException.
        int contentType = Integer.parseInt(search_data_otput.getContent_types_id());
        PrePlayingData pre_data = new PrePlayingData(contentType, search_data_otput.getMovie_id(),
                search_data_otput.getMovie_stream_uniq_id());
        pre_data.setContentTitle(search_data_otput.getName());
        pre_data.setIsFreeContent(Integer.parseInt(search_data_otput.getIsFreeContent()));
        pre_data.setIsConverted(search_data_otput.getIs_converted());
        pre_data.setParentTitle(search_data_otput.getParentTitle());
        pre_data.setSeasonNo(search_data_otput.getSeasonNo());
        pre_data.setEpisodeNo(search_data_otput.getEpisodeNo());
        pre_data.setContentBanner(search_data_otput.getTvimage());

        Intent intent = new Intent(mContext, PrePlayingActivity.class);
        // The pre-play data travels as a Gson JSON string under pre_playing_data.
        intent.putExtra("pre_playing_data", Util.getGson().toJson(pre_data));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard
        View view = this.getCurrentFocus();
        // Hides the keyboard before leaving, using the focused view's window token as in
        // onSearchDataPreexecute.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
        // Passing 0 for both animations removes the exit transition that finish would otherwise
        // play.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Visibility is read from Util on every resume, so each menu item and its separator
        // reflect settings changed while another screen was on top.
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
