/*
 * Shows the signed-in user's favourites as a paged four-column grid under a row of localized
 * navigation tabs, built for D-pad navigation. onCreate sets up the labels and calls viewFavorite,
 * which runs AsyncViewFavourite to fetch one page of up to twelve items and parse it into
 * FavoriteItem objects. On the UI thread, each page is appended to the shared itemData list; the
 * grid and its adapter are created on the first non-empty page. The grid's selection listener
 * requests the next page as the user nears the end, and sets gridSelectedPosn and
 * overrideDPadAction, which dispatchKeyEvent reads to move left or right between rows.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.FavoAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.FavoriteItem;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListing extends AppCompatActivity {

    TextView TITLE;
    TextView home, search, favorite,mylibrary, category, accounts, watchhistory, noDataTextView;
    View vertical_line1, vertical_line2, vertical_line3, vertical_line5, vertical_line4;
    ImageView overlay;
    LinearLayout linearLayout;
    Context mContext;
    Toolbar mActionBarToolbar;
    LanguagePreference languagePreference;
    ProgressBarHandler videoPDialog;
    PreferenceManager preferenceManager;
    /**
     * Last position reported by the grid's selection listener; dispatchKeyEvent steps one item
     * from here.
     */
    int gridSelectedPosn;
    /**
     * When true, dispatchKeyEvent handles left and right itself instead of letting the grid move
     * focus. The selection and focus listeners set it.
     */
    boolean overrideDPadAction;
    FavoAdapter mAdapter;
    GridView chGrid;
    /**
     * All pages loaded so far, in order. The adapter is built over this list, and clicks and key
     * handling index into it by grid position.
     */
    ArrayList<FavoriteItem> itemData = new ArrayList<>();
    String itemscount;
    private final static String TAG = FavoriteListing.class.getSimpleName();
    /**
     * Page size sent as "limit". The load-more check compares the list size against total_count
     * rather than this value.
     */
    private static final String ITEM_LIMIT = "12";
    /**
     * Latest fetch task. The selection listener checks its status so that only one page request
     * runs at a time.
     */
    AsyncViewFavourite asyncViewFavourite;
    /**
     * Server-side number of favourites from "item_count". It keeps its old value when a response
     * omits the field, and more pages are requested only while itemData is smaller than this.
     */
    int total_count;
    OkHttpClient client;
    /**
     * Page counter sent as "offset", starting at 1. onPostExecute builds the grid and adapter
     * only when they do not exist yet.
     */
    int offset = 1;


    public FavoriteListing() {
        super();
        // One HTTP client per activity instance, set up before onCreate so the fetch task can use
        // it.
        client = DefaultOkHttpClient.getOkHttpClient();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the locale helper so resources resolve in the app's
        // chosen language.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_listing);
        mContext = this;
        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        languagePreference = new LanguagePreference(getApplicationContext());
        preferenceManager = PreferenceManager.getPreferenceManager(mContext);
        TITLE =  findViewById(R.id.TITLE);
        linearLayout =  findViewById(R.id.parentview);
        noDataTextView = findViewById(R.id.noDataTextView);
        overlay = findViewById(R.id.overlay_view);

        // Android-type devices set the background drawable directly; other device types load the
        // same drawable through Glide.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.ANDROID)
            overlay.setImageDrawable(ContextCompat.getDrawable(FavoriteListing.this, R.drawable.background_color));
        else
            Glide.with(this).load(R.drawable.background_color).into(overlay);

        home = findViewById(R.id.home);
        category = findViewById(R.id.category);
        watchhistory = findViewById(R.id.watchhistory);
        favorite = findViewById(R.id.favorite);
        mylibrary = findViewById(R.id.mylibrary);
        accounts = findViewById(R.id.accounts);
        search = findViewById(R.id.search);
        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);

        // Each label is looked up by key in the language preferences, with the English text as the
        // fallback.
        noDataTextView.setText(languagePreference.getTextofLanguage("NOT_FOUND", "No content found"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), noDataTextView);

        TITLE.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), TITLE);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);

        // onResume relaunches this screen whenever this flag reads 0. Setting it to 1 here stops a
        // freshly created instance from restarting itself.
        Util.isfavorite = 1;
        // Layout preference 0 gets larger tab and title text; preference 1 also switches the
        // grid's row layout in onPostExecute.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            TITLE.setTextSize(25);
        }
        // Focus starts on this screen's own tab while the first page loads.
        favorite.requestFocus();
        viewFavorite();
        // Only the Home tab finishes this activity; the other tabs leave it on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(view -> {
            navigateToActivity(CategoryListingNewUx.class);
        });
        // Re-opens this same screen when the favourites feature is on, otherwise shows a localized
        // toast.
        favorite.setOnClickListener(v -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED",
                        "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(view -> {

            navigateToActivity(WatchhistoryListing.class);

        });
        mylibrary.setOnClickListener(view -> {

            navigateToActivity(MylibraryListing.class);

        });
        accounts.setOnClickListener(view -> {

            navigateToActivity(ProfileSettingsActivity.class);
        });

    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     * Callers adjust offset before calling.
     */
    public void viewFavorite() {
        asyncViewFavourite = new AsyncViewFavourite();
        asyncViewFavourite.execute();
    }

    /**
     * Starts the given screen without a transition animation, to match the other navigation on
     * this screen.
     */
    private void navigateToActivity(Class<?> activityClass) {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the progress indicator so it is not left on screen while paused; onPreExecute
        // creates a fresh one per request.
        if (videoPDialog != null && videoPDialog.isShowing()) {
            videoPDialog.hide();
            videoPDialog = null;
        }

    }

    @Override
    protected void onResume() {
        // Each optional tab and its separator line get the same visibility from Util, so the
        // separators follow the tabs. vertical_line1 is left as laid out.
        mylibrary.setVisibility(Util.setMyLibraryVisibility(mContext));
        vertical_line5.setVisibility(Util.setMyLibraryVisibility(mContext));
        favorite.setVisibility(Util.setFavoriteVisibility(mContext));
        vertical_line3.setVisibility(Util.setFavoriteVisibility(mContext));
        watchhistory.setVisibility(Util.setWatchHistoryVisibility(mContext));
        vertical_line4.setVisibility(Util.setWatchHistoryVisibility(mContext));
        accounts.setVisibility(Util.setProfileVisibility(mContext));
        vertical_line2.setVisibility(Util.setProfileVisibility(mContext));
        // If the flag was reset to 0 while this screen was in the background, it relaunches itself
        // and finishes, which reloads the list from the first page.
        if (Util.isfavorite == 0) {
            Intent homeScreen = new Intent(mContext, FavoriteListing.class);
            homeScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(homeScreen);
            finish();
        }
        super.onResume();
    }

    /**
     * Key-down events are redirected only while overrideDPadAction is set. Other key-up events
     * pass through only for centre, enter and back; the rest are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // In right-to-left layouts the meaning of left and right is mirrored, so "forward" is
            // DPAD_LEFT.
            boolean isRtl = FavoriteListing.this.getResources().getBoolean(R.bool.isRtl);

            if (overrideDPadAction) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && !isRtl)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && isRtl)) {
                    // At the last loaded item, forward is consumed without moving. For example,
                    // with 12 items at position 11, focus stays put instead of leaving the grid.
                    if (gridSelectedPosn != itemData.size() - 1) {
                        chGrid.setSelection(gridSelectedPosn + 1);
                        chGrid.requestFocus();
                    }
                    return true;
                } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !isRtl)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isRtl)) {
                    // Backward at position 0 is likewise swallowed, so focus cannot leave the grid
                    // sideways from the first item.
                    if (gridSelectedPosn != 0) {
                        chGrid.setSelection(gridSelectedPosn - 1);
                        chGrid.requestFocus();
                    }
                    return true;
                }

                // Up and down keys fall through to normal handling even while the override is on.
                return super.dispatchKeyEvent(event);

            } else {
                overrideDPadAction = false;
                return super.dispatchKeyEvent(event);

            }


        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {
            // Swallows key-up events for arrows and other keys, so views never receive them.
            return true;
        }
    }

    /**
     * Fetches one page on a background thread and collects it into pageItems. Only onPostExecute,
     * on the UI thread, touches itemData and the views.
     */
    private class AsyncViewFavourite extends AsyncTask<Void, Void, Void> {
        String responseStr;
        int status;
        String loggedInIdStr;
        String tvimage = "";
        String name = "";
        /**
         * Per-item fields are overwritten for every JSON entry, so these defaults are never what
         * ends up in a FavoriteItem.
         */
        String moviePermalinkStr = getResources().getString(R.string.no_data_str);
        String contentTypeIdStr = getResources().getString(R.string.no_data_str);
        ArrayList<FavoriteItem> pageItems = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {


            // Populate URL
            StringBuilder url = new StringBuilder(Util.rootUrl().trim() + "ViewFavourite");
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString())
                    .newBuilder();


            if (preferenceManager != null)
                loggedInIdStr = preferenceManager.getUseridFromPref();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            // Null when nobody is logged in; the server then answers with no list.
            urlBuilder.addQueryParameter("user_id", loggedInIdStr);
            urlBuilder.addQueryParameter("limit", ITEM_LIMIT);
            // Sends the current page counter. The selection listener increments it before each
            // extra page is requested.
            urlBuilder.addQueryParameter("offset", String.valueOf(offset));
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            url = new StringBuilder(urlBuilder.build().toString());
            // Build request
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url.toString())
                    .build();

            try {
                // Runs synchronously; this is safe here only because doInBackground is off the
                // main thread.
                Response response = client.newCall(request).execute();

                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>" + "\n" + responseStr);
                } else {
                    // Undoes the increment made before this request, so the next trigger asks for
                    // the same page again. On the very first load this leaves offset at 0.
                    offset--;
                    Util.logD(TAG, "Null Data Received");
                    // "0" is not a JSON object, so parsing below throws and is caught. status
                    // stays 0 and no items are added.
                    responseStr = "0";
                }

            } catch (IOException e) {
                offset--;
                Util.logD(TAG, "IOException =>" + "\n" + e.toString());
                responseStr = "0";
            }
            try {

                JSONObject jsonRootObject = null;
                if (responseStr != null) {
                    jsonRootObject = new JSONObject(responseStr);

                    // A missing status counts as 0 and is treated as failure.
                    status = jsonRootObject.optInt("status", 0);
                    total_count = jsonRootObject.optInt("item_count", total_count);
                }
                // Only status 200 is read as a list. A 200 response without "movieList" throws
                // from getJSONArray and adds nothing.
                if (status == 200) {

                    JSONArray jsonArray = jsonRootObject.getJSONArray("movieList");
                    int lengthJsonArr = jsonArray.length();
                    // Each entry has its own try, so one malformed entry is logged and skipped
                    // while the rest of the page is kept.
                    for (int i = 0; i < lengthJsonArr; i++) {
                        try {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            // isNull is true for both a missing key and a JSON null, so either
                            // case becomes an empty string rather than the text "null".
                            tvimage = jsonChildNode.isNull("posterForTv") ? ""
                                    : jsonChildNode.optString("posterForTv", "");
                            moviePermalinkStr = jsonChildNode.isNull("permalink") ? ""
                                    : jsonChildNode.optString("permalink", "");
                            name = jsonChildNode.isNull("name") ? "" : jsonChildNode.optString("name", "");
                            contentTypeIdStr = jsonChildNode.isNull("content_types_id") ? ""
                                    : jsonChildNode.optString("content_types_id", "");

                            pageItems.add(new FavoriteItem(tvimage,
                                    name, moviePermalinkStr, contentTypeIdStr));
                        } catch (JSONException e) {

                            Util.logD(TAG, "JSONException =>" + "\n" + e.toString());
                        }

                    }

                }

            } catch (JSONException e) {
                Util.logD(TAG, "JSONException =>" + "\n" + e.toString());
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Hides the spinner first, whether or not the page had data.
            if (videoPDialog != null && videoPDialog.isShowing()) {
                videoPDialog.hide();
                videoPDialog = null;
            }
            // The append happens on the UI thread, after the background work has finished with
            // pageItems.
            itemData.addAll(pageItems);
            // The empty-state text appears only when nothing has loaded at all. An empty later
            // page leaves the existing grid as it is.
            if (itemData.size() > 0) {
                favorite.requestFocus();

                // Later pages reuse the existing adapter and only notify it.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                else {
                    // On the first page, builds the grid from the row layout, stretches it to full
                    // width with four centred columns, and adds it to the parent view.
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.listing_row, null);
                    chGrid = (GridView) convertView.findViewById(R.id.imagesGridView);
                    ViewGroup.LayoutParams layoutParams = chGrid.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    chGrid.setLayoutParams(layoutParams);
                    chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    chGrid.setGravity(Gravity.CENTER_HORIZONTAL);
                    chGrid.setNumColumns(4);
                    int layoutId =  R.layout.viewalllisting_layout;
                    // Layout preference 1 uses the TV variant of the grid cell layout.
                    if (preferenceManager.getTvlayoutFromPref() == 1)
                        layoutId = R.layout.viewalllisting_layout_tv;
                    mAdapter = new FavoAdapter(mContext, layoutId,
                            itemData);
                    chGrid.setAdapter(mAdapter);
                    linearLayout.addView(convertView);

                }
                // Listeners are set again after every page. Each call replaces the previous
                // listener, so only one of each is active.
                chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        gridSelectedPosn = position;

                        // One-based index of the selected item, used for the column and load-more
                        // arithmetic.
                        int pos = position + 1;
                        int column_cnt = chGrid.getNumColumns();
                        // Requests another page only if the server reports more items than are
                        // loaded and the previous fetch is no longer running.
                        if (itemData.size() < total_count && pos <= itemData.size()
                                && asyncViewFavourite.getStatus() == AsyncTask.Status.FINISHED) {
                            // Loads ahead when selection reaches the last stretch of the list.
                            // With 12 items in 4 columns the threshold is 12 - 3 = 9, so selecting
                            // position 8 (pos 9) or later fetches the next page.
                            if (pos >= itemData.size() - (itemData.size() / column_cnt)) {

                                offset++;
                                viewFavorite();
                            }
                        }


                        // Turns the override on at row edges: first column, last column, position
                        // 0 or the last item. With 4 columns, positions 0, 3, 4 and 7 qualify, so
                        // a forward press at 3 lands on 4 in the next row.
                        if ((pos % column_cnt == 0) || (pos == parent.getCount()) || (position % column_cnt == 0)
                                || (position == 0)) {

                            overrideDPadAction = true;
                        } else {
                            overrideDPadAction = false;

                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        overrideDPadAction = false;
                    }
                });

                // Chooses the detail screen from the trimmed content type. 1, 2 and 4 open
                // single-part content, 5 and 6 open audio details (6 with the multipart flag), and
                // 3 opens multipart content. Any other value does nothing.
                chGrid.setOnItemClickListener((parent, view, position, id) -> {
                    FavoriteItem gridviewGetscheheduleDataToStrings = itemData.get(position);

                    String permalinkStr = gridviewGetscheheduleDataToStrings.getPermalink();

                    String contentTypeIdStr = gridviewGetscheheduleDataToStrings.getContentTypeIdStr();

                    if (contentTypeIdStr.trim().equalsIgnoreCase("1") || contentTypeIdStr.trim().equalsIgnoreCase("2")
                            || contentTypeIdStr.trim().equalsIgnoreCase("4")) {

                        Intent homeScreen = new Intent(mContext, SinglepartActivity.class);
                        homeScreen.putExtra("permalink", permalinkStr);
                        homeScreen.putExtra("flow_from", "flow_from_favorites");
                        homeScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(homeScreen);
                    } else if (contentTypeIdStr.trim().equalsIgnoreCase("5") || contentTypeIdStr.trim().equalsIgnoreCase("6")) {
                        Intent audio_detail = new Intent(mContext, AudioDetailsActivity.class);
                        audio_detail.putExtra("permalink", permalinkStr);
                        if (contentTypeIdStr.trim().equalsIgnoreCase("6")){
                            audio_detail.putExtra("isMultipart",true);
                        }
                        audio_detail.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(audio_detail);
                    } else if (contentTypeIdStr.trim().equalsIgnoreCase("3")) {

                        Intent homeScreen = new Intent(mContext, MultipartActivity.class);
                        homeScreen.putExtra("permalink", permalinkStr);
                        homeScreen.putExtra("flow_from", "flow_from_favorites");
                        homeScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(homeScreen);
                    }

                });

                // The override simply follows grid focus, so it also changes whenever the grid
                // gains or loses focus, not only on selection.
                chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Util.logD("TAG", "Is Focused => " + hasFocus);
                        overrideDPadAction = hasFocus;
                    }
                });

                // Moves focus into the grid after each non-empty page, taking it from the tab
                // focused just above.
                chGrid.requestFocus();

            } else {
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // A new progress indicator is created for every request, since onPause and
            // onPostExecute discard the old one.
            videoPDialog = new ProgressBarHandler(mContext);
            videoPDialog.show();
        }

    }
}
