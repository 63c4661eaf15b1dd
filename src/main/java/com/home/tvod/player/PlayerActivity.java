/*
 * Plays one video in a fullscreen ExoPlayer driven by a TV remote: progressive MP4, HLS (treated
 * as live), or DASH with a DRM licence. It also handles subtitles parsed from local SRT files,
 * thumbnail scrub previews, skip-intro, mid-roll and post-roll ad hand-off, and next/previous
 * queue navigation. onCreate reads shared state from Util (the selected DataModel, the licence
 * URL, the playlist), wires views and listeners, and builds the next/previous queue from the
 * playlist or fetches it from the server. onStart then builds or resumes the player, while
 * onResume, onPause and onStop handle ads, audio focus and logging. A one-second Timer, started
 * when the player first becomes ready, drives skip-intro visibility, the periodic watch reports
 * sent by the VideoLog task, and the end-of-content auto-play prompt. START_TIME and
 * time_elapsed_since_last_log are shared by every log point, so each report covers only the
 * seconds played since the previous one.
 */
package com.home.tvod.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.activity.AutoPlayActivity;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.controller.GetMediaQueueAsyncTask;
import com.home.tvod.api.model.GetMediaQueueInput;
import com.home.tvod.api.model.GetMediaQueueOutput;
import com.home.tvod.api.model.PlaylistData;
import com.home.tvod.model.DataModel;
import com.home.tvod.player.subtitle_support.Caption;
import com.home.tvod.player.subtitle_support.FormatSRT;
import com.home.tvod.player.subtitle_support.FormatSRT_WithoutCaption;
import com.home.tvod.player.subtitle_support.SubBackgroundSpan;
import com.home.tvod.player.subtitle_support.TimedTextObject;
import com.home.tvod.util.GlideThumbnailTransformation;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import static com.home.tvod.util.Util.logD;

/**
 * A fullscreen activity to play audio or video streams.
 */
public class PlayerActivity extends AppCompatActivity implements PlayerOptionsFragment.PlayerOptionsSelectedListener,
        GetMediaQueueAsyncTask.GetMediaQueueListener {

    private static final String TAG = PlayerActivity.class.getCanonicalName();
    /**
     * Counted in timer ticks of one second; with 30, a periodic "halfplay" report is sent once
     * time_elapsed_since_last_log reaches 30 while isPlaying() is true.
     */
    private static final int LOG_DURATION_SECS = 30;
    /**
     * Created together with the player in initializePlayer; getEmbeddedAudioTracks reads its
     * mapped track info and changeAudioTrack pushes the preferred audio language into it.
     */
    DefaultTrackSelector mTrackSelector;
    /**
     * Filled either from the local playlist in preparePlaylistAutoPlayMedia or from the server
     * reply in onGetMediaQueuePostExecuteCompleted; navigation uses them only when the matching
     * has-flag is true and isMediaQueuePrepared is set.
     */
    GetMediaQueueOutput.MediaQueueData nextMediaData, prevMediaData;
    CardView prev_media_card, next_media_card;
    ImageView next_media_image, prev_media_image;
    TextView prev_media_text, next_media_text, content_title_text, content_sub_title_text;
    TextView skip_intro_text, cancel_auto_play_text, auto_play_text;
    TextView text_view_live;
    LinearLayout primary_player_controls, secondary_player_controls, auto_play_controls;
    CircularProgressIndicator progressBar;
    Handler subtitleDisplayHandler;
    /**
     * Written by SubtitleProcessingTask on a background thread and read on the main thread by
     * subtitleProcessor once parsing has finished.
     */
    TimedTextObject srt;
    TextView subtitle_text_view;
    /**
     * Holds the most recently launched log task; each VideoLog(...) call replaces it with a new
     * one.
     */
    VideoLog videoLog;
    FrameLayout thumb_frame;
    ImageView image_view_more;
    ImageView image_view_subs;
    ImageView image_view_resolution;
    ImageView image_view_multi_audio;
    ImageView image_view_next, image_view_prev;
    ImageView thumb_image_view;
    LanguagePreference languagePreference;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    private DataModel mSelectedMovie;
    /**
     * currentWindow and playbackPosition are saved by releasePlayer and used by the first seekTo
     * in initializePlayer, so a rebuilt player resumes where the released one stopped; both are
     * zero on first start.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private PlaybackStateListener playbackStateListener;
    /**
     * videoUrl is overwritten in onCreate from Util.dataModel and drmLicenseUrl from
     * Util.ylicence; an empty or blank licence selects the non-DRM source types in
     * createMediaSource.
     */
    String m3u8Url = "https://cdn.theoplayer.com/video/big_buck_bunny/big_buck_bunny.m3u8", videoUrl = "", drmLicenseUrl = "";
    /**
     * Parallel lists of subtitle display names and local file paths; when both arrive non-empty,
     * initData puts "Off" at index 0 of each so the option dialog's selected index addresses the
     * same entry in both.
     */
    ArrayList<String> SubTitleName = new ArrayList<String>();
    ArrayList<String> SubTitlePath = new ArrayList<String>();
    /**
     * audioTrackCodes holds distinct "trackName:language" strings and audioTrackNames the names
     * shown in the audio dialog; both are rebuilt by getEmbeddedAudioTracks.
     */
    ArrayList<String> audioTrackCodes = new ArrayList<>();
    ArrayList<String> audioTracks = new ArrayList<>();
    ArrayList<String> audioTrackNames = new ArrayList<>();
    /**
     * Set by checkSubTitleParsingType and read by SubtitleProcessingTask to pick the parser; it
     * turns false only when a line read from the file parses as the integer 1.
     */
    boolean callWithoutCaption = true;
    boolean hasMultiResolution = false;
    boolean hasMultiAudio = false;
    boolean hasSubtitle = false;
    boolean isTrailerClicked = false;
    boolean isAutoPlayEnabled = false;
    boolean isPlayList = false;
    boolean showingSecondaryControls = false;
    /**
     * True between onScrubStart and onScrubStop; while set, the one-second tick skips skip-intro,
     * logging and auto-play work.
     */
    boolean isSeeking = false;
    boolean hasPrevMedia = false, hasNextMedia = false;
    /**
     * Set once next/previous data is known from either source; prev/next buttons, media keys and
     * the auto-play paths all check it first.
     */
    boolean isMediaQueuePrepared = false;
    SubtitleProcessingTask subsFetchTask;
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Starts as "0"; each log request sends the current id and the response's log_id replaces it,
     * so consecutive reports refer to the same server record until a failure resets it to "0".
     */
    String videoLogId = "0";
    /**
     * Becomes "1" in releasePlayer just before its final report; it is sent only when the stream
     * is restricted.
     */
    String isActiveStreamClosed = "0";
    SharedPreferences ip_pref;
    /**
     * Position in whole seconds at the last report; getPlayedLength subtracts it from the current
     * position.
     */
    public int START_TIME = 0;
    /**
     * Step used by the rewind and fast-forward media keys, in milliseconds (10 seconds).
     */
    long single_skip_time = 10 * 1000;
    /**
     * Built on the main thread at construction, so runnables the Timer thread posts here touch
     * views and the player on the UI thread; onDestroy clears all its pending callbacks.
     */
    private final Handler threadHandler = new Handler();
    PreferenceManager preferenceManager;
    Handler handler = new Handler();
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    PowerManager pm;
    PowerManager.WakeLock wl;
    int resumePos;
    private Timer timer;
    private TimerTask timerTask;
    boolean isFirstTime = true;
    Context mContext;
    /**
     * isLiveContent is set for .m3u8 URLs in initializePlayer; skipIntroFirst lets the tick show
     * and focus the skip-intro button once per pass through the intro window and is reset on scrub
     * start.
     */
    boolean isLiveContent = false, skipIntroFirst = true;
    /**
     * showEndAutoPlay lets the auto-play prompt appear once and is reset on scrub start;
     * showEndAutoPlayTime is the threshold in seconds, so with 240 the prompt appears once fewer
     * than 240 seconds remain.
     */
    boolean showEndAutoPlay = true;
    int showEndAutoPlayTime = 240;
    /**
     * Skip-intro bounds are in whole seconds, compared with playerCurrentPosition(); nextMediaPos
     * and prevMediaPos are playlist indexes handed to AutoPlayActivity.
     */
    int skip_intro_start_time = 0, skip_intro_end_time = 0, nextMediaPos, prevMediaPos;
    DefaultTimeBar defaultTimeBar;
    /**
     * Played length captured when a scrub begins, so the report sent at scrub stop counts playback
     * before the jump rather than the jump itself.
     */
    int played_length_at_seek_start = 0;
    /**
     * Incremented on each timer tick and reset after every report; it keeps counting while paused,
     * so a pending periodic report fires on the first playing tick after resuming.
     */
    int time_elapsed_since_last_log = 0;
    //Preview Thumbnail Details
    String thumb_sprite_url = "https://raw.example/thumbnail-generator/example/example_0.png";
    /**
     * Default sprite grid and per-tile interval in milliseconds; setPreviewSeekbarBar replaces
     * them from the data model when thumbnail preview is enabled.
     */
    int thumb_rows = 7, thumb_columns = 10, thumb_interval = 10 * 1000;

    /**
     * Setup order matters: views are bound before listeners and data use them, and
     * dataSourceFactory must exist before onStart calls initializePlayer, which builds media
     * sources from it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Util.dataModel has to be populated before this activity starts; mSelectedMovie and many
        // methods read from it.
        mSelectedMovie = Util.dataModel;
        mContext = PlayerActivity.this;
        preferenceManager = PreferenceManager.getPreferenceManager(PlayerActivity.this);
        languagePreference = LanguagePreference.getLanguagePreference(PlayerActivity.this);
        ip_pref = mContext.getSharedPreferences("ipPreferences",
                Context.MODE_PRIVATE);
        intiViews();
        setListeners();
        initData();
        // The URL and licence are read after initData, which consults Util.ylicence directly to
        // decide on resolution switching and the ad timer.
        videoUrl = Util.dataModel.getVideoUrl();
        drmLicenseUrl = Util.ylicence;
        playbackStateListener = new PlaybackStateListener();
        dataSourceFactory = buildDataSourceFactory();

        setPreviewSeekbarBar();

        // The auto-play preference applies only to non-trailer content whose URL is not HLS; HLS
        // URLs are handled as live streams in initializePlayer.
        if (!Util.trailerplay && !videoUrl.contains(".m3u8")) {
            isAutoPlayEnabled = preferenceManager.getIsAutoPlayEnabled() == 1;
        }
        logD(TAG, "isAutoPlayEnabled: => " + isAutoPlayEnabled);
        logD(TAG, "isPlayList: => " + isPlayList);

        // Playlists build the queue locally and synchronously; otherwise the queue is fetched from
        // the server only when auto-play is on, and with neither the next/prev buttons stay
        // disabled.
        if (isPlayList) {
            preparePlaylistAutoPlayMedia();
        } else if (isAutoPlayEnabled) {
            getMediaQueueData();
        }
        // The focus listener must exist before onResume passes it to requestAudioFocus.
        setupAudioFocusChangeListener();
    }

    /**
     * Reads intent extras and Util flags to set the title area, which option buttons are visible,
     * the skip-intro window, and whether the mid-roll ad timer runs.
     */
    private void initData() {
        isTrailerClicked = getIntent().getBooleanExtra("TrailerActivity", false);
        isPlayList = getIntent().getBooleanExtra("isPlayList", false);
        // Both subtitle lists are replaced only when both extras are present, keeping their
        // lengths in step.
        if (getIntent().getStringArrayListExtra("SubTitleName") != null
                && getIntent().getStringArrayListExtra("SubTitlePath") != null) {
            SubTitleName = getIntent().getStringArrayListExtra("SubTitleName");
            SubTitlePath = getIntent().getStringArrayListExtra("SubTitlePath");
        }

        content_title_text.setText(mSelectedMovie.getVideoTitle());
        if (isPlayList) {
            content_sub_title_text.setVisibility(View.VISIBLE);
            // Example: playlist index 2 of a list named Favourites gives "#3 on
            // <i>Favourites</i>", rendered with the name in italics by HtmlCompat.
            String subTitleText = "#" + (Util.currentPlaylistItemPosition + 1)
                    + " on <i>" + Util.currentPlaylistName + "</i>";
            content_sub_title_text.setText(HtmlCompat.fromHtml(subTitleText, 0));
        } else if (Util.trailerplay) {
            content_sub_title_text.setVisibility(View.VISIBLE);
            content_sub_title_text.setText("Trailer");
        } else if (mSelectedMovie.getContentTypesId() == 3 && mSelectedMovie.getParentTitle().trim().length() > 0) {
            content_title_text.setText(mSelectedMovie.getParentTitle());
            content_sub_title_text.setVisibility(View.VISIBLE);
            content_sub_title_text.setText(mSelectedMovie.getEpisodeText());
        }

        // Example: paths [a.srt] and names [English] become [Off, a.srt] and [Off, English], and
        // selected_subtitle 1 starts the first real track by default.
        if (SubTitlePath.size() > 0 && SubTitleName.size() > 0) {
            Util.ccbuttoncheck = 1;
            SubTitlePath.add(0, "Off");
            SubTitleName.add(0, "Off");
            Util.selected_subtitle = 1;
        }

        // Visibility follows Util.ccbuttoncheck, which keeps whatever value it already held when
        // no subtitle lists arrived with the intent.
        if (Util.ccbuttoncheck == 1) {
            hasSubtitle = true;
            image_view_subs.setVisibility(View.VISIBLE);
        } else {
            hasSubtitle = false;
            image_view_subs.setVisibility(View.GONE);
        }

        // Resolution switching is offered only for content without a DRM licence that has
        // alternate URLs.
        if (Util.ylicence.trim().length() == 0 && Util.dataModel.getResolutionUrl().size() > 0) {
            hasMultiResolution = true;
            image_view_resolution.setVisibility(View.VISIBLE);
        } else {
            hasMultiResolution = false;
            image_view_resolution.setVisibility(View.GONE);
        }

        // Example: an intro from 60 to 90 seconds gives a window of 59 to 90, checked as 59 <
        // position < 90 by the tick and skipIntroVisibility.
        skip_intro_start_time = mSelectedMovie.getStartingIntroTime() - 1;
        //show skip_intro_button 1 second before actual start of intro.
        skip_intro_end_time = mSelectedMovie.getEndingIntroTime();

        // The audio button stays hidden until getEmbeddedAudioTracks finds more than one distinct
        // track after the player first becomes ready.
        Util.selected_audio = 0;
        image_view_multi_audio.setVisibility(View.GONE);

        thumb_image_view.setVisibility(View.GONE);

        // Next and previous stay disabled and unfocusable until prepareUpNext enables them once
        // the queue is known.
        image_view_next.setEnabled(false);
        image_view_next.setFocusable(false);
        image_view_prev.setEnabled(false);
        image_view_prev.setFocusable(false);

        // The Timer runs this on its own thread, so adTimerMethod only hops to the UI thread
        // before touching the player.
        adTimerTask = new TimerTask() {
            public void run() {
                adTimerMethod();
            }
        };


        //Start Ad Timer only if content is NOT DRM Protected.
        if (Util.dataModel.getMidRollPositions().size() > 0 && Util.ylicence.trim().length() == 0
                && !isPlayList) {
            // Runs at once and then every 1000 ms, so the whole-second match in
            // playerProgressCheck gets a chance at each second of playback.
            adTimer = new Timer();
            adTimer.schedule(adTimerTask, 0, 1000);
        }
    }

    /**
     * Binds all view fields; it must run before setListeners, initData or setPreviewSeekbarBar
     * dereference them.
     */
    private void intiViews() {
        playerView = findViewById(R.id.playerView);
        image_view_more = findViewById(R.id.image_view_more);
        image_view_subs = findViewById(R.id.image_view_subs);
        image_view_resolution = findViewById(R.id.image_view_resolution);
        image_view_multi_audio = findViewById(R.id.image_view_multi_audio);
        image_view_prev = findViewById(R.id.image_view_prev);
        image_view_next = findViewById(R.id.image_view_next);
        thumb_image_view = findViewById(R.id.thumb_image_view);
        thumb_frame = findViewById(R.id.thumb_frame);
        defaultTimeBar = findViewById(R.id.exo_progress);
        primary_player_controls = findViewById(R.id.primary_player_controls);
        secondary_player_controls = findViewById(R.id.secondary_player_controls);
        auto_play_controls = findViewById(R.id.auto_play_controls);
        content_title_text = findViewById(R.id.content_title_text);
        content_sub_title_text = findViewById(R.id.content_sub_title_text);
        skip_intro_text = findViewById(R.id.skip_intro_text);
        cancel_auto_play_text = findViewById(R.id.cancel_auto_play_text);
        auto_play_text = findViewById(R.id.auto_play_text);
        text_view_live = findViewById(R.id.text_view_live);
        progressBar = findViewById(R.id.progress_bar);
        subtitle_text_view = findViewById(R.id.subtitle_text_view);
        prev_media_card = findViewById(R.id.prev_media_card);
        prev_media_image = findViewById(R.id.prev_media_image);
        prev_media_text = findViewById(R.id.prev_media_text);
        next_media_card = findViewById(R.id.next_media_card);
        next_media_image = findViewById(R.id.next_media_image);
        next_media_text = findViewById(R.id.next_media_text);
    }

    private void setListeners() {
        // Hides the button, brings the controller back, and jumps to the intro end converted from
        // seconds to milliseconds.
        skip_intro_text.setOnClickListener(view -> {
            skip_intro_text.setVisibility(View.GONE);
            playerView.showController();
            player.seekTo(TimeUnit.SECONDS.toMillis(skip_intro_end_time));
        });
        // Toggles the secondary row of option buttons; the flag and the icon are kept in step by
        // the show and hide methods.
        image_view_more.setOnClickListener(view -> {
            if (showingSecondaryControls) {
                hideSecondaryPlayerControls();
            } else {
                showSecondaryPlayerControls();
            }
        });
        // Each option button opens PlayerOptionsFragment with its list and current index; the
        // choice returns through onSubtitleSelected, onResolutionSelected or onMultiAudioSelected,
        // and a cancel returns through onDialogCancelled.
        image_view_subs.setOnClickListener(view -> showOptionsDialog(PlayerOptionsFragment.OPTION_SUB,
                SubTitleName, Util.selected_subtitle));
        image_view_resolution.setOnClickListener(view -> showOptionsDialog(PlayerOptionsFragment.OPTION_HQ,
                Util.dataModel.getResolutionFormat(), Util.selected_resolution));
        image_view_multi_audio.setOnClickListener(view ->
                showOptionsDialog(PlayerOptionsFragment.OPTION_AUDIO, audioTrackNames,
                        Util.selected_audio));
        // Previous is acted on only after the queue is prepared and previous data exists;
        // otherwise the click does nothing.
        image_view_prev.setOnClickListener(view -> {
            if (isMediaQueuePrepared) {
                if (hasPrevMedia && prevMediaData != null) {
                    //navigate to the previous media.
                    playQueuedMedia(prevMediaData, prevMediaPos);
                }
            }
        });
        image_view_next.setOnClickListener(view -> {
            if (isMediaQueuePrepared) {
                if (hasNextMedia && nextMediaData != null) {
                    //navigate to the next media.
                    playQueuedMedia(nextMediaData, nextMediaPos);
                }
            }
        });
        // The prompt's "Next" text starts the queued item immediately instead of waiting for the
        // end of the current video.
        auto_play_text.setOnClickListener(view -> {
            if (isMediaQueuePrepared) {
                if (hasNextMedia && nextMediaData != null) {
                    //navigate to the next media since auto-play is enabled.
                    playQueuedMedia(nextMediaData, nextMediaPos);
                }
            }
        });
        // Cancelling hides the prompt only; showEndAutoPlay stays false, so the prompt does not
        // return unless a scrub resets it.
        cancel_auto_play_text.setOnClickListener(view -> auto_play_controls.setVisibility(View.GONE));
        // The poster card for a neighbour appears while its button has focus, and is kept hidden
        // while the auto-play prompt is showing.
        image_view_prev.setOnFocusChangeListener((view, hasFocus) ->
                prev_media_card.setVisibility(hasFocus && auto_play_controls.getVisibility() == View.GONE ?
                        View.VISIBLE : View.GONE));
        image_view_next.setOnFocusChangeListener((view, hasFocus) ->
                next_media_card.setVisibility(hasFocus && auto_play_controls.getVisibility() == View.GONE ?
                        View.VISIBLE : View.GONE));
        // When the controller appears, the skip-intro button is re-evaluated and subtitles move to
        // a 44 dp bottom margin; when it hides, overlays are dismissed and the margin becomes -44
        // dp.
        playerView.setControllerVisibilityListener(visibility -> {
            if (visibility == View.VISIBLE) {
                if (mSelectedMovie.isSkipIntroEnabled()) {
                    skipIntroVisibility();
                }
                setSubtitleMargin(44);
            } else {
                skip_intro_text.setVisibility(View.GONE);
                hideSecondaryPlayerControls();
                thumb_image_view.setVisibility(View.GONE);
                setSubtitleMargin(-44);
            }
        });
    }

    /**
     * Uses whole seconds and an open interval, matching the window check made on each timer tick.
     */
    private void skipIntroVisibility() {
        int playerCurrentPosition = playerCurrentPosition();
        if (playerCurrentPosition > skip_intro_start_time && playerCurrentPosition < skip_intro_end_time) {
            skip_intro_text.setVisibility(View.VISIBLE);
        } else {
            skip_intro_text.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to pixels through Util so the offset scales with screen density.
     */
    private void setSubtitleMargin(int marginDp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subtitle_text_view.getLayoutParams();
        layoutParams.bottomMargin =
                Util.convertDpToPixel(mContext, marginDp);
        subtitle_text_view.setLayoutParams(layoutParams);
    }

    private void showSecondaryPlayerControls() {
        showingSecondaryControls = true;
        secondary_player_controls.setVisibility(View.VISIBLE);
        image_view_more.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_more_horiz, null));
    }

    private void hideSecondaryPlayerControls() {
        showingSecondaryControls = false;
        secondary_player_controls.setVisibility(View.GONE);
        image_view_more.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_more_vert, null));
    }

    /**
     * Loads the sprite-grid settings and attaches scrub and focus listeners that drive the
     * thumbnail preview and the report sent around seeks.
     */
    private void setPreviewSeekbarBar() {
        if (mSelectedMovie.isThumbnailPreviewEnabled()) {
            thumb_rows = mSelectedMovie.getThumbRows();
            thumb_columns = mSelectedMovie.getThumbColumns();
            thumb_interval = mSelectedMovie.getThumbInterval() * 1000;
            thumb_sprite_url = mSelectedMovie.getThumbSprite();
        }

        // Each D-pad step on the time bar moves by one thumbnail tile, for example 10 seconds with
        // the default interval.
        defaultTimeBar.setKeyTimeIncrement(thumb_interval);

        defaultTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                // Stops the report timer so no periodic report lands mid-seek, re-arms the
                // once-only skip-intro and auto-play flags, and with preview enabled pauses
                // playback and hides subtitles behind the thumbnail.
                stopTimerTask();
                isSeeking = true;
                showEndAutoPlay = true;
                skipIntroFirst = true;
                if (mSelectedMovie.isThumbnailPreviewEnabled()) {
                    thumb_image_view.setVisibility(View.VISIBLE);
                    player.pause();
                    subtitle_text_view.setVisibility(View.GONE);
                }
                played_length_at_seek_start = getPlayedLength();
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (mSelectedMovie.isThumbnailPreviewEnabled()) {
                    // The position is narrowed to int milliseconds; GlideThumbnailTransformation
                    // receives the position and grid settings to choose the tile from the sprite.
                    int progress = (int) position;
                    Log.d("Scrub", "MOVE to " + progress / 1000);
                    Glide.with(PlayerActivity.this)
                            .load(thumb_sprite_url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .transform(new GlideThumbnailTransformation(position,
                                    thumb_rows, thumb_columns, thumb_interval))
                            .into(thumb_image_view);

                    // Position the thumbnail above the scrub position, biased towards the frame centre.
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) thumb_image_view.getLayoutParams();
                    // The margin reduces to scalar*frameWidth - 2*thumbWidth*scalar. Example:
                    // frame 1000 px, thumb 200 px, scrub at 25% gives 250 - 200 + 100 = 150 px; at
                    // 0% the margin is 0.
                    int thumb_frame_width = thumb_frame.getWidth();
                    double scalarValue = (double) progress / playerDurationMillis();
                    int thumb_width = Util.convertDpToPixel(PlayerActivity.this, 100);
                    int biasWidth = (int) (thumb_width * (1 - (2 * scalarValue)));
                    int finalStartMargin = (int) (scalarValue * thumb_frame_width) - thumb_width + biasWidth;
                    layoutParams.setMarginStart(finalStartMargin);
                    thumb_image_view.setLayoutParams(layoutParams);
                    Log.d(TAG, "Bias Multiplier => " + (1 - (2 * scalarValue)));
                    Log.d(TAG, "Bias Width => " + biasWidth);
                    Log.d(TAG, "Final Start Margin => " + finalStartMargin);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // With preview enabled the player stays paused after the scrub; otherwise playback
                // resumes. The report uses the length captured before the seek and the new
                // position, then the log window restarts from there.
                isSeeking = false;
                if (!mSelectedMovie.isThumbnailPreviewEnabled()) {
                    player.play();
                }
                VideoLog("halfplay", played_length_at_seek_start, playerCurrentPosition());
                START_TIME = playerCurrentPosition();
                time_elapsed_since_last_log = 0;
                startTimer();
            }
        });
        // When the time bar loses focus, the preview is hidden and subtitles are restarted for the
        // current selection, because scrub start hid the subtitle view.
        defaultTimeBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    thumb_image_view.setVisibility(View.GONE);
                    startSubtitle(Util.selected_subtitle);
                }
            }
        });
    }

    private void preparePlaylistAutoPlayMedia() {
        //if loop is enabled, then the first item will be played after playing the last item.
        int selectedPosition = Util.currentPlaylistItemPosition;
        // Builds the previous and next items from Util.playlistDataList, skipping unpublished
        // entries, then enables the buttons or turns auto-play off.
        int totalCount = Util.playlistDataList.size();

        //prepare the previous media data.
        if (selectedPosition == 0) {
            hasPrevMedia = false;
        } else {
            // Walks backward from the current index past entries whose published flag is 0.
            // Example: at index 3 with index 2 unpublished, the previous item is index 1.
            prevMediaPos = Util.currentPlaylistItemPosition;
            PlaylistData prevPlaylistData;
            do {
                prevMediaPos = prevMediaPos - 1;
                prevPlaylistData = Util.playlistDataList.get(prevMediaPos);
            } while (prevPlaylistData.getIsMediaPublished() == 0);
            hasPrevMedia = true;
            String contentTitle = prevPlaylistData.getTitle();
            String contentTypeId = prevPlaylistData.getContentTypesId();
            String contentUniqId = prevPlaylistData.getMovieUniqeId();
            String streamUniqId = prevPlaylistData.getMovieStreamUniqId();
            String posterForTv = prevPlaylistData.getPosterForTv();
            String story = prevPlaylistData.getStory();
            String season = prevPlaylistData.getEpisodeNumber();
            String episode = prevPlaylistData.getSeriesNumber();
            // MediaQueueData is built from the playlist fields in the argument order shown, and
            // the poster is set again through its setter.
            prevMediaData = new GetMediaQueueOutput.MediaQueueData(contentTitle,
                    contentTypeId, contentUniqId, streamUniqId, posterForTv, story,
                    "prevPlaylistData.getStory()", season, episode);
            prevMediaData.setPosterForTv(posterForTv);
        }
        //prepare the next media data.
        boolean isLoopingEnabled = getResources().getBoolean(R.bool.playList_looping_enabled);
        // At the last item without looping there is no next item. With looping, the start index
        // becomes -1, so the first increment lands on index 0; for example, 5 items at index 4
        // continue at index 0.
        if (selectedPosition == (totalCount - 1) && !isLoopingEnabled) {
            hasNextMedia = false;
        } else {
            if (selectedPosition == (totalCount - 1)) {
                nextMediaPos = -1;
            } else {
                nextMediaPos = Util.currentPlaylistItemPosition;
            }
            PlaylistData nextPlaylistData;
            do {
                nextMediaPos = nextMediaPos + 1;
                nextPlaylistData = Util.playlistDataList.get(nextMediaPos);
            } while (nextPlaylistData.getIsMediaPublished() == 0);
            hasNextMedia = true;
            String contentTitle = nextPlaylistData.getTitle();
            String contentTypeId = nextPlaylistData.getContentTypesId();
            String contentUniqId = nextPlaylistData.getMovieUniqeId();
            String streamUniqId = nextPlaylistData.getMovieStreamUniqId();
            String posterForTv = nextPlaylistData.getPosterForTv();
            String story = nextPlaylistData.getStory();
            String season = nextPlaylistData.getEpisodeNumber();
            String episode = nextPlaylistData.getSeriesNumber();
            nextMediaData = new GetMediaQueueOutput.MediaQueueData(contentTitle,
                    contentTypeId, contentUniqId, streamUniqId, posterForTv, story,
                    "nextPlaylistData.getStory()", season, episode);
            nextMediaData.setPosterForTv(posterForTv);
        }

        // With no neighbour in either direction, auto-play is switched off; otherwise posters and
        // titles are loaded and the queue is marked ready.
        if (!hasPrevMedia && !hasNextMedia) {
            isAutoPlayEnabled = false;
        } else {
            prepareUpNext();
            isMediaQueuePrepared = true;
        }
    }

    private void initializePlayer() {
        // The player and track selector are created only when absent, so calling this after
        // releasePlayer builds fresh ones and calling it with a live player reuses it.
        if (player == null) {
            mTrackSelector = new DefaultTrackSelector(this);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters());

            player = new SimpleExoPlayer.Builder(this)
                    .setTrackSelector(mTrackSelector)
                    .build();
        }

        playerView.setPlayer(player);

        MediaSource mediaSource = createMediaSource(videoUrl, drmLicenseUrl);
        // Restores the window and position saved by releasePlayer before the new source is set; on
        // first start both are zero.
        player.seekTo(currentWindow, playbackPosition);
        player.addListener(playbackStateListener);
        player.setMediaSource(mediaSource);
        player.prepare();

        // A new media session is made on each initialization, and the connector routes system
        // media commands to the player.
        mediaSession = new MediaSessionCompat(this, "sample");
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(player);
        // Resume playback seeks to the data model's saved position in seconds, converted to
        // milliseconds; it comes after the earlier seek, so it takes precedence.
        if (Util.resume_playback) {
            player.seekTo(TimeUnit.SECONDS.toMillis(Util.dataModel.getPlayPos()));
        }
        // Subtitle parsing is started before playback so captions can appear from the first
        // display tick.
        videoPrepared();
        player.play();
        // URLs containing .m3u8 are treated as live: the controller is hidden, the time bar cannot
        // take focus, and the LIVE label is shown.
        if (Util.dataModel.getVideoUrl().contains(".m3u8")) {
            isLiveContent = true;
        }
        if (isLiveContent) {
            playerView.hideController();
            defaultTimeBar.setFocusable(false);
            text_view_live.setVisibility(View.VISIBLE);
        }
        // Resumed playback opens with a "halfplay" report of zero played length at the resume
        // point, and START_TIME is set there so the next report measures from it; fresh playback
        // sends "start".
        if (Util.resume_playback) {
            START_TIME = Util.dataModel.getPlayPos();
            VideoLog("halfplay", 0, Util.dataModel.getPlayPos());
        } else {
            VideoLog("start", 0, 0);
        }
        time_elapsed_since_last_log = 0;
    }

    /**
     * Chooses a MIME type from the licence and URL: HLS for .m3u8 without a licence, MP4 otherwise
     * without a licence, and DASH when a licence is given; the licence URI and Widevine UUID are
     * attached to the item.
     */
    private MediaItem getMediaItem(String videoUrl, String drmLicenseUrl) {
        String mimeType;
        if (drmLicenseUrl == null || drmLicenseUrl.trim().length() == 0) {
            if (videoUrl.contains(".m3u8")) {
                mimeType = MimeTypes.APPLICATION_M3U8;
            } else {
                mimeType = MimeTypes.APPLICATION_MP4;
            }
        } else {
            mimeType = MimeTypes.APPLICATION_MPD;
        }
        return new MediaItem.Builder()
                .setUri(videoUrl)
                .setMimeType(mimeType)
                .setDrmLicenseUri(drmLicenseUrl)
                .setDrmUuid(C.WIDEVINE_UUID)
                .build();
    }

    /**
     * Replaces the source on the existing player and keeps playback near the captured position,
     * landing 100 ms earlier, using the current licence URL.
     */
    public void changeSource(String videoUrl) {
        if (player != null) {

            long currentPosition = player.getCurrentPosition();
            MediaSource mediaSource = createMediaSource(videoUrl, drmLicenseUrl);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.seekTo(currentPosition - 100);
            player.play();
        }
    }

    /**
     * Built once in onCreate and shared by every media source factory in this class.
     */
    private DataSource.Factory dataSourceFactory;


    /**
     * The position indexes SubTitlePath; an empty list or an "Off" entry stops the display loop
     * and hides the text. Otherwise the format is detected, the file is parsed asynchronously, and
     * the loop restarts when parsing finishes.
     */
    public void startSubtitle(int position) {

        if (SubTitlePath.size() == 0 || SubTitlePath.get(position).equals("Off")) {
            if (subtitleDisplayHandler != null) {

                subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
                subtitle_text_view.setVisibility(View.GONE);
            }
            return;
        }

        // Removing pending callbacks first keeps a single subtitleProcessor chain running on the
        // handler.
        if (subtitleDisplayHandler != null) {

            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
        }

        if (SubTitlePath.size() > 0) {
            checkSubTitleParsingType(SubTitlePath.get(position));
            // The handler is created on the calling thread (the main thread here), so the display
            // loop runs on the UI thread.
            subtitleDisplayHandler = new Handler();
            Log.v(TAG, "Subtitle Size => " + SubTitlePath.size());
            subsFetchTask = new SubtitleProcessingTask(SubTitlePath.get(position));
            subsFetchTask.execute();
        }

    }

    /**
     * Looks for a numbered SRT layout by reading lines until one parses as the integer 1. A match
     * sets callWithoutCaption to false; otherwise it stays true.
     */
    public void checkSubTitleParsingType(String SubTitlePath) {
        callWithoutCaption = true;
        File file = new File(String.valueOf(SubTitlePath));
        BufferedReader br = null;

        try {
            FileInputStream is = new FileInputStream(String.valueOf(file));
            InputStreamReader itr = new InputStreamReader(is);
            br = new BufferedReader(itr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String line = null;
        try {
            line = br.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each failed parse reads the next line and setting i to 6 ends the loop, giving at most
        // five attempts; a line holding another number such as 2 is not advanced past, so it is
        // re-checked until the attempts run out.
        for (int i = 1; i < 6; i++) {
            try {
                if (Integer.parseInt(line.toString().trim()) == 1) {
                    callWithoutCaption = false;
                    i = 6;
                }
            } catch (Exception e) {
                try {
                    line = br.readLine();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the selected subtitle file off the main thread into the shared srt field, then starts
     * the display loop on the main thread.
     */
    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {
        String Subtitle_Path = "";

        public SubtitleProcessingTask(String start) {
            this.Subtitle_Path = start;
        }

        @Override
        protected Void doInBackground(Void... voids) {


            try {

                File file = new File(String.valueOf(Subtitle_Path));

                FileInputStream is = new FileInputStream(String.valueOf(file));

                // The parser is chosen from the flag set by checkSubTitleParsingType, which
                // startSubtitle runs just before this task.
                if (callWithoutCaption) {
                    Log.v(TAG, "SubTitlePath==============callWithoutCaption");

                    FormatSRT_WithoutCaption formatSRT = new FormatSRT_WithoutCaption();

                    srt = formatSRT.parseFile("sample", is);

                } else {
                    Log.v(TAG, "SubTitlePath==============callWithCaption");

                    FormatSRT formatSRT = new FormatSRT();
                    srt = formatSRT.parseFile("sample", is);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The display loop is started only when srt holds parsed captions; the text view is
            // cleared first so no old caption lingers.
            if (srt != null) {
                subtitle_text_view.setText("");
                subtitleDisplayHandler.post(subtitleProcessor);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Re-runs every 3000 ms. While playWhenReady is set, it scans captions in the order
     * captions.values() returns them and shows the first one spanning the current millisecond.
     * Example: at 12000 ms, a caption spanning 10000 to 13000 is shown. Captions that have already
     * ended hide the view until a match is found, and changes can show up to three seconds late.
     */
    public Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (player.getPlayWhenReady()) {

                    int currentPosition = (int) player.getCurrentPosition();
                    for (Caption caption : srt.captions.values()) {
                        if (currentPosition >= caption.start.mseconds && currentPosition <= caption.end.mseconds) {
                            onTimedText(caption);
                            break;
                        } else {
                            if (currentPosition > caption.end.mseconds)
                                onTimedText(null);
                        }
                    }
                }
            }
            subtitleDisplayHandler.postDelayed(this, 3000);
        }
    };

    /**
     * A null caption makes the view INVISIBLE, keeping its layout space. Otherwise the caption's
     * HTML is resolved, a newline is appended, and SubBackgroundSpan covers the whole string.
     */
    public void onTimedText(Caption caption) {
        if (caption == null) {
            subtitle_text_view.setVisibility(View.INVISIBLE);
            return;
        } else {
            subtitle_text_view.setVisibility(View.VISIBLE);

        }

        String text = Html.fromHtml(caption.content.trim()) + "\n";
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new SubBackgroundSpan(this), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle_text_view.setText(spannableString);

    }

    /**
     * Called from initializePlayer before play; starts subtitles at the remembered selection when
     * any path exists.
     */
    public void videoPrepared() {

        if (SubTitlePath.size() > 0) {
            startSubtitle(Util.selected_subtitle);
        }
    }

    /**
     * Enables each available neighbour button, loads its poster with a fallback drawable, and sets
     * the titles. It runs once when the queue is known and again just before the auto-play prompt
     * is shown.
     */
    public void prepareUpNext() {
        if (hasNextMedia) {
            image_view_next.setEnabled(true);
            image_view_next.setFocusable(true);
            Glide.with(this)
                    .load(nextMediaData.getPosterForTv())
                    .error(R.drawable.languageimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(next_media_image);
            next_media_text.setText(nextMediaData.getContentTitle());
            auto_play_text.setText("Next: " + nextMediaData.getContentTitle());
        }
        if (hasPrevMedia) {
            image_view_prev.setEnabled(true);
            image_view_prev.setFocusable(true);
            Glide.with(this)
                    .load(prevMediaData.getPosterForTv())
                    .error(R.drawable.languageimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(prev_media_image);
            prev_media_text.setText(prevMediaData.getContentTitle());
        }
    }

    /**
     * Hands the chosen queue item and its playlist index to AutoPlayActivity, then closes this
     * screen; onDestroy then releases the player and sends the final report. An index of -1 is
     * accepted by the annotation.
     */
    private void playQueuedMedia(GetMediaQueueOutput.MediaQueueData mediaQueueData,
                                 @IntRange(from = -1) int currentPlaylistItemPosition) {
        Intent i;
        i = new Intent(mContext, AutoPlayActivity.class);
        i.putExtra("isPlayList", isPlayList);
        i.putExtra("media_queue_data", mediaQueueData);
        i.putExtra("current_playlist_item_position", currentPlaylistItemPosition);
        i.putExtra("parent_title", mSelectedMovie.getParentTitle());
        startActivity(i);
        finishAfterTransition();
    }

    /**
     * Checks run in a fixed order: live filtering, the auto-play prompt, back, center/enter,
     * D-pad, then media keys. An earlier match decides the event, so reordering changes which keys
     * reach the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For live content only back, escape and play/pause/stop pass to normal dispatch; every
        // other key is consumed.
        if (isLiveContent) {
            if (liveAcceptableEvents(event)) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        }

        // While the prompt shows, back closes it and brings the controller back; center, enter,
        // left and right reach the focused view; other keys are swallowed.
        if (auto_play_controls.getVisibility() == View.VISIBLE) {
            if (endAutoPlayAcceptableEvents(event)) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    auto_play_controls.setVisibility(View.GONE);
                    playerView.showController();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                return true;
            }
        }

        // Back with the controller visible only hides it and does not pass the event on, so that
        // press does not leave the player.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (playerView.isControllerVisible()) {
                playerView.hideController();
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        // On key-down: with the time bar focused, play toggles and the preview hides; a focused
        // skip-intro button receives a normal click; a hidden controller is shown with focus on
        // the progress bar. Key-up events fall through to normal dispatch at the end.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (defaultTimeBar.hasFocus()) {
                    player.setPlayWhenReady(!player.isPlaying());
                    thumb_image_view.setVisibility(View.GONE);
                    return true;
                } else if (skip_intro_text.isFocused()) {
                    return super.dispatchKeyEvent(event);
                } else if (!playerView.isControllerVisible()) {
                    playerView.showController();
                    findViewById(R.id.exo_progress).requestFocus();
                    return false;
                } else {
                    if (defaultTimeBar.isFocused()) {
                        player.setPlayWhenReady(!player.isPlaying());
                        return false;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }
            }
        } else if (dPadClicked(event) && !isLiveContent) {
            playerView.showController();
            return super.dispatchKeyEvent(event);
        } else if (isMediaButtonEvents(event) && !isLiveContent) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handleMediaButtonEvents(event);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * True for the four D-pad direction keys; center is handled separately.
     */
    private boolean dPadClicked(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * Keys allowed through while a live stream is playing.
     */
    private boolean liveAcceptableEvents(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP;
    }

    /**
     * Keys allowed through while the auto-play prompt is visible.
     */
    private boolean endAutoPlayAcceptableEvents(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * Hardware media keys handled by handleMediaButtonEvents.
     */
    private boolean isMediaButtonEvents(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT;
    }

    /**
     * Play and pause act only when the state differs; play/pause flips playWhenReady. Stop
     * releases the player, which sends the final report, and closes the screen. Previous and next
     * use the same guards as the on-screen buttons.
     */
    private void handleMediaButtonEvents(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (player != null) {
                    if (!player.isPlaying()) {
                        player.play();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (player != null) {
                    player.stop();
                    playerView.hideController();
                    releasePlayer();
                    finishAfterTransition();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                rewind();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                fastForward();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (isMediaQueuePrepared) {
                    if (hasPrevMedia && prevMediaData != null) {
                        playQueuedMedia(prevMediaData, prevMediaPos);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (isMediaQueuePrepared) {
                    if (hasNextMedia && nextMediaData != null) {
                        playQueuedMedia(nextMediaData, nextMediaPos);
                    }
                }
                break;
        }
    }

    private void rewind() {
        if (player != null) {
            // Seeks back 10 seconds only when the result is positive. Example: at 7000 ms the
            // target is -3000, so nothing happens.
            long position = player.getCurrentPosition() - single_skip_time;
            if (position > 0) {
                player.seekTo(position);
            }
        }
    }

    private void fastForward() {
        if (player != null) {
            // Seeks forward only when the target is before the duration. Example: at 55000 ms of
            // 60000, the target 65000 is ignored.
            long position = player.getCurrentPosition() + single_skip_time;
            if (position < player.getDuration()) {
                player.seekTo(position);
            }
        }
    }

    /**
     * True when any overlay control, including the skip-intro button, holds focus.
     */
    private boolean playerControlsFocused() {
        return image_view_more.isFocused() ||
                image_view_subs.isFocused() ||
                image_view_resolution.isFocused() ||
                image_view_multi_audio.isFocused() ||
                image_view_prev.isFocused() ||
                image_view_next.isFocused() ||
                skip_intro_text.isFocused();
    }

    /**
     * Requests the server queue for the current stream with the auth token, language and country;
     * the reply arrives in onGetMediaQueuePostExecuteCompleted.
     */
    private void getMediaQueueData() {
        GetMediaQueueInput queueInput = new GetMediaQueueInput();
        queueInput.setAuthToken(Util.authTokenStr.trim());
        queueInput.setStream_uniq_id(Util.dataModel.getStreamUniqueId());
        queueInput.setContent_info("1");
        queueInput.setLangCode(preferenceManager.getLanguageidFromPref());
        queueInput.setCountry(preferenceManager.getCountryCodeFromPref());
        new GetMediaQueueAsyncTask(queueInput, this)
                .execute();
    }

    @Override
    public void onGetMediaQueuePreExecuteStarted() {

    }

    @Override
    public void onGetMediaQueuePostExecuteCompleted(GetMediaQueueOutput getMediaQueueOutput,
                                                    int statusCode, String status) {
        // Replies that arrive after the activity starts finishing are ignored. Status 200 copies
        // the neighbour flags and data and enables navigation; any other status disables
        // auto-play.
        if (!isFinishing()) {
            if (statusCode == 200) {
                hasNextMedia = getMediaQueueOutput.isHasNextMedia();
                nextMediaData = getMediaQueueOutput.getNextMediaData();
                hasPrevMedia = getMediaQueueOutput.isHasPrevMedia();
                prevMediaData = getMediaQueueOutput.getPrevMediaData();
                prepareUpNext();
                isMediaQueuePrepared = true;
            } else {
                hasNextMedia = false;
                hasPrevMedia = false;
                isAutoPlayEnabled = false;
            }
        }
    }

    /**
     * Pauses playback while the options fragment is open; it resumes through the selection
     * callbacks or onDialogCancelled.
     */
    private void showOptionsDialog(String type, ArrayList<String> optionList, int selectedPosition) {
        player.pause();
        FragmentManager fm = getSupportFragmentManager();
        PlayerOptionsFragment playerOptionsFragment =
                PlayerOptionsFragment.newInstance(type, optionList, selectedPosition);
        playerOptionsFragment.setPlayerOptionsSelectedListener(this);
        playerOptionsFragment.show(fm,
                "fragment_player_options");
    }

    /**
     * Runs on the first READY state, after tracks are mapped. It collects every format of each
     * audio renderer as "name:language", removes duplicates while keeping order, and shows the
     * audio button and selects entry 0 when more than one remains.
     */
    private void getEmbeddedAudioTracks() {
        audioTrackCodes.clear();
        audioTracks.clear();
        audioTrackNames.clear();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
                if (rendererTrackGroups.length == 0) {
                    continue;
                }
                // Renderer index i is the same in the mapped track info and the player, so the
                // player reports the renderer's type for that index.
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_AUDIO) {
                    List<String> trackLanguages = new ArrayList<>();
                    for (int j = 0; j < rendererTrackGroups.length; j++) {
                        TrackGroup trackGroup = rendererTrackGroups.get(j);
                        if (trackGroup.length > 0) {
                            for (int k = 0; k < trackGroup.length; k++) {
                                Format audioFormat = trackGroup.getFormat(k);
                                TrackNameProvider trackNameTrackNameProvider =
                                        Assertions.checkNotNull(
                                                new DefaultTrackNameProvider(this.getResources()));
                                if (audioFormat.language != null) {
                                    Log.v("Audio Language Codes", audioFormat.language);
                                }
                                Log.v("Audio Languages", trackNameTrackNameProvider.getTrackName(audioFormat));
                                String trackName = trackNameTrackNameProvider.getTrackName(audioFormat);
                                trackLanguages.add(trackName + ":" + audioFormat.language);
                                audioTracks.add(audioFormat.language);
                                // Display names keep only the text before the first comma of the
                                // provider's name, for example "X, Stereo" becomes "X".
                                audioTrackNames.add(trackNameTrackNameProvider.getTrackName(audioFormat).split(",")[0]);
                            }
                        }
                    }
                    // LinkedHashSet drops repeated "name:language" strings while keeping
                    // first-seen order, so index 0 is the first distinct track.
                    Set<String> audioLangSet = new LinkedHashSet<>(trackLanguages);
                    audioTrackCodes = new ArrayList<>(audioLangSet);
                    if (audioTrackCodes.size() > 1) {
                        hasMultiAudio = true;
                        image_view_multi_audio.setVisibility(View.VISIBLE);
                        changeAudioTrack(0);
                    }
                }
            }
        }
    }

    /**
     * Called from onPause. It pauses, sends "halfplay" while before the end or "complete" at the
     * end, then restarts the log window and stops the timer. Example: started at 120 s and paused
     * at 300 s of 3600 gives played 180, resume 300.
     */
    public void pausePlayerOnHomePressed() {
        if (player != null) {
            player.pause();
            if (playerDuration() > playerCurrentPosition()) {
                VideoLog("halfplay", getPlayedLength(), playerCurrentPosition());
            } else
                VideoLog("complete", getPlayedLength(), 0);

            START_TIME = playerCurrentPosition();
            time_elapsed_since_last_log = 0;
        }
        stopTimerTask();
    }

    /**
     * Called from onStart when the player survived; it restarts the timer and resumes 100 ms
     * before the current position.
     */
    public void resumeFromHome() {
        startTimer();
        if (player != null) {
            player.seekTo(player.getCurrentPosition() - 100);
            player.play();
        }
    }

    /**
     * First tick after 1 s, then every second. stopTimerTask cancels only the timer held in the
     * field, so the previous one needs stopping before this runs again.
     */
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * The Timer thread only posts to threadHandler; the work runs on the UI thread, where views
     * and the player are touched.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                threadHandler.post(new Runnable() {
                    public void run() {
                        if (player != null) {
                            int playerCurrentPosition = playerCurrentPosition();
                            int playerDuration = playerDuration();
                            time_elapsed_since_last_log += 1;
                            // Nothing beyond the counter happens while seeking or at position 0
                            // seconds, which covers the startup moment before playback advances.
                            if (!isSeeking && playerCurrentPosition > 0) {
                                if (mSelectedMovie.isSkipIntroEnabled() &&
                                        playerCurrentPosition > skip_intro_start_time &&
                                        playerCurrentPosition < skip_intro_end_time) {
                                    // The skip-intro button is shown and focused once per window
                                    // pass; outside the window it is hidden on each tick.
                                    if (skipIntroFirst) {
                                        skip_intro_text.setVisibility(View.VISIBLE);
                                        skip_intro_text.requestFocus();
                                        skipIntroFirst = false;
                                    }
                                } else {
                                    skip_intro_text.setVisibility(View.GONE);
                                }

                                // Completion is detected when whole-second position equals
                                // whole-second duration, so it fires during the final second.
                                if (playerCurrentPosition == playerDuration) {
                                    VideoLog("complete", getPlayedLength(), 0);
                                } else {
                                    if (time_elapsed_since_last_log >= LOG_DURATION_SECS && isPlaying()) {
                                        VideoLog("halfplay", getPlayedLength(), playerCurrentPosition());
                                        START_TIME = playerCurrentPosition();
                                        time_elapsed_since_last_log = 0;
                                    }
                                    if (isAutoPlayEnabled && isMediaQueuePrepared && hasNextMedia) {
                                        if (playerCurrentPosition != playerDuration) {
                                            // Example: at 3370 s of 3600, 230 seconds remain,
                                            // which is under 240, so the prompt is scheduled 900
                                            // ms later and then marks itself shown.
                                            int timeLeftForEndingOfCurrentVideo = (int) (playerDuration - playerCurrentPosition);
                                            logD(TAG, "run: " + timeLeftForEndingOfCurrentVideo);
                                            if (timeLeftForEndingOfCurrentVideo < showEndAutoPlayTime && showEndAutoPlay) {
                                                threadHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showEndAutoPlay = false;
                                                        prepareUpNext();
                                                        playerView.hideController();
                                                        auto_play_controls.setVisibility(View.VISIBLE);
                                                        auto_play_text.requestFocus();
                                                    }
                                                }, 900);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                });
            }
        };
    }

    /**
     * Seconds played since the last report; it goes negative after a backward jump, for example
     * START_TIME 300 and position 250 give -50.
     */
    private int getPlayedLength() {
        return (playerCurrentPosition() - START_TIME);
    }

    /**
     * Converts milliseconds to whole seconds by truncation, for example 12999 ms gives 12; returns
     * 0 without a player.
     */
    public int playerCurrentPosition() {
        if (player != null) {
            return (int) (player.getCurrentPosition()) / 1000;
        }
        return 0;
    }

    public int playerCurrentPositionMillis() {
        if (player != null) {
            return (int) (player.getCurrentPosition());
        }
        return 0;
    }

    /**
     * Duration in whole seconds, compared against playerCurrentPosition for completion and
     * remaining time.
     */
    public int playerDuration() {
        if (player != null) {
            return (int) (player.getDuration()) / 1000;
        }
        return 0;
    }

    /**
     * Duration in milliseconds, used as the denominator for the thumbnail position.
     */
    public int playerDurationMillis() {
        if (player != null) {
            return (int) (player.getDuration());
        }
        return 0;
    }

    /**
     * Requires the READY state and playWhenReady, so buffering counts as not playing and periodic
     * reports wait.
     */
    public boolean isPlaying() {
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    /**
     * Sends the final report with the closed-stream flag, saves window and position for a later
     * initializePlayer, detaches the listener, releases the player and stops the timer. A repeated
     * call skips the player part because the field is null.
     */
    private void releasePlayer() {
        if (mediaSession != null) {
            mediaSession.release();

        }
        if (player != null) {
            isActiveStreamClosed = "1";
            if (playerDuration() > playerCurrentPosition()) {
                VideoLog("halfplay", getPlayedLength(), playerCurrentPosition());
            } else
                VideoLog("complete", getPlayedLength(), 0);
            START_TIME = playerCurrentPosition();
            time_elapsed_since_last_log = 0;
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
        stopTimerTask();
    }

    /**
     * Records the chosen index and sets the text after ':' as the preferred audio language, for
     * example "English:en" selects "en"; the track selector then re-selects tracks.
     */
    private void changeAudioTrack(int position) {
        Util.selected_audio = position;
        String[] audioTrackSplit = audioTrackCodes.get(position).trim().split(":");
        mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                .setPreferredAudioLanguage(audioTrackSplit[1]));
    }

    /**
     * Without a licence, DRM is unsupported and the URL picks HLS (.m3u8 anywhere in it) or
     * progressive playback. With a licence, a DefaultDrmSessionManager fetching keys over HTTP
     * feeds a DASH source.
     */
    private MediaSource createMediaSource(String videoUrl, String drmLicenseUrl) {
        DrmSessionManager drmSessionManager;
        if (drmLicenseUrl == null || drmLicenseUrl.trim().length() == 0) {
            drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        } else {
            HttpMediaDrmCallback mediaDrmCallback = createMediaDrmCallback(drmLicenseUrl);
            drmSessionManager = new DefaultDrmSessionManager.Builder().build(mediaDrmCallback);
        }
        Uri videoUri = Uri.parse(videoUrl);
        MediaItem mediaItem = new MediaItem.Builder().setUri(videoUri).build();
        MediaSource dataSource;
        if (drmLicenseUrl == null || drmLicenseUrl.trim().length() == 0) {
            //For both mp4 and m3u8
            if (videoUrl.contains(".m3u8")) {
                dataSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(mediaItem);
            } else {
                dataSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(mediaItem);
            }
        } else {
            dataSource = new DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(drmSessionManager)
                    .createMediaSource(mediaItem);
        }
        return dataSource;
    }

    /**
     * Picks the source factory from ExoPlayer's content-type inference on the URI and extension;
     * any other type throws IllegalStateException.
     */
    private MediaSource createLeafMediaSource(
            Uri uri, String extension, DrmSessionManager drmSessionManager) {
        @C.ContentType int type = com.google.android.exoplayer2.util.Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return
                        new SsMediaSource.Factory(dataSourceFactory)
                                .setDrmSessionManager(drmSessionManager)
                                .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Maps player state changes to UI: a spinner while buffering, timer and audio-track scan on
     * the first READY, and the end-of-content routing.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            String stateString;
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case ExoPlayer.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    // isFirstTime limits the timer start and audio scan to the first READY; the
                    // retry dialog resets it for a rebuilt player.
                    if (isFirstTime) {
                        isFirstTime = false;
                        startTimer();
                        getEmbeddedAudioTracks();
                    }
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case ExoPlayer.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    // At the end, a post-roll ad is launched when the data model's ad network id
                    // and post-roll flag are both 1, the content has no licence, and it is not a
                    // playlist. Otherwise auto-play moves to the next item when ready, or the
                    // screen closes.
                    if (Util.dataModel.getAdNetworkId() == 1
                            && Util.dataModel.getPostRoll() == 1
                            && Util.ylicence.trim().length() == 0
                            && !isPlayList) {
                        Intent i = new Intent(mContext, AdPlayerActivity.class);
                        i.putExtra("playbackstate", "4");
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    } else if (isAutoPlayEnabled && isMediaQueuePrepared
                            && hasNextMedia && nextMediaData != null) {
                        playerView.hideController();
                        auto_play_controls.setVisibility(View.GONE);
                        playQueuedMedia(nextMediaData, nextMediaPos);
                    } else {
                        finishAfterTransition();
                    }
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "Changed state to " + stateString);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Falling behind a live window rebuilds the source on the current player; other errors
            // open the retry dialog.
            if (isBehindLiveWindow(error)) {
                initializePlayer();
            } else {
                showPlayerErrorDialog();
            }
        }
    }

    /**
     * Restarts parsing for the chosen index, remembers it for later restarts, and resumes playback
     * paused by the dialog.
     */
    @Override
    public void onSubtitleSelected(int position) {
        Log.d(TAG, "New Subtitle Position => " + position);
        subtitle_text_view.setVisibility(View.VISIBLE);
        startSubtitle(position);
        Util.selected_subtitle = position;
        player.play();
    }

    @Override
    public void onMultiAudioSelected(int position) {
        Log.d(TAG, "New Audio Position => " + position);
        changeAudioTrack(position);
        player.play();
    }

    /**
     * Stores the chosen index, replaces the data model's URL so later reads use the new quality,
     * and swaps the source while keeping position.
     */
    @Override
    public void onResolutionSelected(int position) {
        Log.d(TAG, "New Subtitle Position => " + position);
        Util.selected_resolution = position;
        String quality = Util.dataModel.getResolutionUrl().get(position);
        Util.dataModel.setVideoUrl(quality);
        changeSource(quality);
    }

    @Override
    public void onDialogCancelled() {
        player.play();
    }

    /**
     * Releasing first sends the final report with the closed-stream flag before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
    }

    /**
     * The first start builds the player; later starts resume the existing one, restarting the
     * timer stopped in onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mediaSession != null) {
            mediaSession.setActive(true);
        }
        if (player == null) {
            initializePlayer();
        } else {
            resumeFromHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus also starts playback when focus is granted.
        requestAudioFocus();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Util.adDirectedFrom is compared with the post-roll and mid-roll values. After a
        // post-roll, the ad is relaunched if unfinished; otherwise auto-play continues or the
        // screen closes. After a mid-roll, playback returns to the position startAdd stored.
        if (Util.adDirectedFrom == Util.AD_DIRECTED_FROM.POST_ROLL) {
            if (Util.dataModel.getPostRoll() == 1 && !Util.postRollFinished) {
                Intent i = new Intent(PlayerActivity.this, AdPlayerActivity.class);
                i.putExtra("playbackstate", "4");
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            } else {
                if (Util.postRollFinished
                        && isAutoPlayEnabled && isMediaQueuePrepared
                        && hasNextMedia && nextMediaData != null) {
                    playerView.hideController();
                    auto_play_controls.setVisibility(View.GONE);
                    playQueuedMedia(nextMediaData, nextMediaPos);
                } else {
                    finish();
                }
            }
        } else if (Util.adDirectedFrom == Util.AD_DIRECTED_FROM.MID_ROLL) {
            player.seekTo(TimeUnit.SECONDS.toMillis(Util.dataModel.getPlayPos()));
        }
    }

    /**
     * Sends a report and stops the timer before the activity loses the foreground.
     */
    @Override
    public void onPause() {
        pausePlayerOnHomePressed();
        super.onPause();
    }

    /**
     * Deactivates the media session and gives up audio focus; the player itself is kept for
     * onStart.
     */
    @Override
    public void onStop() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
        abandonAudioFocus();
        super.onStop();
    }

    /**
     * Clears pending threadHandler runnables, such as a scheduled auto-play prompt, and the
     * subtitle loop so neither runs after teardown.
     */
    @Override
    protected void onDestroy() {
        logD(TAG, "onDestroy Called");
        releasePlayer();
        threadHandler.removeCallbacksAndMessages(null);
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
        }
        super.onDestroy();
    }

    /**
     * Only a permanent loss is handled: playback pauses and the player is released 30 seconds
     * later; transient losses are ignored.
     */
    private void setupAudioFocusChangeListener() {
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d(TAG, "Audio Focus Status => " + focusChange);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (player != null) {
                        player.pause();
                    }

                    // Release the player if focus is not regained within 30 seconds.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releasePlayer();
                        }
                    }, TimeUnit.SECONDS.toMillis(30));
                }
            }
        };
    }

    /**
     * Requests music-stream focus; on success an existing player is started.
     */
    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int requestResult = audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (player != null) {
                player.play();
            }
        }
    }

    //This method is used to release audio focus. It will be called from onStop().
    public void abandonAudioFocus() {
        // The same listener instance passed to requestAudioFocus is given here so the system can
        // match the request.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(afChangeListener);
    }

    /**
     * Only source errors qualify; the cause chain is walked until a BehindLiveWindowException is
     * found or it ends.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Shows a fullscreen, non-cancelable dialog. Retry rebuilds the player at the last position;
     * the other button releases the player and closes the screen.
     */
    public void showPlayerErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.player_error_dialog_layout, null);
        Button positiveButton = customView.findViewById(R.id.positive_button);
        Button negativeButton = customView.findViewById(R.id.negative_button);
        TextView message = customView.findViewById(R.id.textViewMessage);
        message.setText("Playback Error");
        alertDialog.setView(customView);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources()
                .getColor(R.color.full_dialog_bg_semi_trans)));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (player != null) {
                    // The position is read before releasePlayer nulls the player. The rebuilt
                    // player resumes from the playbackPosition saved during release, and resetting
                    // isFirstTime makes the next READY restart the timer and audio scan.
                    int current_position = (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
                    Util.dataModel.setPlayPos(current_position);
                    releasePlayer();
                    isFirstTime = true;
                    initializePlayer();
                }
            }
        });
        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();
            releasePlayer();
            finishAfterTransition();
        });
        dialog.show();
    }

    /**
     * License requests go through a new HTTP data source factory.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl) {
        HttpDataSource.Factory licenseDataSourceFactory = buildHttpDataSourceFactory();
        return new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
    }

    /**
     * Properties are flat name/value pairs; the loop bound drops an unpaired trailing name, so
     * ["X-A","1","X-B"] sets only X-A=1.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl, String[] keyRequestPropertiesArray) {
        HttpDataSource.Factory licenseDataSourceFactory = buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        return drmCallback;
    }

    /**
     * DefaultDataSourceFactory wraps the HTTP factory so network URLs use it while local file and
     * content URIs are also readable.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory();
    }

    /**
     * Each created source reads from the app's bundled assets.
     */
    public DataSource.Factory buildAssetDataSourceFactory() {
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(PlayerActivity.this);
            }
        };
    }

    /**
     * Mid-roll polling timer, started in initData only for non-DRM, non-playlist content with
     * mid-roll positions.
     */
    private Timer adTimer;
    private TimerTask adTimerTask;

    private void adTimerMethod() {
        this.runOnUiThread(playerProgressCheck);
    }

    /**
     * The whole-second position is stored as the data model's play position, which onResume seeks
     * back to after the ad; the subtitle lists and mid-roll flag go to the ad screen.
     */
    private void startAdd(long currentPosition) {
        resumePos = Integer.valueOf(String.valueOf(currentPosition));
        Util.dataModel.setPlayPos(resumePos);
        Intent intent = new Intent(getApplicationContext(), AdPlayerActivity.class);
        intent.putExtra("SubTitleName", SubTitleName);
        intent.putExtra("SubTitlePath", SubTitlePath);
        intent.putExtra("isMidRoll", true);
        intent.putExtra("resumePos", resumePos);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    // Checks every second whether a mid-roll ad is due at the current position.
    private final Runnable playerProgressCheck = new Runnable() {
        public void run() {
            if (player != null) {
                if (player.isPlaying()) {
                    // Positions are matched as strings of whole seconds, so "600" matches anywhere
                    // from 600000 to 600999 ms while playing.
                    long currentPosition = player.getCurrentPosition() / 1000;
                    if (Util.dataModel.getMidRollPositions().contains(String.valueOf(currentPosition))) {
                        startAdd(currentPosition);
                    }
                    // The timer is cancelled once the mid-roll list is empty, checked only while
                    // playing.
                    if (Util.dataModel.getMidRollPositions().size() == 0) {
                        adTimer.cancel();
                    }
                }
            }
        }
    };


    /**
     * Sends one watch report as an HTTP GET to the videoLogNew endpoint on a background thread,
     * then stores the returned log_id in the shared videoLogId for the next report.
     */
    private class VideoLog extends AsyncTask<Void, Void, Void> {
        private String userIdStr, ipAddressStr;
        private String responseStr, movieId, episodeId, watchStatus,
                restrict_stream_id;
        int resume_position, played_length;
        boolean stream_restricted;

        /**
         * Runs on the calling thread and copies all values from the model, so later changes to
         * fields do not alter this report.
         */
        public VideoLog(Logmodel logModel) {
            this.userIdStr = preferenceManager.getUseridFromPref();
            this.ipAddressStr = ip_pref.getString("IP", null);
            this.movieId = logModel.getMovieId();
            this.episodeId = logModel.getEpisodeId();
            this.watchStatus = logModel.getWatchStatus();
            videoLogId = logModel.getVideoLogId();
            restrict_stream_id = logModel.getRestrict_stream_id();
            played_length = logModel.getPlayedLength();
            stream_restricted = logModel.isStream_restricted();
            resume_position = logModel.getResumeposition();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpUrl.Builder httpBuider = HttpUrl.parse(Util.rootUrl() + "videoLogNew").newBuilder();

            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            if (userIdStr != null) {
                httpBuider.addQueryParameter("user_id", userIdStr.trim());
            }
            httpBuider.addQueryParameter("ip_address", ipAddressStr.trim());
            httpBuider.addQueryParameter("movie_id", movieId.trim());
            httpBuider.addQueryParameter("episode_id", episodeId.trim());
            httpBuider.addQueryParameter("watch_status", watchStatus);
            // device_type is chosen from AppConfig.DEVICE_TYPE_2.
            if (AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.ANDROID) {
                httpBuider.addQueryParameter("device_type", "8");
            } else {
                httpBuider.addQueryParameter("device_type", "9");
            }
            httpBuider.addQueryParameter("log_id", videoLogId);
            if (Util.trailerplay) {
                httpBuider.addQueryParameter("content_type", "2");
            }
            // Restricted streams add the restriction id and the closed flag, which releasePlayer
            // sets to "1" for the final report.
            if (stream_restricted) {
                httpBuider.addQueryParameter("is_streaming_restriction", "1");
                httpBuider.addQueryParameter("restrict_stream_id", restrict_stream_id);
                httpBuider.addQueryParameter("is_active_stream_closed", isActiveStreamClosed);
            }
            httpBuider.addQueryParameter("played_length", String.valueOf(played_length));
            httpBuider.addQueryParameter("log_temp_id", "0");
            httpBuider.addQueryParameter("resume_time", String.valueOf(resume_position));
            // The resume position is also stored in preferences, here on the background thread.
            preferenceManager.setResumePosition(resume_position);
            String url = httpBuider.build().toString();
            JSONObject object_LogDetails = new JSONObject();
            // Query parameters are copied into a JSON object for debug output, leaving out the
            // auth token.
            try {
                List<NameValuePair> lstParamJsonArry =
                        URLEncodedUtils.parse(new URI(url),
                                String.valueOf(StandardCharsets.UTF_8));
                for (NameValuePair nameValuePair : lstParamJsonArry) {
                    // keep the auth token out of the log output
                    if (!"authToken".equals(nameValuePair.getName())) {
                        object_LogDetails.put(nameValuePair.getName(), nameValuePair.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            logD(TAG, "VideoLog Request Object at " + TimeUnit.SECONDS.toMinutes(resume_position)
                    + " min =>\n" + object_LogDetails.toString());
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();
            try {
                // A synchronous OkHttp call on the shared client; this runs in doInBackground, off
                // the main thread.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
            } catch (IOException e) {
                logD(TAG, this.getClass().getSimpleName() + " IOException :\n" + e.toString());
            }
            logD(TAG, this.getClass().getSimpleName() +
                    " Response :\n" + responseStr);
            // Reset to "0" before parsing, so any failure makes the next report start a new server
            // record.
            videoLogId = "0";
            try {
                if (responseStr != null) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A non-numeric code throws and lands in the catch, which also resets the id.
                    if (Integer.parseInt(jsonObject.optString("code")) == 200) {
                        videoLogId = jsonObject.optString("log_id");
                        restrict_stream_id = jsonObject.optString("restrict_stream_id", "0");
                        // For restricted streams the returned restrict id is saved on the data
                        // model, and the next report reads it from there.
                        if (stream_restricted) {
                            Util.dataModel.setRestrictStreamID(Integer.parseInt(restrict_stream_id));
                        }
                    } else {
                        videoLogId = "0";
                    }
                }
            } catch (Exception exe) {
                videoLogId = "0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (responseStr == null) {
                videoLogId = "0";
            }
        }
    }

    /**
     * Builds a Logmodel from the selected content and the current log id, then starts a new task.
     * AsyncTask.execute runs tasks one at a time, so reports reach the server in call order and
     * each one sees the id left by the previous.
     */
    public void VideoLog(String watch_status, int played_length, int resume_position) {
        Logmodel logmodel = new Logmodel();
        logmodel.setEpisodeId(mSelectedMovie.getEpisode_id());
        logmodel.setMovieId(mSelectedMovie.getMovieUniqueId());
        logmodel.setPlayedLength(played_length);
        logmodel.setVideoLogId(videoLogId);
        logmodel.setWatchStatus(watch_status);
        logmodel.setResumeposition(resume_position);
        // Stream restriction is taken from isStreamingAllowed as the data model reports it.
        logmodel.setStream_restricted(Util.dataModel.isStreamingAllowed());
        logmodel.setRestrict_stream_id(String.valueOf(Util.dataModel.getRestrictStreamID()));
        Log.d(TAG, "Video Log =>" +
                "\nPlayed Length: " + played_length +
                ", Resume Time: " + resume_position +
                ", Time from lats log: " + time_elapsed_since_last_log);
        videoLog = new VideoLog(logmodel);
        videoLog.execute();
    }

    /**
     * Cancels and clears the report timer; does nothing when none is running.
     */
    public void stopTimerTask() {
        if (timer != null) {

            Log.v("Dev_", "=======================================stoptimertask caled=================================");
            timer.cancel();
            timer = null;
        }
    }
}
