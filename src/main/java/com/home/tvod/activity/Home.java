/*
 * Builds a TV home screen from paged section data. getAppHomeFeature requests one page of sections
 * over OkHttp, handleResponse parses the JSON into HomeSectionData on the network thread, and
 * addViews then inflates one five-column grid row per section on the UI thread. Selecting or
 * focusing a grid copies that item's fields into shared string fields. A 300 ms Timer then redraws
 * the detail panel from them, and a 3 s Timer starts an ExoPlayer preview of the item's preview
 * URL. Focusing the last loaded row asks for the next page until the row count reaches
 * section_count or an empty page arrives. Row ids come from homeItemAdded and key both gridhashmap
 * and allHomeSections, so all three must grow in step.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import app.com.tvrecyclerview.TvRecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.HomeCarouselAdapter;
import com.home.tvod.adaptor.SingleAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GetMenuItem;
import com.home.tvod.model.HomeSectionData;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.model.SingleItemModel;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home  extends Fragment {

    private static final String TAG = "Home";
    /**
     * Read for the layout choice (getTvlayoutFromPref() == 1 selects the TV layouts), the query's
     * language and location, the stored user id and the description width.
     */
    PreferenceManager preferenceManager;
    /**
     * Milliseconds between a selection and the detail panel redraw. Each new selection cancels the
     * pending redraw, so fast D-pad moves redraw only for the item where focus stops.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    RelativeLayout detaillayout;
    TextView tle,description,gen,releaseyear,vertical_line1,vertical_line2,video_duration;
    ImageView overlay,img;
    /**
     * Holds the pending PlayerTask. A cancelled Timer cannot be reused, so startPreviewPlayer
     * creates a new one each time.
     */
    Timer playerTimer;
    /**
     * Built lazily by initializePlayer and set back to null by releasePlayer, which is why every
     * public player method checks for null first.
     */
    SimpleExoPlayer player;
    RelativeLayout playerParent;
    PlayerView playerView;
    LinearLayout parent,linearLayout;
    View rootView,view,muvinameview;
    Context context;
    /**
     * Delay of 3000 ms between a selection and the start of its preview, so items passed over
     * quickly never begin loading video.
     */
    private  static final long PREVIEW_PLAYER_WAIT_TIME = 3 * 1000;
    ArrayList<String> url_maps;
    TvRecyclerView tvRecyclerView;
    ArrayList<GetMenuItem> menuList;
    /**
     * Static, so its value is shared by every Home instance; it takes the focus state of whichever
     * grid changed focus last.
     */
    public static boolean viewHasFocus;
    int videoHeight = 185;
    int videoWidth = 256;
    /**
     * Built once in onCreateView and used by createMediaSource for every preview, so no preview
     * may start before onCreateView has run.
     */
    private DataSource.Factory dataSourceFactory;
    private PlaybackStateListener playbackStateListener;
    private boolean firstTime = false;
    long startTime,stopTime;

    /**
     * Static flag set to true while the selection sits on the last cell or on position 4, or when
     * the focused grid holds a single item, and set to false otherwise.
     */
    public static boolean stopDPad = false;
    int counter=0;
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * One grid per added row, in the order the rows were added. Only index 0 is used, to give the
     * first page its initial focus.
     */
    ArrayList<GridView> gridViews = new ArrayList<>();
    HashMap<Integer, Integer> idhashmap = new HashMap<>();
    HashMap<Integer, GetMenuItem> sectionMap = new HashMap<>();
    /**
     * Maps a grid's view id, which is the value of homeItemAdded when that grid was created, to
     * the row's items. The listeners look up their items here through adapterView.getId().
     */
    HashMap<Integer, ArrayList<SingleItemModel>> gridhashmap = new HashMap<>();
    /**
     * Also the id given to the next grid, and compared against section_count to decide whether
     * more pages remain.
     */
    int homeItemAdded=0; // variable to keep count of total view items
    /**
     * Replaced by a new instance on each page request. It is dismissed on failure, on a non-200
     * code, on bad JSON, on an empty page, and at the end of addViews.
     */
    ProgressBarHandler progressBarHandler;
    private ProgressBarHandler mProgressBarHandler = null;
    ArrayList<SingleItemModel> allSingleItems = new ArrayList<>();

    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime, TimeUnit.SECONDS,workQueue);

    /**
     * At most one detail redraw is pending at a time, because startBackgroundTimer cancels the
     * previous timer before scheduling.
     */
    private Timer mBackgroundTimer;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * UpdateBackgroundTask posts through it to leave the Timer thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * This field and the five that follow hold the selected item's details. The grid listeners
     * write them, and UpdateBackgroundTask reads them when it fires, so the latest selection wins.
     */
    private String contentbanner = "";
    private String title = "";
    private String des = "";
    private String rattingg = "";
    private String genere = "";
    private String muviduration = "";
    private String relesedt = "";

    /**
     * Preview URL of the selected item. A null or blank value means startPreviewPlayer schedules
     * nothing.
     */
    String preview_video_url ="";
    /**
     * Reassigned for every inflated row, so after addViews it refers only to the last grid
     * created.
     */
    GridView chGrid;
    HomeCarouselAdapter mAdapter = null;

    boolean shouldFocus = true;
    String user_id;
    ArrayList<SingleItemModel> singleItem;
    ArrayList<HomeSectionData> homeSections = new ArrayList<>();
    ArrayList<HomeSectionData> allHomeSections = new ArrayList<>();
    /**
     * Page number sent to the server. It starts at 1 and callAPI raises it before each later
     * request, so pages go 1, 2, 3. addViews also checks for 1 to focus the first row only on the
     * first page.
     */
    int feature_sec_offset = 1;
    /**
     * Number of sections requested per page; with four sections a page, the first page yields grid
     * ids 0 to 3.
     */
    final int feature_sec_limit = 4;
    /**
     * Total section count reported by the server. It is overwritten by every response, including
     * non-200 ones.
     */
    int section_count=0;
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    TextView noDataTextView;
    /**
     * Latched to true once a response returns an empty section array, which stops all later page
     * requests.
     */
    boolean stopAPICalling = false;
    /**
     * Inflates the TV or the standard layout depending on preference, binds the detail and player
     * views, and starts the first page request. The response reaches the UI through runOnUiThread,
     * so it is handled only after this method returns, and dataSourceFactory is set by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Local variable that shadows the view field, so that field stays unset here.
        View view;
        preferenceManager=PreferenceManager.getPreferenceManager(getActivity());
        if(preferenceManager.getTvlayoutFromPref()==1)
            view = inflater.inflate(R.layout.fragment_home_tv, container, false);
        else
            view = inflater.inflate(R.layout.home, container, false);

        rootView = view;
        context = getActivity();

        setHasOptionsMenu(true);

        tle = (TextView)view.findViewById(R.id.movie_name);
        vertical_line1 = (TextView)view.findViewById(R.id.vertical_line1);
        vertical_line2 = (TextView)view.findViewById(R.id.vertical_line2);
        muvinameview = (View)view.findViewById(R.id.movie_name_view);
        description=(TextView)view.findViewById(R.id.descrip);
        overlay=(ImageView)view.findViewById(R.id.overlay_view);

        // On Fire devices below API 25 the overlay is loaded through Glide; elsewhere the drawable
        // is set directly from resources.
        if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Glide.with(this).load(R.drawable.home_page_overlay).into(overlay);
        } else {
            overlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.home_page_overlay,null));
        }

        img= (ImageView) view.findViewById(R.id.imgss);
        gen=(TextView) view.findViewById(R.id.gen);
        releaseyear=(TextView) view.findViewById(R.id.releaseyear);
        video_duration=(TextView) view.findViewById(R.id.video_duration);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.parentview);
        detaillayout=(RelativeLayout) rootView.findViewById(R.id.detail_layout);
        playerParent = (RelativeLayout) rootView.findViewById(R.id.playerParent);
        playerView = (PlayerView) rootView.findViewById(R.id.playerView);

        // Shows a toast with the layout's new focus state each time that focus changes.
        linearLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.showToastMessage(context, "Focused:- " + b);
            }
        });
        getAppHomeFeature();

        dataSourceFactory = buildDataSourceFactory();
        playbackStateListener = new PlaybackStateListener();

        return view;
    }

    /**
     * Fills the detail panel and shows or hides each metadata part. A value counts as absent when
     * it is blank or the literal "null"; tle and desc check "null" without trimming. The parameter
     * tle shadows the field, so this.tle is the TextView. For example, year "2019", genre "" and
     * duration "120" show the year and the formatted duration. vertical_line1 is hidden and
     * vertical_line2 stays visible.
     */
    protected void updateBackground(String imagepath,String tle,String desc,String gene,String relsdate,String muvidurtion) {
        // Called from a posted Runnable that can run after the fragment detaches. Without this
        // guard, requireActivity and requireContext would throw.
        if (!isAdded()){
            return;
        }
        Glide.with(requireActivity()).load(imagepath).into(img);
        muvinameview.setVisibility(View.VISIBLE);
        // A missing title clears the text instead of hiding the view, so the row keeps its height.
        if (tle.trim().equals("") || tle.equals("null")) {
            this.tle.setText("");
        }else {
            this.tle.setText(tle);
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.semibold_fonts),this.tle);
        }
        if (relsdate.trim().equals("") || relsdate.trim().equals("null")) {
            this.releaseyear.setVisibility(View.GONE);
            this.vertical_line1.setVisibility(View.GONE);
        }else {
            this.releaseyear.setVisibility(View.VISIBLE);
            this.releaseyear.setText(relsdate);
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.light_fonts),this.releaseyear);
        }
        if (gene.trim().equals("") || gene.trim().equals("null")) {
            this.gen.setVisibility(View.GONE);
            this.vertical_line1.setVisibility(View.GONE);
        }else {
            this.gen.setVisibility(View.VISIBLE);
            this.gen.setText(Util.processGenre(gene));
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.light_fonts),this.gen);
        }
        if (muvidurtion.trim().equals("") || muvidurtion.trim().equals("null")) {
            this.video_duration.setVisibility(View.GONE);
            this.vertical_line2.setVisibility(View.GONE);
        }else {
            this.video_duration.setVisibility(View.VISIBLE);
            String muviduration = Util.formatVideoDuration(muvidurtion, Util.DURATION_FORMAT.STANDARD);
            this.video_duration.setText(muviduration);
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.light_fonts),this.video_duration);
        }
        if (desc.trim().equals("") || desc.equals("null")) {
            this.description.setText("");
        } else {
            this.description.setText(HtmlCompat.fromHtml(desc,HtmlCompat.FROM_HTML_MODE_LEGACY));
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.regular_fonts),description);
            // The description width is capped at 600 on the TV layout and 450 otherwise.
            this.description.setMaxWidth(preferenceManager.getTvlayoutFromPref()==1 ? 600 : 450);
        }

        // The per-field branches above may already have hidden both separators, so both are reset
        // here and recomputed from which of year, genre and duration are present. This block must
        // stay after those branches. When all three are present, both separators stay visible;
        // year and genre alone hide vertical_line2.
        vertical_line1.setVisibility(View.VISIBLE);
        vertical_line2.setVisibility(View.VISIBLE);
        if ((!relsdate.trim().equals("")) && !relsdate.equals("null")) {
            detaillayout.setVisibility(View.VISIBLE);
            if ((!gene.trim().equals(""))  && !gene.equals("null")) {
                if (!muvidurtion.trim().equals("")  && !muvidurtion.equals("null")) {

                }else {
                    vertical_line2.setVisibility(View.GONE);
                }
            }else {
                if (!muvidurtion.trim().equals("")  && !muvidurtion.equals("null")) {
                    vertical_line1.setVisibility(View.GONE);
                }else {
                    vertical_line1.setVisibility(View.GONE);
                    vertical_line2.setVisibility(View.GONE);
                }
            }

        }else {
            if ((!gene.trim().equals(""))  && !gene.equals("null")) {
                detaillayout.setVisibility(View.VISIBLE);
                if (!muvidurtion.trim().equals("")  && !muvidurtion.equals("null")) {
                    vertical_line1.setVisibility(View.GONE);
                }else {
                    vertical_line1.setVisibility(View.GONE);
                    vertical_line2.setVisibility(View.GONE);
                }

            }else {
                if (!muvidurtion.trim().equals("")  && !muvidurtion.equals("null")) {
                    detaillayout.setVisibility(View.VISIBLE);
                    vertical_line1.setVisibility(View.GONE);
                    vertical_line2.setVisibility(View.GONE);
                }else {
                    // This is the only branch that hides detaillayout: none of year, genre or
                    // duration is present.
                    vertical_line1.setVisibility(View.GONE);
                    vertical_line2.setVisibility(View.GONE);
                    detaillayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Debounces detail redraws: each call drops any pending update and schedules a new one
     * BACKGROUND_UPDATE_DELAY ms later.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Always releases the current preview first, then schedules a PlayerTask only for a non-blank
     * URL. It passes an empty licence URL, so createMediaSource uses
     * DrmSessionManager.DRM_UNSUPPORTED.
     */
    private void startPreviewPlayer() {
        stopPreviewPlayer();
        if(preview_video_url!=null && preview_video_url.trim().length()>0) {
            playerTimer = new Timer();
            playerTimer.schedule(new PlayerTask(preview_video_url, ""), PREVIEW_PLAYER_WAIT_TIME);
        }
    }


    /**
     * Hides and releases the player, then cancels any preview still waiting on its timer. It runs
     * on every selection, focus change, pause, playback end and player error.
     */
    private void stopPreviewPlayer() {
        releasePlayer();
        cancelPreviewTimer();
    }

    /**
     * Timer.cancel discards tasks that are scheduled but have not yet started.
     */
    public void cancelPreviewTimer(){
        if(playerTimer!=null){
            playerTimer.cancel();
        }
    }

    private void showPreviewPlayer() {
        playerParent.setVisibility(View.VISIBLE);
    }
    /**
     * Does nothing when no player exists or it is already paused.
     */
    public void pausePreviewPlayer() {
        if (player != null  && player.isPlaying()) {
            player.pause();
        }
    }
    /**
     * Resumes only if a media item is still loaded, so it cannot start a player that has nothing
     * to play.
     */
    public void resumePreviewPlayer() {
        if (player != null  && player.getCurrentMediaItem() != null) {
            player.play();
        }
    }

    public boolean isPreviewPlaying() {
        boolean playing = false;
        if (player != null  && player.isPlaying()) {
            playing = true;
        }
        return playing;
    }

    /**
     * Requests one page of home sections and shows a new progress bar. The page is selected by
     * feature_sec_offset, with four sections of at most five items each. The call is asynchronous:
     * both callbacks run on an OkHttp thread, and UI work is handed to runOnUiThread.
     */
    private void getAppHomeFeature() {
        startTime = System.currentTimeMillis();
        progressBarHandler = new ProgressBarHandler(requireContext());
        progressBarHandler.show();

        // Util.rootUrl() must form a valid http or https URL, because HttpUrl.parse returns null
        // for anything it cannot parse.
        HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl().trim() + "getAppHomeFeature").newBuilder();
        httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
        httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
        httpBuider.addQueryParameter("feature_sec_limit", String.valueOf(feature_sec_limit));
        httpBuider.addQueryParameter("feature_sec_offset", String.valueOf(feature_sec_offset));
        httpBuider.addQueryParameter("feature_content_limit", "5");
        httpBuider.addQueryParameter("feature_content_offset", "1");
        httpBuider.addQueryParameter("platform", "tv");
        httpBuider.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
        httpBuider.addQueryParameter("state", preferenceManager.getStateFromPref());
        httpBuider.addQueryParameter("city", preferenceManager.getCityFromPref());
        httpBuider.addQueryParameter("result_type", "1");

        // season_info is sent only when seasons are available, and user_id only when a stored id
        // exists, so anonymous requests omit that parameter.
        if(preferenceManager.isSeasonAvailable()){
            httpBuider.addQueryParameter("season_info", "1");
        }

        if (preferenceManager.getUseridFromPref() !=null){
            httpBuider.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
        }

        String url = httpBuider.build().toString();

        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // Covers network errors and, through onResponse, non-2xx replies. A detached fragment
            // skips all UI work; otherwise the message is toasted and the progress bar dismissed.
            @Override
            public void onFailure(Call call, final IOException e) {
                if (e instanceof SocketTimeoutException) {
                    // *** time out *** //
                    Util.logD(TAG, "ConnectTimeoutException =>\n" + e.toString());
                }else {
                    Util.logD("HTTP Error",e.toString());
                }
                final android.app.Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (progressBarHandler!=null) {
                        progressBarHandler.dismiss();
                    }
                });
            }

            // A non-2xx reply closes its body and goes through onFailure, so the user sees
            // "Unexpected code" followed by the status number.
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response.code()));
                } else {
                    if(response.body()!=null) {
                        // body().string() reads the whole body and closes it, and the JSON is then
                        // parsed on this network thread.
                        String data = response.body().string();
                        handleResponse(data);
                    }
                }
            }
        });
    }
    /**
     * Moves to the next page before requesting it, for example from offset 1 to offset 2.
     */
    private void callAPI(){
        feature_sec_offset++;
        getAppHomeFeature();
    }
    /**
     * A null or empty body does nothing further. A code of 200 turns each section with items into
     * a HomeSectionData, and the UI thread then either adds rows or, for an empty page, moves on
     * to the next page.
     */
    private void handleResponse(String data) {
        Util.logD("Response",data);
        if (data !=null && !data.equals("")) {
            try {
                JSONObject mainObject = new JSONObject(data);
                int code = mainObject.optInt("code", 0);
                mainObject.optString("status");
                // Read before the code is checked, so even a non-200 reply replaces section_count.
                section_count = mainObject.optInt("section_count",0);
                if (code == 200) {
                    final JSONArray sectionArray = mainObject.optJSONArray("section_name");
                    // An empty section array means the server has no more pages, so page requests
                    // stop for good.
                    if (sectionArray.length() == 0){
                        stopAPICalling = true;
                    }
                    final ArrayList<HomeSectionData> pageSections = new ArrayList<>();
                    for (int i = 0; i < sectionArray.length(); i++) {
                        JSONObject jsonObject = sectionArray.optJSONObject(i);
                        String sectionTitle = jsonObject.optString("title", "");
                        String section_id = jsonObject.optString("section_id", "");
                        String section_type = jsonObject.optString("section_type", "");
                        String total = jsonObject.optString("total", "");
                        JSONArray array = jsonObject.optJSONArray("data");
                        final ArrayList<SingleItemModel> singleItems = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            jsonObject = array.optJSONObject(j);
                            String isplaylist = jsonObject.optString("is_play_list","0");
                            // Playlist entries carry only their list fields and poster; every
                            // other entry carries the full metadata used for details, previews and
                            // playback.
                            if (isplaylist.equalsIgnoreCase("1")) {
                                String sugs = jsonObject.optString("permalink", "");
                                String title = jsonObject.optString("name", "");
                                String is_play_list = jsonObject.optString("is_play_list", "");
                                String play_list_type = jsonObject.optString("play_list_type", "");
                                String list_id = jsonObject.optString("list_id", "");
                                String contentTypeId = jsonObject.optString("content_types_id", "");
                                String posterimage = jsonObject.optString("poster_url", "");
                                // Any poster URL containing "no-image" is cleared to an empty
                                // string.
                                if (posterimage.contains("no-image")) {
                                    posterimage = "";
                                }
                                SingleItemModel singleItem = new SingleItemModel();
                                singleItem.setTitle(title);
                                singleItem.setPosterimage(posterimage);
                                singleItem.setPermalink(sugs);
                                singleItem.setContentTypeId(contentTypeId);
                                singleItem.setIs_play_list(is_play_list);
                                singleItem.setPlay_list_type(play_list_type);
                                singleItem.setList_id(list_id);
                                singleItems.add(singleItem);

                            } else {
                                // Turns a JSON-style genre array into readable text. For example,
                                // ["Drama","Action"] loses its brackets, gets " , " in place of
                                // each comma and loses its quotes, giving Drama , Action.
                                String movie_genre = jsonObject.optString("genre", "").replaceAll("\\[", "").replaceAll("]", "").replaceAll(",", " , ").replaceAll("\"", "").trim();
                                String title = jsonObject.optString("name", "");
                                String vdo_duration = jsonObject.optString("video_duration", "");
                                String posterimage = jsonObject.optString("posterForTv", "");
                                String contentbanner = jsonObject.optString("tv_banner","");
                                String rating = jsonObject.optString("rating", "");
                                String sugs = jsonObject.optString("permalink", "");
                                String contentTypeId = jsonObject.optString("content_types_id", "");
                                String story = jsonObject.optString("story", "");
                                String relesedate = jsonObject.optString("release_date", "");
                                String isEpisode = jsonObject.optString("is_episode", "0");
                                String seasonPermalink = jsonObject.optString("season_permalink", "");
                                String preview_video_url = jsonObject.optString("preview_video_url", "");
                                int mediaPublished = jsonObject.optInt("is_media_published", 0);
                                int isFreeContent = jsonObject.optInt("isFreeContent", 0);
                                String isConverted = jsonObject.optString("is_converted", "0");
                                String muviUniqueId = jsonObject.optString("muvi_uniq_id", "");
                                String movieStreamUniqueId = jsonObject.optString("movie_stream_uniq_id", "");
                                String parentTitle = jsonObject.optString("parent_title", "");
                                String season_no = jsonObject.optString("season_no", "0");
                                String episode_no = jsonObject.optString("episode_no", "0");
                                SingleItemModel singleItem = new SingleItemModel();
                                singleItem.setMovieGenre(movie_genre);
                                singleItem.setTitle(title);
                                singleItem.setVdoduration(vdo_duration);
                                singleItem.setPosterimage(posterimage);
                                singleItem.setContentbanner(contentbanner);
                                singleItem.setRating(rating);
                                singleItem.setPermalink(sugs);
                                singleItem.setContentTypeId(contentTypeId);
                                singleItem.setStory(story);
                                singleItem.setRelesedate(relesedate);
                                singleItem.setIsEpisode(isEpisode);
                                singleItem.setSeasonPermalink(seasonPermalink);
                                singleItem.setPreviewVideoUrl(preview_video_url);
                                singleItem.setIsMediaPublished(mediaPublished);
                                singleItem.setIsFreeContent(isFreeContent);
                                singleItem.setIsConverted(isConverted);
                                singleItem.setMuviUniqueId(muviUniqueId);
                                singleItem.setMovieStreamUniqueId(movieStreamUniqueId);
                                singleItem.setParentTitle(parentTitle);
                                singleItem.setSeasonNo(season_no);
                                singleItem.setEpisodeNo(episode_no);
                                singleItems.add(singleItem);
                            }
                        }
                        // Sections without items are dropped. This keeps every inflated row
                        // non-empty and keeps grid ids equal to indexes in allHomeSections.
                        if (singleItems.size() > 0) {
                            HomeSectionData homeSectionData = new HomeSectionData();
                            homeSectionData.setTitle(sectionTitle);
                            homeSectionData.setSection_id(section_id);
                            homeSectionData.setSection_type(section_type);
                            homeSectionData.setTotal(total);
                            homeSectionData.setSingleItems(singleItems);

                            pageSections.add(homeSectionData);
                        }
                    }
                    Util.logD("Total Home Sections", ""+pageSections.size());
                    Util.logD("All Home Sections", ""+allHomeSections.size());
                    // isAdded is checked again inside the Runnable, because the fragment can
                    // detach between posting and running.
                    if(isAdded()) {
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Home may have been closed since the answer was posted.
                                if (!isAdded()) return;
                                // homeSections holds only this page, so addViews inflates only new
                                // rows, while allHomeSections gathers every page for the view-all
                                // lookup by grid id.
                                homeSections = pageSections;
                                allHomeSections.addAll(pageSections);
                                if (homeSections.size() > 0) {
                                    addViews();
                                } else {
                                    // A page whose sections were all empty still moves on to the
                                    // next page, unless every section is already shown or an empty
                                    // array has arrived.
                                    if (progressBarHandler.isShowing()) {
                                        progressBarHandler.dismiss();
                                    }
                                    if (homeItemAdded == section_count || stopAPICalling) {
                                    } else {
                                        callAPI();
                                    }
                                }
                            }
                        });
                    }
                } else if (isAdded()) {
                    // A non-200 code only dismisses the progress bar; no rows are added and no
                    // further page is requested.
                    requireActivity().runOnUiThread(() -> progressBarHandler.dismiss());
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, and the progress bar is dismissed if an activity is
                // still attached.
                e.printStackTrace();
                final android.app.Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> progressBarHandler.dismiss());
                }
            }
        }
    }

    /**
     * Inflates one row per section of the current page, gives its grid and button the current
     * homeItemAdded as id, and stores the items under that id. It then wires selection, click and
     * focus handling. Afterwards it dismisses the progress bar, logs the elapsed time, focuses the
     * first row on the first page and notifies MainActivity.
     */
    private void addViews() {
        for(int i=0; i<homeSections.size(); i++){
            final HomeSectionData homeSectionData = homeSections.get(i);
            final ArrayList<SingleItemModel> singleItems = homeSectionData.getSingleItems();
            final LayoutInflater inflater = LayoutInflater.from(requireContext());
            final View view;
            if(preferenceManager.getTvlayoutFromPref()==1) {
                view = inflater.inflate(R.layout.single_row_tv, null);
            } else {
                view = inflater.inflate(R.layout.single_row, null);
            }
            chGrid = view.findViewById(R.id.imagesGridView);
            gridViews.add(chGrid);
            // The id is taken before homeItemAdded is incremented below, so the rows of the first
            // page get ids 0, 1, 2 and 3.
            chGrid.setId(homeItemAdded);
            TextView title = (TextView) view
                    .findViewById(R.id.featurecontent);
            Button btnViewall = (Button) view.findViewById(R.id.VIEW_MORE);
            btnViewall.setBackgroundResource(R.drawable.button_selector);
            btnViewall.setTextColor(getResources().getColor(R.color.button_title_color));
            btnViewall.setId(homeItemAdded);
            gridhashmap.put(chGrid.getId(), singleItems);
            title.setTextColor(getResources().getColor(R.color.white));
            title.setText(homeSectionData.getTitle());
            FontUtls.loadFont(requireContext(),getResources().getString(R.string.regular_fonts),title);

            ViewGroup.LayoutParams layoutParams = chGrid.getLayoutParams();
            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
            chGrid.setLayoutParams(layoutParams);
            chGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            chGrid.setGravity(Gravity.CENTER_HORIZONTAL);
            // Five columns match the feature_content_limit of five sent with each request, so a
            // full row fills exactly one line and position 4 is its fifth cell.
            chGrid.setNumColumns(5);
            chGrid.setVerticalScrollBarEnabled(false);
            homeItemAdded++;
            if(preferenceManager.getTvlayoutFromPref()==1)
                chGrid.setAdapter(new SingleAdapter(getActivity(),R.layout.item_grid_home_layout_tv,singleItems));
            else
                chGrid.setAdapter(new SingleAdapter(getActivity(),R.layout.item_grid_home_layout,singleItems));

            if (singleItems.size() >0) {
                linearLayout.addView(view);
            }

            chGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Stops any preview on every move. For cells other than position 4, it copies the
                // item's details into the shared fields, then schedules both the detail redraw and
                // a new preview.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    stopPreviewPlayer();
                    int number = i+1;
                    // position 4 is the "view all" tile
                    if(i ==4) {
                        stopDPad = true;
                    } else {
                        // number is the 1-based position. With three items, i = 2 gives number 3,
                        // which equals the count, so stopDPad becomes true.
                        if(number  == adapterView.getCount())
                            stopDPad =true;
                        else
                            stopDPad = false;

                        // Items are found through the grid's id, so the id set in addViews must
                        // match the gridhashmap key.
                        SingleItemModel singleItemModel = gridhashmap.get(adapterView.getId()).get(i);
                        contentbanner = singleItemModel.getContentbanner();

                        des = singleItemModel.getStory();
                        rattingg = singleItemModel.getRating();
                        Home.this.title = singleItemModel.getTitle();
                        relesedt = singleItemModel.getRelesedate();
                        genere = singleItemModel.getMovieGenre();
                        muviduration = singleItemModel.getVdoduration();

                        // Keeps only the first four characters, so "2019-05-01" becomes "2019". A
                        // non-blank value shorter than four characters would make substring throw.
                        if(!relesedt.equals("null") && !relesedt.equals("") && !relesedt.equals(" ")) {
                            relesedt = relesedt.substring(0,4);
                        }
                        startBackgroundTimer();
                        preview_video_url = singleItemModel.getPreviewVideoUrl();
                        Log.d(TAG, "Preview Video URL =>\n" + preview_video_url);
                        startPreviewPlayer();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Losing the selection clears stopDPad and stops any preview.
                    stopDPad = false;
                    stopPreviewPlayer();
                    Util.showToastMessage(requireContext(), "Nothing selected");
                }
            });


            chGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Position 4 opens the full listing for the section at index adapterView.getId()
                // of allHomeSections. Any other cell routes by the playlist flag first and then by
                // content type id, passing the permalink or list id the target screen needs.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 4) {
                        Intent intent = new Intent(requireContext(), ViewallListing.class);
                        intent.putExtra("SectionId",allHomeSections.get(adapterView.getId()).getSection_id());
                        intent.putExtra("name",allHomeSections.get(adapterView.getId()).getTitle());
                        intent.putExtra("item_count",allHomeSections.get(adapterView.getId()).getTotal());
                        requireContext().startActivity(intent);
                    }else {
                        SingleItemModel singleItem = gridhashmap.get(adapterView.getId()).get(i);
                        String permalink = singleItem.getPermalink();
                        String season_permalink = singleItem.getSeasonPermalink();
                        String contentTypeId = singleItem.getContentTypeId();
                        String is_play_list= singleItem.getIs_play_list();
                        String list_id = singleItem.getList_id();
                        String isEpisode = singleItem.getIsEpisode();

                        String play_list_type = singleItem.getPlay_list_type();
                        // A playlist of type "2" opens PlaylistActivity; any other playlist type
                        // opens AudioDetailsActivity with isPlaylist set.
                        if(is_play_list.equalsIgnoreCase("1")) {
                            if(play_list_type.equals("2")) {
                                Intent intent = new Intent(requireContext(), PlaylistActivity.class);
                                intent.putExtra("list_id", list_id);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AudioDetailsActivity.class);
                                intent.putExtra("isPlaylist",true);
                                intent.putExtra("list_id", list_id);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        } else if(contentTypeId.trim().equalsIgnoreCase("1") ||
                                contentTypeId.trim().equalsIgnoreCase("2") ||
                                contentTypeId.trim().equalsIgnoreCase("4")){
                            // Content types 1, 2 and 4 open SinglepartActivity by permalink.
                            Intent intent = new Intent(requireContext(), SinglepartActivity.class);
                            intent.putExtra("permalink", permalink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if (contentTypeId.trim().equalsIgnoreCase("3") && isEpisode.equalsIgnoreCase("2")){
                            Intent intent = new Intent(requireContext(), EpisodeDetailsActivity.class);
                            intent.putExtra("is_season_page", true);
                            intent.putExtra("parent_permalink", permalink);
                            intent.putExtra("season_permalink", season_permalink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if(contentTypeId.trim().equalsIgnoreCase("5") ||contentTypeId.trim().equalsIgnoreCase("6")){
                            Intent intent = new Intent(context, AudioDetailsActivity.class);
                            intent.putExtra("permalink", permalink);
                            if (contentTypeId.trim().equalsIgnoreCase("6")){
                                intent.putExtra("isMultipart", true);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }else {
                            if (isEpisode.equalsIgnoreCase("1")) {
                               playChildContent(singleItem);
                            } else {
                                Intent intent = new Intent(requireContext(), MultipartActivity.class);
                                intent.putExtra("permalink", permalink);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        }
                    }

                }

            });

            chGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Gaining focus on the newest row loads the next page; with rows 0 to 3 loaded,
                // focusing row 3 requests offset 2. A focused grid then resets its selection to
                // the first cell and shows that item's details and preview, just as a selection
                // would.
                @Override
                public void onFocusChange(View view, boolean b) {
                    stopPreviewPlayer();
                    // focusing the last loaded row loads the next page of sections
                    if (b && view.getId() == homeItemAdded-1) {
                        // No request is made once the number of added rows equals section_count or
                        // an empty page has been seen.
                        if (homeItemAdded == section_count || stopAPICalling) {
                        } else {
                            callAPI();
                        }
                    }
                    viewHasFocus = b;
                    // view.isFocused() is checked instead of b, so a grid that reported focus but
                    // no longer holds it is skipped.
                    if(view.isFocused()) {
                        GridView gridView = (GridView) view;
                        // A single-item grid has nowhere to move right, so stopDPad is set here.
                        if(gridView.getAdapter().getCount()==1)
                            stopDPad = true;
                        gridView.setSelection(0);

                        SingleItemModel singleItemModel = gridhashmap.get(view.getId()).get(0);
                        contentbanner = singleItemModel.getContentbanner();
                        des = singleItemModel.getStory();
                        rattingg = singleItemModel.getRating();
                        Home.this.title = singleItemModel.getTitle();
                        relesedt = singleItemModel.getRelesedate();
                        genere = singleItemModel.getMovieGenre();
                        muviduration = singleItemModel.getVdoduration();

                        // Same four-character year cut as in onItemSelected, except that here a
                        // value of only spaces is treated as absent.
                        if(!relesedt.equals("null") && !relesedt.trim().equals("")) {
                            relesedt = relesedt.substring(0,4);
                        }
                        startBackgroundTimer();
                        preview_video_url = singleItemModel.getPreviewVideoUrl();
                        Log.d(TAG, "Preview Video URL =>\n" + preview_video_url);
                        startPreviewPlayer();
                    }
                }
            });

        }
        if (progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
        stopTime = System.currentTimeMillis();
        long totalTime = stopTime - startTime;
        Util.logD("Home API Time", String.valueOf(totalTime));
        // Only the first page takes focus, so later pages added while scrolling do not pull focus
        // away from the row the user is on.
        if (feature_sec_offset == 1 && gridViews.size()>0) {
            gridViews.get(0).requestFocus();
        }

        if (requireContext() instanceof MainActivity) {
            ((MainActivity) requireContext()).updateView();
        }
    }
    /**
     * Plays an episode only when it is published and converted; otherwise nothing happens. The
     * content type id and the converted flag are parsed as integers, so a non-numeric value throws
     * NumberFormatException. The built PrePlayingData is sent to PrePlayingActivity as a Gson JSON
     * string extra.
     */
    private void playChildContent(SingleItemModel model){
        if (model.getIsMediaPublished() == 0){
            // media not published: nothing to play
        }else if (model.getIsConverted().equals("0")){
            // media not converted yet: nothing to play
        }else {
            int contentType = Integer.parseInt(model.getContentTypeId());
            PrePlayingData prePlayingData = new PrePlayingData(contentType,model.getMuviUniqueId(),model.getMovieStreamUniqueId());
            prePlayingData.setContentTitle(model.getTitle());
            prePlayingData.setIsFreeContent(model.getIsFreeContent());
            prePlayingData.setIsConverted(Integer.parseInt(model.getIsConverted()));
            prePlayingData.setParentTitle(model.getParentTitle());
            prePlayingData.setSeasonNo(model.getSeasonNo());
            prePlayingData.setEpisodeNo(model.getEpisodeNo());
            prePlayingData.setContentBanner(model.getPosterimage());

            Intent intent = new Intent(requireContext(), PrePlayingActivity.class);
            intent.putExtra("pre_playing_data", Util.getGson().toJson(prePlayingData));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
    /**
     * Stops the preview before the fragment leaves the screen, so no audio or video keeps playing
     * in the background.
     */
    @Override
    public void onPause() {
        stopPreviewPlayer();
        if ((mProgressBarHandler != null) && mProgressBarHandler.isShowing()) {
            mProgressBarHandler.hide();
            mProgressBarHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProgressBarHandler != null){
            mProgressBarHandler.hide();
            mProgressBarHandler = null;
        }
    }

    //checking last child focused in linear layout
    public boolean isLastChildViewFocused() {
        // Works because each row view is added to linearLayout once and gridhashmap holds one
        // entry per row. Index size-1 is then the newest row, provided linearLayout holds no other
        // children before the rows.
        return linearLayout.getChildAt(gridhashmap.size()-1) == linearLayout.getFocusedChild();
    }

    public void myOnKeyDown() {
    }

    /**
     * Reuses the existing player or builds one capped at SD video size, then loads and prepares
     * the source with play-when-ready set. The listener is added on every call. stopPreviewPlayer
     * always runs before a new PlayerTask is scheduled, so the player here is normally fresh.
     */
    private void initializePlayer(String video_url, String license_url) {

        if (player == null) {
            // 1. Create a default TrackSelector
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(requireContext());
            // setMaxVideoSizeSd limits track selection to standard definition, which keeps small
            // previews light.
            DefaultTrackSelector.ParametersBuilder builderParameters =
                    trackSelector.buildUponParameters().setMaxVideoSizeSd();

            trackSelector.setParameters(
                    builderParameters
            );

            // 2. Create the player
            player = new SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();
        }

        // Create MediaSource
        MediaSource mediaSource = createMediaSource(video_url, license_url);

        // Prepare the player with the source
        player.setPlayWhenReady(true);
        // PlaybackStateListener shows the player view only once playback is ready, so the view
        // stays hidden while buffering.
        player.addListener(playbackStateListener);
        player.setMediaSource(mediaSource);
        player.prepare();
        playerView.setPlayer(player);
    }

    /**
     * Hides the container first, so it is hidden even when no player exists; the listener is
     * removed before release.
     */
    private void releasePlayer() {
        playerParent.setVisibility(View.GONE);
        if (player != null) {
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
    }

    /**
     * DRM is used only for a non-blank licence URL. The source type is chosen by substring match:
     * ".mpd" gives DASH, ".m3u8" gives HLS and anything else is progressive. A query string after
     * the extension still matches.
     */
    private MediaSource createMediaSource(String video_url, String license_url) {
        DrmSessionManager drmSessionManager;
        if (license_url == null || license_url.trim().length() == 0) {
            drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        } else {
            HttpMediaDrmCallback httpMediaDrmCallback = createMediaDrmCallback(license_url);

            DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
            drmSessionManager = builder.build(httpMediaDrmCallback);
        }
        Uri uri = Uri.parse(video_url);
        MediaItem mediaItem = MediaItem.fromUri(uri);

        if (video_url.contains(".mpd")) {
            return new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(mediaItem);
        } else if (video_url.contains(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(mediaItem);
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(mediaItem);
        }
    }

    /**
     * Licence requests use a plain DefaultHttpDataSource factory, separate from dataSourceFactory.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String license_url) {
        HttpDataSource.Factory dataSourceFactory = buildHttpDataSourceFactory();
        return new HttpMediaDrmCallback(license_url, dataSourceFactory);
    }

    /**
     * Runs on the Timer thread and posts the redraw to mHandler, so the views are touched on that
     * handler's thread. The detail fields are read when the post runs, not when the task was
     * scheduled.
     */
    public class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(contentbanner, title, des, genere, relesedt, muviduration);
                }
            });
        }
    }

    /**
     * Holds the URLs taken when it was scheduled. run() is called on the Timer thread and moves
     * player setup onto the UI thread; requireActivity throws if the fragment is not attached when
     * the timer fires.
     */
    public class PlayerTask extends TimerTask {
           String videoUrl;
           String licenseUrl;
            public PlayerTask(String video_url, String license_url) {
                this.videoUrl = video_url;
                this.licenseUrl = license_url;
            }

            @Override
            public void run() {
                requireActivity().runOnUiThread(() -> {
                    initializePlayer(videoUrl, licenseUrl);
                });
            }
        }


        private class PlaybackStateListener implements Player.EventListener {

            /**
             * READY makes the preview visible, ENDED releases it, and every state change is
             * logged.
             */
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                String stateString;
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        stateString = "ExoPlayer.STATE_IDLE      -";
                        break;
                    case Player.STATE_BUFFERING:
                        stateString = "ExoPlayer.STATE_BUFFERING -";
                        break;
                    case Player.STATE_READY:
                        stateString = "ExoPlayer.STATE_READY     -";
                        showPreviewPlayer();
                        break;
                    case Player.STATE_ENDED:
                        stateString = "ExoPlayer.STATE_ENDED     -";
                        stopPreviewPlayer();
                        break;
                    default:
                        stateString = "UNKNOWN_STATE             -";
                        break;
                }
                Log.d(TAG, "Changed state to " + stateString);
            }
            /**
             * Any playback error releases the player and hides the preview.
             */
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                stopPreviewPlayer();
            }
        }

        /**
         * DefaultDataSourceFactory handles local and asset URIs itself and passes http and https
         * URIs to the given HTTP factory.
         */
        public DataSource.Factory buildDataSourceFactory() {
            return new DefaultDataSourceFactory(requireContext(), buildHttpDataSourceFactory());
        }

        /**
         * Uses default settings, with no custom user agent or timeouts.
         */
        public HttpDataSource.Factory buildHttpDataSourceFactory() {
            return new DefaultHttpDataSource.Factory();
        }
}
