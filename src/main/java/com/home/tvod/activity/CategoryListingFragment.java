/*
 * Shows the content categories fetched from the server as one horizontal row, under a top menu
 * that opens other screens. onCreate picks the TV or standard layout from a preference, fills in
 * the menu labels and starts AsyncLoadVideos, which calls getCategoryList off the main thread and
 * builds the shared singleItem list. Its onPostExecute starts RetrieveFeedTask, which reads one
 * image's size and then inflates the row, binds singleItem to a CategoryAdapter and listens for
 * selection. Each selection copies the item's values into activity fields and restarts a short
 * timer, whose task posts updateBackground to the main thread to redraw the banner image and
 * details.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.home.tvod.R;
import com.home.tvod.adaptor.CategoryAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.CategoryItemModel;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references, the loaded list and the last selected item's values in plain fields,
 * which the two AsyncTasks, the selection listener and the timer task all share.
 */
public class CategoryListingFragment extends AppCompatActivity {

    /**
     * Tag passed to every Util.logD call in this class.
     */
    private static final String TAG = "CategoryListingFragment";

    Toolbar mActionBarToolbar;
    Context context;
    Context mContext;

    /**
     * Delay in milliseconds, as Timer.schedule takes it, between the last selection and the detail
     * redraw; a new selection inside this window cancels the pending redraw.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * Holds the one pending redraw timer; it is replaced on each selection and cancelled in
     * onDestroy.
     */
    private Timer mBackgroundTimer;
    /**
     * Created in AsyncLoadVideos.onPreExecute and set back to null once hidden, so the null checks
     * elsewhere keep it from being hidden twice.
     */
    ProgressBarHandler mProgressBarHandler;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the thread that may change views.
     */
    private final Handler mHandler = new Handler();
    /**
     * These seven strings hold the selected item's values; the grid selection listener writes them
     * and UpdateBackgroundTask reads them, and they stay empty until the first selection.
     */
    private String mBackgroundUri = "";
    private String title = "";
    private String des = "";
    private String genre = "";
    private String duration = "";
    private String rating = "";
    private String release_year = "";
    private String permalinks = "";
    PreferenceManager preferenceManager;
    String user_id = "";

    LanguagePreference languagePreference;
    TextView home, category, search, favorite, watchhistory, mylibrary, accounts, categorylistingtitle;
    ImageView img, overlay;
    TextView video_duration, releaseyear, vertical1, vertical2, gen;
    View muvinameview, vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5;
    TextView movie_name, description;
    LinearLayout parent;
    RelativeLayout detaillayout;
    RatingBar ratingBar;
    GridView chGrid;
    View chView;
    LinearLayout linearLayout;
    /**
     * Fallback image size; RetrieveFeedTask replaces both values only when it decodes positive
     * bounds.
     */
    int videoHeight = 185;
    int videoWidth = 256;
    /**
     * Never changes from 0, so the single grid row gets id 0 and is stored under key 0 in
     * gridhashmap.
     */
    int counter = 0;
    AsyncLoadVideos asyncLoadVideos;
    /**
     * Replaced by a new list at the start of each AsyncLoadVideos run and filled on its background
     * thread; the row adapter and gridhashmap then hold this same list.
     */
    ArrayList<CategoryItemModel> singleItem;
    /**
     * Scratch values for the current item's content_detail, set for each element in the parse loop
     * before they are copied into a CategoryItemModel.
     */
    String CategoryDetailsName = "", CategoryContenttypeid = "", CategoryDetailsImage = "", CategoryDetailsDescription = "", CategoryDetailsGenre = "", CategoryDetailsReleaseYear = "", CategoryDetailsvideoduration = "", CategoryDetailsRating = "";
    HashMap<Integer, Integer> idhashmap = new HashMap<>();
    /**
     * Maps a grid view's id to the list behind it, so the selection listener can find the item
     * from the RecyclerView parent it receives.
     */
    HashMap<Integer, ArrayList<CategoryItemModel>> gridhashmap = new HashMap<>();
    /**
     * Shared client from DefaultOkHttpClient, used for one blocking call in AsyncLoadVideos.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;

    /**
     * The queue holds at most 80 tasks, the same number as maximumPoolSize.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

    /**
     * The pool keeps up to 60 core threads, adds threads up to 80 only once the 80-slot queue is
     * full, and ends extra threads after 10 idle seconds.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    TextView noDataTextView;

    @Override
    protected void attachBaseContext(Context base) {
        // Hands the context returned by LocaleLanguageHelper.onAttach to super, so this activity's
        // resources resolve through that context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A stored value of 1 selects the TV layout; later code tests the same preference, using 1
        // for the TV row and card layouts and 0 for the larger menu text.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.category_hometv);
        } else {
            setContentView(R.layout.category_home);
        }
        mActionBarToolbar = findViewById(R.id.toolbar);
        languagePreference = new LanguagePreference(CategoryListingFragment.this);

        overlay = findViewById(R.id.overlay_view);
        Glide.with(this)
                .load(R.drawable.home_page_overlay)
                .into(overlay);
        //text view

        home = this.findViewById(R.id.home);
        category = this.findViewById(R.id.category);
        watchhistory = this.findViewById(R.id.watchhistory);
        ratingBar = findViewById(R.id.ratingbar);
        favorite = this.findViewById(R.id.favorite);
        mylibrary = this.findViewById(R.id.mylibrary);
        accounts = this.findViewById(R.id.accounts);
        categorylistingtitle = this.findViewById(R.id.categorylistingtitle);
        muvinameview = findViewById(R.id.movie_name_view);
        search = this.findViewById(R.id.search);
        vertical_line1 = findViewById(R.id.vertical_line1);
        vertical_line2 = findViewById(R.id.vertical_line2);
        vertical_line3 = findViewById(R.id.vertical_line3);
        vertical_line4 = findViewById(R.id.vertical_line4);
        vertical_line5 = findViewById(R.id.vertical_line5);
        // Each label is looked up in LanguagePreference by key, and an English text is passed
        // along with each key.
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));

        // The 21 size is applied only when the preference is 0; for any other value the sizes from
        // the layout stay.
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
        parent = findViewById(R.id.parent);
        /* Home page default silder content title and description*/
        movie_name = findViewById(R.id.movie_name);
        description = findViewById(R.id.descrip);
        gen = findViewById(R.id.gen);
        releaseyear = findViewById(R.id.releaseyear);
        vertical1 = findViewById(R.id.vertical1);
        vertical2 = findViewById(R.id.vertical2);
        video_duration = findViewById(R.id.video_duration);
        detaillayout = findViewById(R.id.detail_layout);
        linearLayout = findViewById(R.id.parentview);
        img = findViewById(R.id.imgss);
        // Focus starts on the Category menu entry and stays there until the loaded row requests
        // focus.
        category.requestFocus();
        // Must be started from the main thread; its onPreExecute shows the progress bar before the
        // network call begins.
        asyncLoadVideos = new AsyncLoadVideos();
        asyncLoadVideos.execute();
        // Home finishes this activity after starting MainActivity, so this screen leaves the back
        // stack; every other menu entry keeps it there.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });
        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));
        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));
        // Favourites opens only when the favourite feature preference is 1; otherwise the user
        // gets a translated toast.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }

        });
        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));
        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));

    }

    /**
     * Runs on the main thread through UpdateBackgroundTask. Each detail part is hidden when its
     * text is blank or the literal text null, and the vertical separator in front of it is hidden
     * along with it.
     */
    protected void updateBackground(String url, String titleText, String descrip1, String gen1, String releaseyear1, String videoduration1, String rating12) {

        Glide.with(this)
                .load(url)
                .into(img);
        // The name view is hidden first and shown again only for a usable title; the title check
        // does not trim, so it rejects only an empty string, a single space or null.
        muvinameview.setVisibility(View.GONE);
        if (!titleText.equals("") && !titleText.equals(" ") && !titleText.equals("null")) {
            muvinameview.setVisibility(View.VISIBLE);
            movie_name.setText(titleText);
            FontUtls.loadFont(mContext, getResources().getString(R.string.semibold_fonts), movie_name);
        } else {
            movie_name.setText("");
        }
        if (!releaseyear1.trim().equals("") && !releaseyear1.trim().equals("null")) {
            vertical1.setVisibility(View.VISIBLE);
            releaseyear.setVisibility(View.VISIBLE);
            // Keeps only the first four characters of the release value as the year.
            releaseyear.setText(releaseyear1.substring(0, 4));
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), releaseyear);
        } else {
            releaseyear.setVisibility(View.GONE);
            vertical1.setVisibility(View.GONE);
        }
        if (!gen1.trim().equals("") && !gen1.trim().equals("null")) {
            vertical2.setVisibility(View.VISIBLE);
            gen.setVisibility(View.VISIBLE);
            gen.setText(gen1);
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), gen);
        } else {
            gen.setVisibility(View.GONE);
            vertical2.setVisibility(View.GONE);

        }

        if (!videoduration1.trim().equals("") && !videoduration1.trim().equals("null")) {
            video_duration.setVisibility(View.VISIBLE);
            video_duration.setText(Util.formatVideoDuration(videoduration1, Util.DURATION_FORMAT.STANDARD));
            FontUtls.loadFont(mContext, getResources().getString(R.string.light_fonts), video_duration);
        } else {
            video_duration.setVisibility(View.GONE);
            // With no duration, the separator nearest before it is dropped: vertical2 when the
            // genre is shown, otherwise vertical1 when the year is shown.
            if (vertical2.getVisibility() == View.VISIBLE) {
                vertical2.setVisibility(View.GONE);
            } else if (vertical1.getVisibility() == View.VISIBLE) {
                vertical1.setVisibility(View.GONE);
            }
        }

        // A rating of 0 is treated like a blank or null rating, so the bar is hidden.
        if (!rating12.trim().equals("") && !rating12.equals("null") && !rating12.equals("0")) {
            ratingBar.setVisibility(View.VISIBLE);
            // Parses the rating field, not rating12; on the path through UpdateBackgroundTask both
            // hold the same value.
            ratingBar.setRating(Float.parseFloat(rating));
        } else {
            ratingBar.setVisibility(View.GONE);
            // Without the rating bar, the description is anchored directly below detail_layout
            // with a 25 px top margin and a fixed width of 700 px on the TV layout or 450 px
            // otherwise.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.detail_layout);
            params.setMargins(0, 25, 0, 0);
            description.setLayoutParams(params);
            int tvLayout = preferenceManager.getTvlayoutFromPref();
            description.setWidth(tvLayout == 1 ? 700 : 450);
        }
        if (!descrip1.trim().equals("") && !descrip1.equals("null")) {
            description.setText(descrip1);
            FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), description);
        } else {
            description.setText("");
        }
    }


    /**
     * Second loading stage, started only after a 200 list response: the background part reads one
     * image's size, and onPostExecute builds the category row on the main thread.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... urls) {

            try {
                try (InputStream in = new URL(urls[0]).openConnection().getInputStream()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeStream fills only outHeight and outWidth
                    // and allocates no bitmap; the try-with-resources block closes the stream.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    // Only positive bounds replace the 256 by 185 defaults, so an image that fails
                    // to decode leaves them unchanged.
                    if (options.outHeight > 0 && options.outWidth > 0) {
                        videoHeight = options.outHeight;
                        videoWidth = options.outWidth;
                    }
                }

            } catch (IOException e) {
                // A failed fetch, including one for an empty URL string, which the URL constructor
                // rejects with an IOException, is only logged; onPostExecute still builds the row.
                Util.logD(TAG, "IO Exception => " + e.toString());
            }
            return null;

        }

        protected void onPostExecute(Void unused) {
            // Hides the progress bar shown by AsyncLoadVideos.onPreExecute on the success path;
            // setting it to null stops it from being hidden twice.
            if (mProgressBarHandler != null) {
                mProgressBarHandler.hide();
                mProgressBarHandler = null;
            }
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (preferenceManager.getTvlayoutFromPref() == 1) {
                chView = inflater.inflate(R.layout.category_row_tv, null);
            } else {
                chView = inflater.inflate(R.layout.category_row, null);
            }
            categorylistingtitle.setText(languagePreference.getTextofLanguage("CATEGORIES", "Categories"));
            categorylistingtitle.setVisibility(View.VISIBLE);
            FontUtls.loadFont(mContext, getResources().getString(R.string.bold_fonts), categorylistingtitle);
            HorizontalGridView mGridView = chView.findViewById(R.id.gridView);
            // The id comes from counter, which is 0, so the key stored here matches the
            // parent.getId() the listener later looks up.
            mGridView.setId(counter);
            gridhashmap.put(mGridView.getId(), singleItem);
            ViewGroup.LayoutParams params = mGridView.getLayoutParams();
            // A width of -1 is MATCH_PARENT, so the row spans its container.
            params.width = -1;
            mGridView.setLayoutParams(params);
            if (preferenceManager.getTvlayoutFromPref() == 1) {
                mGridView.setAdapter(new CategoryAdapter(mContext, R.layout.item_grid_category_layout_tv, singleItem));
                linearLayout.addView(chView);
            } else {
                mGridView.setAdapter(new CategoryAdapter(mContext, R.layout.item_grid_category_layout, singleItem));
                linearLayout.addView(chView);
            }
            mGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {

                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Position indexes the list stored for this grid's id; selecting the third
                    // card gives position 2 and so singleItem.get(2).
                    CategoryItemModel item = gridhashmap.get(parent.getId()).get(position);

                    String url = item.getCategoryImage();
                    String categoryName = item.getCategoryName();
                    String cPermalink = item.getCpermalink();

                    // Only copies values and restarts the timer, so scrolling quickly across cards
                    // redraws details only for a card that stays selected for 300 ms.
                    mBackgroundUri = url;
                    title = categoryName;
                    des = item.getCategoryDesc();
                    rating = item.getCategoryRating();
                    genre = item.getCategoryGenre();
                    release_year = item.getCategoryReleaseYear();
                    duration = item.getCategoryVideoduration();
                    permalinks = cPermalink;
                    startBackgroundTimer();

                }


            });
            // Moves focus from the Category menu entry into the newly added row.
            mGridView.requestFocus();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * First loading stage. Its fields hold the current element's values while parsing; status
     * stays 0 unless a response body was parsed, and onPostExecute reads it to pick the next step.
     */
    private class AsyncLoadVideos extends AsyncTask<String, Void, Void> {
        String CategoryID = "", responseStr, CategoryPermalinkStr = "", CategoryName = "", CategoryImageStr = "";
        int status;

        @Override
        protected Void doInBackground(String... strings) {

            // A fresh list for each run, filled on the background thread and handed to the adapter
            // only later, in RetrieveFeedTask.onPostExecute on the main thread.
            singleItem = new ArrayList<>();
            // A GET request to getCategoryList with authToken, content_flag set to 1 and the
            // language id from preferences as query parameters.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getCategoryList").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("content_flag", "1");
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();
            try {
                // The blocking execute is allowed because this runs in doInBackground; the body is
                // read once into responseStr, which stays null if the call throws.
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, getClass().getSimpleName() + " IOException :\n" + e.toString());
            }
            Util.logD(TAG, getClass().getSimpleName() + " Response :\n" + responseStr);
            try {
                JSONObject jsonMainNode = null;
                // With no body, status keeps its initial 0, so the list is skipped and responseStr
                // becomes "0".
                if (responseStr != null) {
                    jsonMainNode = new JSONObject(responseStr);
                    status = Integer.parseInt(jsonMainNode.optString("code"));
                }

                if (status == 200) {

                    JSONArray jsonArray = jsonMainNode.getJSONArray("category_list");
                    // Each element is parsed inside its own try, so a failing element is logged
                    // and skipped without ending the loop; because the item is added only at the
                    // end, an element that fails partway adds nothing.
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        try {
                            JSONObject objectInArray = jsonArray.getJSONObject(i);

                            // The same test is used for each field: it must be present, non-blank
                            // after trimming and not the text null; the untrimmed value is then
                            // kept, otherwise the field is set to an empty string.
                            if (objectInArray.has("category_id") && objectInArray.getString("category_id") != null && !objectInArray.getString("category_id").trim().isEmpty() && !objectInArray.getString("category_id").trim().equals("null")
                                    && !objectInArray.getString("category_id").trim().matches("")) {
                                CategoryID = objectInArray.getString("category_id");
                            } else {
                                CategoryID = "";
                            }
                            if (objectInArray.has("category_name") && objectInArray.getString("category_name") != null && !objectInArray.getString("category_name").trim().isEmpty()
                                    && !objectInArray.getString("category_name").trim().equals("null") && !objectInArray.getString("category_name").trim().matches("")) {
                                CategoryName = objectInArray.getString("category_name");
                            } else {
                                CategoryName = "";
                            }
                            if (objectInArray.has("category_img_url") && objectInArray.getString("category_img_url") != null && !objectInArray.getString("category_img_url").trim().isEmpty()
                                    && !objectInArray.getString("category_img_url").trim().equals("null") && !objectInArray.getString("category_img_url").trim().matches("")) {
                                CategoryImageStr = objectInArray.getString("category_img_url");
                            } else {
                                CategoryImageStr = "";
                            }
                            if (objectInArray.has("permalink") && objectInArray.getString("permalink") != null && !objectInArray.getString("permalink").trim().isEmpty()
                                    && !objectInArray.getString("permalink").trim().equals("null") && !objectInArray.getString("permalink").trim().matches("")) {
                                CategoryPermalinkStr = objectInArray.getString("permalink");
                            } else {
                                CategoryPermalinkStr = "";
                            }

                            // content_detail passes the same field test and is then read as an
                            // object with a code of its own.
                            if (objectInArray.has("content_detail") &&
                                    objectInArray.getString("content_detail") != null &&
                                    !objectInArray.getString("content_detail").trim().isEmpty() &&
                                    !objectInArray.getString("content_detail").trim().equals("null")
                                    && !objectInArray.getString("content_detail").trim().matches("")) {
                                JSONObject jsonObjectinner = new JSONObject();
                                jsonObjectinner = objectInArray.getJSONObject("content_detail");
                                // Kept apart from the list status, which decides whether the list is shown
                                int detailStatus = Integer.parseInt(jsonObjectinner.optString("code"));
                                if (detailStatus == 200) {
                                    JSONObject jsonObjectinner1 = new JSONObject();
                                    jsonObjectinner1 = jsonObjectinner.getJSONObject("movie");


                                    // The movie object's fields go through the same presence,
                                    // blank and null test.
                                    if (jsonObjectinner1.has("name") && jsonObjectinner1.getString("name") != null && !jsonObjectinner1.getString("name").trim().isEmpty() &&
                                            !jsonObjectinner1.getString("name").trim().equals("null") && !jsonObjectinner1.getString("name").trim().matches("")) {
                                        CategoryDetailsName = jsonObjectinner1.getString("name");
                                    } else {
                                        CategoryDetailsName = "";
                                    }

                                    if (jsonObjectinner1.has("content_types_id") && jsonObjectinner1.getString("content_types_id") != null && !jsonObjectinner1.getString("content_types_id").trim().isEmpty() &&
                                            !jsonObjectinner1.getString("content_types_id").trim().equals("null") && !jsonObjectinner1.getString("content_types_id").trim().matches("")) {
                                        CategoryContenttypeid = jsonObjectinner1.getString("content_types_id");
                                    } else {
                                        CategoryContenttypeid = "";
                                    }
                                    if (jsonObjectinner1.has("banner") && jsonObjectinner1.getString("banner") != null && !jsonObjectinner1.getString("banner").trim().isEmpty()
                                            && !jsonObjectinner1.getString("banner").trim().equals("null") && !jsonObjectinner1.getString("banner").trim().matches("")) {
                                        CategoryDetailsImage = jsonObjectinner1.getString("banner");
                                    } else {
                                        CategoryDetailsImage = "";
                                    }
                                    if (jsonObjectinner1.has("story") && jsonObjectinner1.getString("story") != null && !jsonObjectinner1.getString("story").trim().isEmpty()
                                            && !jsonObjectinner1.getString("story").trim().equals("null") && !jsonObjectinner1.getString("story").trim().matches("")) {
                                        CategoryDetailsDescription = jsonObjectinner1.getString("story");
                                    } else {
                                        CategoryDetailsDescription = "";
                                    }

                                    if (jsonObjectinner1.has("genre") && jsonObjectinner1.optString("genre") != null && !jsonObjectinner1.optString("genre").trim().isEmpty() && !jsonObjectinner1.optString("genre").trim().equals("null") && !jsonObjectinner1.optString("genre").trim().matches("")) {
                                        // Strips JSON array punctuation: ["Action","Drama"] loses
                                        // its brackets, each comma becomes " , " and the quotes
                                        // are removed, which leaves Action , Drama.
                                        CategoryDetailsGenre = jsonObjectinner1.getString("genre");
                                        CategoryDetailsGenre = CategoryDetailsGenre.replaceAll("\\[", "");
                                        CategoryDetailsGenre = CategoryDetailsGenre.replaceAll("\\]", "");
                                        CategoryDetailsGenre = CategoryDetailsGenre.replaceAll(",", " , ");
                                        CategoryDetailsGenre = CategoryDetailsGenre.replaceAll("\"", "");
                                    } else {
                                        CategoryDetailsGenre = "";
                                    }
                                    if (jsonObjectinner1.has("rating") && jsonObjectinner1.getString("rating") != null && !jsonObjectinner1.getString("rating").trim().isEmpty()
                                            && !jsonObjectinner1.getString("rating").trim().equals("null") && !jsonObjectinner1.getString("rating").trim().matches("")) {
                                        // Kept as a string; updateBackground parses it with
                                        // Float.parseFloat only when the selected item is shown.
                                        CategoryDetailsRating = jsonObjectinner1.getString("rating");
                                    } else {
                                        CategoryDetailsRating = "";
                                    }
                                    if (jsonObjectinner1.has("release_date") && jsonObjectinner1.getString("release_date") != null && !jsonObjectinner1.getString("release_date").trim().isEmpty()
                                            && !jsonObjectinner1.getString("release_date").trim().equals("null") && !jsonObjectinner1.getString("release_date").trim().matches("")) {
                                        // The whole release value is stored; updateBackground
                                        // shows only its first four characters.
                                        CategoryDetailsReleaseYear = jsonObjectinner1.getString("release_date");
                                    } else {
                                        CategoryDetailsReleaseYear = "";
                                    }
                                    if (jsonObjectinner1.has("video_duration") && jsonObjectinner1.getString("video_duration") != null && !jsonObjectinner1.getString("video_duration").trim().isEmpty() &&
                                            !jsonObjectinner1.getString("video_duration").trim().equals("null") && !jsonObjectinner1.getString("video_duration").trim().matches("")) {
                                        CategoryDetailsvideoduration = jsonObjectinner1.getString("video_duration");
                                    } else {
                                        CategoryDetailsvideoduration = "";
                                    }

                                } else {
                                    // When content_detail is present but its code is not 200,
                                    // every detail field except CategoryContenttypeid is cleared.
                                    CategoryDetailsName = "";
                                    CategoryDetailsImage = "";
                                    CategoryDetailsDescription = "";
                                    CategoryDetailsGenre = "";
                                    CategoryDetailsReleaseYear = "";
                                    CategoryDetailsvideoduration = "";
                                    CategoryDetailsRating = "";

                                }
                            } else {
                                CategoryDetailsName = "";
                                CategoryDetailsImage = "";
                                CategoryDetailsDescription = "";
                                CategoryDetailsGenre = "";
                                CategoryDetailsReleaseYear = "";
                                CategoryDetailsvideoduration = "";
                                CategoryDetailsRating = "";
                            }

                            // Only content type ids 1 to 4 keep the parsed details, and other ids
                            // get seven empty strings. CategoryContenttypeid is set only when a
                            // movie object is read, so an item without details can carry an
                            // earlier item's id; its other detail fields were cleared, so it gets
                            // blank details either way.
                            if (CategoryContenttypeid.equals("1") || CategoryContenttypeid.equals("2") || CategoryContenttypeid.equals("3") || CategoryContenttypeid.equals("4")) {
                                singleItem.add(new CategoryItemModel(CategoryID, CategoryName, CategoryImageStr, CategoryPermalinkStr, CategoryDetailsName, CategoryDetailsImage, CategoryDetailsDescription, CategoryDetailsGenre, CategoryDetailsRating, CategoryDetailsReleaseYear, CategoryDetailsvideoduration));

                            } else {
                                singleItem.add(new CategoryItemModel(CategoryID, CategoryName, CategoryImageStr, CategoryPermalinkStr, "", "", "", "", "", "", ""));
                            }
                        } catch (Exception e) {
                            Util.logD(TAG, "JSON Exception => " + e.toString());
                        }
                    }

                } else {
                    // A code other than 200 also sets responseStr to "0"; status is then not 200,
                    // so onPostExecute goes to the message branch.
                    responseStr = "0";
                }
            } catch (JSONException e) {
                responseStr = "0";
                Util.logD(TAG, "JSON Exception => " + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // On success the progress bar is left showing for RetrieveFeedTask to hide once
                // the row is built.
                if (status == 200) {
                    // CategoryImageStr now holds the image URL of the last parsed element, or an
                    // empty string if it had none, so only that image is measured.
                    new RetrieveFeedTask().execute(CategoryImageStr);
                } else if (mProgressBarHandler != null) {
                    mProgressBarHandler.hide();
                    mProgressBarHandler = null;
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("NO_INTERNET_NO_DATA", "No Internet Connection / No Data"));
                }
            } catch (Exception e) {
                Util.logD(TAG, "AsyncTask Exception => " + e.toString());
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress bar is visible for
            // the whole network call.
            mProgressBarHandler = new ProgressBarHandler(CategoryListingFragment.this);
            mProgressBarHandler.show();

        }
    }

    /**
     * Keeps one pending redraw: the previous timer is cancelled and a new one is created, because
     * a cancelled Timer cannot schedule further tasks.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        // Update the selected item's info after a short delay
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Runs on the timer's own thread and posts to mHandler so that updateBackground touches views
     * on the main thread. The values are read when the posted runnable runs, so the latest
     * selection is drawn.
     */
    public class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri, title, des, genre, release_year, duration, rating);
                }
            });
        }
    }

    private void navigateToActivity(Class<?> destinationActivity) {
        Intent intent = new Intent(mContext, destinationActivity);
        // Opens the target screen without the usual transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Each menu entry and its separator get the same visibility from Util; this runs on every
        // resume, so setting changes show when the user returns to this screen.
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
    protected void onDestroy() {
        // Cancels the pending redraw and removes any runnable already posted, so updateBackground
        // never runs after the activity is destroyed.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
