/*
 * Shows a D-pad-driven grid of content items fetched from the getContentList endpoint, beside a
 * row of navigation labels that open other screens. onCreate binds the views, localizes and sizes
 * the labels, then starts AsyncGetContentList. That task builds the request from the intent's
 * "permalink" extra and stored preferences, parses the JSON rows into itemData on a background
 * thread, and then builds a four-column GridView over that list in onPostExecute. The grid's
 * selection and focus listeners write gridSelectedPosn and overrideDPadAction, which
 * dispatchKeyEvent reads to move the selection by hand at row edges. onResume shows or hides
 * labels and their divider lines from Util settings.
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

import com.bumptech.glide.Glide;
import com.home.tvod.R;
import com.home.tvod.adaptor.ConteListingAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GridItem;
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
import org.json.JSONObject;

public class ContentListing extends AppCompatActivity {
    LinearLayout linearLayout;
    Toolbar mActionBarToolbar;
    TextView TITLE, home, category, favorite, mylibrary, accounts, watchhistory, search;
    TextView noDataTextView;
    Context mContext;
    ProgressBarHandler videoPDialog;
    private static String TAG = "ContentListing";
    OkHttpClient client;
    String itemscount, posterUrl;
    GridView chGrid;
    View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    ImageView overlay;
    /**
     * Written by the grid's selection and focus listeners; while true, dispatchKeyEvent handles
     * left and right presses itself instead of passing them to the view hierarchy.
     */
    boolean overrideDPadAction;
    /**
     * Last position reported by onItemSelected; dispatchKeyEvent moves the selection one step from
     * here.
     */
    int gridSelectedPosn;
    /**
     * Filled on the background thread in doInBackground, then read on the main thread by
     * onPostExecute, the adapter and the click listener; list indices match grid positions.
     */
    ArrayList<GridItem> itemData = new ArrayList<>();
    AsyncGetContentList asyncGetContentList;

    public ContentListing() {
        // One client is taken from DefaultOkHttpClient per activity instance and reused by the
        // background request.
        client = DefaultOkHttpClient.getOkHttpClient();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.content_listing);

        mContext = this;

        languagePreference = new LanguagePreference(this);

        preferenceManager = PreferenceManager.getPreferenceManager(mContext);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        overlay = (ImageView) findViewById(R.id.overlay_view);
        Glide.with(this).load(R.drawable.background_color).into(overlay);

        linearLayout = (LinearLayout) findViewById(R.id.parentview);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);
        posterUrl = getResources().getString(R.string.no_data_str);
        TITLE = (TextView) findViewById(R.id.TITLE);
        FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), TITLE);
        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        search = (TextView) findViewById(R.id.search);

        Util.checkNetwork(mContext);

        vertical_line1 = (View) findViewById(R.id.vertical_line1);
        vertical_line2 = (View) findViewById(R.id.vertical_line2);
        vertical_line3 = (View) findViewById(R.id.vertical_line3);
        vertical_line4 = (View) findViewById(R.id.vertical_line4);
        vertical_line5 = (View) findViewById(R.id.vertical_line5);

        // A TV layout preference of 0 gets larger text, 21 for each navigation label and 25 for
        // the title; any other value keeps the sizes from the layout file.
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
        // Each label's text is looked up by key in LanguagePreference, with the English string
        // passed in as the fallback.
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

        // The fetch starts here, but the grid is only created when the task finishes in
        // onPostExecute, so chGrid stays null until then.
        asyncGetContentList = new AsyncGetContentList();
        asyncGetContentList.execute();

        // Home opens MainActivity and finishes this screen; the other labels leave this activity
        // on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(view -> {
            // The favourites screen opens only when the stored favourite feature flag is exactly
            // 1; any other value shows a localized toast instead.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1)
                navigateToActivity(FavoriteListing.class);
            else
                Util.showToastMessage(mContext,languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED","Add to favourite is not enable"));
        });

        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));
    }

    /**
     * Starts the given activity with its transition animation suppressed and leaves this activity
     * running underneath.
     */
    private void navigateToActivity(Class<?> activityClass) {
        Intent i = new Intent(mContext, activityClass);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Runs the request and JSON parsing off the main thread and writes its results into the outer
     * activity's itemData. onPreExecute and onPostExecute run on the main thread and show and hide
     * the progress handler. responseStr keeps the raw body and stays null if the call throws or
     * has no body.
     */
    private class AsyncGetContentList extends AsyncTask<Void, Void, Void> {
        String responseStr;

        @Override
        protected void onPreExecute() {
            // Kept in an activity field so that onPostExecute can hide it once the work is done.
            videoPDialog = new ProgressBarHandler(mContext);
            videoPDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The URL is rootUrl plus "getContentList", with authToken, lang_code, an optional
            // permalink, limit=200 and country as query parameters; for example, a permalink extra
            // of " drama " is sent as permalink=drama.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() +
                    "getContentList").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String nameStr = getIntent().getStringExtra("permalink");
            if (nameStr != null)
                urlBuilder.addQueryParameter("permalink", nameStr.trim());
            urlBuilder.addQueryParameter("limit", "200");
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            String url = urlBuilder.build().toString();

            // These hold the values of the row being parsed and are reassigned for each row before
            // use.
            String tvimage = "";
            String name = "";
            String moviePermalinkStr = getResources().getString(R.string.no_data_str);
            String contentTypeIdStr = getResources().getString(R.string.no_data_str);
            Request request = new Request.Builder().header("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();

            try {
                // Blocking execute is allowed here because this runs on the background thread; on
                // IOException, responseStr stays null and the status becomes 0 below.
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, this.getClass().getSimpleName() + " IOException :\n" + e.toString());
            }
            Util.logD(TAG,  this.getClass().getSimpleName() + " Response :\n" + responseStr);

            // status comes from Integer.parseInt on the "status" field. A missing field gives "",
            // which throws NumberFormatException into the outer catch, so nothing is added. Only
            // 200 reads movieList. A null body or a status of 0 or less leaves itemData empty, and
            // any other positive status sets responseStr to "0".
            int status;
            JSONArray category_imagesJsonArray;
            JSONObject json = null;
            try {
                if (!(responseStr == null)) {
                    json = new JSONObject(responseStr);
                    status = Integer.parseInt(json.optString("status"));
                    json.optString("item_count");
                } else {
                    status = 0;
                }
                if (status <= 0) {
                    status = 0;
                } else if (status == 200) {
                    category_imagesJsonArray = json.getJSONArray("movieList");
                    // Each row is parsed inside its own try, so a malformed row is skipped without
                    // losing the rows around it.
                    for (int i = 0; i < category_imagesJsonArray.length(); i++) {
                        try {
                            JSONObject jsonobject = category_imagesJsonArray.getJSONObject(i);
                            // A field counts as present only when the key exists and its trimmed
                            // value is neither empty nor the text "null"; otherwise the empty
                            // string is used. posterForTv, name and permalink are checked the same
                            // way below.
                            if(jsonobject.has("content_types_id") && jsonobject.getString("content_types_id") !=null
                                    && !jsonobject.getString("content_types_id").trim().isEmpty() &&
                                    !jsonobject.getString("content_types_id").trim().equals("null") &&
                                    !jsonobject.getString("content_types_id").trim().matches("") ){
                                contentTypeIdStr = jsonobject.getString("content_types_id");
                            }else{
                                contentTypeIdStr = "";
                            }
                            // Only content types 1 to 4 are kept; for example, a row with type "5"
                            // or with no type is skipped entirely.
                            if(contentTypeIdStr.trim().equalsIgnoreCase("1") || contentTypeIdStr.trim().equalsIgnoreCase("2") ||
                                    contentTypeIdStr.trim().equalsIgnoreCase("3")|| contentTypeIdStr.trim().equalsIgnoreCase("4")){

                                if(jsonobject.has("posterForTv") && jsonobject.getString("posterForTv") !=null
                                        && !jsonobject.getString("posterForTv").trim().isEmpty() &&
                                        !jsonobject.getString("posterForTv").trim().equals("null") &&
                                        !jsonobject.getString("posterForTv").trim().matches("") ){
                                    tvimage = jsonobject.getString("posterForTv");
                                }else{
                                    tvimage = "";
                                }

                                if(jsonobject.has("name") && jsonobject.getString("name") !=null
                                        && !jsonobject.getString("name").trim().isEmpty() &&
                                        !jsonobject.getString("name").trim().equals("null") &&
                                        !jsonobject.getString("name").trim().matches("") ){
                                    name =  jsonobject.getString("name");
                                }else{
                                    name = "";
                                }

                                if(jsonobject.has("permalink") && jsonobject.getString("permalink") !=null
                                        && !jsonobject.getString("permalink").trim().isEmpty() &&
                                        !jsonobject.getString("permalink").trim().equals("null") &&
                                        !jsonobject.getString("permalink").trim().matches("") ){
                                    moviePermalinkStr = jsonobject.getString("permalink");
                                }else{
                                    moviePermalinkStr = "";
                                }

                                if(jsonobject.has("content_types_id") && jsonobject.getString("content_types_id") !=null
                                        && !jsonobject.getString("content_types_id").trim().isEmpty() &&
                                        !jsonobject.getString("content_types_id").trim().equals("null") &&
                                        !jsonobject.getString("content_types_id").trim().matches("") ){
                                    contentTypeIdStr = jsonobject.getString("content_types_id");

                                }else{
                                    contentTypeIdStr = "";
                                }

                                // This last check compares the untrimmed value, so a type such as
                                // " 2 " passes the trimmed test above but is not added to
                                // itemData.
                                if (contentTypeIdStr.equals("1") || contentTypeIdStr.equals("2") || contentTypeIdStr.equals("3") || contentTypeIdStr.equals("4"))
                                    itemData.add(new GridItem(tvimage, moviePermalinkStr, name, contentTypeIdStr));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    responseStr = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The handler is hidden and cleared so that a later call does not act on the same
            // instance again.
            if (videoPDialog != null && videoPDialog.isShowing()) {
                videoPDialog.hide();
                videoPDialog = null;
            }
            // The grid is only built when at least one row survived parsing; otherwise the no-data
            // text is shown instead.
            if (itemData.size() > 0) {
                if ((getIntent().getStringExtra("name") == null) && (getIntent().getStringExtra("name") == "")) {
                    TITLE.setText("");
                } else {
                    TITLE.setText(getIntent().getStringExtra("name"));
                }
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                // The row layout is inflated without a parent, configured, given its adapter, and
                // only then added to linearLayout.
                View view = layoutInflater.inflate(R.layout.listing_row, null);
                chGrid = (GridView) view.findViewById(R.id.imagesGridView);
                ViewGroup.LayoutParams lp = chGrid.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                chGrid.setLayoutParams(lp);
                chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                chGrid.setGravity(Gravity.CENTER_HORIZONTAL);
                // The edge checks in onItemSelected depend on this column count, since they read
                // it back through getNumColumns.
                chGrid.setNumColumns(4);
                int layout;
                // A TV layout preference of 1 picks the TV cell layout; any other value uses the
                // regular cell layout.
                if(preferenceManager.getTvlayoutFromPref()== 1) {
                    layout = R.layout.viewalllisting_layout_tv;
                }else{
                    layout = R.layout.viewalllisting_layout;
                }
                ConteListingAdapter gridImagesAdaptor = new ConteListingAdapter(mContext, layout, itemData);
                chGrid.setAdapter(gridImagesAdaptor);
                linearLayout.addView(view);

                chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        gridSelectedPosn = position;
                        int num_columns = chGrid.getNumColumns();
                        // With 4 columns and 10 items, positions 0, 3, 4, 7, 8 and 9 (the last
                        // item) set the override, while 1, 2, 5 and 6 leave left and right to the
                        // grid's own handling.
                        if((((position + 1) % num_columns) == 0) || (position + 1 == parent.getCount()) || (position % num_columns == 0)
                                || position == 0){
                            // item at a row edge selected, so left/right keys are handled manually
                            overrideDPadAction = true;
                        }else{
                            overrideDPadAction = false;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        overrideDPadAction = false;
                    }
                });

                chGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position indexes itemData directly because the adapter was built
                        // from the same list.
                        GridItem items = itemData.get(position);
                        String permalink = items.getPermalink();
                        String contentTypeIdStr = items.getContentTypeIdStr();

                        // Types 1, 2 and 4 open SinglepartActivity and type 3 opens
                        // MultipartActivity, each receiving the item's permalink; any other type
                        // shows a toast.
                        if(contentTypeIdStr.trim().equalsIgnoreCase("1") || contentTypeIdStr.trim().equalsIgnoreCase("2") ||
                                contentTypeIdStr.trim().equalsIgnoreCase("4")){

                            Intent intent = new Intent(ContentListing.this, SinglepartActivity.class);
                            intent.putExtra("permalink", permalink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if(contentTypeIdStr.trim().equalsIgnoreCase("3")){

                            Intent intent = new Intent(ContentListing.this, MultipartActivity.class);
                            intent.putExtra("permalink", permalink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                        }else{
                            Util.showToastMessage(mContext,"Content not Supported");
                        }
                    }
                });

                chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {
                        Util.logD("TAG", "Is Focused => " + isFocused);
                        // Gaining focus turns the override on until the next selection event
                        // recomputes it, and losing focus turns it off.
                        overrideDPadAction = isFocused;
                    }
                });

                // Focus is requested so that D-pad input reaches the grid as soon as it appears.
                chGrid.requestFocus();

            } else {
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {

        // Each label and its divider line are toggled together from the same Util call. Because
        // this runs on every resume, settings changed on other screens apply when the user
        // returns. super.onResume is called last.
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(overrideDPadAction){
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){

                    // At the last item, a right press is consumed without moving the selection;
                    // position 0 does the same for left.
                    if(gridSelectedPosn == itemData.size() - 1){

                    }else{
                        chGrid.setSelection(gridSelectedPosn + 1); // move selection to grid item on the right
                        chGrid.requestFocus();
                    }
                    return true;
                }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){

                    if(gridSelectedPosn == 0){

                    }else{
                        chGrid.setSelection(gridSelectedPosn - 1); // move selection to grid item on the left
                        chGrid.requestFocus();
                    }
                    return true;
                }else{
                    return super.dispatchKeyEvent(event);
                }
            }else{
                overrideDPadAction = false;
                return super.dispatchKeyEvent(event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }else {
            // Returning true swallows this key-up, so no view receives it.
            return true;
        }
    }

}
