/*
 * Gates playback of one title. It parses a PrePlayingData JSON extra, blurs its banner into the
 * background and fills the static Util.dataModel, then takes one of two paths. A trailer is
 * fetched through getTrailerDetails. A full title runs an entitlement chain (login or register via
 * activity results, isContentAuthorized, GetMonetizationDetails, plan selection), a network speed
 * probe and finally the video details call. Each step starts the next from its completion
 * callback, so the calls run one after another, and every dead end finishes the activity. Subtitle
 * URLs are downloaded one by one into app storage, then pageNavigate launches a player and
 * finishes this screen; settings pass mainly through static Util fields, with subtitle lists and
 * the playlist flag sent as intent extras.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.controller.GetVideoDetailsAsync;
import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.model.DataModel;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.AudioPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.ui.CustomAlertDialog;
import com.home.tvod.util.BlurBuilder;
import com.home.tvod.util.LanguagePreference;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the start and completion callbacks of GetVideoDetailsAsync, which
 * callGetVideoDetailsAPI starts with this activity as the listener.
 */
public class PrePlayingActivity extends AppCompatActivity implements GetVideoDetailsAsync.GetVideoDetailsListener {

    private static final String TAG = PrePlayingActivity.class.getSimpleName();

    Context mContext;
    ImageView backgroundImageView;

    FrameLayout loadingFrame;
    ProgressBarHandler progressBarHandler;

    LanguagePreference languagePreference;
    PreferenceManager preferenceManager;
    /**
     * Set once in onCreate; every later method dereferences it, which holds because onCreate
     * finishes before reaching any step when parsing fails.
     */
    PrePlayingData prePlayingData;

    // ThreadPoolExecutor starts
    int corePoolSize = 60;
    /**
     * Field initializers run in declaration order, so these sizes must stay above workQueue and
     * threadPoolExecutor, which read them; the queue holds at most 80 waiting tasks.
     */
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * Each activity instance builds its own pool with 60 core and 80 maximum threads. Under the
     * default abort policy a task submitted while 80 threads run and 80 tasks wait is rejected
     * with RejectedExecutionException.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * SubTitleName, FakeSubTitlePath and SubTitleLanguage are filled together per subtitle entry;
     * FakeSubTitlePath holds remote URLs and is drained as a queue by the downloads.
     */
    ArrayList<String> SubTitleName = new ArrayList<>();
    /**
     * Receives local .vtt file paths as each download finishes; together with SubTitleName it is
     * what the player intents receive.
     */
    ArrayList<String> SubTitlePath = new ArrayList<>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    ArrayList<String> SubTitleLanguage = new ArrayList<>();
    /**
     * Shared by the trailer, validation and monetization tasks; checkNetworkSpeed builds a
     * separate client.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * These task handles stay null until their task is first started; showExitDialog null-checks
     * each before cancelling it.
     */
    GetTrailerUrl getTrailerUrl;
    ValidateUserDetails validateUserDetails;
    GetMonetizationDetails getMonetizationDetails;
    GetVideoDetailsAsync getVideoDetails;
    DownloadFileFromURL downloadFileFromURL;
    File mediaStorageDir;
    int ACTIVITY_REQUEST = 0;

    /**
     * Finishes with a toast when the extra is missing, blank or parses to null; otherwise it shows
     * the blurred banner, rebuilds Util.dataModel and starts the trailer or full-playback path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_playing);
        mContext = this;

        preferenceManager = PreferenceManager.getPreferenceManager(PrePlayingActivity.this);
        languagePreference = LanguagePreference.getLanguagePreference(mContext);

        progressBarHandler = new ProgressBarHandler(mContext);

        Intent intent = getIntent();
        // The null test comes first so that trim() is never called on a missing extra.
        if (intent.getStringExtra("pre_playing_data") == null || intent.getStringExtra("pre_playing_data").trim().length() == 0) {
            finishShowingMessage("Error Fetching Data");
        } else {
            Log.d(TAG, "Pre Playing Data =>\n" + intent.getStringExtra("pre_playing_data"));
            // Gson returns null for input such as the JSON literal null, which the next check
            // catches.
            prePlayingData = Util.getGson().fromJson(intent.getStringExtra("pre_playing_data"), PrePlayingData.class);

            if (prePlayingData == null) {
                finishShowingMessage("Error Fetching Data");
            } else {
                backgroundImageView = findViewById(R.id.background_image_view);
                loadingFrame = findViewById(R.id.loading_frame);
                // Glide loads and caches the banner off the main thread. onResourceReady blurs it
                // with radius 20 before display, and onLoadCleared does nothing, so the view keeps
                // the last blurred bitmap.
                Glide.with(mContext).asBitmap().load(prePlayingData.getContentBanner())
                        .error(R.drawable.background_color)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                backgroundImageView.setImageBitmap(BlurBuilder.blur(mContext, bitmap, 20.0F));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

                // Must run before any task starts, because every request builder and result
                // handler reads and writes Util.dataModel.
                Util.dataModel = prepareDataModel();

                // Resume starts true only for a non-trailer with the resume flag; for episodes the
                // video details response later replaces it with whether the played length is above
                // zero.
                if (!prePlayingData.isTrailerPlayback() && prePlayingData.isResumePlayback())
                    Util.resume_playback = true;
                else
                    Util.resume_playback = false;

                if (prePlayingData.isTrailerPlayback()) {
                    playTrailer();
                } else {
                    playVideo();
                }
            }
        }
    }

    /**
     * Palette works off the main thread and calls back with a palette that may be null, and the
     * dominant swatch may also be null, so both are checked before the RGB value is read.
     */
    private void setBackground(Bitmap bitmap) {
        Palette.from(bitmap).generate(palette -> {
            Palette.Swatch swatch = null;
            if (null != palette) {
                swatch = palette.getDominantSwatch();
            }
            if (null != swatch) {
                int rgb = swatch.getRgb();
            }
        });
    }

    /**
     * Copies the intent data into a new DataModel. The episode id is filled from the stream unique
     * id, which the authorization request later sends as episode_id.
     */
    private DataModel prepareDataModel() {
        DataModel dataModel = new DataModel();
        dataModel.setContentTypesId(prePlayingData.getContentTypesId());
        dataModel.setIsFreeContent(prePlayingData.getIsFreeContent());
        dataModel.setIsConverted(prePlayingData.getIsConverted());
        dataModel.setMovieUniqueId(prePlayingData.getMuviUniqueId());
        dataModel.setStreamUniqueId(prePlayingData.getStreamUniqueId());
        dataModel.setVideoTitle(prePlayingData.getContentTitle());
        dataModel.setVideoStory(prePlayingData.getContentDesc());
        dataModel.setSeason_id(prePlayingData.getSeasonNo());
        dataModel.setEpisode_id(prePlayingData.getStreamUniqueId());

        // Content type 3 is treated as an episode here, in pageNavigate and in the purchase_type
        // mapping, so only it gets a parent title and season/episode text.
        if (prePlayingData.getContentTypesId() == 3) {
            dataModel.setParentTitle(prePlayingData.getParentTitle());
            dataModel.setEpisodeText(Util.getEpisodeText(prePlayingData.getContentTitle(), prePlayingData.getSeasonNo(), prePlayingData.getEpisodeNo()));
        }

        return dataModel;
    }

    /**
     * Clears the shared licence, trailer and caption flags and all four subtitle lists before the
     * trailer request refills them, so nothing from an earlier title carries over.
     */
    private void playTrailer() {
        Util.ylicence = "";
        Util.trailerplay = true;
        Util.ccbuttoncheck = 0;
        SubTitleName.clear();
        SubTitlePath.clear();
        FakeSubTitlePath.clear();
        SubTitleLanguage.clear();

        getTrailerUrl = new GetTrailerUrl();
        getTrailerUrl.executeOnExecutor(threadPoolExecutor); // API call starts here
    }

    /**
     * Decides whether entitlement must be checked. When the login feature is on and the content is
     * paid, a missing user id opens login, a free-user preference of "1" goes straight to the
     * speed probe, and anyone else is validated on the server. Free content or a disabled login
     * feature also goes straight to the speed probe.
     */
    private void playVideo() {

        Util.ylicence = "";
        Util.trailerplay = false;
        Util.ccbuttoncheck = 0;
        SubTitleName.clear();
        SubTitlePath.clear();
        FakeSubTitlePath.clear();
        SubTitleLanguage.clear();
        Util.check_for_subscription = 1;


        if (preferenceManager.getLoginFeatureFromPref() == 1 && prePlayingData.getIsFreeContent() == 0) {
            String UserId = preferenceManager.getUseridFromPref();
            if (UserId == null) {
                ACTIVITY_REQUEST = 402;
                startLoginFlow();
            } else {
                String freeuser = preferenceManager.getFreeuser();
                if (freeuser != null && freeuser.equals("1")) {
                    checkNetworkSpeed("");
                } else {
                    if (prePlayingData.getIsFreeContent() == 1) {
                        checkNetworkSpeed("");
                    } else {
                        validateUserDetails = new ValidateUserDetails();
                        validateUserDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
                    }
                }
            }
        } else
            checkNetworkSpeed("");
    }

    /**
     * Runs only after checkNetworkSpeed has set Util.internet_speed, except for audio, which skips
     * the probe and sends whatever value that field already holds. The results arrive in
     * onGetVideoDetailsPostExecuteCompleted.
     */
    private void callGetVideoDetailsAPI() {
        GetVideoDetailsInput getVideoDetailsInput = new GetVideoDetailsInput();
        getVideoDetailsInput.setAuthToken(Util.authTokenStr);
        getVideoDetailsInput.setContent_uniq_id(prePlayingData.getMuviUniqueId());
        getVideoDetailsInput.setStream_uniq_id(prePlayingData.getStreamUniqueId());
        getVideoDetailsInput.setUser_id(preferenceManager.getUseridFromPref());
        getVideoDetailsInput.setAudio(prePlayingData.isAudioContent());
        getVideoDetailsInput.setInternet_speed(Util.internet_speed);
        getVideoDetailsInput.setAds_network("spotxchange");
        getVideoDetailsInput.setAds_parameter(Util.getAdsParameter());

        getVideoDetails = new GetVideoDetailsAsync(getVideoDetailsInput, PrePlayingActivity.this);
        // The empty array only satisfies the varargs signature; the task carries its input from
        // the constructor.
        getVideoDetails.executeOnExecutor(threadPoolExecutor, new GetVideoDetailsInput[0]); // API call starts here
    }

    @Override
    public void onGetVideoDetailsPreExecuteStarted() {
        showProgressBar();
    }

    /**
     * Copies URLs, licence, resume position, restriction, subtitles, ad, resolution, intro and
     * thumbnail data into Util.dataModel and then chooses a route. With code 436 or a restricted
     * stream it shows an error, and with a third-party URL it refuses. Otherwise audio goes to the
     * audio player, video with subtitles downloads them first, and the rest goes through
     * pageNavigate.
     */
    @Override
    public void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput getVideoDetailsOutput, int code, String message) {
        dismissProgressBar();

        Util.dataModel.setVideoUrl(getVideoDetailsOutput.getVideoUrl());
        Util.dataModel.setThirdPartyUrl(getVideoDetailsOutput.getThirdparty_url());
        Util.ylicence = getVideoDetailsOutput.getLicenseUrl();
        Util.dataModel.setPlayPos(getVideoDetailsOutput.getPlayed_length());

        // For episodes, the server's played length decides resume: 0 seconds gives a fresh start,
        // and 95 gives the resume prompt in pageNavigate.
        if (prePlayingData.getContentTypesId() == 3)
            Util.resume_playback = getVideoDetailsOutput.getPlayed_length() > 0;

        Util.dataModel.setPlayPos(getVideoDetailsOutput.getPlayed_length());
        // The value stored here is the one isStreamingRestricted reads back through
        // isStreamingAllowed.
        Util.dataModel.setStreamingAllowed(getVideoDetailsOutput.isStreamingRestricted());
        Util.dataModel.setStreamingDevices(getVideoDetailsOutput.getNo_streaming_device());

        // Only remote subtitle URLs are taken here; SubTitlePath stays empty until the downloads
        // add local paths.
        if (getVideoDetailsOutput.getSubtitlePath().size() > 0) {
            Util.ccbuttoncheck = 1;
            SubTitleName = getVideoDetailsOutput.getSubtitleName();
            FakeSubTitlePath = getVideoDetailsOutput.getSubtitlePath();
            SubTitleLanguage = getVideoDetailsOutput.getSubtitleLang();
        }

        Util.dataModel.setChannel_id(getVideoDetailsOutput.getAdChannelID());
        Util.dataModel.setVastTag(getVideoDetailsOutput.getVastTag());
        // parseInt needs a numeric string; a non-numeric ad network id throws
        // NumberFormatException here on the main thread.
        Util.dataModel.setAdNetworkId(Integer.parseInt(getVideoDetailsOutput.getAdNetworkID()));
        Util.dataModel.setPreRoll(getVideoDetailsOutput.isPreRoll() ? 1 : 0);
        Util.dataModel.setPostRoll(getVideoDetailsOutput.isPostRoll() ? 1 : 0);
        Util.dataModel.setMidRoll(getVideoDetailsOutput.isMidRoll() ? 1 : 0);
        Util.dataModel.setMidRollPositions(getVideoDetailsOutput.getMidRollData());

        Util.dataModel.setResolutionFormat(getVideoDetailsOutput.getResolutionFormat());
        Util.dataModel.setResolutionUrl(getVideoDetailsOutput.getResolutionUrls());
        Util.dataModel.defaultResolutionName = getVideoDetailsOutput.getDefaultResolutionName();
        Util.dataModel.defaultResolutionPosn = getVideoDetailsOutput.getDefaultResolutionPosn();

        // An ending intro time of 0 disables skip-intro, whatever the starting time is.
        Util.dataModel.setSkipIntroEnabled(getVideoDetailsOutput.getEndingIntroTime() != 0);
        Util.dataModel.setStartingIntroTime(getVideoDetailsOutput.getStartingIntroTime());
        Util.dataModel.setEndingIntroTime(getVideoDetailsOutput.getEndingIntroTime());

        // Thumbnail Data Starts here
        Util.dataModel.setThumbnailPreviewEnabled(getVideoDetailsOutput.getThumbSprite().length() != 0);
        // Rows, columns and interval are stored even when the sprite is empty, but the preview
        // flag above is false in that case.
        Util.dataModel.setThumbRows(getVideoDetailsOutput.getThumbRows());
        Util.dataModel.setThumbColumns(getVideoDetailsOutput.getThumbColumns());
        Util.dataModel.setThumbInterval(getVideoDetailsOutput.getThumbInterval());
        Util.dataModel.setThumbSprite(getVideoDetailsOutput.getThumbSprite());
        // Thumbnail Data Ends here

        Util.selected_resolution = getVideoDetailsOutput.getDefaultResolutionPosn();

        // Either condition ends in an error dialog whose every button finishes the activity.
        if (code == 436 || isStreamingRestricted()) {
            Log.d(TAG, "isStreamingRestricted =>" + isStreamingRestricted());
            showErrorDialog(message);
        } else {
            // matches("") is true only for an empty string, so playback continues only when the
            // third-party URL is empty or equals the localized no-data marker.
            if (Util.dataModel.getThirdPartyUrl().matches("") || Util.dataModel.getThirdPartyUrl().equalsIgnoreCase(getResources().getString(R.string.no_data_str))) {
                if (prePlayingData.isAudioContent()) {
                    playAudioIntent();
                } else {
                    // Old subtitle files are deleted before the first download; the chain then
                    // continues in DownloadFileFromURL.onPostExecute, which calls pageNavigate
                    // once the queue is empty.
                    if (FakeSubTitlePath.size() > 0) {
                        Util.deleteAllSubtitles(mContext);
                        showProgressBar();
                        downloadSubtitle(FakeSubTitlePath.get(0).trim());
                    } else {
                        pageNavigate();
                    }
                }
            } else {
                showErrorDialog(languagePreference.getTextofLanguage("UNABLE_TO_PLAY", "Unable to play this content"));
            }
        }
    }

    /**
     * Restricted only when all four hold: login feature on, a user id stored, restriction enabled
     * in preferences and the server not allowing the stream.
     */
    private boolean isStreamingRestricted() {
        return preferenceManager.getLoginFeatureFromPref() == 1 &&
                preferenceManager.getUseridFromPref() != null &&
                preferenceManager.getIsRestrictStreaming() == 1 &&
                !Util.dataModel.isStreamingAllowed();
    }

    /**
     * AsyncTask instances run once, so each file needs a new task. execute() uses AsyncTask's
     * serial executor rather than threadPoolExecutor, and only one download is started at a time.
     */
    public void downloadSubtitle(String url) {
        downloadFileFromURL = new DownloadFileFromURL();
        downloadFileFromURL.execute(url);
    }

    /**
     * Request code 101 routes the result to handleLoginPageResponse through onActivityResult.
     */
    private void startLoginFlow() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intent_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 101);
    }

    /**
     * 101 is login, 201 is register and 9897 is plan selection. Any cancelled result or null data
     * finishes silently; a returned plan selection reruns authorization to see whether the
     * purchase took effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    handleLoginPageResponse(data);
                } else {
                    finishShowingMessage("");
                }
                break;
            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    handleRegisterPageResponse(data);
                } else {
                    finishShowingMessage("");
                }
                break;
            case 9897:
                if (resultCode == RESULT_OK && data != null) {
                    validateUserDetails = new ValidateUserDetails();
                    validateUserDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
                } else {
                    finishShowingMessage("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The login screen can hand off to registration (201), whose result can hand back to login
     * (101), so the user may switch between them before either success starts ValidateUserDetails.
     */
    private void handleLoginPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT loginResult = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (loginResult) {
            case REGISTER_REQUEST:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 201);
                break;
            case LOGIN_SUCCESS:
                validateUserDetails = new ValidateUserDetails();
                validateUserDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
                break;
            case LOGIN_FAILED:
                finishShowingMessage("Login Failed");
                break;
            case USER_CLOSED:
                Log.d(TAG, "User Closed!");
                finishShowingMessage("");
                break;
            default:
                finishShowingMessage("Error Occurred!");
                break;
        }
    }

    /**
     * Mirrors handleLoginPageResponse with the roles swapped; success re-validates rather than
     * playing directly, so a new account still passes the authorization check.
     */
    private void handleRegisterPageResponse(Intent data) {
        Util.USER_AUTH_ACTIVITY_RESULT registerResult = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (registerResult) {
            case LOGIN_REQUEST:
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("intent_from_playlist", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 101);
                break;
            case REGISTER_SUCCESS:
                validateUserDetails = new ValidateUserDetails();
                validateUserDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
                break;
            case REGISTER_FAILED:
                finishShowingMessage("Register Failed");
                break;
            case USER_CLOSED:
                Log.d(TAG, "User Closed!");
                finishShowingMessage("");
                break;
            default:
                finishShowingMessage("Error Occurred!");
                break;
        }
    }

    /**
     * The ad player is used only if every condition holds: ad network 1, pre-roll on, not
     * resuming, no licence URL and not a playlist. A resuming episode with pre-roll on therefore
     * skips the ad and gets the resume dialog.
     */
    private void pageNavigate() {
        if (Util.dataModel.getAdNetworkId() == 1 && Util.dataModel.getPreRoll() == 1 && !prePlayingData.isResumePlayback() && Util.ylicence.trim().length() == 0 && !prePlayingData.isPlaylist()) {
            Intent intent = new Intent(mContext, AdPlayerActivity.class);
            intent.putExtra("SubTitleName", SubTitleName);
            intent.putExtra("SubTitlePath", SubTitlePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finishAfterTransition();
        } else {
            if ((prePlayingData.getContentTypesId() == 3 && Util.resume_playback))
                showResumePlayDialog(Util.dataModel.getPlayPos());
            else
                playVideoIntent();
        }
    }

    /**
     * Resets the ad origin to NONE before launching, then hands over subtitle names and local
     * paths and finishes this activity so back returns past it.
     */
    private void playVideoIntent() {
        Intent intent = new Intent(mContext, PlayerActivity.class);
        Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("SubTitleName", SubTitleName);
        intent.putExtra("SubTitlePath", SubTitlePath);
        intent.putExtra("isPlayList", prePlayingData.isPlaylist());
        startActivity(intent);
        finishAfterTransition();
    }

    /**
     * Audio launches without subtitle extras; only the playlist flag is passed, the rest comes
     * from Util.dataModel.
     */
    private void playAudioIntent() {
        Intent intent = new Intent(mContext, AudioPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("isPlayList", prePlayingData.isPlaylist());
        startActivity(intent);
        finishAfterTransition();
    }

    /**
     * Passes which purchase kinds to offer along with content identifiers; the result returns
     * under 9897 in onActivityResult.
     */
    private void planSelectionNavigate(boolean isSubscription, boolean isPPV) {
        Intent intent = new Intent(mContext, PlanSelectionActivity.class);
        intent.putExtra("has_sub", isSubscription);
        intent.putExtra("has_ppv", isPPV);
        intent.putExtra("content_types_id", String.valueOf(prePlayingData.getContentTypesId()));
        intent.putExtra("content_name", prePlayingData.getContentTitle());
        intent.putExtra("movie_id", prePlayingData.getMuviUniqueId());
        intent.putExtra("stream_id", prePlayingData.getStreamUniqueId());
        intent.putExtra("season_no", prePlayingData.getSeasonNo());
        intent.putExtra("episode_no", prePlayingData.getEpisodeNo());
        startActivityForResult(intent, 9897);
    }

    /**
     * Resume and Start Over both launch the video player, differing only in Util.resume_playback;
     * cancelling the dialog finishes without playing.
     */
    private void showResumePlayDialog(int play_pos) {

        String play_pos_text = Util.convertSecondsToHMmSs(play_pos);
        String str_msg = "Resume playback from " + play_pos_text + "?";

        CustomAlertDialog alertDialog = new CustomAlertDialog(mContext, null, new CustomAlertDialog.CustomDialogAction() {
            @Override
            public void onPositiveClick() {
                Util.resume_playback = true;
                playVideoIntent();
            }

            @Override
            public void onNegativeClick() {
                Util.resume_playback = false;
                playVideoIntent();
            }

            @Override
            public void onDialogCancel() {
                finishShowingMessage("");
            }
        });
        alertDialog.showCustomDialog(str_msg, "Resume", "Start Over", true);
    }

    /**
     * An empty or blank message finishes without a toast; the message must not be null because it
     * is trimmed.
     */
    private void finishShowingMessage(String message) {
        Log.d(TAG, "Finishing Activity. Reason:- \"" + message + "\"");
        if (message.trim().length() > 0)
            Util.showToastMessage(mContext, message);

        finishAfterTransition();
    }

    /**
     * Every button and cancellation finishes the activity, so this dialog always ends the flow.
     */
    private void showErrorDialog(String message) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(mContext, null, new CustomAlertDialog.CustomDialogAction() {
            @Override
            public void onPositiveClick() {
                finishShowingMessage("");
            }

            @Override
            public void onNegativeClick() {
                finishShowingMessage("");
            }

            @Override
            public void onDialogCancel() {
                finishShowingMessage("");
            }
        });

        alertDialog.showCustomSingleActionDialog(message, languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), true);
    }

    /**
     * Confirming cancels each started task that has not finished, with interruption, then
     * finishes. The speed probe is not tracked here; its callbacks check isFinishing() instead.
     * Cancel and dismissal leave everything running.
     */
    private void showExitDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(mContext, new CustomAlertDialog.CustomDialogAction() {
            @Override
            public void onPositiveClick() {
                if (getTrailerUrl != null && getTrailerUrl.getStatus() != AsyncTask.Status.FINISHED)
                    getTrailerUrl.cancel(true);

                if (validateUserDetails != null && validateUserDetails.getStatus() != AsyncTask.Status.FINISHED)
                    validateUserDetails.cancel(true);

                if (getMonetizationDetails != null && getMonetizationDetails.getStatus() != AsyncTask.Status.FINISHED)
                    getMonetizationDetails.cancel(true);

                if (getVideoDetails != null && getVideoDetails.getStatus() != AsyncTask.Status.FINISHED)
                    getVideoDetails.cancel(true);

                if (downloadFileFromURL != null && downloadFileFromURL.getStatus() != AsyncTask.Status.FINISHED)
                    downloadFileFromURL.cancel(true);

                finishAfterTransition();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onDialogCancel() {
            }
        });
        alertDialog.showCustomDialog("Exit?", languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"), false);
    }

    /**
     * Every handle is dereferenced without a null check, so this is only usable once all five
     * tasks have been created.
     */
    private boolean isAnyTaskRunning() {
        return getTrailerUrl.getStatus() == AsyncTask.Status.RUNNING ||
                validateUserDetails.getStatus() == AsyncTask.Status.RUNNING ||
                getMonetizationDetails.getStatus() == AsyncTask.Status.RUNNING ||
                getVideoDetails.getStatus() == AsyncTask.Status.RUNNING ||
                downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Audio skips the probe. Otherwise a test file is downloaded in full and timed, the result is
     * stored in Mbps in Util.internet_speed, and the video details call follows. Network failure
     * or a non-2xx status stores "0" and still proceeds. The callbacks run on an OkHttp thread,
     * not the main thread.
     */
    private void checkNetworkSpeed(String download_url_user) {
        if (prePlayingData.isAudioContent()) {
            callGetVideoDetailsAPI();
        } else {
            showProgressBar();
            // One-element arrays let the anonymous callback write these values, since captured
            // locals must be effectively final.
            final long[] endTime = new long[1];
            final long[] file_size = new long[1];
            OkHttpClient client = new OkHttpClient();
            Request request;
            // An empty argument selects Util.downloadFileUrl, which is what every call in this
            // activity uses.
            if (download_url_user.equals(""))
                request = new Request.Builder().url(Util.downloadFileUrl).build();
            else
                request = new Request.Builder()
                        .url(download_url_user)
                        .build();
            // record the start time
            final long startTime = System.currentTimeMillis();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();

                    // Stops the chain once the user has confirmed exit, so no details request
                    // starts for a finishing activity.
                    if (isFinishing())
                        return;
                    Util.internet_speed = "0";
                    callGetVideoDetailsAPI();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                    if (isFinishing())
                        return;

                    // The unread body is closed so the connection can be released before the
                    // fallback speed of "0" is used.
                    if (!response.isSuccessful()) {
                        response.close();
                        Util.internet_speed = "0";
                        callGetVideoDetailsAPI();
                        return;
                    }

                    Headers responseHeaders = response.headers();
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        Util.logD(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    // The whole body is buffered only to count its bytes; the contents are
                    // discarded.
                    InputStream inputStream = response.body().byteStream();
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        int nBufferSize = 1024;
                        byte[] data = new byte[nBufferSize];
                        int read;
                        while ((read = inputStream.read(data)) != -1) {
                            buffer.write(data, 0, read);
                        }
                        file_size[0] = buffer.size();
                    } finally {
                        inputStream.close();
                    }

                    // record the end time
                    endTime[0] = System.currentTimeMillis();

                    // Worked example: 1,048,576 bytes in 2000 ms gives 524.288 bytes per ms, times
                    // 8 is 4194.304, divided by 1024 is 4.096, stored as "4.1". An elapsed time of
                    // 0 ms makes the double division yield Infinity or NaN rather than throw.
                    double timeTakenMills = endTime[0] - startTime;
                    timeTakenMills = Math.floor(timeTakenMills);
                    double timeTakenSecs = timeTakenMills / 1000;

                    // With 2000 ms elapsed, timeTakenSecs is 2.0 and kilobytePerSec is
                    // round(1024 / 2.0) = 512. It is only logged.
                    int kilobytePerSec = (int) Math.round(1024 / timeTakenSecs);
                    double kbsize = file_size[0];

                    double speed = kbsize / timeTakenMills;
                    double speedKbps = speed * 8;
                    double speedMbps = speedKbps / 1024;
                    // rounded to two decimal places
                    Util.internet_speed = String.valueOf(Math.round(speedMbps * 100.0) / 100.0);
                    Util.logD(TAG, "Time taken in secs: " + timeTakenSecs);
                    Util.logD(TAG, "kilobyte per sec: " + kilobytePerSec);
                    Util.logD(TAG, "Download Speed in KBPS: " + speed);
                    Util.logD(TAG, "Download Speed in kbPS: " + speedKbps);
                    Util.logD(TAG, "Download Speed in MBPS: " + speed / 1024);
                    Util.logD(TAG, "Download Speed in mbPS: " + speedMbps);
                    Util.logD(TAG, "File size: " + file_size[0]);

                    callGetVideoDetailsAPI();
                }
            });
        }
    }

    /**
     * Back opens the exit confirmation instead of finishing, so running requests get cancelled
     * first.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showProgressBar() {
    }

    private void dismissProgressBar() {
    }

    // ASYNC TASKS STARTS
    private class GetTrailerUrl extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the parsed status code and message; the message is what the final dialog shows
         * when neither a direct nor a third-party trailer URL was found.
         */
        int code;
        String loggedInIdStr, responseStr, message = "";

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        /**
         * Sends a GET to getTrailerDetails with the auth token and the content unique id, then
         * writes the trailer URL, third-party URL, licence, subtitles and thumbnail data into the
         * shared model and lists. Network and parse failures are only logged, and onPostExecute
         * decides from what the model holds.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loggedInIdStr = preferenceManager.getUseridFromPref();

            // Adding Query Parameters to a GET Request
            HttpUrl.Builder queryUrlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getTrailerDetails").newBuilder();
            queryUrlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            queryUrlBuilder.addQueryParameter("muvi_uniq_id", Util.dataModel.getMovieUniqueId());

            String url = queryUrlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    responseStr = null;
                    Util.logD(TAG, "Null Data Received");
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }

            try {
                if (responseStr != null) {
                    JSONObject jsonObjectResponse = new JSONObject(responseStr);

                    // A missing or non-numeric code makes parseInt throw; the outer catch logs it
                    // and skips the rest of the parsing.
                    code = Integer.parseInt(jsonObjectResponse.optString("code"));
                    message = jsonObjectResponse.optString("msg", "");
                    if (code == 200) {
                        JSONObject jsonObjectData = jsonObjectResponse.optJSONObject("data");
                        JSONArray jsonArrayTrailerDetails = jsonObjectData.optJSONArray("trailer_details");
                        // Every entry overwrites the URL and licence fields, so the last trailer
                        // entry wins, while subtitles from all entries accumulate in the lists.
                        for (int i = 0; i < jsonArrayTrailerDetails.length(); i++) {
                            Util.dataModel.setVideoUrl(jsonArrayTrailerDetails.getJSONObject(i).optString("trailer_url", Util.emptyString));
                            Util.dataModel.setThirdPartyUrl(jsonArrayTrailerDetails.getJSONObject(i).optString("third_party_url", Util.emptyString));
                            Util.ylicence = jsonArrayTrailerDetails.getJSONObject(i).optString("license_url", Util.emptyString);

                            JSONArray subtitleArray = jsonArrayTrailerDetails.getJSONObject(i).optJSONArray("subTitle");
                            if (subtitleArray != null && subtitleArray.length() > 0) {
                                Util.ccbuttoncheck = 1;
                                for (int k = 0; k < subtitleArray.length(); k++) {
                                    SubTitleName.add(subtitleArray.getJSONObject(k).optString("language").trim());
                                    FakeSubTitlePath.add(subtitleArray.getJSONObject(k).optString("url").trim());
                                    SubTitleLanguage.add(subtitleArray.getJSONObject(k).optString("code").trim());
                                }
                            }

                            // frame_info is read from the top-level response, so each iteration
                            // applies the same thumbnail data.
                            JSONObject thumbnailObject = jsonObjectResponse.optJSONObject("frame_info");
                            if (thumbnailObject != null) {
                                String thumbSpriteStr = thumbnailObject.optString("sprite_image", "");
                                Util.dataModel.setThumbnailPreviewEnabled(thumbSpriteStr.length() != 0);
                                Util.dataModel.setThumbRows(thumbnailObject.optInt("no_of_row", 0));
                                Util.dataModel.setThumbColumns(thumbnailObject.optInt("no_of_column", 0));
                                Util.dataModel.setThumbInterval(thumbnailObject.optInt("thumb_interval", 0));
                                Util.dataModel.setThumbSprite(thumbSpriteStr);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Util.logD(TAG, "JSONException =>\n" + e.toString());
            }

            return null;
        }

        /**
         * Tries sources in order: a direct trailer URL (with subtitle downloads first if any),
         * then a third-party URL, and otherwise a dialog that finishes the activity.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();
            if (!Util.dataModel.getVideoUrl().matches("")) {
                if (FakeSubTitlePath.size() > 0) {
                    Util.deleteAllSubtitles(mContext);
                    showProgressBar();
                    downloadSubtitle(FakeSubTitlePath.get(0).trim());
                } else {
                    pageNavigate();
                }
            } else if (!Util.dataModel.getThirdPartyUrl().matches("")) {
                String url = Util.dataModel.getThirdPartyUrl();
                // The id is the last path segment: a URL ending in "/embed/abc" yields "abc", and
                // any query string stays part of it.
                String[] url_split = url.split("/");
                String embaddedId = url_split[url_split.length - 1];
                Util.logD("Embedded URL ID", embaddedId);
                // Only a SUCCESS result from the YouTube API service check counts as available.
                boolean installed = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext).equals(YouTubeInitializationResult.SUCCESS);
                Intent youtubeapp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + embaddedId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + embaddedId));

                // YouTube URLs that are not live channel streams go to the in-app YouTube player
                // when the service is available; everything else goes to the generic third-party
                // player with the URL as an extra.
                if ((url.contains("://www.youtube") || url.contains("://www.youtu.be")) && !url.contains("live_stream?channel") && installed) {
                    Intent intent = new Intent(mContext, YoutubePlayer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finishAfterTransition();
                } else {
                    Intent intent = new Intent(mContext, ThirdPartyTrailerPlayer.class);
                    intent.putExtra("videoUrl", url);
                    startActivity(intent);
                    finishAfterTransition();
                }
            } else {
                Util.showActivityFinishingDialog(PrePlayingActivity.this, message, languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), false, true);
            }
        }
    }

    // Checks whether the user is authorised to play the content.
    private class ValidateUserDetails extends AsyncTask<Void, Void, Void> {
        /**
         * code stays 0 and status null whenever the response cannot be fetched or parsed, which
         * routes onPostExecute to its final fallback dialog.
         */
        String responseStr, message = "";
        int code;
        String status;

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        /**
         * Sends a GET to isContentAuthorized with user, content, season, episode, language and
         * location parameters. purchase_type is added only for content types 1 and 3; other types
         * are sent without it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Adding Query Parameters to a GET Request
            HttpUrl.Builder queryUrlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();
            queryUrlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            queryUrlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            queryUrlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            queryUrlBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
            queryUrlBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
            queryUrlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            queryUrlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            queryUrlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            queryUrlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());

            if (Util.dataModel.getContentTypesId() == 1)
                queryUrlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_SHOW);
            else if (Util.dataModel.getContentTypesId() == 3)
                queryUrlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);

            String url = queryUrlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
            } catch (IOException e) {
                Log.d(TAG, getClass().getSimpleName() + " IOException :\n" + e.toString());
            }

            Log.d(TAG, getClass().getSimpleName() + " Response :\n" + responseStr);

            try {
                // On an IOException responseStr is still null, so building the JSONObject throws
                // and is caught, leaving code at 0.
                JSONObject loginJsonObj = new JSONObject(responseStr);
                code = Integer.parseInt(loginJsonObj.optString("code"));
                status = loginJsonObj.optString("status");
                message = loginJsonObj.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 425, 426, 430 and 428 fetch monetization options, and 427, 431 and 411 show the server
         * message. 429 with status OK proceeds to the speed probe and playback, while 429 with
         * Unpaid also fetches monetization. Any other code, including 0 from a failed request,
         * shows the fixed message dialog.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();

            if (code == 425
                    || code == 426
                    || code == 430
                    || code == 428) {
                getMonetizationDetails = new GetMonetizationDetails();
                getMonetizationDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
            } else if (code == 427 || code == 431 || code == 411) {
                showErrorDialog(message);
            } else if (code == 429) {
                if (status.trim().equalsIgnoreCase("OK")) {
                    checkNetworkSpeed("");
                } else if (status.trim().equalsIgnoreCase("Unpaid") || status.trim().matches("Unpaid") || status.trim().equals("Unpaid")) {
                    getMonetizationDetails = new GetMonetizationDetails();
                    getMonetizationDetails.executeOnExecutor(threadPoolExecutor); // API call starts here
                }
            } else {
                showErrorDialog("Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
            }
        }
    }

    private class GetMonetizationDetails extends AsyncTask<String, Void, Void> {
        /**
         * Plan flags default to 0, so any plan missing from the response counts as not offered.
         */
        int code;
        int subscription_bundles = 0, isPPV = 0, voucher = 0;
        String responseStr;
        String message;

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        /**
         * Sends a GET to GetMonetizationDetails with content, stream, user and language, plus
         * purchase_type for types 1 and 3. For code 200 it reads the pay-per-view, voucher and
         * subscription flags.
         */
        @Override
        protected Void doInBackground(String... monetization_urls) {
            // Adding Query Parameters to a GET Request
            HttpUrl.Builder queryUrlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "GetMonetizationDetails").newBuilder();
            queryUrlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            queryUrlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId());
            queryUrlBuilder.addQueryParameter("stream_id", Util.dataModel.getStreamUniqueId());
            queryUrlBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            queryUrlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());

            if (Util.dataModel.getContentTypesId() == 1)
                queryUrlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_SHOW);
            else if (Util.dataModel.getContentTypesId() == 3)
                queryUrlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);

            String url = queryUrlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    responseStr = null;
                    Util.logD(TAG, "Null Data Received");
                }
            } catch (IOException e) {
                responseStr = null;
                Util.logD(TAG, "IOException =>\n" + e.toString());
            }

            try {
                if (responseStr != null) {
                    JSONObject jsonObjectResponse = new JSONObject(responseStr);

                    code = jsonObjectResponse.optInt("code", 0);
                    message = jsonObjectResponse.optString("msg");
                    if (code == 200) {
                        // getJSONObject throws when monetization_plans is absent; the catch then
                        // nulls responseStr, and onPostExecute turns that into the fetch error.
                        JSONObject monetizationPlansObject = jsonObjectResponse.getJSONObject("monetization_plans");

                        isPPV = monetizationPlansObject.optInt("ppv", 0);
                        voucher = monetizationPlansObject.optInt("voucher", 0);
                        voucher = monetizationPlansObject.optInt("voucher", 0);
                        subscription_bundles = monetizationPlansObject.optInt("subscription_bundles", 0);
                    }
                }
            } catch (Exception e) {
                responseStr = null;
            }

            return null;
        }

        /**
         * A missing body finishes with an error, and a non-200 code finishes with the server
         * message. For 200 with monetization disabled it shows the fixed dialog. Otherwise: both
         * plan kinds offer both choices, pay-per-view alone offers that, and both require PPV
         * enabled and non-audio content. Subscription alone always opens plan selection, and no
         * plan finishes with a transaction error.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();

            if (responseStr == null) {
                finishShowingMessage("Error in fetching data");
            } else if (code == 200) {
                String str = languagePreference.getTextofLanguage("ACTIVATE_FROM_WEB", "You are not authorised to view this content. Please activate from website") + " " + getResources().getString(R.string.studio_site);
                if (!AppConfig.MONETIZATION_ENABLED) {
                    showErrorDialog("Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                } else {
                    if (isPPV == 1 && subscription_bundles == 1) {
                        if (AppConfig.IS_PPV_ENABLED && !prePlayingData.isAudioContent())
                            planSelectionNavigate(true, true);
                        else
                            showErrorDialog("Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                    } else if (isPPV == 1) {
                        if (AppConfig.IS_PPV_ENABLED && !prePlayingData.isAudioContent())
                            planSelectionNavigate(false, true);
                        else
                            showErrorDialog("Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                    } else if (subscription_bundles == 1) {
                        planSelectionNavigate(true, false);
                    } else {
                        finishShowingMessage("Error in Transaction Process");
                    }
                }
            } else {
                finishShowingMessage(message);
            }
        }
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Getting Files
         *
         * @param f_url :- URL of the vtt files
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Both streams start null so the finally block can close whichever ones were opened.
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(conection.getInputStream(), 8192);

                //File Path
                File fileDir = getFilesDir();
                // Files go under the app's private files directory in SubTitleList, which is
                // created on first use.
                mediaStorageDir = new File(fileDir + "/SubTitleList/", "");
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d(TAG, "failed to create directory");
                    }
                }

                // Create a media file name
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // Names come from the current millisecond; downloads run one at a time, so
                // consecutive files get distinct names.
                String mImageName = mediaStorageDir.getAbsolutePath() + "/" + timeStamp + ".vtt";


                // Output stream to write file
                output = new FileOutputStream(mImageName);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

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
                // The path is returned only after the whole file is written; every failure path
                // falls through to null.
                return mImageName;

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Closing again after a successful close is harmless, and on the error paths this
                // is what releases the streams.
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Processes the head of the queue. A failed download drops the name at index
            // SubTitlePath.size(), keeping names aligned with local paths. Example: names [en, fr,
            // de] with en saved gives paths [p1]; if fr fails, index 1 is removed, leaving [en,
            // de] for the de download.
            if (file_url != null) {
                SubTitlePath.add(file_url);
            } else if (SubTitlePath.size() < SubTitleName.size()) {
                SubTitleName.remove(SubTitlePath.size());
            }
            // The URL just handled is always at index 0, so removing it exposes the next one; when
            // none remain, navigation proceeds with whatever subtitles succeeded.
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                downloadSubtitle(FakeSubTitlePath.get(0).trim());
            } else {
                dismissProgressBar();
                pageNavigate();
            }
        }
    }
    // ASYNC TASKS ENDS
}
