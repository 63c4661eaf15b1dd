/*
 * Shows one series' seasons as a list, above a detail strip built from the launching intent's
 * extras (release year, season count, duration and rating), with a row of text buttons that open
 * other screens. onCreate picks a TV or phone layout from a stored flag, sets the button labels to
 * localized text and fonts, fills the strip and hides the separators next to empty fields, then
 * builds the season list. Tapping a season puts a ListFragment into the details container with
 * that season's text and the series permalink. onResume sets the visibility of each button and its
 * separator line again every time the activity returns.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.home.tvod.R;
import com.home.tvod.adaptor.EpisodeListAdaptor;
import com.home.tvod.fragment.ListFragment;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.util.ArrayList;

/**
 * Reads the extras permalink, ratings, releaseyear, gen, video_duration, Session_name and
 * total_session; all are optional, and a missing one leaves its field at the default below.
 */
public class EpisodeWatchhistoryListing extends AppCompatActivity {
    public ImageButton back;
    Toolbar mActionBarToolbar;
    RatingBar ratingBar;
    TextView session_name,category,home,watchhistory,story,gen,duration,releaseyear,mylibrary,accounts,favorite,search,categorylistingtitle,logout;
    TextView line1,line2;
    EpisodeListAdaptor listadapter;
    ListView listView;
    ProgressBarHandler progressBarHandler;
    /**
     * Defaults are empty strings, not null, so the equals checks in onCreate do not throw when an
     * extra is absent; the gen extra is read into GEN but the gen view shows the season count
     * instead.
     */
    String videoduration = "",rating = "" ,GEN="",YEAR ="",seasonname = "";
    /**
     * An empty array gives a season count of 0, which hides the season text and leaves the list
     * empty when total_session is not passed.
     */
    String[] session_data = new String[0];
    Fragment fragment ;
    RelativeLayout detaillayout;
    Context mContext;
    LanguagePreference languagePreference;
    PreferenceManager preferenceManager;
    View vertical_line1,vertical_line2,vertical_line3,vertical_line4,vertical_line5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(getApplicationContext());
        // A flag value of 1 selects the TV layouts here and for the list rows; any other value
        // uses the phone layouts.
        if(preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_episode_and_more_tv);
        } else {
            setContentView(R.layout.activity_episode_and_more);
        }
        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        languagePreference = new LanguagePreference(getApplicationContext());
        home = findViewById(R.id.home);
        category =findViewById(R.id.category);
        watchhistory = findViewById(R.id.watchhistory);
        ratingBar = findViewById(R.id.ratingbar);
        favorite = findViewById(R.id.favorite);
        mylibrary =findViewById(R.id.mylibrary);
        accounts =findViewById(R.id.accounts);
        categorylistingtitle =findViewById(R.id.categorylistingtitle);
        search = findViewById(R.id.search);
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        // Larger label sizes are set only when the flag is exactly 0, so a value other than 0 or 1
        // gets the phone layout with its default text sizes.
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

        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);

        detaillayout = findViewById(R.id.detail_layout);
        final ArrayList<String> strings =new ArrayList<String>();
        listView =findViewById(R.id.listview);
        ratingBar =findViewById(R.id.ratingbar);
        progressBarHandler = new ProgressBarHandler(this);
        session_name =findViewById(R.id.movie_name);
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            session_name.setTextSize(22);
        }
        duration =findViewById(R.id.video_duration);
        story=findViewById(R.id.story);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        gen=findViewById(R.id.gen);
        releaseyear=findViewById(R.id.releaseyear);
        Intent intent = getIntent();
        // permalink may be null; it is passed unchanged to the adapter and to every fragment
        // opened from the list.
        final String permalink = intent.getStringExtra("permalink");

        if (intent.getStringExtra("ratings")!=null){
            rating =intent.getStringExtra("ratings");
        }
        if (intent.getStringExtra("releaseyear")!=null){
            YEAR =intent.getStringExtra("releaseyear");
        }
        if (intent.getStringExtra("gen")!=null){
            GEN =intent.getStringExtra("gen");
        }
        if (intent.getStringExtra("video_duration")!=null){
            videoduration =intent.getStringExtra("video_duration");
        }
        if (intent.getStringExtra("Session_name")!=null){
            seasonname =intent.getStringExtra("Session_name");
        }

        session_name.setText(seasonname);

        if(intent.getStringArrayExtra("total_session")!=null){
            session_data = intent.getStringArrayExtra("total_session");
        }
        // This count drives both the "Seasons" label and the number of list rows.
        int seasson_count = session_data.length;
        // Both separators start visible; the checks below hide them one field at a time, and the
        // block from the year check onward sets them again for each combination of year, seasons
        // and duration.
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        // A year counts as missing when it is empty, a single space, or "null" after trimming; the
        // release year view and the separator after it are then removed from the layout.
        if (YEAR.equals("")|| YEAR.equals(" ")||YEAR.trim().equals("null")|| YEAR==null)
        {
            releaseyear.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

        }
        else {
            releaseyear.setVisibility(View.VISIBLE);
            releaseyear.setText(YEAR);
            FontUtls.loadFont(mContext,getResources().getString(R.string.light_fonts),releaseyear);
        }
        if(seasson_count==0)
        {
            gen.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

        }else {
            gen.setVisibility(View.VISIBLE);
            // No space is added, so a count of 3 shows as "3Seasons".
            gen.setText(seasson_count+"Seasons");
            FontUtls.loadFont(mContext,getResources().getString(R.string.light_fonts),gen);
        }
        if (videoduration.equals("")|| videoduration.equals(" ")||videoduration.trim().equals("null")||videoduration==null)
        {
            duration.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        else {
            duration.setVisibility(View.VISIBLE);
            duration.setText(videoduration);
            FontUtls.loadFont(mContext,getResources().getString(R.string.light_fonts),duration);

        }
        // The rating bar hides for "", " ", "null" or "0"; any other value must parse as a float,
        // for example "3.5" gives three and a half stars, and a non-numeric string makes
        // Float.parseFloat throw NumberFormatException.
        if (rating.equals("")|| rating.equals(" ")||rating.equals("null")||rating.equals("0"))
        {
            ratingBar.setVisibility(View.GONE);
        }
        else {

            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Float.parseFloat(rating));
        }
        // Worked case: year "2019", three seasons, empty duration keeps line1, hides line2 and the
        // duration, and the strip reads year, separator, "3Seasons".
        if (!YEAR.equals("") && !YEAR.equals(" ") && !YEAR.equals("null")){
            //year not empty...
            if(seasson_count==0){
                if (videoduration.equals("")|| videoduration.equals(" ")||videoduration.equals("null")){//year not empty,seasons empty, duration empty
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }else{//year not empty,seasons empty,duration not empty
                    line1.setVisibility(View.GONE);
                }
            }

            else{//year not empty,seasons not empty
                if (videoduration.equals("")|| videoduration.equals(" ")||videoduration.equals("null")){

                    line2.setVisibility(View.GONE);
                }
            }
        }
        else{//year empty..
            if(seasson_count==0){    // seasons empty...
                if (videoduration.equals("")|| videoduration.equals(" ")||videoduration.equals("null")){//year empty,seasons empty,duration empty
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    // Only when year, seasons and duration are all missing is the whole detail
                    // strip hidden.
                    detaillayout.setVisibility(View.GONE);
                }else{//year empty,seasons empty,duration not empty
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
            }
            else{//year empty,seasons not empty
                if (videoduration.equals("")|| videoduration.equals(" ")||videoduration.equals("null")){

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }else{
                    line1.setVisibility(View.GONE);
                }
            }
        }

        // Each total_session entry becomes one list row, in the order it was passed. The row's
        // text is also what a click sends on as SERIES_NO.
        for(int i=0;i<seasson_count;i++){
            strings.add(session_data[i]);}
        listView = (ListView) findViewById(R.id.listview);
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            // The row layout follows the same TV or phone choice as the screen, and the adapter
            // also gets the permalink.
            listadapter = new EpisodeListAdaptor(this, R.layout.episode_list_item_tv, strings,permalink);
        } else {
            listadapter = new EpisodeListAdaptor(this, R.layout.episode_list_item, strings, permalink);
        }
        listView.setAdapter(listadapter);
        // Selecting and focusing the first row makes focus-based navigation start on the first
        // season.
        listView.setSelection(0);
        listView.requestFocus();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                fragment = new ListFragment();
                if (fragment != null) {
                    FragmentManager ft = getSupportFragmentManager();
                    Bundle b1= new Bundle();
                    // position indexes the same list the adapter shows, so the fragment gets
                    // exactly the text of the tapped row.
                    b1.putString("SERIES_NO",strings.get(position));
                    b1.putString("PERMALINK",permalink);
                    fragment.setArguments(b1);
                    // replace swaps out any fragment already in the container, so one season's
                    // fragment shows at a time; the transaction is not added to the back stack, so
                    // Back does not return to the previous season.
                    ft.beginTransaction().replace(R.id.season_detailsview, fragment).commit();
                }else{
                    Util.showToastMessage(EpisodeWatchhistoryListing.this, "Please Wait . .  .");
                }
            }
        });

        // Home alone finishes this activity after starting the main screen; the other buttons
        // leave it on the back stack under the new screen.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(v -> {
            // Favourites open only when the feature flag equals 1; otherwise a localized message
            // is shown and no screen starts.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(v -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(v -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(v -> navigateToActivity(ProfileSettingsActivity.class));
    }

    /**
     * Every button in this activity navigates through this helper, so the no-animation flag
     * applies to all of them.
     */
    private void navigateToActivity(Class<?> activityClass) {
        Intent intent = new Intent(mContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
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
