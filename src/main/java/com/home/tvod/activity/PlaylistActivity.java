/*
 * Lists one playlist's items and starts playback of a chosen item. onCreate builds the navigation
 * bar and list, then getPlayListDetails fetches the playlist on an OkHttp worker thread.
 * handleResponse parses the reply and moves to the UI thread to fill the adapter, the header text
 * and the album art, which is either the poster URL or a collage built by createPlayListImage and
 * loadNewImage. Playback state is shared through static fields on Util, mainly Util.dataModel and
 * Util.currentPlaylistItemPosition. The video-details path runs getNetworkSpeed, then
 * getVideoDetails, then onGetVideoDetailsPostExecuteCompleted, which downloads subtitles one at a
 * time through DownloadFileFromURL before pageNavigate opens the player.
 */
package com.home.tvod.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.home.tvod.R;
import com.home.tvod.adaptor.VideoPlaylistAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.controller.GetVideoDetailsAsync;
import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.api.model.PlaylistData;
import com.home.tvod.model.DataModel;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.LoggerService;
import com.home.tvod.util.NetworkSpeedDetector;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetVideoDetailsListener, so GetVideoDetailsAsync reports its start and its result
 * back to this activity through the onGetVideoDetails callbacks further down.
 */
public class PlaylistActivity extends AppCompatActivity implements GetVideoDetailsAsync.GetVideoDetailsListener {
    LinearLayout play_view;
    TextView textViewCount;
    LanguagePreference languagePreference;
    ImageView overlay;
    TextView home,search,category,favorite,watchhistory,mylibrary,accounts,login,textViewTitle;
    View vertical_line1,vertical_line2,vertical_line3,vertical_line4,vertical_line5,vertical_line6;
    File mediaStorageDir;
    TimerTask timerTask;
    private static final String TAG = "PlaylistActivity";
    TextView textViewRuntime;
    VideoPlaylistAdapter videoPlaylistAdapter;
    /**
     * The four subtitle lists are kept parallel by index. SubTitleName and SubTitleLanguage come
     * from the video-details reply, and FakeSubTitlePath holds the remote subtitle URLs still
     * waiting to be downloaded. SubTitlePath collects the local file paths written by
     * DownloadFileFromURL, and both names and local paths are passed to the player.
     */
    ArrayList<String> SubTitleName = new ArrayList<>();
    ArrayList<String> SubTitlePath = new ArrayList<>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    ArrayList<String> SubTitleLanguage = new ArrayList<>();
    /**
     * Starts at 1, and callAPI raises it by one before each further fetch.
     */
    int playlist_offset = 1;
    final int playlist_limit = 4;
    OkHttpClient client;
    /**
     * Backing list of the ListView adapter, so it must only be changed on the UI thread and
     * followed by notifyDataSetChanged, as addViews does.
     */
    ArrayList<PlaylistData> playlistDataList;
    PreferenceManager preferenceManager;
    TextView noDataTextView;
    TextView noContentTextView;
    TextView playNowText;
    LoggerService loggerService;

    ProgressBarHandler progressBarHandler;
    Context mContext;
    ListView listViewItems;
    ImageView playNowIcon;
    /**
     * list_id is replaced in onCreate by the "list_id" intent extra. The other strings are filled
     * from the playlist JSON in handleResponse, and name later becomes Util.currentPlaylistName
     * when an item is played.
     */
    String list_id, total_run_time = "", total_count = "", name = "", permalink = "", play_list_type = "", poster = "";
    ImageView albumArt;
    /**
     * posterForTv URLs gathered from every parsed response. They are only used for the collage
     * when the playlist's own poster contains "no-image".
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    LinearLayout parentLinear;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleLanguageHelper so that resources resolve in the
        // language the app has chosen.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(base));
    }

    /**
     * Runs before onCreate, so only fields that need no Context are set up here. The shared OkHttp
     * client and the empty list must exist before the adapter is built and before the first
     * request is sent.
     */
    public PlaylistActivity() {
        client = DefaultOkHttpClient.getOkHttpClient();
        playlistDataList = new ArrayList<>();
        list_id = "5235";
        timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };
    }

    private Toolbar mActionBarToolbar;

    /**
     * Order matters here: the layout is chosen, views are bound and texts set, then the adapter is
     * attached, and the playlist fetch starts last, after the shared Util playlist state is reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // The second argument is passed as false. Every loggerService.d call in this class goes
        // through this instance.
        loggerService = new LoggerService(TAG, false);

        // A TV-layout preference of 1 selects the TV layouts, both here and for the adapter's item
        // layout further down. Any other value uses the phone layouts.
        if (preferenceManager.getTvlayoutFromPref() == 1)
            setContentView(R.layout.activity_playlist_tv);
        else
            setContentView(R.layout.activity_playlist);

        // Now get the support action bar
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        overlay = (ImageView) findViewById(R.id.overlay_view);
        languagePreference = new LanguagePreference(mContext);
        progressBarHandler = new ProgressBarHandler(this);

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

        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        // The 21sp text size is applied only when the preference is exactly 0. With the value 1
        // the TV layout's own sizes stay as they are.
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

        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),home);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),search);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),mylibrary);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),category);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),favorite);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),accounts);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),watchhistory);
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),login);

        playNowIcon = (ImageView) findViewById(R.id.playNowIcon);
        listViewItems = (ListView) findViewById(R.id.listViewItems);
        parentLinear = (LinearLayout) findViewById(R.id.parentLinear);
        playNowText = (TextView) findViewById(R.id.playNowText);
        playNowText.setText(languagePreference.getTextofLanguage("PLAY_ALL", "PLAY ALL"));
        FontUtls.loadFont(mContext,getResources().getString(R.string.regular_fonts),playNowText);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);
        noDataTextView.setText(languagePreference.getTextofLanguage("NO_CONTENT", "There's no matching content found."));
        noContentTextView = (TextView) findViewById(R.id.noContentTextView);
        noContentTextView.setText(languagePreference.getTextofLanguage("NO_CONTENT", "There's no matching content found."));
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewCount = (TextView) findViewById(R.id.textViewCount);
        textViewRuntime = (TextView) findViewById(R.id.textViewRuntime);
        play_view = (LinearLayout) findViewById(R.id.play_view);

        albumArt = (ImageView) findViewById(R.id.albumArt);

        // Home is the only navigation item that also finishes this activity. The other items leave
        // it on the back stack.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        // Opening the favourites list is allowed only when the favourite feature flag is 1.
        // Otherwise the user sees a localized toast instead.
        favorite.setOnClickListener(view -> {
            if (preferenceManager.getfavoriteFeatureFromPref() == 1)
            {
                navigateToActivity(FavoriteListing.class);
            }
            else
            {
                Util.showToastMessage(mContext,languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));
        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));

        login.setOnClickListener(view -> navigateToActivity(LoginActivity.class));

        // Tints the play icon to the primary colour while the PLAY ALL text has focus, and back to
        // the default text colour when focus leaves, so D-pad focus is visible on the icon too.
        playNowText.setOnFocusChangeListener((view, b) -> {
            if (b)
            {
                playNowIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            }
            else
            {
                playNowIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.defaultTextColor), PorterDuff.Mode.SRC_IN);
            }
        });

        // PLAY ALL starts at index 0 and steps forward past items whose is_media_published is 0.
        // For example, with flags [0, 0, 1] it shows two toasts and plays position 2. If every
        // item is unpublished it stops with "No Content To Play".
        playNowText.setOnClickListener(view -> {
            int position = 0;
            PlaylistData playlistData = playlistDataList.get(0);
            while (playlistData.getIsMediaPublished() == 0) {
                Util.showToastMessage(mContext, "Media is not published. Playing Next Media");
                position++;
                if (position == playlistDataList.size()) {
                    Util.showToastMessage(mContext, "No Content To Play");
                    return;
                }
                playlistData = playlistDataList.get(position);
            }
            // The list selection and focus move to the item about to play, so the row matches the
            // playback position when the user comes back.
            listViewItems.setSelection(position);
            listViewItems.requestFocus();
            playPlaylistItem(position);
        });

        if (preferenceManager.getTvlayoutFromPref() == 1)
        {
            videoPlaylistAdapter = new VideoPlaylistAdapter(mContext, R.layout.video_playlist_details_item_tv, playlistDataList);
        }
        else
        {
            videoPlaylistAdapter = new VideoPlaylistAdapter(mContext, R.layout.video_playlist_details_item, playlistDataList);
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.playlist_footer_layout, listViewItems, false);

        LayoutInflater mInflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The button in this inflated footer layout raises the offset and fetches the playlist
        // again through callAPI.
        View headerView = mInflater.inflate(R.layout.playlist_footer_layout, null);
        Button next = (Button)headerView.findViewById(R.id.btnViewMore);
        next.setOnClickListener(v -> {
            Toast.makeText(mContext, "Footer Clicked", Toast.LENGTH_SHORT).show();
            callAPI();
        });

        // Uses the same skip-forward rule as PLAY ALL, but it starts from the tapped row instead
        // of row 0.
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlaylistData playlistData = playlistDataList.get(position);
                while (playlistData.getIsMediaPublished() == 0) {
                    Util.showToastMessage(mContext, "Media is not published. Playing Next Media");
                    position++;
                    if (position == playlistDataList.size()) {
                        Util.showToastMessage(mContext, "No Content To Play");
                        return;
                    }
                    playlistData = playlistDataList.get(position);
                }
                playPlaylistItem(position);
            }
        });

        listViewItems.setAdapter(videoPlaylistAdapter);
        listViewItems.setSmoothScrollbarEnabled(true);

        // Overrides the value set in the constructor. If the extra is absent, list_id becomes null
        // and is sent as the playlist_id query parameter as it is.
        list_id = getIntent().getStringExtra("list_id");
        loggerService.d("Playlist ID:- " + list_id);

        playNowText.requestFocus();
        // Resets the shared playback state before fetching. handleResponse appends to
        // Util.playlistDataList, so without this clear, items from an earlier playlist would
        // remain in it.
        Util.currentPlaylistItemPosition = 0;
        Util.playlistDataList.clear();
        // The content area stays hidden until addViews makes it visible after a non-empty
        // response.
        parentLinear.setVisibility(View.GONE);
        getPlayListDetails();
    }

    /**
     * The offset is raised before the request is sent, so the first call here moves it from 1 to
     * 2.
     */
    private void callAPI() {
        playlist_offset++;
        getPlayListDetails();
    }

    /**
     * Sends an asynchronous GET. Both callbacks run on an OkHttp worker thread, so every view
     * change they cause goes through runOnUiThread, either in handleResponse or in
     * noDataAvailable.
     */
    private void getPlayListDetails() {
        // A new handler is created on each call, so later dismiss and hide calls act on this
        // instance and not on the one made in onCreate.
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "playListDetails").newBuilder();

        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("playlist_id", list_id);
        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
        urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());

        // user_id is added only when a user id is stored in preferences. Guests send the request
        // without it.
        if (preferenceManager.getUseridFromPref() != null) {
            urlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
        }

        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                noDataAvailable("HTTP Error");
                loggerService.d("HTTP Error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status shows the no-data state first, then closes the response and
                // throws. A 2xx response with a null body does nothing, and the progress bar stays
                // up in that case.
                if (!response.isSuccessful()) {
                    noDataAvailable("Unexpected code");
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    if (response.body() != null) {
                        handleResponse(response.body().string());
                    }
                }
            }
        });
    }

    /**
     * Called on the OkHttp thread. It parses on that thread and then posts all view updates in one
     * runOnUiThread block. A missing "code" counts as 0, which takes the noDataAvailable(msg)
     * branch, and malformed JSON ends in "Something Went Wrong".
     */
    private void handleResponse(String responseString) {
        loggerService.d(TAG, "Response => \n" + responseString);
        if (responseString != null && !responseString.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int code = jsonObject.optInt("code", 0);
                String msg = jsonObject.optString("msg");
                if (code == 200) {
                    total_count = jsonObject.optString("total_count");
                    JSONObject objPlayList = jsonObject.optJSONObject("playlist");
                    name = objPlayList.optString("name", "");
                    permalink = objPlayList.optString("permalink", "");
                    play_list_type = objPlayList.optString("play_list_type", "0");
                    poster = objPlayList.optString("poster", "");

                    JSONArray content_list = objPlayList.optJSONArray("content_list");
                    // This local list shadows the adapter's field of the same name. Items are
                    // collected here off the UI thread, and addViews then appends them to the
                    // field on the UI thread.
                    ArrayList<PlaylistData> playlistDataList = new ArrayList<>();
                    for (int i = 0; i < content_list.length(); i++) {
                        JSONObject objDetails = content_list.optJSONObject(i);
                        int isMediaPublished = objDetails.optInt("is_media_published", 0);
                        String is_converted = objDetails.optString("is_converted", "0");
                        String content_publish_status = objDetails.optString("content_publish_status", "0");

                        String posterForTv = objDetails.optString("posterForTv", "");
                        // Only posters with non-blank text are kept for the collage, so items
                        // without a TV poster add no entry to it.
                        if (posterForTv.trim().length() != 0) {
                            imageUrls.add(posterForTv);
                        }

                        // Each content entry is mapped to PlaylistData by Gson from its own JSON
                        // text. The is_media_published, is_converted and content_publish_status
                        // values read above are not used afterwards in this loop.
                        PlaylistData playlistData = new Gson().fromJson(objDetails.toString(), PlaylistData.class);
                        playlistDataList.add(playlistData);
                    }

                    loggerService.d("Total PlayList Sections", "" + playlistDataList.size());
                    loggerService.d("All PlayList Sections", "" + playlistDataList.size());
                    // If the activity is already finishing, no view is touched and the parsed
                    // items are dropped.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            // Only a non-empty batch is appended to both the adapter list and the
                            // shared Util.playlistDataList. An empty batch shows the no-content
                            // state instead.
                            if (playlistDataList.size() > 0) {
                                addViews(playlistDataList);
                                Util.playlistDataList.addAll(playlistDataList);
                            } else {
                                if (progressBarHandler.isShowing()) {
                                    progressBarHandler.dismiss();
                                }
                                noContentAvailable();
                            }

                            // The header depends on total_count and not on the size of the batch.
                            // For example, "1" gives "1 Video" and "3" gives "3 Videos". A count
                            // of 0 or less shows the no-content placeholders. The value is read
                            // with Integer.parseInt, so it must be an integer string.
                            if (Integer.parseInt(total_count) > 0) {
                                textViewTitle.setText(name);

                                String videoCount = "";
                                if (Integer.parseInt(total_count) > 1) {
                                    videoCount = total_count + " Videos";
                                } else {
                                    videoCount = total_count + " Video";
                                }

                                textViewCount.setText(videoCount);

                                // A poster URL containing "no-image" means the playlist has no own
                                // artwork. In that case a collage is built from the collected item
                                // posters. Otherwise Glide loads the poster, and languageimage is
                                // shown on error.
                                if (poster.trim().contains("no-image")) {
                                    createPlayListImage(imageUrls);
                                } else {
                                    Glide.with(mContext)
                                            .load(poster)
                                            .error(R.drawable.languageimage)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(albumArt);
                                }
                            } else {
                                noContentAvailable();
                            }
                        });
                    }
                } else {
                    noDataAvailable(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                noDataAvailable("Something Went Wrong");
            }
        } else {
            noDataAvailable("Something Went Wrong");
        }
    }

    /**
     * Puts placeholder dashes in the header and hides the PLAY ALL row. It touches views directly,
     * so it must run on the UI thread, as both of its callers do.
     */
    private void noContentAvailable() {
        noContentTextView.setVisibility(View.VISIBLE);
        textViewTitle.setText("---");
        textViewCount.setText("--");
        textViewRuntime.setText("--");
        play_view.setVisibility(View.GONE);
    }

    /**
     * May be called from an OkHttp worker thread. The view changes and the toast are posted to the
     * UI thread so that they run there.
     */
    private void noDataAvailable(String message) {
        if (progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
        runOnUiThread(() -> {
            parentLinear.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
            Util.showToastMessage(mContext, message);
        });
    }

    /**
     * Appends the batch to the adapter's backing list and refreshes it, then shows the content
     * area and gives focus back to PLAY ALL so the remote can reach it at once.
     */
    private void addViews(ArrayList<PlaylistData> playlistData) {

        if (!isFinishing()) {
            playlistDataList.addAll(playlistData);
            videoPlaylistAdapter.notifyDataSetChanged();
        }

        noDataTextView.setVisibility(View.GONE);
        parentLinear.setVisibility(View.VISIBLE);

        playNowText.requestFocus();

        if (progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
    }

    /**
     * Prepares Util.dataModel for the item at the given position and then decides whether a login
     * is needed. With the login feature on and no stored user id, it opens LoginActivity with
     * request code 101. Otherwise it goes straight to getNetworkSpeed.
     */
    private void playContentAt(int playlistItemPosition) {
        Util.currentPlaylistItemPosition = playlistItemPosition;
        Util.currentPlaylistName = name;

        PlaylistData playlistData = playlistDataList.get(playlistItemPosition);

        Util.dataModel = new DataModel();
        Util.dataModel.setMovieUniqueId(playlistData.getMovieUniqeId());
        Util.dataModel.setStreamUniqueId(playlistData.getMovieStreamUniqId());

        Util.dataModel.setVideoTitle(playlistData.getTitle());
        Util.dataModel.setVideoStory(playlistData.getStory());
        Util.dataModel.setEpisode_id(playlistData.getMovieStreamUniqId());
        Util.dataModel.setSeason_id(playlistData.getSeriesNumber());
        // The content type id is stored as a string in PlaylistData and is read here with
        // Integer.parseInt.
        Util.dataModel.setContentTypesId(Integer.parseInt(playlistData.getContentTypesId()));
        Util.dataModel.setTvPoster(playlistData.getPosterForTv());

        Util.ccbuttoncheck = 0;


        // The subtitle lists are cleared so that paths from the previous item are not passed to
        // the player along with this one.
        SubTitleName.clear();
        SubTitlePath.clear();
        FakeSubTitlePath.clear();
        SubTitleLanguage.clear();

        Util.check_for_subscription = 1;

        String userId = preferenceManager.getUseridFromPref();
        if (preferenceManager.getLoginFeatureFromPref() == 1) {
            if (userId != null) {
                getNetworkSpeed();
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 101);
            }
        } else {
            getNetworkSpeed();
        }

    }


    /**
     * Stores the position in Util first, so that a login or register result can replay the same
     * item. Items that are unpublished or not yet converted get a "not live" toast. Any other item
     * is handed to PrePlayingActivity as JSON with the playlist flag set.
     */
    public void playPlaylistItem(int playlistItemPosition) {
        Util.currentPlaylistItemPosition = playlistItemPosition;
        Util.currentPlaylistName = name;
        PlaylistData playlistData = playlistDataList.get(playlistItemPosition);
        // Unlike the click handlers, this check also rejects items whose is_converted is "0". For
        // example, an item that is published but has is_converted "0" reaches this toast.
        if (playlistData.getIsMediaPublished() == 0 || playlistData.getIsConverted().equals("0")) {
            Util.showToastMessage(mContext, languagePreference.getTextofLanguage("CONTENT_NOT_LIVE", "Content Has not live yet"));
        } else {

            int contentTypesID = Integer.parseInt(playlistData.getContentTypesId());
            PrePlayingData prePlayingData = new PrePlayingData(contentTypesID, playlistData.getMovieUniqeId(), playlistData.getMovieStreamUniqId());
            prePlayingData.setContentTitle(playlistData.getTitle());
            prePlayingData.setIsConverted(Integer.parseInt(playlistData.getIsConverted()));
            prePlayingData.setContentBanner(playlistData.getPosterForTv());
            prePlayingData.setSeasonNo(playlistData.getSeriesNumber());
            prePlayingData.setEpisodeNo(playlistData.getEpisodeNumber());
            prePlayingData.setPlaylist(true);

            Intent intent1 = new Intent(mContext, PrePlayingActivity.class);
            // The PrePlayingData object is passed as a JSON string under "pre_playing_data" and
            // built with the shared Util Gson instance.
            intent1.putExtra("pre_playing_data", Util.getGson().toJson(prePlayingData));
            intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent1);
        }
    }


 /*Get Network Speed*/

    private void getNetworkSpeed() {
        // The progress bar is shown only if it is not already visible, so a spinner that is
        // already up is not shown a second time.
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }

        // The detector is started with an empty host. Its callback ignores the speed string it
        // receives and moves to the UI thread, because GetVideoDetailsAsync is an AsyncTask and
        // must be started from the main thread.
        new NetworkSpeedDetector(mContext, new NetworkSpeedDetector.NetworkSpeedListener() {
            @Override
            public void onNetworkSpeedDetected(String internet_speed) {
                PlaylistActivity.this.runOnUiThread(() -> getVideoDetails());
            }
        }).checkNetworkSpeed("");
    }

    /**
     * Asks the isContentAuthorized endpoint about Util.dataModel's movie, season and episode, with
     * the purchase type fixed to "episode". Util.dataModel must already be filled in, as
     * playContentAt does. The reply is handled by handleUserValidationResponse on the OkHttp
     * thread.
     */
    private void validateUserDetails() {
        progressBarHandler = new ProgressBarHandler(mContext);
        progressBarHandler.show();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();

        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
        urlBuilder.addQueryParameter("purchase_type", "episode");
        urlBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
        urlBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
        urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
        if (preferenceManager.getUseridFromPref() != null) {
            urlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
        }

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loggerService.d("HTTP Error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    if (response.body() != null) {
                        handleUserValidationResponse(response.body().string());
                    }
                }
            }
        });
    }

    /**
     * Parses code, status and msg from the authorization reply. Codes 425, 426, 428 and 430 do
     * nothing, while 427, 431 and 411 show the server message. Code 429 with status "OK" in any
     * letter case continues to getNetworkSpeed when the network is up. Any other code, including 0
     * after a parse failure, shows the no-video message.
     */
    private void handleUserValidationResponse(String responseString) {
        loggerService.d(TAG, "Response => \n" + responseString);
        if (responseString != null && !responseString.equals("")) {
            int code = 0;
            String status = "";
            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(responseString);

                // The code is read as a string and parsed, so a missing or non-numeric "code"
                // throws NumberFormatException here, which the JSONException handler does not
                // catch.
                code = Integer.parseInt(jsonObject.optString("code"));
                status = jsonObject.optString("status");
                msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                code = 0;
            }

            if (progressBarHandler != null && progressBarHandler.isShowing()) {
                progressBarHandler.dismiss();
            }

            switch (code) {
                case 425:
                case 426:
                case 428:
                case 430:
                    break;

                case 427:
                case 431:
                case 411:
                    Util.showToastMessage(mContext, msg);
                    break;

                case 429:
                    if (status != null) {
                        if (status.trim().equalsIgnoreCase("OK") ||
                                status.trim().matches("OK") ||
                                status.trim().equals("OK")) {
                            if (Util.checkNetwork(mContext))
                                getNetworkSpeed();
                            else
                                Util.showToastMessage(mContext, getResources().getString(R.string.no_internet_connection_str));
                        }
                    }
                    break;

                default:
                    Util.showToastMessage(mContext, getResources().getString(R.string.no_video_available_str));
            }
        } else {
            Util.showToastMessage(mContext, "Something Went Wrong");
        }
    }

    /**
     * Measures download speed by fetching the whole file at host, or at Util.downloadFileUrl when
     * host is empty. It stores the result in Mbps in Util.internet_speed and then calls
     * getVideoDetails. On a network failure the speed is set to "0" and getVideoDetails is still
     * called.
     */
    private void checkNetworkSpeed(String host) {
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }

        final long[] finalSize = new long[1];
        final long[] etime = new long[1];

        // A separate OkHttpClient is created here instead of the shared client field.
        OkHttpClient client = new OkHttpClient();

        if (host.equals("")) {
            host = Util.downloadFileUrl;
        }

        Request request = new Request.Builder()
                .url(host)
                .build();

        // The start time is taken just before enqueueing, so the measured time covers connection
        // setup and the full body read, not only the transfer.
        final long stime = System.currentTimeMillis();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Util.internet_speed = "0";
                getVideoDetails();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    Util.logD(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                InputStream input = response.body().byteStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;
                    byte[] data = new byte[1024];
                    // Reads the body in 1 KB chunks into memory only to count its bytes. The data
                    // itself is discarded.
                    while ((nRead = input.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    finalSize[0] = buffer.size();
                } finally {
                    input.close();
                }

                etime[0] = System.currentTimeMillis();
                double timeTakenMills = Math.floor(etime[0] - stime);  // time taken in milliseconds
                double timeTakenSecs = timeTakenMills / 1000;  // divide by 1000 to get time in seconds
                final int kilobytePerSec = (int) Math.round(1024 / timeTakenSecs);
                // Bytes divided by milliseconds, which is about kilobytes per second. For example,
                // 1,048,576 bytes in 2000 ms gives 524.288, so speedMbps is 8 × 524.288 / 1024 =
                // 4.096, which rounds to 4.1. In the same case kilobytePerSec is round(1024 / 2.0)
                // = 512.
                double speedKbps = ((finalSize[0] / timeTakenMills));   // kb per second
                double speedMbps = (8.0 * speedKbps) / 1024.0;

                // Rounds to two decimal places. For example, 4.096 × 100 = 409.6, which rounds to
                // 410, and 410 / 100 = 4.1.
                double rounded = Math.round(speedMbps * 100.0) / 100.0;

                Util.internet_speed = String.valueOf(rounded);

                Util.logD(TAG, "Time taken in secs: " + timeTakenSecs);
                Util.logD(TAG, "kilobyte per sec: " + kilobytePerSec);
                Util.logD(TAG, "Download Speed in KBPS: " + speedKbps);
                Util.logD(TAG, "Download Speed in kbPS: " + (8.0 * speedKbps));
                Util.logD(TAG, "Download Speed in MBPS: " + (speedKbps / 1024.0));
                Util.logD(TAG, "Download Speed in mbPS: " + speedMbps);
                Util.logD(TAG, "File size: " + finalSize[0]);

                getVideoDetails();
            }
        });
    }

    /**
     * Hides the progress bar, then builds the request from Util.dataModel's content and stream
     * ids, the stored user id and whatever Util.internet_speed holds at that moment.
     * GetVideoDetailsAsync then reports back through the two listener callbacks below.
     */
    public void getVideoDetails() {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }

        GetVideoDetailsInput videoDetailsInput = new GetVideoDetailsInput();
        videoDetailsInput.setAuthToken(Util.authTokenStr);
        videoDetailsInput.setContent_uniq_id(Util.dataModel.getMovieUniqueId().trim());
        videoDetailsInput.setStream_uniq_id(Util.dataModel.getStreamUniqueId().trim());
        videoDetailsInput.setUser_id(preferenceManager.getUseridFromPref());
        videoDetailsInput.setInternet_speed(Util.internet_speed);
        videoDetailsInput.setAds_network("spotxchange");
        videoDetailsInput.setAds_parameter(Util.getAdsParameter());

        new GetVideoDetailsAsync(videoDetailsInput, this).execute();
    }

    /**
     * Each call starts one AsyncTask for one URL. The next download is chained from onPostExecute,
     * so the subtitles download one after another and not in parallel.
     */
    public void Download_SubTitle(String last) {
        //this method will be running on UI thread
        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
        downloadFileFromURL.execute(last);

    }

    /**
     * The first callback from GetVideoDetailsAsync. The progress bar is shown only if it is not
     * already up.
     */
    @Override
    public void onGetVideoDetailsPreExecuteStarted() {
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
    }

    /**
     * Copies the stream, advert, resolution, intro-skip and thumbnail data from the reply into the
     * shared Util.dataModel and related Util statics, where the player reads them. After that it
     * chooses between showing a dialog, downloading subtitles or opening the player.
     */
    @Override
    public void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput data, int status, String message) {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.hide();
        }

        Util.dataModel.setVideoUrl(data.getVideoUrl());
        Util.dataModel.setThirdPartyUrl(data.getThirdparty_url());
        Util.ylicence = data.getLicenseUrl();

        Util.dataModel.setPlayPos(data.getPlayed_length());
        Util.dataModel.setStreamingAllowed(data.isStreamingRestricted());
        Util.dataModel.setStreamingDevices(data.getNo_streaming_device());

        // The subtitle lists are replaced only when the reply has subtitles. FakeSubTitlePath then
        // becomes the queue of URLs that DownloadFileFromURL works through.
        if (data.getSubtitlePath().size() > 0) {
            Util.ccbuttoncheck = 1;
            SubTitleName = data.getSubtitleName();
            FakeSubTitlePath = data.getSubtitlePath();
            SubTitleLanguage = data.getSubtitleLang();
        }

        Util.dataModel.setChannel_id(data.getAdChannelID());
        Util.dataModel.setVastTag(data.getVastTag());
        // The ad network id comes as a string and is read with Integer.parseInt.
        Util.dataModel.setAdNetworkId(Integer.parseInt(data.getAdNetworkID()));
        Util.dataModel.setPreRoll(data.isPreRoll() ? 1 : 0);
        Util.dataModel.setPostRoll(data.isPostRoll() ? 1 : 0);
        Util.dataModel.setMidRoll(data.isMidRoll() ? 1 : 0);

        Util.dataModel.setMidRollPositions(data.getMidRollData());
        Util.dataModel.setResolutionFormat(data.getResolutionFormat());
        Util.dataModel.setResolutionUrl(data.getResolutionUrls());
        Util.dataModel.defaultResolutionName = data.getDefaultResolutionName();
        Util.dataModel.defaultResolutionPosn = data.getDefaultResolutionPosn();

        // Intro skipping counts as enabled whenever the ending intro time is non-zero. Thumbnail
        // previews are enabled whenever the sprite string is non-empty.
        Util.dataModel.setSkipIntroEnabled(data.getEndingIntroTime() != 0);
        Util.dataModel.setStartingIntroTime(data.getStartingIntroTime());
        Util.dataModel.setEndingIntroTime(data.getEndingIntroTime());

        Util.dataModel.setThumbnailPreviewEnabled(data.getThumbSprite().length() != 0);
        Util.dataModel.setThumbRows(data.getThumbRows());
        Util.dataModel.setThumbColumns(data.getThumbColumns());
        Util.dataModel.setThumbInterval(data.getThumbInterval());
        Util.dataModel.setThumbSprite(data.getThumbSprite());

        Util.selected_resolution = data.getDefaultResolutionPosn();
        Util.resume_playback = false;

        // && binds tighter than ||. So status 436 alone is enough to show the server message, and
        // otherwise the message is shown only when restricted streaming is on (preference 1) and
        // the stream is not allowed.
        if (status == 436 || preferenceManager.getIsRestrictStreaming() == 1 && !Util.dataModel.isStreamingAllowed()) {
            Util.showSimpleDismissibleDialog(this, message, languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), false, false);
        } else if (Util.dataModel.getThirdPartyUrl().matches("") || Util.dataModel.getThirdPartyUrl().equalsIgnoreCase(getResources().getString(R.string.no_data_str))) {
            // This branch is taken when the third-party URL is empty or equals the no-data
            // resource string. Old subtitle files are deleted first, then the downloads start with
            // the first URL under a new progress bar. With no subtitles, the player opens at once.
            if (FakeSubTitlePath.size() > 0) {
                Util.deleteAllSubtitles(this);

                progressBarHandler = new ProgressBarHandler(this);
                progressBarHandler.show();

                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                pageNavigate();
            }
        } else {
            // A non-empty third-party URL other than the no-data string cannot be played here, so
            // only a localized dialog is shown.
            Util.showSimpleDismissibleDialog(this,
                    languagePreference.getTextofLanguage("UNABLE_TO_PLAY", "Unable to play this content"),
                    languagePreference.getTextofLanguage("BUTTON_OK", "Ok"),
                    false, false);
        }

    }

    /**
     * Opens PlayerActivity with the subtitle names and the local subtitle paths, which are matched
     * by index, and marks the launch as coming from a playlist. The ad origin is reset to NONE
     * first.
     */
    private void pageNavigate() {
        Intent intent = new Intent(this, PlayerActivity.class);
        Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("SubTitleName", SubTitleName);
        intent.putExtra("SubTitlePath", SubTitlePath);
        intent.putExtra("isPlayList", true);
        startActivity(intent);
    }

    /**
     * Every navigation item opens its screen without a transition animation.
     */
    private void navigateToActivity(Class<?> to) {
        Intent intent = new Intent(mContext, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Request code 101 is the login screen and 201 is the register screen. A result other than
     * RESULT_OK, or a null result intent, is ignored, so the user simply stays on the playlist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // user auth activity
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    handleLoginPageResponse(data);
                }
                break;

            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    handleRegisterPageResponse(data);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A successful login replays the item stored in Util.currentPlaylistItemPosition. A register
     * request opens RegisterActivity for result 201, so login and register can hand the user back
     * and forth until one of them succeeds or fails.
     */
    private void handleLoginPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (result) {
            case LOGIN_SUCCESS:
                playPlaylistItem(Util.currentPlaylistItemPosition);
                break;

            case LOGIN_FAILED:
                Util.showToastMessage(mContext, "Login Failed");
                break;

            case REGISTER_REQUEST:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 201);
                break;

            default:
                Util.showToastMessage(mContext, "Error Occurred!");
                break;
        }
    }

    /**
     * Mirrors handleLoginPageResponse. A successful registration replays the stored item, and a
     * login request goes back to LoginActivity with request code 101.
     */
    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT result = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (result) {
            case REGISTER_SUCCESS:
                playPlaylistItem(Util.currentPlaylistItemPosition);
                break;

            case REGISTER_FAILED:
                Util.showToastMessage(mContext, "Register Failed");
                break;

            case LOGIN_REQUEST:
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 101);
                break;

            default:
                Util.showToastMessage(mContext, "Error Occurred!");
                break;
        }
    }


    /**
     * Loads at most the first four URLs as 400×225 bitmaps. They are appended in the order they
     * arrive, and the collage is built when the callback for the last index fires, using whatever
     * the list holds at that moment.
     */
    private void createPlayListImage(ArrayList<String> imageUrls2) {
        final ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();

        int size = imageUrls2.size() > 4 ? 4 : imageUrls2.size();

        for (int i = 0; i < size; i++) {
            final String url = imageUrls2.get(i);
            final int index = i;


            Glide.with(mContext)
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>(images_width, images_height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bitmapArray.add(resource);
                            // Only the load for the last index triggers the collage. For example,
                            // with four URLs, the callback for index 3 calls loadNewImage.
                            if (index == size - 1) {
                                loadNewImage(bitmapArray);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * Each tile is requested at this size, and the collage canvas is twice this in each direction,
     * which gives 800×450.
     */
    int images_width = 400;
    int images_height = 225;

    /**
     * Half the gap, in pixels, between collage tiles. Tiles are offset by this amount on each
     * side, which leaves a 10 px white seam.
     */
    int margin = 5;

    /**
     * Draws up to four bitmaps onto a white 800×450 canvas. The layout depends on how many bitmaps
     * arrived, and the result is shown in albumArt.
     */
    private void loadNewImage(final ArrayList<Bitmap> bitmapArray) {
        Bitmap bitmap = Bitmap.createBitmap(2 * images_width, 2 * images_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);
        int x = 0, y = 0;
        int rectWidth = bitmap.getWidth(), rectHeight = bitmap.getHeight();
        Rect rect = new Rect(x, y, rectWidth, rectHeight);
        // With the 800×450 canvas, dest_top spans y 0 to 220 and dest_bottom spans y 230 to 450,
        // so the two halves are separated by a 10 px white strip.
        Rect dest_top = new Rect(x, y, rectWidth, rectHeight / 2 - margin);
        Rect dest_bottom = new Rect(x, rectHeight / 2 + margin, rectWidth, rectHeight);
        // Quadrant origins are (-5, -5), (405, -5), (-5, 230) and (405, 230). A 400×225 tile drawn
        // at x = -5 ends at 395, and the next starts at 405, which leaves the 10 px seam.
        float left = -1 * margin, top = -1 * margin, right = bitmap.getWidth() / 2 + margin, bottom = bitmap.getHeight() / 2 + margin;
        Bitmap sub_bitmap;
        int size = bitmapArray.size();
        switch (size) {

            // A single bitmap is stretched over the whole canvas.
            case 1:
                canvas.drawBitmap(bitmapArray.get(0), null, rect, null);
                break;
            // For a 225 px tall tile the crop starts at y 56 and is 112 px tall. That middle half
            // is scaled into each 800×220 strip.
            case 2:
                // middle halves of both images, stacked
                sub_bitmap = Bitmap.createBitmap(bitmapArray.get(0), 0, bitmapArray.get(0).getHeight() / 4, bitmapArray.get(0).getWidth(), bitmapArray.get(0).getHeight() / 2);
                Bitmap sub_bitmap_2 = Bitmap.createBitmap(bitmapArray.get(1), 0, bitmapArray.get(1).getHeight() / 4, bitmapArray.get(1).getWidth(), bitmapArray.get(1).getHeight() / 2);
                canvas.drawBitmap(sub_bitmap, null, dest_top, null);
                canvas.drawBitmap(sub_bitmap_2, null, dest_bottom, null);
                break;
            // Two full tiles fill the top quadrants, and the third image's middle half fills the
            // bottom strip.
            case 3:
                Rect dest_bottom_2 = new Rect();
                dest_bottom_2.left = 0;
                dest_bottom_2.top = rectHeight / 2 + margin;
                dest_bottom_2.right = rectWidth;
                dest_bottom_2.bottom = rectHeight;
                sub_bitmap = Bitmap.createBitmap(bitmapArray.get(2), 0, bitmapArray.get(2).getHeight() / 4, bitmapArray.get(2).getWidth(), bitmapArray.get(2).getHeight() / 2);
                canvas.drawBitmap(bitmapArray.get(0), left, top, null);
                canvas.drawBitmap(bitmapArray.get(1), right, top, null);
                canvas.drawBitmap(sub_bitmap, null, dest_bottom_2, null);
                break;
            // No bitmap at all falls back to the bundled no_image_tv drawable, scaled to the full
            // canvas.
            case 0:
                Bitmap noImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_tv);
                canvas.drawBitmap(noImage, null, rect, null);
                break;
            // Four or more bitmaps give four quadrants, each drawn at its own pixel size without
            // scaling. Only the first four are used.
            default:
                canvas.drawBitmap(bitmapArray.get(0), left, top, null);
                canvas.drawBitmap(bitmapArray.get(1), right, top, null);
                canvas.drawBitmap(bitmapArray.get(2), left, bottom, null);
                canvas.drawBitmap(bitmapArray.get(3), right, bottom, null);
        }
        // The collage exists only in memory, so disk caching is turned off for this load.
        Glide.
                with(mContext).
                load(bitmap).
                error(R.drawable.languageimage).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                into(albumArt);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void startSlideShow(ArrayList<Bitmap> bitmaps) {
    }

    private void loadNewImageToBG() {
    }

    /**
     * The visibility of the navigation items and their separators is worked out again on every
     * resume, so changes made on other screens show up when the user returns here.
     */
    @Override
    protected void onResume() {
        mylibrary.setVisibility(Util.setMyLibraryVisibility(mContext));
        vertical_line5.setVisibility(Util.setMyLibraryVisibility(mContext));//my_library
        favorite.setVisibility(Util.setFavoriteVisibility(mContext));
        vertical_line3.setVisibility(Util.setFavoriteVisibility(mContext));//favorite
        watchhistory.setVisibility(Util.setWatchHistoryVisibility(mContext));
        vertical_line4.setVisibility(Util.setWatchHistoryVisibility(mContext));//watch_listing
        accounts.setVisibility(Util.setProfileVisibility(mContext));
        vertical_line2.setVisibility(Util.setProfileVisibility(mContext));//profile
        login.setVisibility(Util.setLoginVisibility(mContext));//login
        vertical_line6.setVisibility(Util.setLoginVisibility(mContext));//login separator
        super.onResume();
    }


    /*Subtitle Download*/
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Downloads one subtitle URL into the app's files directory under SubTitleList, using a
         * millisecond timestamp as the .vtt name. The local path is added to SubTitlePath before
         * writing starts. Errors are logged, and the streams and the connection are closed in
         * finally.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            URLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The URL is opened twice: once through the connection only to read the content
                // length, and once through openStream for the actual bytes.
                URL url = new URL(f_url[0]);
                connection = url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);

                File storage_path = getFilesDir();

                mediaStorageDir = new File(storage_path + "/SubTitleList/", "");

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        loggerService.d(TAG, "failed to create directory");
                    }
                }
                String path = mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".vtt";
                SubTitlePath.add(path);
                output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                long total = 0;

                // The progress is the percentage of the reported content length. For example, 512
                // bytes out of 2048 gives 512 × 100 / 2048 = 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e(TAG, "Error => " + e.getMessage());

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(output);
                Util.closeQuietly(input);
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }

            return null;
        }

        /**
         * Removes the URL that was just handled from the head of the queue. It then starts the
         * next download, or, when the queue is empty, hides the progress bar and opens the player.
         * This runs even when the download failed.
         */
        @Override
        protected void onPostExecute(String file_url) {
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                if (progressBarHandler != null && progressBarHandler.isShowing()) {
                    progressBarHandler.hide();
                }
                pageNavigate();
            }
        }
    }

    /**
     * Receives a "current_item_position" broadcast (0 when absent) and moves the list selection
     * and focus to that row. The null check covers a broadcast that arrives before the list view
     * is bound.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int pos = intent.getIntExtra("current_item_position", 0);
            loggerService.d("Position", String.valueOf(pos));

            if (listViewItems != null) {
                listViewItems.setSelection(pos);
                listViewItems.requestFocus();
            }

        }
    };


}
