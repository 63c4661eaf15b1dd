/*
 * Shows all items of one featured section in a four-column grid, with a top menu that opens the
 * app's other screens. onCreate reads the section id and total item count from the launching
 * Intent, then getAppFeaturedContent starts AsyncLoadContent, which fetches one page off the main
 * thread and, in onPostExecute, appends it to itemData and builds or refreshes the grid. Selecting
 * one of the last items asks for the next page by raising offset, while isLoading blocks a second
 * fetch during one already running. Grid listeners set overrideDPadAction, which dispatchKeyEvent
 * reads to move across row ends, and a click routes an item by its content type.
 */
package com.home.tvod.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.com.tvrecyclerview.TvRecyclerView;

import com.bumptech.glide.Glide;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.ViewAllListingAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GridItem;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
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
import org.json.JSONObject;

public class ViewallListing extends AppCompatActivity {

    TextView mylibrary;
    TextView home;
    TextView search;
    TextView accounts;
    TextView category;
    TextView watchhistory;
    TextView favorite;
    TextView TITLE;
    TextView noDataTextView;
    String sectionId;
    /**
     * Last position reported by the grid's selection listener; dispatchKeyEvent moves one item
     * forward or back from it.
     */
    int gridSelectedPosn;
    /**
     * Only the grid's listeners set this true, so chGrid is never null when dispatchKeyEvent uses
     * it.
     */
    boolean overrideDPadAction;
    Context mContext;
    /**
     * Taken from the item_count extra; paging stops once itemData reaches it, so while it stays 0
     * only the first page is loaded.
     */
    int total_count = 0;
    /**
     * Sent as feature_content_offset. It starts at 1, is raised by one just before each further
     * fetch and lowered again in doInBackground when the request fails, so the same value is asked
     * for next time.
     */
    int offset = 1;
    AsyncLoadContent asyncLoadContent;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so the selection
     * listener cannot start an overlapping fetch.
     */
    boolean isLoading;
    private static final String TAG = ViewallListing.class.getSimpleName();
    TextView login;
    Toolbar mActionBarToolbar;
    LinearLayout linearLayout;
    /**
     * Every item fetched so far, in page order. It is filled only in onPostExecute on the main
     * thread and is the list the adapter and click handler index into.
     */
    ArrayList<GridItem> itemData = new ArrayList<>();
    /**
     * Stays null until the first non-empty page is shown, when it is inflated from listing_row.
     */
    GridView chGrid;
    /**
     * Page size sent as feature_content_limit; the next page is asked for while the item count is
     * a multiple of it.
     */
    public static final int LIMIT = 12;
    ViewAllListingAdapter mAdapter;
    /**
     * The call in doInBackground is made synchronously with execute(), so it never runs on the
     * main thread.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    PreferenceManager preferenceManager;
    TvRecyclerView mTvRecyclerView;
    ProgressBarHandler videoPDialog;
    String posterUrl;
    ImageView overlay;

    View vertical_line2;
    View vertical_line3;
    View vertical_line4;
    View vertical_line5;
    View vertical_line6;
    View vertical_line1;
    LanguagePreference languagePreference;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleLanguageHelper before anything else, so resources
        // loaded by this activity come from that wrapped context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_listing);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        languagePreference = new LanguagePreference(getApplicationContext());
        overlay = findViewById(R.id.overlay_view);

        // On ANDROID devices the background drawable is set directly; on other device types it is
        // loaded through Glide.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.ANDROID) {
            overlay.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.background_color, null));
        } else {
            Glide.with(this).load(R.drawable.background_color).into(overlay);
        }
        // doInBackground trims sectionId, so the request needs this extra to be present.
        if (getIntent().getStringExtra("SectionId") != null) {
            sectionId = getIntent().getStringExtra("SectionId");
        }
        String item_count = getIntent().getStringExtra("item_count");
        // A missing or blank count leaves total_count at 0; a non-numeric one makes
        // Integer.parseInt throw NumberFormatException here.
        if (item_count != null && !item_count.trim().isEmpty()) {
            total_count = Integer.parseInt(item_count);
        }
        TITLE = findViewById(R.id.TITLE);
        FontUtls.loadFont(mContext,getResources().getString(R.string.semibold_fonts),TITLE);
        home = findViewById(R.id.home);
        category = findViewById(R.id.category);
        watchhistory = findViewById(R.id.watchhistory);
        favorite = findViewById(R.id.favorite);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);

        search = findViewById(R.id.search);
        login = findViewById(R.id.login);
        linearLayout = findViewById(R.id.parentview);
        posterUrl = getResources().getString(R.string.no_data_str);
        noDataTextView = findViewById(R.id.noDataTextView);

        Util.checkNetwork(mContext);

        // Each label is looked up by key in languagePreference, with the English text passed as
        // the second argument.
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

        // Layout mode 0 gets larger text sizes; the same preference later picks the grid cell
        // layout in onPostExecute.
        if (preferenceManager.getTvlayoutFromPref()== 0){
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            login.setTextSize(21);
            TITLE.setTextSize(25);
        }


        mTvRecyclerView = findViewById(R.id.tv_recycler_view);


        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),home);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),search);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),mylibrary);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),category);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),favorite);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),accounts);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),watchhistory);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),login);



        // Called only after TITLE, linearLayout and noDataTextView are found, because
        // onPostExecute writes to them.
        getAppFeaturedContent();

        // Home is the only menu entry that also finishes this screen; the others leave it on the
        // back stack.
        home.setOnClickListener(v -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(v -> {
            navigateToActivity(CategoryListingNewUx.class);
        });
        favorite.setOnClickListener(v -> {
            // Favourites open only when the preference value is 1; any other value shows a toast
            // instead.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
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


    public void getAppFeaturedContent() {
        // A fresh task is made on every call because an AsyncTask instance can be executed only
        // once.
        asyncLoadContent = new AsyncLoadContent();
        asyncLoadContent.execute();
    }


    private void navigateToActivity(Class<?> className) {
        Intent mIntent;
        // Built from the application context and flagged to start without a transition animation.
        mIntent = new Intent(getApplicationContext(), className);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mIntent);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Passing 0, 0 turns off the exit animation for the finish just requested.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    private void playChildContent(GridItem selectedFilm) {
        // Items not published or not converted are ignored silently, with no message to the user.
        if (selectedFilm.getIsMediaPublished() == 0) {
            return;
        }
        if (selectedFilm.getIsConverted().equals("0")) {
            return;
        }

        Intent prePlayingIntent;
        // The content type id is parsed into an int and passed as the first constructor value; a
        // non-numeric id throws NumberFormatException.
        int bitrate = Integer.parseInt(selectedFilm.getContentTypeIdStr());
        PrePlayingData data = new PrePlayingData(bitrate, selectedFilm.getMuviUniqueId(), selectedFilm.getMovieStreamUniqueId());
        data.setContentTitle(selectedFilm.getName());
        data.setIsFreeContent(selectedFilm.getIsFreeContent());
        data.setIsConverted(Integer.parseInt(selectedFilm.getIsConverted()));
        data.setParentTitle(selectedFilm.getParentTitle());
        data.setSeasonNo(selectedFilm.getSeasonNo());
        data.setEpisodeNo(selectedFilm.getEpisodeNo());
        data.setContentBanner(selectedFilm.getTvImage());

        prePlayingIntent = new Intent(mContext, PrePlayingActivity.class);
        // The whole PrePlayingData is sent as one JSON string under pre_playing_data.
        prePlayingIntent.putExtra("pre_playing_data", Util.getGson().toJson(data));
        prePlayingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(prePlayingIntent);
    }

    @Override
    protected void onResume() {
        // Each menu entry and the separator line beside it get the same Util visibility,
        // recomputed on every resume so state changed on other screens shows on return;
        // vertical_line1 is never changed here.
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
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events can move the selection; non-down events are filtered in the
        // branches below.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isRtl = getResources().getBoolean(R.bool.isRtl);
            if (overrideDPadAction) {
                // Forward is DPAD_RIGHT in left-to-right layouts and DPAD_LEFT when R.bool.isRtl
                // is true, with back mirrored. With 4 columns and position 3 selected, forward
                // selects position 4, the start of the next row, instead of leaving the grid.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && !isRtl || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && isRtl) {
                    // At the last item forward is still consumed, so focus does not leave the grid
                    // to the right; position 0 does the same going back.
                    if (gridSelectedPosn != itemData.size() - 1) {
                        chGrid.setSelection(gridSelectedPosn + 1);
                        chGrid.requestFocus();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !isRtl || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isRtl) {
                    if (gridSelectedPosn != 0) {
                        chGrid.setSelection(gridSelectedPosn - 1);
                        chGrid.requestFocus();
                    }
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                overrideDPadAction = false;
                return super.dispatchKeyEvent(event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Every other non-down event is consumed here.
        return true;
    }

    /**
     * Fetches one page of the section on the background thread, then appends it to itemData and
     * builds or refreshes the grid afterwards.
     */
    private class AsyncLoadContent extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults to 0 on each new task, so a null or failed response never matches 200.
         */
        int status;
        /**
         * Shared scratch fields overwritten for each JSON entry; only values copied into a
         * GridItem outlive an iteration.
         */
        String responseStr, tvimage = "", name = "", moviePermalinkStr = "", contentTypeIdStr = "", season_permalink = "", is_play_list = "0", play_list_type = "0", list_id = "";
        String is_episode = "0";
        /**
         * Filled on the background thread and handed to itemData only in onPostExecute, so the
         * shared list is never touched off the main thread.
         */
        ArrayList<GridItem> pageItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The progress dialog is created and shown on the main thread before the fetch starts.
            videoPDialog = new ProgressBarHandler(mContext);
            videoPDialog.show();
            isLoading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All query values go through HttpUrl.Builder, which encodes them; sectionId must be
            // non-null for trim().
            HttpUrl.Builder builder = HttpUrl.parse(Util.rootUrl().trim() + "getAppFeaturedContent").newBuilder();
            builder.addQueryParameter("authToken", Util.authTokenStr.trim());
            builder.addQueryParameter("section_id", sectionId.trim());
            builder.addQueryParameter("feature_content_limit", String.valueOf(LIMIT));
            builder.addQueryParameter("feature_content_offset", String.valueOf(offset));
            builder.addQueryParameter("platform", "tv");
            builder.addQueryParameter("result_type", "1");
            // season_info is sent only when the preference reports seasons as available, and
            // user_id only when a user id is stored.
            if (preferenceManager.isSeasonAvailable()) {
                builder.addQueryParameter("season_info", "1");
            }
            if (preferenceManager.getUseridFromPref() != null) {
                builder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            }
            builder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            builder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            builder.addQueryParameter("state", preferenceManager.getStateFromPref());
            builder.addQueryParameter("city", preferenceManager.getCityFromPref());

            String url = builder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url).build();
            try {
                Response response = client.newCall(request).execute();
                // A response without a body, like an IOException, rolls back offset and leaves
                // responseStr null, so no items are added.
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    offset--;
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                offset--;
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                JSONObject responseObj;
                if (responseStr != null) {
                    Util.logD("Response", responseStr);
                    responseObj = new JSONObject(responseStr);
                    // A missing code gives an empty string here, making parseInt throw; the outer
                    // catch then leaves pageItems empty.
                    status = Integer.parseInt(responseObj.optString("code"));
                    responseObj.optString("item_count");
                } else {
                    responseObj = null;
                }
                if (status == 200 ) {
                    JSONArray jsonArray = responseObj.getJSONArray("section");
                    int jsonArrayLength = jsonArray.length();
                    for (int i = 0; i < jsonArrayLength; i++) {
                        JSONObject section = null;
                        // Each entry has its own try, so a malformed entry is skipped without
                        // dropping the rest of the page.
                        try {

                            section = jsonArray.getJSONObject(i);

                            // Playlist entries are built with the six-argument GridItem
                            // constructor and take their image from poster_url, while other
                            // entries use posterForTv.
                            boolean isPlayList = section.optString("is_play_list", "0").equalsIgnoreCase("1");
                            if (isPlayList) {
                                try {
                                    name = !section.isNull("name") ? section.optString("name", Util.emptyString) : Util.emptyString;
                                    moviePermalinkStr = !section.isNull("permalink") ? section.optString("permalink", Util.emptyString) : Util.emptyString;
                                    // A key present but JSON null gives an empty string, while a
                                    // missing key gives "0"; for example is_play_list null yields
                                    // "".
                                    is_play_list = !section.isNull("is_play_list") ? section.optString("is_play_list", "0") : Util.emptyString;
                                    play_list_type = !section.isNull("play_list_type") ? section.optString("play_list_type", "0") : Util.emptyString;
                                    list_id = !section.isNull("list_id") ? section.optString("list_id", Util.emptyString) : Util.emptyString;
                                    tvimage = !section.isNull("poster_url") ? section.optString("poster_url", Util.emptyString) : Util.emptyString;
                                    pageItems.add(new GridItem(tvimage, moviePermalinkStr, name, is_play_list, play_list_type, list_id));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                tvimage = !section.isNull("posterForTv") ? section.optString("posterForTv", Util.emptyString) : Util.emptyString;
                                name = !section.isNull("name") ? section.optString("name", Util.emptyString) : Util.emptyString;
                                moviePermalinkStr = !section.isNull("permalink") ? section.optString("permalink", Util.emptyString) : Util.emptyString;
                                contentTypeIdStr = !section.isNull("content_types_id") ? section.optString("content_types_id", Util.emptyString) : Util.emptyString;
                                is_episode = section.optString("is_episode", "0");
                                season_permalink = section.optString("season_permalink", "");
                                // Missing flags fall back to 0 or "0", so an entry without
                                // is_media_published or is_converted cannot be played by
                                // playChildContent.
                                int isMediaPublished = section.optInt("is_media_published", 0);
                                int isFreeContent = section.optInt("isFreeContent", 0);
                                String isConverted = section.optString("is_converted", "0");
                                String muviUniqId = section.optString("muvi_uniq_id", "");
                                String movieStreamUniqId = section.optString("movie_stream_uniq_id", "");
                                String parentTitle = section.optString("parent_title", "");
                                String seasonNo = section.optString("season_no", "0");
                                String episodeNo = section.optString("episode_no", "0");

                                GridItem item = new GridItem();
                                item.setTvImage(tvimage);
                                item.setPermalink(moviePermalinkStr);
                                item.setName(name);
                                item.setContentTypeIdStr(contentTypeIdStr);
                                item.setIsEpisode(is_episode);
                                item.setSeasonPermalink(season_permalink);
                                item.setIsMediaPublished(isMediaPublished);
                                item.setIsFreeContent(isFreeContent);
                                item.setIsConverted(isConverted);
                                item.setMuviUniqueId(muviUniqId);
                                item.setMovieStreamUniqueId(movieStreamUniqId);
                                item.setParentTitle(parentTitle);
                                item.setSeasonNo(seasonNo);
                                item.setEpisodeNo(episodeNo);
                                pageItems.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    responseStr = "0";
                }
            } catch (Exception e) {
                Util.logD(TAG, "JSONException =>\n" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // isLoading is cleared before anything else, so a selection made after this point can
            // request the next page.
            isLoading = false;
            itemData.addAll(pageItems);
            // here is the dismiss of the dialog
            if (videoPDialog != null && videoPDialog.isShowing()) {
                videoPDialog.hide();
                videoPDialog = null;
            }
            // Only an empty first page shows the no-data text; once itemData has items, an empty
            // later page changes nothing on screen.
            if (itemData.size() > 0) {
                // The title comes from the name extra and is cleared when that extra is missing or
                // blank.
                if (getIntent().getStringExtra("name") == null || getIntent().getStringExtra("name").trim().isEmpty()) {
                    TITLE.setText("");
                } else {
                    TITLE.setText(getIntent().getStringExtra("name"));
                }
                // After the first page only a refresh is needed, since the adapter was built over
                // itemData.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.listing_row, null);
                    chGrid = view.findViewById(R.id.imagesGridView);
                    ViewGroup.LayoutParams lp = chGrid.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    chGrid.setLayoutParams(lp);
                    chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    chGrid.setGravity(Gravity.CENTER_HORIZONTAL);
                    chGrid.smoothScrollToPosition(0);
                    // Four columns; the selection math below reads the count back through
                    // getNumColumns.
                    chGrid.setNumColumns(4);
                    // Any layout preference other than 1 uses viewalllisting_layout; 1 uses the TV
                    // cell layout.
                    int layout = preferenceManager.getTvlayoutFromPref() != 1 ? R.layout.viewalllisting_layout : R.layout.viewalllisting_layout_tv;
                    mAdapter = new ViewAllListingAdapter(mContext, layout, itemData);
                    chGrid.setAdapter(mAdapter);
                    linearLayout.addView(view);
                }

                // The listeners are set again after every page; each new one replaces the
                // previous.
                chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        gridSelectedPosn = position;

                        int r = position + 1;
                        int count = chGrid.getNumColumns();
                        /* Load the next page when one of the last grid items is selected */
                        if (!isLoading && itemData.size() % LIMIT == 0 && itemData.size() < total_count) {
                            if (r <= itemData.size() && r >= (itemData.size() - itemData.size() / count)) {
                                offset++;
                                getAppFeaturedContent();
                            }
                        }

                        // Marks the edge items of a row: with 4 columns, position 3 (r 4) and
                        // position 4 (first column) set the flag, while position 5 (r 6) clears
                        // it, leaving in-row moves to the GridView.
                        if (r % count == 0 || r == parent.getCount() || position % count == 0 || position == 0) {
                            overrideDPadAction = true;
                        } else {
                            overrideDPadAction = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        overrideDPadAction = false;
                    }
                });
                chGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Routing goes by playlist flag first, then content type id, then the
                        // episode flag.
                        GridItem item = itemData.get(position);
                        String moviePermalink = item.getPermalink();
                        String seasonPermalink = item.getSeasonPermalink();
                        String contentTypeId = item.getContentTypeIdStr();
                        String is_play_list = item.getIs_play_list();
                        String list_id = item.getList_id();
                        String isEpisode = item.getIsEpisode();
                        String play_list_type = item.getPlay_list_type();
                        Intent mIntent;

                        // Playlists of type "2" open PlaylistActivity; any other type opens
                        // AudioDetailsActivity with isPlaylist set. Both get the list id.
                        if (is_play_list.equalsIgnoreCase("1")) {
                            if (play_list_type.equals("2")) {
                                mIntent = new Intent(mContext, PlaylistActivity.class);
                            } else {
                                mIntent = new Intent(mContext, AudioDetailsActivity.class);
                                mIntent.putExtra("isPlaylist", true);
                            }
                            mIntent.putExtra("list_id", list_id);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(mIntent);
                        } else {

                            // Content types 1, 2 and 4 open SinglepartActivity by permalink.
                            if (contentTypeId.trim().equalsIgnoreCase("1") || contentTypeId.trim().equalsIgnoreCase("2") || contentTypeId.trim().equalsIgnoreCase("4")) {
                                mIntent = new Intent(mContext, SinglepartActivity.class);
                                mIntent.putExtra("permalink", moviePermalink);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(mIntent);
                            } else if (contentTypeId.trim().equalsIgnoreCase("3") && isEpisode.equalsIgnoreCase("2")) {
                                mIntent = new Intent(mContext, EpisodeDetailsActivity.class);
                                mIntent.putExtra("is_season_page", true);
                                mIntent.putExtra("parent_permalink", moviePermalink);
                                mIntent.putExtra("season_permalink", seasonPermalink);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(mIntent);
                            } else if (contentTypeId.trim().equalsIgnoreCase("5") || contentTypeId.trim().equalsIgnoreCase("6")) {
                                mIntent = new Intent(mContext, AudioDetailsActivity.class);
                                mIntent.putExtra("permalink", moviePermalink);
                                if (contentTypeId.trim().equalsIgnoreCase("6"))
                                    mIntent.putExtra("isMultipart", true);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(mIntent);
                            } else {
                                // Any other type, such as 3 with is_episode "0", opens
                                // MultipartActivity, unless is_episode is "1", which goes straight
                                // to playChildContent.
                                if (isEpisode.equalsIgnoreCase("1")) {
                                    playChildContent(item);
                                } else {
                                    mIntent = new Intent(mContext, MultipartActivity.class);
                                    mIntent.putExtra("permalink", moviePermalink);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(mIntent);
                                }
                            }
                        }
                    }
                });
                chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {
                        Util.logD("TAG", "Is Focused => " + isFocused);
                        // Gaining focus sets the flag even for a middle item, until the next
                        // selection event recomputes it.
                        overrideDPadAction = isFocused;
                    }
                });

                // Focus is requested after each page so D-pad input goes to the grid.
                chGrid.requestFocus();

            } else {
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Adds the same horizontal gap on both sides of every item, and none above or below.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With space 8, each item gets 8 on its left and right, so two neighbours end up 16
            // apart.
            outRect.left = space;
            outRect.right = space;
        }
    }

}
