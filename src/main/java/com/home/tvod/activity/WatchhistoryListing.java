/*
 * Shows the signed-in user's watch history as a four-column grid under a top navigation bar.
 * onCreate sets the localized labels and fonts, then starts AsyncWatchHistory. That task calls the
 * watchHistory endpoint off the main thread and turns each list entry into a WatchhistoryItem
 * appended to itemData. Back on the main thread it builds the grid with a WatchHistoryAdapter, or
 * shows the no-data text. A tapped item opens a screen chosen by its content type. The grid
 * listeners and dispatchKeyEvent share gridSelectedPosn and overrideDPadAction, so left and right
 * presses at row edges step the selection through the list instead of leaving the grid.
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
import com.home.tvod.adaptor.WatchHistoryAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.WatchhistoryItem;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity state mixes view references with scratch values that the background parse overwrites
 * for each entry before building an item.
 */
public class WatchhistoryListing extends AppCompatActivity {

    private static final String TAG = WatchhistoryListing.class.getSimpleName();

    /**
     * Raw body of the last request, or null when the call threw IOException or returned no body.
     */
    String responseStr;
    /**
     * Server "code" from the last parsed response; it keeps its previous value (0 at first) when
     * there is no response to parse.
     */
    int status;
    /**
     * Backing list shared with the adapter and the click handler; each parse run appends to it
     * rather than replacing it.
     */
    ArrayList<WatchhistoryItem> itemData = new ArrayList<>();

    GridView chGrid;

    TextView TITLE;
    ImageView overlay;

    TextView search;
    PreferenceManager preferenceManager;
    WatchHistoryAdapter mAdapter;
    AsyncWatchHistory asyncWatchHistory;
    LinearLayout linearLayout;
    Toolbar mActionBarToolbar;
    /**
     * Per-entry scratch fields; every one is reassigned for each JSON entry, empty string when the
     * field is absent or blank, before the WatchhistoryItem is created.
     */
    String permalink = "";
    String name = "";
    String posterurl = "";
    String tvposter = "";
    String contenttypesid = "";
    /**
     * Sorted season values of the current entry, or null when the entry has no usable seasonlist.
     */
    ArrayList<String> season;

    Context mContext;

    TextView noDataTextView;

    String loggedInIdStr;

    /**
     * True while the grid is focused and the selection sits on a row edge or the last item;
     * dispatchKeyEvent then moves the selection itself.
     */
    boolean overrideDPadAction;
    /**
     * Last position reported by the grid's selection listener; dispatchKeyEvent steps from it.
     */
    int gridSelectedPosn;

    /**
     * Passes the base context through LocaleLanguageHelper.onAttach, so every resource lookup in
     * this activity goes through the returned context.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    /**
     * One shared client from DefaultOkHttpClient, used synchronously from the background task.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    TextView home, category, accounts, favorite, mylibrary, watchhistory;
    LanguagePreference languagePreference;
    ProgressBarHandler videoPDialog;

    /**
     * Filled from "item_count" but only stored; offset is not changed anywhere in this class, so
     * onPostExecute always takes the branch that builds a new grid.
     */
    int total_count = 0;
    int offset = 1;

    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchhistory_listing);

        mContext = WatchhistoryListing.this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        languagePreference = new LanguagePreference(this);
        setSupportActionBar(mActionBarToolbar);

        search = (TextView) findViewById(R.id.search);
        TITLE = (TextView) findViewById(R.id.TITLE);
        linearLayout = (LinearLayout) findViewById(R.id.parentview);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);

        overlay = (ImageView) findViewById(R.id.overlay_view);
        // Android device type loads the background drawable directly; any other type loads the
        // same resource through Glide.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.ANDROID) {
            overlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.background_color));
        } else {
            Glide.with(this).load(Integer.valueOf(R.drawable.background_color)).into(overlay);
        }

        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);

        TITLE.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), TITLE);
        noDataTextView.setText(languagePreference.getTextofLanguage("NOT_FOUND", "No content found"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), noDataTextView);

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));

        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);

        // Layout mode 0 enlarges the nav labels to 21sp and the title to 25sp; other modes keep
        // the layout sizes.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21f);
            category.setTextSize(21f);
            favorite.setTextSize(21f);
            mylibrary.setTextSize(21f);
            watchhistory.setTextSize(21f);
            accounts.setTextSize(21f);
            search.setTextSize(21f);
            TITLE.setTextSize(25f);
        }

        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), watchhistory);

        // The Watch History tab holds focus until the grid is built, when onPostExecute moves
        // focus to the grid.
        watchhistory.requestFocus();
        getWatchHistory();

        // Home starts the main screen and then finishes this one, so Back from there does not
        // return here.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        // Favourites opens only when the preference flag equals 1; any other value shows a
        // localized toast.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });
        // Selecting Watch History starts a fresh instance of this same screen on top of the
        // current one.
        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can execute only once.
     */
    public void getWatchHistory() {
        asyncWatchHistory = new AsyncWatchHistory();
        asyncWatchHistory.execute();
    }

    /**
     * Starts the target screen with window animation suppressed; the current activity stays on the
     * back stack.
     */
    private void navigateToActivity(Class<?> classActivity) {
        Intent intentToProfile = new Intent(mContext, classActivity);
        intentToProfile.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentToProfile);
    }

    /**
     * Runs the fetch and JSON parse in doInBackground and touches views only in onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    private class AsyncWatchHistory extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the request; onPostExecute or onPause hides it
            // and clears the field.
            videoPDialog = new ProgressBarHandler(mContext);
            videoPDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Endpoint is the configured root URL with "watchHistory" appended.
            String webServiceUrl = Util.rootUrl().trim() + "watchHistory";

            // The user id is read on each run, so the request reflects whoever is currently signed
            // in.
            if (preferenceManager != null) {
                loggedInIdStr = preferenceManager.getUseridFromPref();
            }

            // HttpUrl.Builder URL-encodes authToken, user_id and lang_code as query parameters of
            // a GET request.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(webServiceUrl).newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("user_id", loggedInIdStr);
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String url = urlBuilder.build().toString();

            Request.Builder builder = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url);
            Request request = builder.build();
            try {
                // Blocking execute is acceptable because this runs on the task's worker thread; a
                // network failure leaves responseStr null.
                Response responseFromServer = client.newCall(request).execute();
                if (responseFromServer.body() != null) {
                    responseStr = responseFromServer.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                // A missing "code" or "item_count" makes optString return an empty string, which
                // Integer.parseInt rejects; the outer catch then logs it and no items are added.
                JSONObject jsondata = responseStr == null ? null : new JSONObject(responseStr);
                if (jsondata != null) {
                    status = Integer.parseInt(jsondata.optString("code"));
                    total_count = Integer.parseInt(jsondata.optString("item_count"));
                }
                // Any code other than 200 returns immediately, so onPostExecute shows the no-data
                // text unless itemData already holds entries.
                if (status == 200) {
                    JSONArray jsonArray = jsondata.getJSONArray("list");

                    int lengthJsonArr = jsonArray.length();
                    // Each entry is parsed inside its own try, so one malformed entry is logged
                    // and skipped while the remaining ones are still added.
                    for (int j = 0; j < lengthJsonArr; j++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(j);
                            try {
                                // A field counts only when it is present, non-blank after trimming
                                // and not the literal text "null"; for example "title": " null "
                                // yields an empty name.
                                if (object.has("title") == true && object.getString("title") != null
                                        && !object.getString("title").trim().isEmpty()
                                        && !object.getString("title").trim().equals("null")
                                        && !object.getString("title").trim().matches("")
                                ) {
                                    name = object.getString("title");
                                } else {
                                    name = "";
                                }

                                if (object.has("content_banner") == true && object.getString("content_banner") != null
                                        && !object.getString("content_banner").trim().isEmpty()
                                        && !object.getString("content_banner").trim().equals("null")
                                        && !object.getString("content_banner").trim().matches("")
                                ) {
                                    posterurl = object.getString("content_banner");
                                } else {
                                    posterurl = "";
                                }

                                if (object.has("posterForTv") == true && object.getString("posterForTv") != null
                                        && !object.getString("posterForTv").trim().isEmpty()
                                        && !object.getString("posterForTv").trim().equals("null")
                                        && !object.getString("posterForTv").trim().matches("")
                                ) {
                                    tvposter = object.getString("posterForTv");
                                } else {
                                    tvposter = "";
                                }

                                if (object.has("permalink") == true && object.getString("permalink") != null
                                        && !object.getString("permalink").trim().isEmpty()
                                        && !object.getString("permalink").trim().equals("null")
                                        && !object.getString("permalink").trim().matches("")
                                ) {
                                    permalink = object.getString("permalink");
                                } else {
                                    permalink = "";
                                }

                                if (object.has("content_types_id") == true && object.getString("content_types_id") != null
                                        && !object.getString("content_types_id").trim().isEmpty()
                                        && !object.getString("content_types_id").trim().equals("null")
                                        && !object.getString("content_types_id").trim().matches("")
                                ) {
                                    contenttypesid = object.getString("content_types_id");
                                } else {
                                    contenttypesid = "";
                                }

                                // getString on an array returns its JSON text, so even "[]" passes
                                // this check and yields an empty season list; a seasonlist that is
                                // not an array makes getJSONArray throw and the entry is skipped.
                                if (object.has("seasonlist") == true && object.getString("seasonlist") != null
                                        && !object.getString("seasonlist").trim().isEmpty()
                                        && !object.getString("seasonlist").trim().equals("null")
                                        && !object.getString("seasonlist").trim().matches("")
                                ) {
                                    JSONArray jsonArray1 = object.getJSONArray("seasonlist");
                                    int len = jsonArray1.length();
                                    season = new ArrayList<>();
                                    for (int k = 0; k < len; k++) {
                                        season.add(jsonArray1.getString(k));
                                    }
                                    // Natural string order, so ["10","2","1"] becomes
                                    // ["1","10","2"]; this order is what the season screen
                                    // receives.
                                    Collections.sort(season);
                                } else {
                                    season = null;
                                }


                                // The item takes whatever the scratch fields hold at this point,
                                // all reassigned earlier in this iteration.
                                itemData.add(new WatchhistoryItem(name, posterurl, tvposter, contenttypesid, permalink, season));

                            } catch (Exception e) {
                                Util.logD(TAG, "JSONException =>\n" + e.toString());
                            }
                        } catch (Exception e) {
                            Util.logD(TAG, "JSONException =>\n" + e.toString());
                        }
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                Util.logD(TAG, "JSONException =>\n" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog may already be null if onPause ran while the request was in flight.
            if (videoPDialog != null && videoPDialog.isShowing()) {
                videoPDialog.hide();
                videoPDialog = null;
            }

            // An empty itemData, whether from an empty list, a non-200 code or a failed request,
            // falls through to the no-data text.
            if (itemData.size() > 0) {
                if (offset > 1) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The grid comes from a separately inflated row layout, is stretched to full
                    // width and then appended to the parent container.
                    View child = LayoutInflater.from(mContext).inflate(R.layout.listing_row, null);
                    chGrid = (GridView) child.findViewById(R.id.imagesGridView);

                    ViewGroup.LayoutParams layoutParams = chGrid.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    chGrid.setLayoutParams(layoutParams);
                    chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    chGrid.setGravity(Gravity.CENTER_HORIZONTAL);

                    chGrid.setNumColumns(4);
                    int layoutID = 0;
                    // Layout mode 1 uses the TV item layout for grid cells; any other value uses
                    // the standard one.
                    if (preferenceManager.getTvlayoutFromPref() == 1) {
                        layoutID = R.layout.viewalllisting_layout_tv;
                    } else {
                        layoutID = R.layout.viewalllisting_layout;
                    }
                    mAdapter = new WatchHistoryAdapter(mContext, layoutID, itemData);
                    chGrid.setAdapter(mAdapter);
                    linearLayout.addView(child);
                }
                // Marks first-column, last-column and last items as edges; with 4 columns and 10
                // items, positions 0, 3, 4, 7, 8 and 9 set the flag while 5 clears it.
                chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        gridSelectedPosn = position;

                        if ((position + 1) % chGrid.getNumColumns() == 0 || position + 1 == parent.getCount() || ((position % chGrid.getNumColumns() == 0) || position == 0)) {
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

                        // The position indexes itemData directly, the same list the adapter
                        // displays, so both stay aligned.
                        WatchhistoryItem listitem = itemData.get(position);
                        String listitemName = listitem.getName();
                        String permalink = listitem.getPermalink();
                        String contentType = listitem.getContenttypeid();
                        // The fresh list is replaced at once by the item's season list, which may
                        // be null.
                        ArrayList<String> seasonlist = new ArrayList<>();
                        seasonlist = listitem.getSeason();

                        // Types 1, 2 and 4 open the single-part screen, 5 and 6 the audio screen,
                        // 3 with watched seasons their season list, other 3 the multipart screen.
                        // An empty or unknown type only shows a toast.
                        if (contentType.trim().equalsIgnoreCase("1") || contentType.trim().equalsIgnoreCase("2") || contentType.trim().equalsIgnoreCase("4")) {
                            Intent intent = new Intent(mContext, SinglepartActivity.class);
                            intent.putExtra("permalink", permalink);
                            intent.putExtra("flow_from", "flow_from_watch_history");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if (contentType.trim().equalsIgnoreCase("5") || contentType.trim().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(mContext, AudioDetailsActivity.class);
                            intent.putExtra("permalink", permalink);
                            if (contentType.trim().equalsIgnoreCase("6")) {
                                intent.putExtra("isMultipart", true);
                            }
                            intent.putExtra("flow_from", "flow_from_watch_history");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if (contentType.trim().equals("3") && seasonlist != null && !seasonlist.isEmpty()) {
                            Intent intent = new Intent(mContext, EpisodeWatchhistoryListing.class);
                            intent.putExtra("permalink", permalink);
                            intent.putExtra("Session_name", listitemName);
                            intent.putExtra("total_session", seasonlist.toArray(new String[0]));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if (contentType.trim().equals("3")) {
                            Intent intent = new Intent(mContext, MultipartActivity.class);
                            intent.putExtra("permalink", permalink);
                            intent.putExtra("flow_from", "flow_from_watch_history");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else {
                            Util.showToastMessage(mContext, "Content not Supported");
                        }
                    }
                });

                // Entering the grid turns D-pad override on and leaving it turns it off; the next
                // selection event then recomputes it from the position.
                chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Util.logD("TAG", "Is Focused => " + hasFocus);
                        overrideDPadAction = hasFocus;
                    }
                });


                // Moves focus from the Watch History tab onto the newly built grid so D-pad input
                // reaches it.
                chGrid.requestFocus();
            } else {
                // Only the no-data text is made visible; no grid is added in this case.
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPDialog != null && videoPDialog.isShowing()) {
            videoPDialog.hide();
            videoPDialog = null;
        }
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isRtl = getResources().getBoolean(R.bool.isRtl);
            if (overrideDPadAction) {
                if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && !isRtl || ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && isRtl) {
                    // On the last item a forward press is consumed without moving, so focus cannot
                    // leave the grid sideways.
                    if (gridSelectedPosn != itemData.size() - 1) {
                        // Move the grid selection forward by one item.
                        chGrid.setSelection(gridSelectedPosn + 1);
                        chGrid.requestFocus();
                    }
                    return true;
                }
                if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !isRtl || ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isRtl) {
                    // On the first item a backward press is likewise consumed without moving.
                    if (gridSelectedPosn != 0) {
                        // Move the grid selection back by one item.
                        chGrid.setSelection(gridSelectedPosn - 1);
                        chGrid.requestFocus();
                    }
                    return true;
                }
                // Up, down and other keys while the override is on go to the normal dispatch.
                return super.dispatchKeyEvent(ev);
            }
            // Key-downs outside the override clear the flag and get default handling.
            overrideDPadAction = false;
            return super.dispatchKeyEvent(ev);
        } else if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || ev.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(ev);
        } else if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(ev);
        }
        // Only DPAD_CENTER, ENTER and BACK events that are not ACTION_DOWN reach the framework. Every
        // other key-up is swallowed here.
        return true;
    }
}
