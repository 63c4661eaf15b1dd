/*
 * Shows the details of one audio title or one audio playlist on a TV-style screen, and lets the
 * user play its tracks and mark the title as a favourite. handleIntent picks the source. A
 * playlist is fetched by the inner GetPlayListDetails task over OkHttp and parsed by hand. A
 * content title is fetched by GetContentDetailsAsynTask, whose callback fills the fields and calls
 * loadView. For multipart content, loadView then requests episodes. Every path appends tracks to
 * the shared audioChildData list, which setAdapter binds to the ListView and updateMetaData
 * counts. Playback always goes through playingAt and playPlaylistItem, which start
 * PrePlayingActivity with a JSON-serialized PrePlayingData.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HorizontalGridView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.home.apisdk.apiController.AddToFavAsync;
import com.home.apisdk.apiController.DeleteFavAsync;
import com.home.apisdk.apiController.GetContentDetailsAsynTask;
import com.home.apisdk.apiController.GetEpisodeDeatailsAsynTask;
import com.home.apisdk.apiModel.AddToFavInputModel;
import com.home.apisdk.apiModel.AddToFavOutputModel;
import com.home.apisdk.apiModel.CastDetails_item;
import com.home.apisdk.apiModel.ContentDetailsInput;
import com.home.apisdk.apiModel.ContentDetailsOutput;
import com.home.apisdk.apiModel.DeleteFavInputModel;
import com.home.apisdk.apiModel.DeleteFavOutputModel;
import com.home.apisdk.apiModel.Episode_Details_input;
import com.home.apisdk.apiModel.Episode_Details_output;
import com.home.tvod.R;
import com.home.tvod.adaptor.AudioChildAdapter;
import com.home.tvod.adaptor.CastAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.model.PlaylistData;
import com.home.tvod.model.AudioChildData;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.util.ContentDetailsResizableCustomView;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for four API tasks. Each pre-execute callback shows the shared progress bar
 * and each post-execute callback dismisses it before reading the result.
 */
public class AudioDetailsActivity extends AppCompatActivity
        implements GetContentDetailsAsynTask.GetContentDetailsListener, AddToFavAsync.AddToFavListener,
        DeleteFavAsync.DeleteFavListener, GetEpisodeDeatailsAsynTask.GetEpisodeDetailsListener{

    private static final String TAG = "AudioDetailsActivity";
    /**
     * Toolbar navigation items. setListener gives them click targets, onResume sets their
     * visibility, and tooBarIsFocused checks them for D-pad handling.
     */
    TextView home,category,search,favorite,accounts,login,watchhistory,mylibrary;
    View separator_view;
    /**
     * Separators paired with toolbar items; onResume gives each the same visibility as the item it
     * sits beside.
     */
    View vertical_line1,vertical_line2,vertical_line3,vertical_line4,vertical_line5,vertical_line6;
    ImageView background_image;
    CardView cardView;
    ImageView parent_poster;
    TextView content_title;
    TextView story , emptyView,empty_playlist;
    RatingBar ratingBar;
    CastAdapter castAdapter;
    HorizontalGridView castGridView;
    ProgressBarHandler progressBarHandler;
    Context mContext;
    /**
     * Shared HTTP client, used in the shown code only by GetPlayListDetails.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    ImageView imageview_fav;
    LinearLayout linearLayout;
    LinearLayout meta_data_linear;
    Button btn_play;
    /**
     * 1 means the title is currently a favourite. It is set from content details and updated by
     * the add/delete callbacks, and the heart click reads it to choose between removing and
     * adding.
     */
    private int isFavorite;
    /**
     * Read from the intent. It makes loadView fetch episodes instead of building a single track.
     */
    boolean isMultipart;
    String movieStreamUniqueId = "";
    String muviUniqueId;
    String movieNameStr = "";
    String videoduration = "";
    String parent_posterfortv = "";
    String bannerfortv = "";
    String GEN = "";
    String des = "";
    String release_year = "";
    String rating = "";
    String content_name ="";
    String durationString="";
    /**
     * Converted flag from content details. It is copied only into the single-part track; episodes
     * and playlist entries carry their own value.
     */
    int isConverted;
    /**
     * The track list shared by every loading path, the list adapter, the play actions and the
     * track count in the metadata row.
     */
    ArrayList<AudioChildData> audioChildData = new ArrayList<>();
    /**
     * Backing list of the cast adapter. It holds the first six cast members (or all, if five or
     * fewer) until changeCastList swaps in the full list.
     */
    ArrayList<CastDetails_item> trimmedCastList = new ArrayList<>();
    ArrayList<CastDetails_item> fullCastList;
    ArrayList<CastDetails_item> castDetails_items;
    /**
     * Comma-joined actor names built in loadView. It becomes the cast string of every single-part
     * and multipart track, so loadView must run before episodes are turned into tracks.
     */
    StringBuilder castBuilder;
    ArrayList<String> metaDataList = new ArrayList<>();
    ListView listView;
    /**
     * Last track built. After a loading loop it is used to attach the whole audioChildData list
     * through setAodPlayListInstance.
     */
    AudioChildData mAudioChildData;
    boolean isPlaylist;
    String list_id = "";
    String name = "";
    String permalink = "";
    int durationInt = 0;
   GetEpisodeDeatailsAsynTask  getEpisodeDeatailsAsynTask;
    int contentTypesId;
    /**
     * Single-part content becomes a playable track only when the server reports it published
     * ("1").
     */
    boolean isMediaPublished = false;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    /**
     * Becomes true only when both the login and favourite features are on; setAdapter shows the
     * heart only in that case.
     */
    boolean isFavEnabled = false;

    /**
     * Set to 403 when a heart click needs a login first. A successful login or register result
     * then finishes the pending add-to-favourite.
     */
    int ACTIVITY_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and listeners attached before handleIntent starts any request,
        // because the request callbacks write into these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_details);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        languagePreference = new LanguagePreference(mContext);
        progressBarHandler = new ProgressBarHandler(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        category = findViewById(R.id.category);
        favorite = findViewById(R.id.favorite);
        watchhistory = findViewById(R.id.watchhistory);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        login = findViewById(R.id.login);
        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        vertical_line6 = findViewById(R.id.vertical_line6);
        separator_view = findViewById(R.id.separator_view);
        background_image = findViewById(R.id.background_image);
        cardView = findViewById(R.id.poster_card);
        parent_poster = findViewById(R.id.poster);
        content_title = findViewById(R.id.content_title);
        ratingBar = findViewById(R.id.ratingbar);
        story = findViewById(R.id.story);
        castGridView = findViewById(R.id.castGridView);
        imageview_fav = findViewById(R.id.imageview_fav);
        btn_play = findViewById(R.id.btn_play);
        listView = findViewById(R.id.playlist);
        emptyView = findViewById(R.id.empty_list);
        empty_playlist = findViewById(R.id.empty_playlist);
        linearLayout = findViewById(R.id.content_details);
        meta_data_linear = findViewById(R.id.meta_data_linear);
        // When the caller names the screen the user came from, that toolbar item takes focus; an
        // unknown value leaves focus where the layout puts it.
        if(getIntent().getStringExtra("flow_from")!=null){
            String flowValue=getIntent().getStringExtra("flow_from");
            switch (flowValue) {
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
                case "flow_from_search":
                    search.requestFocus();
                    break;
            }
        }
        // Each label is looked up by key in the language preference, with the English text as
        // fallback.
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));
        // When the stored TV layout value is 0, the toolbar labels are enlarged to 21sp
        // (setTextSize with a float uses scaled pixels).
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

        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), content_title);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), story);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), btn_play);

        // Resets the global favourite flag for each new details page; only the delete callback
        // sets it to 0.
        Util.isfavorite = 1;  // set default value for each details page
        setListener();

        //Handle Intent
        handleIntent();
    }

    public void setListener(){
        // Home finishes this screen after starting the main one; every other toolbar target leaves
        // this screen on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));
        // The favourites list opens only when the favourite feature preference is exactly 1;
        // otherwise a localised toast explains that it is off.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref()==1){
                navigateToActivity(FavoriteListing.class);
            }else {
                Util.showToastMessage(mContext,languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });
        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));
        login.setOnClickListener(view -> navigateToActivity(LoginActivity.class));
        // With no stored user id, the login screen opens and the 403 marker remembers that a
        // favourite was wanted. Otherwise the click toggles: remove when isFavorite is 1, else
        // add.
        imageview_fav.setOnClickListener(view -> {
            if (preferenceManager.getUseridFromPref() == null) {
                ACTIVITY_REQUEST = 403;
                startLoginFlow();
            } else if(isFavorite==1){
                removeFromFavoriteAPI();
            }else {
                addToFavoriteAPI();
            }
        });

        // Both the list rows and the play button go through playingAt. The button starts at index
        // 0, so it plays the first published track.
        listView.setOnItemClickListener((parent, view, position, id) -> playingAt(position));
        btn_play.setOnClickListener((view) -> playingAt(0));

        // When the story text gains focus, a synthetic DPAD_RIGHT is sent through
        // dispatchKeyEvent, so focus moves on instead of resting on the text.
        story.setOnFocusChangeListener((v, hasFocus)->{
            if (hasFocus){
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });
    }


    @Override
    protected void onResume() {
        // Visibility is recomputed from Util on every resume, so the toolbar follows the current
        // values after returning from other screens.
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

    private void loadView(){
        // Called from both the content callback and the playlist callback; it reads the fields
        // those callbacks have just filled.
        cardView.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(parent_posterfortv).error(R.drawable.languageimage).into(parent_poster);
        content_title.setText(content_name);

        // The rating must be empty or numeric here. For example, "3.5" shows 3.5 stars, while ""
        // or "0" keeps the bar at its layout visibility. The playlist path never sets a rating, so
        // it skips this.
        if (!rating.isEmpty() && Float.parseFloat(rating)>0)
        {   ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Float.parseFloat(rating));
        }
        //Populate Cast
        // display the name of cast
        castBuilder = new StringBuilder();
        // For cast A, B, C the loop yields "A, B, C"; the separator is skipped after the last
        // index. With no cast, the builder stays empty.
        if(castDetails_items != null && castDetails_items.size() > 0) {
            castGridView.setVisibility(View.VISIBLE);
            for(int j = 0; j< castDetails_items.size(); j++) {
                castBuilder.append(castDetails_items.get(j).getActorName());
                if (j != castDetails_items.size()-1) {
                    castBuilder.append(", ");
                }
            }
        }


        // For playlists, tracks come from GetPlayListDetails, so only the header is filled here.
        // Multipart content fetches episodes asynchronously. Single-part content becomes one track
        // built from the content's own ids, but only when published.
        if (!isPlaylist){
            if (isMultipart){
                getEpisodeDetails();
            }else {
                if (isMediaPublished) {
                    mAudioChildData = new AudioChildData(content_name, content_name, castBuilder.toString(), videoduration,
                            muviUniqueId, movieStreamUniqueId, "singlepart", bannerfortv, parent_posterfortv,
                            parent_posterfortv, 1, isConverted, contentTypesId);
                    audioChildData.add(mAudioChildData);
                    mAudioChildData.setAodPlayListInstance(audioChildData);
                    mAudioChildData.setParentPosterForTv(parent_posterfortv);
                    setAdapter();
                }

            }
        }
        // Runs at once with the current track count. For multipart content the episode callback
        // calls it again once the tracks have arrived.
        updateMetaData();
    }

    private void updateMetaData() {
        // The first entry is always the track count, followed by the year when one exists. For
        // example, 3 tracks with a year gives "3 Tracks", a separator and the year.
        metaDataList = new ArrayList<>();
        metaDataList.add(audioChildData.size()+" Tracks");
        if(!release_year.isEmpty()) {
            metaDataList.add(release_year);
        }
        // Clears the row first, so repeated calls replace the entries instead of adding to them.
        meta_data_linear.removeAllViews();
        if(metaDataList.size() > 0) {
            for (int i = 0; i < metaDataList.size(); i++) {
                meta_data_linear.addView(getMetaDataText(metaDataList.get(i)));
                // Separators go only between entries, never after the last one.
                if (i != metaDataList.size() - 1) {
                    meta_data_linear.addView(getSeparator());
                }
            }
            meta_data_linear.setVisibility(View.VISIBLE);
        }else {
            meta_data_linear.setVisibility(View.GONE);
        }
    }

    private View getSeparator() {
        View view = new View(this);
        // A 1dp wide, full-height bar with 8dp margins on all sides, converted to pixels for the
        // current screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.convertDpToPixel(this, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Util.convertDpToPixel(this, 8), Util.convertDpToPixel(this, 8), Util.convertDpToPixel(this, 8), Util.convertDpToPixel(this, 8));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        return view;
    }

    private View getMetaDataText(String s) {
        TextView textView = new TextView(this);
        // Each metadata entry is a 12sp white label in the light font.
        FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), textView);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(s);
        return textView;
    }

    private void setAdapter() {
       // When tracks exist, the list is bound, the play button is shown and focused, and the heart
       // appears only if favourites are enabled. When the list is empty, the empty-list text
       // replaces it.
       separator_view.setVisibility(View.VISIBLE);
        if (audioChildData.size() > 0) {
                listView.setSmoothScrollbarEnabled(true);
                AudioChildAdapter audioChildAdapter = new AudioChildAdapter(this, audioChildData);
                listView.setAdapter(audioChildAdapter);
                btn_play.setVisibility(View.VISIBLE);
                btn_play.requestFocus();
                if (isFavEnabled)
                    imageview_fav.setVisibility(View.VISIBLE);
                // With more than one track the button reads "Play All"; a single track keeps the
                // layout's label.
                if (audioChildData.size()>1){
                    btn_play.setText("Play All");
                }
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // With the heart hidden, the play button and the list are linked directly for left/right
        // focus, so the D-pad does not aim at the gone view.
        if (imageview_fav.getVisibility()==View.GONE){
            btn_play.setNextFocusRightId(R.id.playlist);
            listView.setNextFocusLeftId(R.id.btn_play);
        }
    }

    private void playingAt(int position) {
        // The position must be a valid index; the play button is made visible only when the list
        // is non-empty. Unpublished tracks are skipped forward with a toast each. For example,
        // starting at 0 with track 0 unpublished and track 1 published plays 1. Running past the
        // end stops with "No Content To Play".
        AudioChildData mplay = audioChildData.get(position);
        while (mplay.getMediaPublished() == 0 ){
            Util.showToastMessage(mContext,"Media is not published. Playing Next Media");
            position++;
            if (position == audioChildData.size()){
                Util.showToastMessage(mContext,"No Content To Play");
                return;
            }
            mplay = audioChildData.get(position);
        }
        // Selects and focuses the chosen row before launching, so that row is focused when the
        // user comes back.
        listView.setSelection(position);
        listView.requestFocus();
       playPlaylistItem(position);
    }

    /**
     * Updates the shared Util playlist position and name before launching, so the player side can
     * see which track and playlist are current. Each track sends its own isConverted.
     */
    public void playPlaylistItem(int position) {
        Util.currentPlaylistItemPosition = position ;
        Util.currentPlaylistName = name;
       // The publish state is checked again because this method is public and can be called
       // without going through playingAt.
       AudioChildData mPood = audioChildData.get(position);
        if (mPood.getMediaPublished() == 0) {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("CONTENT_NOT_LIVE", "Content Has not live yet"));
            return;
        }
        // PrePlayingData carries the track's own content type, ids, title, converted flag and TV
        // poster. It is passed as a JSON string extra together with the isAudio flag.
        int detailsType = mPood.getContentTypesId();
        PrePlayingData prePlayingData = new PrePlayingData(detailsType, mPood.getMovieUniqeId(), mPood
               .getMovieStreamUniqId());
        prePlayingData.setContentTitle(mPood.getTitle());
        prePlayingData.setIsConverted(mPood.getIsConverted());
        prePlayingData.setContentBanner(mPood.getPosterForTv());
        prePlayingData.setAudioContent(true);
       Intent intent = new Intent(mContext, PrePlayingActivity.class);
       intent.putExtra("isAudio",true);
        String pre_play_data = Util.getGson().toJson(prePlayingData);
        intent.putExtra("pre_playing_data", pre_play_data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    public void changeCastList() {
        // The list object held by the adapter is refilled in place, so notifyDataSetChanged sees
        // the full cast. Position 5 is the sixth entry, the last one the trimmed list showed. This
        // needs a content load that had cast, so that fullCastList and castAdapter exist.
        trimmedCastList.clear();
        trimmedCastList.addAll(fullCastList);
        castAdapter.notifyDataSetChanged();
        castGridView.setSelectedPosition(5);
    }

    private void startLoginFlow() {
        // Request code 101 routes the result to handleLoginPageResponse in onActivityResult.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intent_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 101);
    }

    //Get Intent info and populate the requred entity
    private void handleIntent() {
        // The isPlaylist extra decides the source: a playlist id for GetPlayListDetails, or a
        // permalink (plus the multipart flag) for the content details API.
        isPlaylist = getIntent().getBooleanExtra("isPlaylist", false);
        if (isPlaylist) {
            list_id = getIntent().getStringExtra("list_id");
            getPlaylistDetails();
        } else {
            permalink = getIntent().getStringExtra("permalink");
            isMultipart = getIntent().getBooleanExtra("isMultipart", false);
            getContentDetailsAPI();
        }
    }

    //Get Content Details
    private void getContentDetailsAPI() {
        // The request carries the global auth token, the permalink, and the user, language and
        // location values from preferences. Results arrive in
        // onGetContentDetailsPostExecuteCompleted.
        ContentDetailsInput contentDetailsInput=new ContentDetailsInput();
        contentDetailsInput.setAuthToken(Util.authTokenStr);
        contentDetailsInput.setPermalink(permalink);
        contentDetailsInput.setUser_id(preferenceManager.getUseridFromPref());
        contentDetailsInput.setLanguage(preferenceManager.getLanguageidFromPref());
        contentDetailsInput.setCountry(preferenceManager.getCountryCodeFromPref());
        contentDetailsInput.setState(preferenceManager.getStateFromPref());
        contentDetailsInput.setCity(preferenceManager.getCityFromPref());
        new GetContentDetailsAsynTask(contentDetailsInput,this,mContext).execute();
    }

    private  void  getEpisodeDetails()
    {
        Episode_Details_input episode_details_input=new Episode_Details_input();
        episode_details_input.setAuthtoken(Util.authTokenStr);
        episode_details_input.setPermalink(permalink);
        // Asks for up to "100" episodes in one call. The nextEpisodes value passed to the callback
        // is not used for paging here.
        episode_details_input.setLimit("100");
        // The user id is sent only when someone is logged in.
        if (preferenceManager.getUseridFromPref()!= null){
            episode_details_input.setUserid(preferenceManager.getUseridFromPref());
        }
        episode_details_input.setLang_code(preferenceManager.getLanguageidFromPref());
        episode_details_input.setCountry(preferenceManager.getCountryCodeFromPref());
        episode_details_input.setState(preferenceManager.getStateFromPref());
        episode_details_input.setCity(preferenceManager.getCityFromPref());

        getEpisodeDeatailsAsynTask=new GetEpisodeDeatailsAsynTask(episode_details_input,this, this);
        // When offline, no request is made and only a toast is shown, so the track list stays as
        // loadView left it.
        if (Util.checkNetwork(mContext)) {
            if (getEpisodeDeatailsAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
                getEpisodeDeatailsAsynTask.cancel(true);
            }
            getEpisodeDeatailsAsynTask.execute();
        }else {
            // This local LanguagePreference shadows the field of the same name within this branch.
            LanguagePreference languagePreference=LanguagePreference.getLanguagePreference(mContext);
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
        }
    }

    private void getPlaylistDetails() {
        new GetPlayListDetails().execute();
    }


    // Navigate from AudioDetails screen to the given activity
    private void navigateToActivity(Class activity) {
        Intent intent = new Intent(mContext, activity);
        // Every navigation from this screen suppresses the transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // Only RESULT_OK results that carry data are handled: 101 for the login screen and 201 for
        // the register screen.
        switch (requestCode) {
            case 101:
                if(resultcode == RESULT_OK && null != data) {
                    handleLoginPageResponse(data);
                }
                break;

            case 201:
                if(resultcode == RESULT_OK && null != data) {
                    handleRegisterPageResponse(data);
                }
                break;

        }
    }

    private void handleLoginPageResponse(Intent data) {
        // The auth screen reports its outcome as a serialized Util enum. Only a successful login
        // that was started from the heart click (marker 403) goes on to add the favourite.
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        if (result == Util.USER_AUTH_ACTIVITY_RESULT.LOGIN_SUCCESS) {
            if (ACTIVITY_REQUEST == 403) {
                addToFavoriteAPI();
            }
        }
    }

    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        // Same flow as a login result, but it acts on REGISTER_SUCCESS.
        if (result == Util.USER_AUTH_ACTIVITY_RESULT.REGISTER_SUCCESS) {
            if (ACTIVITY_REQUEST == 403) {
                addToFavoriteAPI();
            }
        }
    }


    //Add to favorite
    private void addToFavoriteAPI() {
       // The add request is sent only when the favourite feature preference is 1. "0" marks the
       // whole title rather than an episode, identified by muviUniqueId from content details.
       if (preferenceManager.getfavoriteFeatureFromPref()==1){
           AddToFavInputModel addToFavInputModel = new AddToFavInputModel();
           addToFavInputModel.setAuthToken(Util.authTokenStr);
           addToFavInputModel.setLoggedInStr(preferenceManager.getUseridFromPref());
           addToFavInputModel.setMovie_uniq_id(muviUniqueId);
           addToFavInputModel.setIsEpisodeStr("0");
           addToFavInputModel.setLanguage(preferenceManager.getLanguageidFromPref());
           new AddToFavAsync(addToFavInputModel, this, mContext).execute();
       }else {
           Util.showToastMessage(mContext,languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
       }
    }

    //remove from favorite
    private void removeFromFavoriteAPI() {
        // Unlike adding, this does not check the feature preference; the heart click reaches it
        // only when isFavorite is 1.
        DeleteFavInputModel deleteFavInputModel = new DeleteFavInputModel();
        deleteFavInputModel.setAuthTokenStr(Util.authTokenStr);
        deleteFavInputModel.setIsEpisode("0");
        deleteFavInputModel.setLoggedInStr(preferenceManager.getUseridFromPref());
        deleteFavInputModel.setMovieUniqueId(muviUniqueId);
        deleteFavInputModel.setLanguage(preferenceManager.getLanguageidFromPref());
        new DeleteFavAsync(deleteFavInputModel, this, mContext).execute();
    }

    @Override
    public void onGetContentDetailsPreExecuteStarted() {
        showProgressBar();
    }

    @Override
    public void onGetContentDetailsPostExecuteCompleted(ContentDetailsOutput contentDetailsOutput, int responseCode, String responseMessage) {
        dismissProgressBar();
        // Any code other than 200 hides the details block and shows the empty-playlist text.
        if (responseCode == 200) {
            if (preferenceManager.getLoginFeatureFromPref() != 0 && preferenceManager.getfavoriteFeatureFromPref() != 0) {
                isFavEnabled = true;
                imageview_fav.setVisibility(View.VISIBLE);
            } else {
                imageview_fav.setVisibility(View.GONE);
            }
            // The icon shape follows the server's favourite state (filled or outline), always
            // tinted white.
            isFavorite = contentDetailsOutput.getIs_favorite();
            if (contentDetailsOutput.getIs_favorite() == 1) {
                imageview_fav.setImageResource(R.drawable.ic_favourite_filled);
                imageview_fav.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
            } else {
                imageview_fav.setImageResource(R.drawable.ic_favourite);
                imageview_fav.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            muviUniqueId = contentDetailsOutput.getMuviUniqId();
            isConverted = contentDetailsOutput.getIsConverted();
            movieStreamUniqueId = contentDetailsOutput.getMovieStreamUniqId();
            movieNameStr = contentDetailsOutput.getName();
            videoduration = contentDetailsOutput.getVideoDuration();
            // A duration of the literal "null" or a blank string is skipped, leaving durationInt
            // at 0 and durationString empty.
            if(!videoduration.equals("null") && !videoduration.trim().isEmpty()) {
                durationInt = Util.getVideoDurationInt(videoduration, Util.DURATION.TOTAL_SEC);
                durationString = Util.formatVideoDuration(videoduration, Util.DURATION_FORMAT.STANDARD);
            }
            bannerfortv = contentDetailsOutput.getBanner();
            parent_posterfortv = contentDetailsOutput.getPosterForTv();
            content_name = contentDetailsOutput.getName();
            des = contentDetailsOutput.getStory();
            release_year = contentDetailsOutput.getReleaseDate();
            // The release value is cut to its first four characters for the metadata row.
            release_year = parseReleaseData(release_year);
            castDetails_items = contentDetailsOutput.getCastList();
            isMediaPublished = contentDetailsOutput.getIsMediaPublished().equals("1");
            rating = contentDetailsOutput.getRating();
            GEN = Util.processGenre(contentDetailsOutput.getGenre());
            contentTypesId = contentDetailsOutput.getContentTypesId();
            // The resizable view is configured with the same details and is used below to limit
            // the story to 4 lines with a localised "View All" link.
            ContentDetailsResizableCustomView contentDetailsResizableCustomView = new ContentDetailsResizableCustomView(mContext);
            contentDetailsResizableCustomView.setImageurl(contentDetailsOutput.getPosterForTv());
            contentDetailsResizableCustomView.setStory(contentDetailsOutput.getStory());
            contentDetailsResizableCustomView.setArtistName(contentDetailsOutput.getName());
            contentDetailsResizableCustomView.setReleasedate(contentDetailsOutput.getReleaseDate());
            contentDetailsResizableCustomView.setGen(Util.processGenre(contentDetailsOutput.getGenre()));
            contentDetailsResizableCustomView.setDuratin(contentDetailsOutput.getVideoDuration());

            if (!des.isEmpty()) {
                // The story is rendered as HTML and shown only when non-empty.
                story.setText(Html.fromHtml(des));
                contentDetailsResizableCustomView.doResizeTextView(story, 4, languagePreference.getTextofLanguage("VIEW_MORE", "View All"), true);
                story.setVisibility(View.VISIBLE);
            }

            if (contentDetailsOutput.getCastList() != null && contentDetailsOutput.getCastList().size()> 0) {
                castGridView.setVisibility(View.VISIBLE);
                fullCastList = contentDetailsOutput.getCastList();
                // More than five cast members means at least six, so copying indices 0–5 is in
                // range. For example, 8 members show 6, while 4 members show all 4.
                if (fullCastList.size() > 5) {
                    for (int i = 0; i < 6; i++) {
                        trimmedCastList.add(fullCastList.get(i));
                    }
                }else {
                    trimmedCastList.addAll(fullCastList);
                }
                castAdapter = new CastAdapter(AudioDetailsActivity.this, R.layout.item_cast_listing_tv, trimmedCastList);
                castGridView.setAdapter(castAdapter);

            }else {
                castGridView.setVisibility(View.GONE);
            }

            // loadView runs last because it reads every field assigned above.
            loadView();

        } else {
            noContentAvailable();
        }
    }

    private String parseReleaseData(String releaseData) {
        // Null or empty input gives "". Any other input must have at least four characters for
        // substring(0, 4).
        if (releaseData!=null && !releaseData.isEmpty()){
           return releaseData.substring(0, 4);
        } else {
            return "";
        }
    }

    @Override
    public void onGetEpisodeDetailsPreExecuteStarted() {
        showProgressBar();
    }

    @Override
    public void onGetEpisodeDetailsPostExecuteCompleted(Episode_Details_output episode_details_output, int status, int total_records, String message, String nextEpisodes) {
        // The episode array is read without checking the status argument; an empty array shows the
        // empty view and a "No Episode" toast.
        dismissProgressBar();
        if(episode_details_output.getEpisodeArray().size()>0) {
            String episode_title;
            String movie_stream_uniq_id;
            String video_duration;
            // These locals shadow the fields of the same names, so the content-level isConverted
            // and contentTypesId stay unchanged.
            int isConverted;
            int contentTypesId;
            String episodeStreamUrl;
            int isMediaPublishedInt;
            for (int i = 0; i < episode_details_output.getEpisodeArray().size(); i++) {
                episode_title = episode_details_output.getEpisodeArray().get(i).getEpisode_title();
                movie_stream_uniq_id= episode_details_output.getEpisodeArray().get(i).getMovie_stream_uniq_id();
                video_duration =  episode_details_output.getEpisodeArray().get(i).getVideo_duration();
                isConverted = episode_details_output.getEpisodeArray().get(i).getIsConverted();
                contentTypesId =  episode_details_output.getEpisodeArray().get(i).getContent_types_id();
                episodeStreamUrl = episode_details_output.getEpisodeArray().get(i).getMovieUrlForTv();
                // The publish flag arrives as a string and is parsed to int. Only episodes equal
                // to 1 become tracks.
                isMediaPublishedInt = Integer.parseInt(episode_details_output.getEpisodeArray().get(i).getIsMediaPublished());

                if(isMediaPublishedInt ==1) {
                    // The second title joins the content name and the episode title. For example,
                    // content "X" with episode "Y" gives "X - Y".
                    mAudioChildData = new AudioChildData(episode_title, content_name + " - "+episode_title, castBuilder.toString(), video_duration,
                            muviUniqueId, movie_stream_uniq_id, "multipart", bannerfortv, parent_posterfortv,
                            episodeStreamUrl, isMediaPublishedInt, isConverted , contentTypesId);
                    audioChildData.add(mAudioChildData);
                }
            }
            // Attaches the whole list to the last track built; the null check covers a load where
            // no track has been built.
            if (mAudioChildData != null) {
                mAudioChildData.setAodPlayListInstance(audioChildData);
            }
            setAdapter();
            updateMetaData();
        }else {
            setAdapter();
            Util.showToastMessage(mContext,languagePreference.getTextofLanguage("NO_EPISODE", "No Episode Available"));
        }
    }

    @Override
    public void onAddToFavPreExecuteStarted() {
        showProgressBar();
    }

    @Override
    public void onAddToFavPostExecuteCompleted(AddToFavOutputModel addToFavOutputModel, int responseCode, String responseMessage) {
        dismissProgressBar();
        // Both 200 and 448 are treated as the title now being a favourite. The server message is
        // toasted in every case.
        if (responseCode == 200 || responseCode == 448 ) {
            Util.showToastMessage(mContext,responseMessage);
            imageview_fav.setImageResource(R.drawable.ic_favourite_filled);
            imageview_fav.setColorFilter(ContextCompat.getColor(mContext, R.color.white),PorterDuff.Mode.SRC_IN);
            isFavorite = 1;
        } else {
            Util.showToastMessage(mContext,responseMessage);
        }
    }

    @Override
    public void onDeleteFavPreExecuteStarted() {
        showProgressBar();
    }

    @Override
    public void onDeleteFavPostExecuteCompleted(DeleteFavOutputModel deleteFavOutputModel, int statusCode, String message) {
        dismissProgressBar();
        // Only 200 clears the heart and both favourite flags; any other status leaves the state
        // unchanged without a toast.
        if (statusCode == 200) {
            Util.showToastMessage(mContext,message);
            imageview_fav.setImageResource(R.drawable.ic_favourite);
            imageview_fav.setColorFilter(ContextCompat.getColor(mContext, R.color.white),PorterDuff.Mode.SRC_IN);
            isFavorite = 0;
            Util.isfavorite = 0;
        }
    }


    public void noContentAvailable() {
        // Hides the details block and the empty-list text, and shows the empty-playlist message
        // instead.
        emptyView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        empty_playlist.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are filtered. The layout direction comes from the isRtl boolean
        // resource, so "start" and "end" keys swap between left-to-right and right-to-left
        // layouts.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isRtl = getResources().getBoolean(R.bool.isRtl);
            if (tooBarIsFocused()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return super.dispatchKeyEvent(event);
                }else if(!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && home.isFocused()){
                    return true;
                }else if(isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && home.isFocused()){
                    return true;
                }
                else {
                    return super.dispatchKeyEvent(event);
                }
            } else if (story.isFocused() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                     return super.dispatchKeyEvent(event);
            }else if (listView.isFocused()){
                if (!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }else if (isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                    return true;
                }else{
                    return super.dispatchKeyEvent(event);
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean tooBarIsFocused() {
        // True when any of the eight toolbar items holds focus, hidden ones included.
        if (home.isFocused() ||
                category.isFocused() || favorite.isFocused() ||
                mylibrary.isFocused() || watchhistory.isFocused() ||
                accounts.isFocused() ||
                search.isFocused() || login.isFocused()
        ) {
            return true;
        }
        return false;
    }

    private void showProgressBar() {
        // The isShowing checks let overlapping tasks call show and dismiss without showing twice
        // or dismissing an already closed bar.
        if(progressBarHandler!=null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
    }

    private void dismissProgressBar()
    {
        if(progressBarHandler!=null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
    }
    /**
     * Runs the playlist request on a background thread and returns the raw body, or null on
     * failure. onPostExecute parses it and fills the shared track list.
     */
    private class GetPlayListDetails extends AsyncTask<Void, Void, String> {
        private String responseStr;

        @Override
        protected void onPreExecute() {
            showProgressBar();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Builds the GET URL from the root URL plus "playListDetails" and query
                // parameters; user_id is added only for a logged-in user. A URL that HttpUrl
                // cannot parse gives null here, and the resulting exception is caught by the outer
                // catch.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "playListDetails").newBuilder();
                urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
                urlBuilder.addQueryParameter("playlist_id", list_id);
                urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
                urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
                urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
                urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
                if (preferenceManager.getUseridFromPref() != null) {
                    urlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
                }
                String url = urlBuilder.build().toString();

                Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
                try {
                    // execute() blocks until the response arrives, which is acceptable only
                    // because this runs in doInBackground.
                    Response response = client.newCall(request).execute();
                    if (response.body() != null) {
                        responseStr = response.body().string();
                    } else {
                        noContentAvailable();
                        Util.logD(TAG, "Null Data Received");
                        responseStr = null;
                    }
                } catch (IOException e) {
                    Util.logD(TAG, "IOException =>\n" + e.toString());
                    responseStr = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String responseString) {
            dismissProgressBar();
            // No response (e.g. network failure): nothing to parse
            if (responseString == null) {
                super.onPostExecute(responseString);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int responseCode = Integer.parseInt(jsonObject.optString("code"));
                if (responseCode == 200) {
                    JSONObject playListObject = jsonObject.getJSONObject("playlist");
                    // Header fields are set and loadView runs before the tracks are parsed. With
                    // isPlaylist true, loadView fills only the poster, title and metadata.
                    content_name = playListObject.optString("name", "");
                    permalink = playListObject.optString("permalink", "");
                    parent_posterfortv = playListObject.optString("posterForTv", "");
                    loadView();

                    JSONArray playListArray = playListObject.getJSONArray("content_list");
                    for (int i = 0; playListArray.length() > i; i++) {
                        JSONObject listObject = playListArray.optJSONObject(i);
                        // Only entries with is_media_published equal to 1 become tracks. Gson maps
                        // each one to PlaylistData, and the converted flag and content type arrive
                        // as strings that are parsed to int. Cast, duration and banner are left
                        // empty.
                        if (listObject.optInt("is_media_published", 0) == 1) {
                            Gson aodgson = new Gson();
                            PlaylistData mplayData = aodgson.fromJson(listObject.toString(), PlaylistData.class);
                            mAudioChildData = new AudioChildData(mplayData.getTitle(), mplayData.getTitle(), "", "",
                                    mplayData.getMovieUniqeId(), mplayData.getMovieStreamUniqId(), "Aodplaylist" ,
                                    /*tvbanner*/"", parent_posterfortv, mplayData.getPosterForTv(),
                                    mplayData.getIsMediaPublished(), Integer.parseInt(mplayData.getIsConverted()), Integer.parseInt(mplayData.getContentTypesId()));
                            audioChildData.add(mAudioChildData);
                        }
                    }
                    if (mAudioChildData != null) {
                        mAudioChildData.setAodPlayListInstance(audioChildData);
                    }
                    setAdapter();
                    updateMetaData();
                } else if(responseCode == 400) {
                    noContentAvailable();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(responseString);
        }
    }
}
