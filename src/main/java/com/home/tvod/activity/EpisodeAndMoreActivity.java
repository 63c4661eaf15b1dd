/*
 * Shows a series' seasons as a list beside a details pane, under a top menu bar that links to
 * other sections. onCreate picks a TV or mobile layout by UI mode and stores that choice in
 * preferences; later branches read it back for text sizes and the row layout. Intent extras supply
 * year, duration, rating, season name, the season array and a permalink. These fill a header whose
 * separator lines are hidden to match which fields are present. Selecting a season row, or tapping
 * one in touch mode, replaces the season_detailsview container with a ListFragment for that
 * season.
 */
package com.home.tvod.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.home.tvod.R;
import com.home.tvod.adaptor.EpisodeListAdaptor;
import com.home.tvod.fragment.ListFragment;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class EpisodeAndMoreActivity extends AppCompatActivity {
    Context mContext;
    TextView login, accounts, mylibrary, favorite;
    public ImageButton back;
    ListView listView;
    EpisodeListAdaptor listadapter;
    /**
     * Season identifiers from the "total_session" extra; stays null when the extra is absent.
     */
    String[] session_data;
    TextView session_name;
    TextView category, search, duration, releaseyear, gen, line1, line2, watchhistory, home, story;
    /**
     * Number of seasons, 0 when the extra is absent. It drives the season label, the separators
     * and how many rows the list gets.
     */
    int session_length = 0;
    ImageView overlay;
    TextView categorylistingtitle;
    View muvinameview;
    View vertical_line2, vertical_line3, vertical_line1, vertical_line4, vertical_line5, vertical_line6;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    ProgressBarHandler progressBarHandler;
    RelativeLayout detaillayout;
    RatingBar ratingBar;
    /**
     * Header strings default to "", so the equals checks below do not throw when an extra is
     * missing.
     */
    String videoduration = "";
    String rating = "";
    String GEN = "";
    String des = "";
    String YEAR = "";
    String seasonname = "";
    Toolbar mActionBarToolbar;
    RelativeLayout background;
    /**
     * Holds the most recently created ListFragment.
     */
    Fragment fragment;


    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleLanguageHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(getApplicationContext());

        // Stores 1 for a television and 0 otherwise. The branches that set text sizes and pick the
        // row layout read this value back.
        if (((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            // TV device
            preferenceManager.setTvlayoutToPref(1);
            setContentView(R.layout.activity_episode_and_more_tv);
        } else {
            // mobile device
            preferenceManager.setTvlayoutToPref(0);
            setContentView(R.layout.activity_episode_and_more);
        }

        // Both layouts must provide a toolbar view, because it is installed as the support action
        // bar.
        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        languagePreference = new LanguagePreference(getApplicationContext());
        overlay = (ImageView) findViewById(R.id.overlay_view);
        Glide.with(this).load(R.drawable.background_color).into(overlay);

        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        category = findViewById(R.id.category);
        favorite = findViewById(R.id.favorite);
        watchhistory = findViewById(R.id.watchhistory);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        login = findViewById(R.id.login);

        // Moves initial focus to the menu entry of the section the user came from; an unknown or
        // missing flow_from changes nothing.
        if (getIntent().getStringExtra("flow_from") != null) {
            switch (getIntent().getStringExtra("flow_from")) {
                case "flow_from_my_library":
                    // my library
                    mylibrary.requestFocus();
                    break;
                case "flow_from_watch_history":
                    // watch history
                    watchhistory.requestFocus();
                    break;
                case "flow_from_category":
                    // category
                    category.requestFocus();
                    break;
                case "flow_from_favorites":
                    // favorites
                    favorite.requestFocus();
                    break;
                case "flow_from_search":
                    // search
                    search.requestFocus();
                    break;
                default:
                    break;
            }
        }

        vertical_line1 = (View) findViewById(R.id.vertical_line1);
        vertical_line2 = (View) findViewById(R.id.vertical_line2);
        vertical_line3 = (View) findViewById(R.id.vertical_line3);
        vertical_line4 = (View) findViewById(R.id.vertical_line4);
        vertical_line5 = (View) findViewById(R.id.vertical_line5);
        vertical_line6 = (View) findViewById(R.id.vertical_line6);

        // Resets the shared static Util.ccbuttoncheck to 0 each time this screen is created.
        Util.ccbuttoncheck = 0;
        detaillayout = (RelativeLayout) findViewById(R.id.detail_layout);
        categorylistingtitle = (TextView) findViewById(R.id.categorylistingtitle);
        muvinameview = (View) findViewById(R.id.movie_name_view);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        listView = (ListView) findViewById(R.id.listview);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        progressBarHandler = new ProgressBarHandler(this);
        session_name = (TextView) findViewById(R.id.movie_name);
        duration = (TextView) findViewById(R.id.episode_video_duration);
        story = (TextView) findViewById(R.id.story);
        line1 = (TextView) findViewById(R.id.episode_line1);
        line2 = (TextView) findViewById(R.id.episode_line2);
        gen = (TextView) findViewById(R.id.episode_gen);
        releaseyear = (TextView) findViewById(R.id.episode_releaseyear);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        // On the mobile layout only, menu entries get 21 sp and the season name 22 sp; the TV
        // layout keeps its XML sizes.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            login.setTextSize(21);
            session_name.setTextSize(22);
        }

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), login);

        Intent intent = getIntent();

        // May be null; it is passed unchanged to the adapter and to every ListFragment.
        final String permalink = intent.getStringExtra("permalink");
        if (intent.getStringExtra("ratings") != null)
            rating = intent.getStringExtra("ratings");
        if (intent.getStringExtra("releaseyear") != null)
            YEAR = intent.getStringExtra("releaseyear");
        if (intent.getStringExtra("gen") != null)
            GEN = intent.getStringExtra("gen");
        if (intent.getStringExtra("video_duration") != null)
            videoduration = intent.getStringExtra("video_duration");
        if (intent.getStringExtra("Session_name") != null)
            seasonname = intent.getStringExtra("Session_name");
        // session_length is only updated when the array is present, so a missing extra leaves 0
        // seasons.
        if (intent.getStringArrayExtra("total_session") != null) {
            session_data = intent.getStringArrayExtra("total_session");
            session_length = session_data.length;
        }

        session_name.setText(seasonname);
        muvinameview.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);

        // The year is shown unless it is "", " " or "null" after trimming. For example, " null "
        // trims to "null", which hides the year and the line1 separator.
        if (!(YEAR.equals("")) && !(YEAR.equals(" ")) && !(YEAR.trim().equals("null")) && YEAR != null) {
            releaseyear.setVisibility(View.VISIBLE);
            releaseyear.setText(YEAR);
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), releaseyear);
        } else {
            releaseyear.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // With no seasons, the season label and line1 are hidden. With 3 seasons, the label reads
        // "3 " followed by the SEASON translation, or "Season" by default.
        if (session_length == 0) {
            gen.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        } else {
            gen.setVisibility(View.VISIBLE);
            String seasontext = session_length + " " + languagePreference.getTextofLanguage("SEASON", "Season");
            if (session_length > 1)
                seasontext = session_length + " " + languagePreference.getTextofLanguage("SEASON", "Season");
            gen.setText(seasontext);
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), gen);
        }


        // Duration uses the same emptiness test as the year. When it is empty, both the duration
        // and the line2 separator are hidden.
        if (!(videoduration.equals("")) && !(videoduration.equals(" ")) && !(videoduration.trim().equals("null")) && videoduration != null) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(videoduration);
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), duration);
        } else {
            duration.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }


        // The rating bar is hidden for "", " ", "null" or "0". Any other text goes through
        // Float.parseFloat, so a non-numeric value throws NumberFormatException here.
        if (!(rating.equals("")) && !(rating.equals(" ")) && !(rating.equals("null")) && !(rating.equals("0"))) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Float.parseFloat(rating));
        } else
            ratingBar.setVisibility(View.GONE);

        // A second pass over the separators that combines year, season count and duration; its
        // outcome overrides earlier settings. These checks compare without trimming. With a year
        // present and no seasons, line1 is hidden, and line2 is hidden too when duration is
        // missing. With a year and seasons, only line2 can be hidden, when duration is missing.
        if (!(YEAR.equals("")) && !(YEAR.equals(" ")) && !(YEAR.equals("null"))) {
            if (session_length == 0) {
                if (!(videoduration.equals("")) && !(videoduration.equals(" ")) && !(videoduration.equals("null"))) {
                    line1.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
            } else {
                if ((videoduration.equals("")) || (videoduration.equals(" ")) || (videoduration.equals("null"))) {
                    line2.setVisibility(View.GONE);
                }
            }

        } else {
            // With no year, line1 is always hidden. line2 stays visible only when there are
            // seasons and a duration.
            if (session_length == 0) {
                if (!(videoduration.equals("")) && !(videoduration.equals(" ")) && !(videoduration.equals("null"))) {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    // With year, seasons and duration all missing, the whole detail row is hidden.
                    detaillayout.setVisibility(View.GONE);
                }
            } else {
                if (!(videoduration.equals("")) && !(videoduration.equals(" ")) && !(videoduration.equals("null"))) {
                    line1.setVisibility(View.GONE);
                } else {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
            }

        }


        // Copies the first session_length entries, which is the whole array, into a list. It is
        // effectively final so the listener below can index it. It is empty when no season array
        // arrived.
        final ArrayList<String> strings = session_data != null
                ? new ArrayList<>(Arrays.asList(session_data).subList(0, session_length))
                : new ArrayList<>();
        // Uses the stored layout flag to choose the TV or mobile row layout, passing the same list
        // and permalink to either.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            //TV Device
            listadapter = new EpisodeListAdaptor(EpisodeAndMoreActivity.this, R.layout.episode_list_item_tv, strings, permalink);
        } else {
            //Mobile Device
            listadapter = new EpisodeListAdaptor(EpisodeAndMoreActivity.this, R.layout.episode_list_item, strings, permalink);
        }
        listView.setAdapter(listadapter);
        // Starts with the first row selected and the list focused, so D-pad navigation begins at
        // the top season.
        listView.setSelection(0);
        listView.requestFocus();

        // This reacts to selection, so moving the highlight swaps the details pane without a press.
        // A touch screen selects no row, so there a tap on a row does the same.
        AdapterView.OnItemSelectedListener showSeason = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // A new fragment is built per selection, and replace removes the previous one, so
                // the container holds one season's details at a time. commit is asynchronous.
                fragment = new ListFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();

                Bundle bundle = new Bundle();
                // The position indexes the same strings list the adapter shows, so the fragment
                // receives the season identifier of the selected row.
                bundle.putString("SERIES_NO", strings.get(position));
                bundle.putString("PERMALINK", permalink);
                // set Fragmentclass Arguments
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.season_detailsview, fragment).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        listView.setOnItemSelectedListener(showSeason);
        // Outside touch mode the click is ignored, because the selection listener has already
        // swapped the details.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.isInTouchMode()) {
                showSeason.onItemSelected(parent, view, position, id);
            }
        });

        // Home also finishes this activity; the other menu entries leave it on the back stack.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> {
            navigateToActivity(SearchActivity.class);
        });

        category.setOnClickListener(v -> {
            navigateToActivity(CategoryListingNewUx.class);
        });

        favorite.setOnClickListener(v -> {
            // The favourites screen opens only when the stored feature flag equals 1; any other
            // value shows a toast instead.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                // favorite is enabled
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(v -> {
            navigateToActivity(WatchhistoryListing.class);
        });

        mylibrary.setOnClickListener(v -> {
            navigateToActivity(MylibraryListing.class);
        });

        accounts.setOnClickListener(v -> {
            navigateToActivity(ProfileSettingsActivity.class);
        });

        login.setOnClickListener(v -> {
            navigateToActivity(LoginActivity.class);
        });
    }

    /**
     * Starts the target with no transition animation and no extras.
     */
    private void navigateToActivity(Class<?> className) {
        Intent intent = new Intent(mContext, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Visibility is recomputed on every resume, not once in onCreate, so returning to this
        // screen applies the current values. Each menu entry and its separator line get the same
        // result.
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
