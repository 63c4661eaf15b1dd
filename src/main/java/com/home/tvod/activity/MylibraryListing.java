/*
 * Shows the signed-in user's library as a poster grid, under a row of localized navigation tabs
 * that open the other screens. onCreate sets up the tabs and starts AsyncGetLibrary, which calls
 * the MyLibrary endpoint off the main thread, parses each entry into itemData, and then either
 * builds a four-column GridView or shows the no-data text. The grid's listeners record the
 * selected position in gridSelectedPosn and set overrideDPadAction, and dispatchKeyEvent reads
 * both to step the selection across row edges. The progress dialog in videoPDialog is shared by
 * the task and onPause, and either one may hide it and set it to null.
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
import com.home.tvod.adaptor.MylibraryAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.MylibraryItem;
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

public class MylibraryListing extends AppCompatActivity {
    ImageView overlay;
    /**
     * Backing list for the grid adapter and for click lookups by position; it is filled on the
     * background thread, then read on the UI thread only after onPostExecute runs.
     */
    ArrayList<MylibraryItem> itemData = new ArrayList<>();
    GridView chGrid;
    AsyncGetLibrary asyncGetLibrary;
    /**
     * Shared HTTP client from DefaultOkHttpClient; it is used synchronously from doInBackground.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Set in onPreExecute and cleared to null by onPostExecute or onPause, whichever runs first,
     * so both check for null before hiding it.
     */
    ProgressBarHandler videoPDialog;
    TextView noDataTextView;
    public static final String TAG = "MylibraryListing";
    String posterUrl, itemscount;
    Context mContext;
    LanguagePreference languagePreference;
    TextView home, category, TITLE, logout, favorite, mylibrary, watchhistory, search, accounts;
    /**
     * Last grid position reported by onItemSelected; dispatchKeyEvent steps from it when it moves
     * the selection by hand.
     */
    int gridSelectedPosn;
    /**
     * True when dispatchKeyEvent should handle left and right itself. Only the grid's listeners
     * set it true, so chGrid is never null when it is true.
     */
    boolean overrideDPadAction;
    Toolbar mActionBarToolbar;
    LinearLayout linearLayout;
    View vertical_line1,vertical_line2,vertical_line3,vertical_line4,vertical_line5;
    PreferenceManager preferenceManager;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleLanguageHelper before any resources load, so layouts
        // and strings resolve in the chosen locale.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylibrary_listing);
        mContext = MylibraryListing.this;
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        languagePreference = new LanguagePreference(getApplicationContext());
        preferenceManager = PreferenceManager.getPreferenceManager(mContext);


        noDataTextView = findViewById(R.id.noDataTextView);
        overlay = findViewById(R.id.overlay_view);

        // On the Android device type the background drawable is set directly; on any other type it
        // is loaded through Glide.
        if(AppConfig.DEVICE_TYPE_2==Util.DEVICE_TYPE.ANDROID){
            overlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.background_color));
        }else
            Glide.with(this).load(R.drawable.background_color).into(overlay);

        linearLayout = findViewById(R.id.parentview);
        TITLE = findViewById(R.id.TITLE);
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

        // A TV layout preference of 0 enlarges the tab labels to 21 and the title to 25; any other
        // value keeps the sizes from the layout.
        if(preferenceManager.getTvlayoutFromPref() == 0){
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            TITLE.setTextSize(25);
        }

        // Each label is read from LanguagePreference by key, with the English text as the fallback
        // when the key is absent.
        home.setText(languagePreference.getTextofLanguage(
                "HOME",
                "Home"));
        category.setText(languagePreference.getTextofLanguage(
                "CONTENT_CATEGORY",
                "Category"));
        search.setText(languagePreference.getTextofLanguage(
                "TEXT_SEARCH_PLACEHOLDER",
                "Search"));
        favorite.setText(languagePreference.getTextofLanguage(
                "MY_FAVOURITE",
                "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage(
                "WATCH_HISTORY",
                "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage(
                "MY_LIBRARY",
                "My Library"));
        accounts.setText(languagePreference.getTextofLanguage(
                "PROFILE",
                "Profile"));


        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),home);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),search);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),mylibrary);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),category);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),favorite);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),accounts);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),watchhistory);

        TITLE.setText(languagePreference.getTextofLanguage(
                "MY_LIBRARY",
                "My Library"));
        FontUtls.loadFont(mContext,getResources().getString(R.string.semibold_fonts),TITLE);

        noDataTextView.setText(languagePreference.getTextofLanguage(
                "NOT_FOUND",
                "No content found"));
        FontUtls.loadFont(mContext,getResources().getString(R.string.semibold_fonts),noDataTextView);
        // Focus starts on this screen's own tab. The grid takes focus later, once items have
        // loaded.
        mylibrary.requestFocus();

        // The library loads once per activity instance. Items are appended to itemData, which
        // starts empty for each new instance.
        asyncGetLibrary = new AsyncGetLibrary();
        asyncGetLibrary.execute();

        // Home finishes this screen after starting MainActivity. Every other tab leaves this
        // screen on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(v -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(view -> {
            // Favourites open only when the feature flag in preferences equals 1; any other value
            // shows a localized toast instead.
            if(preferenceManager.getfavoriteFeatureFromPref() == 1)
                navigateToActivity(FavoriteListing.class);
            else
                Util.showToastMessage(mContext,languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED","Add to favourite is not enable"));
        });

        watchhistory.setOnClickListener(view ->
                navigateToActivity(WatchhistoryListing.class));

        // Tapping this screen's own tab starts another instance of the same activity.
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));

    }


    /**
     * Fetches the library in the background and builds the grid or the empty-state view on the UI
     * thread. status starts at 0, so a failed request is treated the same as a non-200 code.
     */
    private class AsyncGetLibrary extends AsyncTask<Void, Void, Void> {
        String permalink = "", name = "", posterurl = "",tvposter = "", contenttypesid = "",loggedInIdStr;
        String responseStr;
        int status;

        @Override
        protected Void doInBackground(Void... arg0) {
            //creating new url builder
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "MyLibrary").newBuilder();
            //adding query parameter
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("user_id",preferenceManager.getUseridFromPref());
            urlBuilder.addQueryParameter("lang_code",preferenceManager.getLanguageidFromPref());
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url).build();
            try {
                // A blocking call, allowed here because doInBackground runs off the main thread.
                // The body is read with string(), which consumes it, so it is read only once.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    //---print response
                    Util.logD(TAG, "Response =>\n"+responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }

            } catch (IOException e) {
                // A network failure leaves responseStr null, which the parsing step below turns
                // into an empty result.
                Util.logD(TAG, "IOException =>\n"+e.toString());
                responseStr = null;
            }

            try {
                JSONObject jsonobj = null;
                JSONArray parentObject = null;
                // When responseStr is null, status stays 0 and the check below returns before
                // jsonobj is used. A non-numeric "code" makes parseInt throw, and the outer catch
                // also returns with no items.
                if (responseStr != null) {
                    jsonobj = new JSONObject(responseStr);
                    status = Integer.parseInt(jsonobj.optString("code"));
                    jsonobj.optString("item_count");
                }
                if(status != 200){
                    return null;
                }
                // On success the response holds the library items
                parentObject = jsonobj.getJSONArray("mylibrary");
                for (int i = 0; i < parentObject.length(); i++) {
                    // The try is per item, so one malformed entry is skipped while the entries
                    // before and after it are still added.
                    try {
                        JSONObject jsonObject = parentObject.getJSONObject(i);
                        // A missing, blank or literal "null" value counts as absent, and the field
                        // then falls back to "".
                        if(jsonObject.has("posterForTv")
                                && jsonObject.getString("posterForTv") != null
                                && !jsonObject.getString("posterForTv").trim().isEmpty()
                                && !jsonObject.getString("posterForTv").trim().equals("null")
                                && !jsonObject.getString("posterForTv").trim().matches(""))
                            tvposter = jsonObject.getString("posterForTv");
                        else
                            tvposter = "";
                        // Name, permalink and content type id get the same absence check as the TV
                        // poster. These fields belong to the task and are reused for each entry,
                        // so every branch assigns a value to keep one entry's data out of the
                        // next.
                        if(jsonObject.has("name")
                                && jsonObject.getString("name") != null
                                && !jsonObject.getString("name").trim().isEmpty()
                                && !jsonObject.getString("name").trim().equals("null")
                                && !jsonObject.getString("name").trim().matches(""))
                            name = jsonObject.getString("name");
                        else
                            name = "";
                        if(jsonObject.has("permalink")
                                && jsonObject.getString("permalink") != null
                                && !jsonObject.getString("permalink").trim().isEmpty()
                                && !jsonObject.getString("permalink").trim().equals("null")
                                && !jsonObject.getString("permalink").trim().matches(""))
                            permalink = jsonObject.getString("permalink");
                        else
                            permalink = "";
                        if(jsonObject.has("content_types_id")
                                && jsonObject.getString("content_types_id") != null
                                && !jsonObject.getString("content_types_id").trim().isEmpty()
                                && !jsonObject.getString("content_types_id").trim().equals("null")
                                && !jsonObject.getString("content_types_id").trim().matches(""))
                            contenttypesid = jsonObject.getString("content_types_id");
                        else
                            contenttypesid = "";
                        // The item takes the TV poster rather than a general poster, in the order
                        // poster, name, permalink, content type id.
                        itemData.add(new MylibraryItem(tvposter, name, permalink, contenttypesid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                return null;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the spinner unless onPause has already done so and set it to null.
            if (videoPDialog != null && videoPDialog.isShowing()) {
                videoPDialog.hide();
                videoPDialog = null;
            }
            if (itemData.size() > 0) {
                // Create the grid item mapping
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View newlayout = inflater.inflate(R.layout.listing_row, null);

                chGrid = (GridView) newlayout.findViewById(R.id.imagesGridView);
                ViewGroup.LayoutParams params = chGrid.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                chGrid.setLayoutParams(params);
                chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                chGrid.setGravity(Gravity.CENTER_HORIZONTAL);
                // Four columns stretched to the full width; the row-edge logic in onItemSelected
                // depends on getNumColumns returning this count.
                chGrid.setNumColumns(4);
                int listingLayout;
                // A TV layout preference of 1 picks the TV cell layout; any other value uses the
                // standard cell.
                if(preferenceManager.getTvlayoutFromPref() == 1 ){
                    listingLayout = R.layout.viewalllisting_layout_tv;
                }else{
                    listingLayout = R.layout.viewalllisting_layout;
                }
                MylibraryAdapter adapter = new MylibraryAdapter(mContext, listingLayout, itemData);
                chGrid.setAdapter(adapter);

                linearLayout.addView(newlayout);

                chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        gridSelectedPosn = position;
                        // Marks the selection as a row edge when it sits in the last column, is
                        // the last item, or sits in the first column. With 4 columns and 10 items:
                        // position 3 gives 4 % 4 == 0, true; position 4 gives 4 % 4 == 0, true;
                        // position 5 gives 6 % 4 == 2 and 5 % 4 == 1, false; position 9 gives
                        // count 10, true.
                        int visibleItemCount = position + 1;
                        int totalColumns = chGrid.getNumColumns();
                        if ((visibleItemCount % totalColumns == 0) || (visibleItemCount == parent.getCount()) ||
                                ((position % totalColumns == 0) || (position == 0))) {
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
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {

                        // The adapter was built from itemData, so a grid position indexes the same
                        // list.
                        MylibraryItem data = itemData.get(position);
                        String notificationPermalink = data.getPermalink();
                        String notificationcontentTypeId = data.getContenttypeid();

                        // Content type ids 1, 2 and 4 open the single-part screen and id 3 opens
                        // the multipart screen; both pass the permalink with a my-library flow tag
                        // and finish this screen. Ids 5 and 6 open audio details, with isMultipart
                        // set only for 6, and this screen stays open. Any other id, including "",
                        // does nothing.
                        if (notificationcontentTypeId.trim().equalsIgnoreCase("1") ||
                                notificationcontentTypeId.trim().equalsIgnoreCase("2") ||
                                notificationcontentTypeId.trim().equalsIgnoreCase("4")) {

                            Intent i = new Intent(mContext,
                                    SinglepartActivity.class);
                            i.putExtra("permalink", notificationPermalink);
                            i.putExtra("flow_from", "flow_from_my_library");
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            finish();
                        } else if (notificationcontentTypeId.trim().equalsIgnoreCase("3")) {
                            Intent in = new Intent(mContext,
                                    MultipartActivity.class);
                            in.putExtra("permalink", notificationPermalink);
                            in.putExtra("flow_from", "flow_from_my_library");
                            in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(in);
                            finish();
                        } else if (notificationcontentTypeId.trim().equalsIgnoreCase("5") ||
                                notificationcontentTypeId.trim().equalsIgnoreCase("6")) {
                            Intent i = new Intent(mContext,
                                    AudioDetailsActivity.class);
                            i.putExtra("permalink", notificationPermalink);
                            if (notificationcontentTypeId.trim().equalsIgnoreCase("6"))
                                i.putExtra("isMultipart",true);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                        }
                    }
                });

                chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Util.logD("TAG", "Is Focused => " + hasFocus);
                        // Setting this from focus makes any focused grid cell use the row-edge
                        // handling until the next selection event sets the flag again.
                        overrideDPadAction = hasFocus;
                    }
                });
                // Moves focus off the My Library tab and onto the grid so the D-pad lands on
                // content.
                chGrid.requestFocus();

            } else {
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, so the spinner covers the whole
            // request.
            videoPDialog = new ProgressBarHandler(mContext);
            videoPDialog.show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hiding here keeps the dialog from staying on screen while the activity is in the
        // background. onPostExecute then finds it null and skips it.
        if (videoPDialog != null && videoPDialog.isShowing()) {
            videoPDialog.hide();
            videoPDialog = null;
        }
    }

    private void navigateToActivity(Class<?> cls) {
        // Uses the application context and does not finish this screen, so Back returns here.
        Intent i = new Intent(getApplicationContext(), cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A layout-direction flag from resources swaps left and right, so "forward" always
            // means toward higher grid positions.
            boolean isRtl = getResources().getBoolean(R.bool.isRtl);
            if (overrideDPadAction) {
                // At a row edge the grid moves the selection itself instead of leaving the grid
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && !isRtl)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && isRtl)) {
                    // Forward moves to the next position even from the end of a row, wrapping to
                    // the next row. With 4 columns, position 3 goes to 4. At the last item nothing
                    // moves, but the key is still consumed, so focus cannot leave the grid
                    // sideways.
                    if (gridSelectedPosn != (itemData.size() - 1)) {
                        chGrid.setSelection(gridSelectedPosn + 1);
                        chGrid.requestFocus();
                    }
                    return true;
                } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !isRtl)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isRtl)) {

                    // Backward mirrors this: position 4 goes to 3, and at position 0 the key is
                    // consumed without moving.
                    if (gridSelectedPosn != 0) {
                        chGrid.setSelection(gridSelectedPosn - 1);
                        chGrid.requestFocus();
                    }
                    return true;
                }
                // Up, down and other keys on the grid follow normal focus handling.
                return super.dispatchKeyEvent(event);
            } else {
                // Keys pressed while not at a row edge are passed on unchanged, so the grid and
                // the tabs move focus in the usual way.
                overrideDPadAction = false;
                return super.dispatchKeyEvent(event);
            }
        } else {
            // Of the non-down events, only center, enter and back reach the views. Every other
            // key-up is consumed by the final return.
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                return super.dispatchKeyEvent(event);
            else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                return super.dispatchKeyEvent(event);
        }
        return true;
    }

}
