/*
 * Shows a countdown screen before the next queued item plays. It reads the queue entry from the
 * launching intent and shows its titles over a blurred poster. After ten seconds of 100 ms timer
 * ticks, or when the user picks auto play, it passes the item to PrePlayingActivity as JSON;
 * cancel just closes the screen. A second route, starting at playVideo, fills the shared
 * Util.dataModel, may check authorization on a background executor, fetches video details,
 * downloads subtitles one at a time into app storage, and then opens the ad player or the main
 * player. Steps pass results through Util globals and the subtitle list fields, so each step
 * relies on the earlier one having filled them.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.home.tvod.R;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.api.controller.GetVideoDetailsAsync;
import com.home.tvod.api.model.GetMediaQueueOutput;
import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.util.BlurBuilder;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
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

import org.json.JSONObject;

/**
 * Implements the video-details listener so that GetVideoDetailsAsync reports its start and its
 * result back to this activity.
 */
public class AutoPlayActivity extends AppCompatActivity implements GetVideoDetailsAsync.GetVideoDetailsListener {

    /**
     * Log tag taken from the class name, used by the subtitle download and the authorization
     * request.
     */
    private static final String TAG = AutoPlayActivity.class.getSimpleName();
    LinearLayout view_linear, auto_play_controls;
    ProgressBar progressBar;
    Animation animation;
    TextView text_view_one, text_view_two, text_view_time, cancel_auto_play_text, auto_play_text;
    ImageView full_screen_image;
    ProgressBarHandler progressBarHandler;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;
    /**
     * Queue entry received through the intent extra "media_queue_data". When it is null, onCreate
     * shows a finishing dialog and never starts the timer.
     */
    GetMediaQueueOutput.MediaQueueData mediaQueueData;
    boolean isPlayList;
    /**
     * Zero-based position in the current playlist. updateUI adds one for display, so position 0
     * shows as "#1".
     */
    int current_playlist_item_position;
    Context mContext;
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Bounded to 80 queued tasks. Together with the 60 core and 80 maximum threads, this backs
     * only the authorization task started in playVideo.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    Timer progressTimer;

    /**
     * noOfSecs counts timer ticks, not seconds: the task runs every 100 ms, so waitSecs of 100
     * ticks is ten seconds. It doubles as the progress bar's value against a max of 100.
     */
    int noOfSecs = 0, waitSecs = 100;

    /**
     * The four subtitle lists are index-aligned by track. FakeSubTitlePath holds the remote URLs
     * still to download, and SubTitlePath collects the local files written so far.
     */
    ArrayList<String> SubTitleName = new ArrayList<String>();
    ArrayList<String> SubTitlePath = new ArrayList<String>();
    ArrayList<String> FakeSubTitlePath = new ArrayList<String>();
    ArrayList<String> SubTitleLanguage = new ArrayList<String>();
    String parent_title = "";

    /**
     * Initial task that is never scheduled. startTimer cancels it and replaces it with one from
     * createTimerTask, because a TimerTask cannot be scheduled twice.
     */
    TimerTask progressTask = new TimerTask() {
        public void run() {
            runOnUiThread(updateProgressBarRunnable);
        }
    };

    /**
     * Runs on the UI thread for each tick, since it touches views that the Timer thread may not
     * touch.
     */
    private Runnable updateProgressBarRunnable = new Runnable() {
        @Override
        public void run() {

            noOfSecs++;

            // Tick 100 ends the countdown: both timers stop first, so no further tick calls
            // playNextMedia again.
            if (noOfSecs == waitSecs) {
                stopTimerTasks();
                view_linear.setVisibility(View.GONE);
                auto_play_controls.setVisibility(View.GONE);
                playNextMedia(mediaQueueData);
            } else {
                progressBar.setProgress(noOfSecs);
                // Whole seconds left, counted down from 10. For example, tick 25 gives 10 - 2 = 8,
                // and tick 99 gives 10 - 9 = 1.
                int no_of_sec = (waitSecs / 10) - (noOfSecs / 10);
                text_view_time.setText(String.valueOf(no_of_sec));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_play);

        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        languagePreference = LanguagePreference.getLanguagePreference(mContext);
        progressBarHandler = new ProgressBarHandler(mContext);

        // Intent extras fall back to false and 0. parent_title stays null when its extra is
        // absent.
        isPlayList = getIntent().getBooleanExtra("isPlayList", false);
        current_playlist_item_position = getIntent().getIntExtra("current_playlist_item_position", 0);
        parent_title = getIntent().getStringExtra("parent_title");
        mediaQueueData = (GetMediaQueueOutput.MediaQueueData) getIntent().getSerializableExtra("media_queue_data");

        view_linear = findViewById(R.id.view_linear);
        auto_play_controls = findViewById(R.id.auto_play_controls);
        full_screen_image = findViewById(R.id.full_screen_image);
        text_view_one = findViewById(R.id.text_view_one);
        text_view_two = findViewById(R.id.text_view_two);
        text_view_time = findViewById(R.id.text_view_time);
        progressBar = findViewById(R.id.progressBar);
        cancel_auto_play_text = findViewById(R.id.cancel_auto_play_text);
        auto_play_text = findViewById(R.id.auto_play_text);

        // Switches the bar to determinate mode with the same scale as the tick counter, so each
        // tick moves it by one percent.
        progressBar.setIndeterminate(false);
        progressBar.setMax(waitSecs);
        progressBar.setProgress(0);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        // Auto play skips the rest of the countdown: it hides both panels, stops the timers and
        // goes straight to playNextMedia.
        auto_play_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_linear.setVisibility(View.GONE);
                auto_play_controls.setVisibility(View.GONE);
                stopTimerTasks();
                playNextMedia(mediaQueueData);
            }
        });
        // Cancel stops the timers before closing, so no pending tick can start playback after the
        // screen has gone.
        cancel_auto_play_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimerTasks();
                finishAfterTransition();
            }
        });

        if (mediaQueueData != null) {
            updateUI(mediaQueueData);
            startTimer();
        } else {
            Util.showActivityFinishingDialog(AutoPlayActivity.this, "Unable to Play", "Dismiss", false, true);
        }

    }

    /**
     * Builds the heading over the poster. A playlist label replaces the season and episode text
     * when both apply.
     */
    private void updateUI(GetMediaQueueOutput.MediaQueueData mediaQueueData) {
        String title = "";

        // Episode text is built only when both season and episode numbers are non-empty; a plain
        // movie keeps an empty heading.
        if (!mediaQueueData.getSeasonNo().equals("") && !mediaQueueData.getEpisodeNo().equals("")) {
            title = Util.getEpisodeText(parent_title, mediaQueueData.getSeasonNo(), mediaQueueData.getEpisodeNo());
        }
        if (isPlayList) {
            // HTML is used so the playlist name shows in italics. Position 2 of a list named X
            // renders as "#3 on X".
            title = "#" + (current_playlist_item_position + 1) + " on <i>" + Util.currentPlaylistName + "</i>";
        }

        String content_title = mediaQueueData.getContentTitle();

        // Legacy HTML mode turns the <i> tag into styled text instead of showing it literally.
        text_view_one.setText(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
        text_view_two.setText(content_title);

        text_view_one.setVisibility(View.VISIBLE);
        text_view_two.setVisibility(View.VISIBLE);

        // Loads the TV poster as a bitmap and blurs it with radius 20 before showing it. If
        // loading fails, the background_color drawable is used instead.
        Glide.with(mContext)
                .asBitmap()
                .load(mediaQueueData.getPosterForTv())
                .error(R.drawable.background_color)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        full_screen_image.setImageBitmap(BlurBuilder.blur(mContext, resource, 20f));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        // For playlists, stores the position globally and announces it, so other screens can mark
        // the item now playing.
        if (isPlayList) {
            Util.currentPlaylistItemPosition = current_playlist_item_position;
            sendBroadcastMessage(Util.currentPlaylistItemPosition);
        }
    }


    /**
     * Hands the queue item to PrePlayingActivity as a Gson JSON string, then closes this screen.
     * Integer.parseInt throws NumberFormatException if the content type ID is not numeric.
     */
    public void playNextMedia(GetMediaQueueOutput.MediaQueueData mediaQueueData) {

        int content_type_id = Integer.parseInt(mediaQueueData.getContentTypeID());

        PrePlayingData prePlayingData = new PrePlayingData(content_type_id, mediaQueueData.getContentUniqueID(), mediaQueueData.getStreamUniqueID());
        prePlayingData.setContentTitle(mediaQueueData.getContentTitle());
        prePlayingData.setIsFreeContent(mediaQueueData.getIsFreeContent());
        // Marked as converted unconditionally; the queue data carries no value for this.
        prePlayingData.setIsConverted(1);
        prePlayingData.setParentTitle(parent_title);
        prePlayingData.setSeasonNo(mediaQueueData.getSeasonNo());
        prePlayingData.setEpisodeNo(mediaQueueData.getEpisodeNo());
        prePlayingData.setContentBanner(mediaQueueData.getPosterForTv());
        prePlayingData.setPlaylist(isPlayList);

        Intent preplaying_screen = new Intent(mContext, PrePlayingActivity.class);
        preplaying_screen.putExtra("pre_playing_data", Util.getGson().toJson(prePlayingData));
        preplaying_screen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(preplaying_screen);
        finishAfterTransition();
    }

    /**
     * Copies the item into the global Util.dataModel, which getVideoDetails and the authorization
     * task read. It also resets the subtitle state before a new lookup.
     */
    public void playVideo(GetMediaQueueOutput.MediaQueueData mediaQueueData) {
        Util.dataModel.setMovieUniqueId(mediaQueueData.getContentUniqueID());
        Util.dataModel.setStreamUniqueId(mediaQueueData.getStreamUniqueID());
        Util.dataModel.setVideoTitle(mediaQueueData.getContentTitle());
        Util.dataModel.setVideoStory(mediaQueueData.getDescription());
        Util.dataModel.setEpisode_id(mediaQueueData.getStreamUniqueID());
        Util.dataModel.setSeason_id(mediaQueueData.getSeasonNo());
        Util.dataModel.setContentTypesId(Integer.parseInt(mediaQueueData.getContentTypeID()));
        Util.dataModel.setTvPoster(mediaQueueData.getPosterForTv());

        Util.ccbuttoncheck = 0;

        SubTitleName.clear();
        SubTitlePath.clear();
        FakeSubTitlePath.clear();
        SubTitleLanguage.clear();

        Util.check_for_subscription = 1;

        // With the login feature on, only free users and playlist items skip the authorization
        // check; every other user goes through AsyncValidateUserDetails first.
        if (preferenceManager.getLoginFeatureFromPref() == 1) {

            String isFreeUser = preferenceManager.getFreeuser();

            if ((isFreeUser != null && isFreeUser.equals("1")) || isPlayList) {
                getVideoDetails();
            } else {
                new AsyncValidateUserDetails().executeOnExecutor(threadPoolExecutor);
            }
        } else {
            getVideoDetails();
        }
    }

    /**
     * Restarts the countdown from zero. It starts a new Timer and task, because cancelled ones
     * cannot be scheduled again. The first tick runs at once (delay 0) and then every 100 ms.
     */
    public void startTimer() {
        progressTask.cancel();
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnimation(animation);
        noOfSecs = 0;
        progressTimer = new Timer();
        progressTask = createTimerTask();
        progressTimer.schedule(progressTask, 0, 100);
    }

    /**
     * Cancels both the task and its Timer thread. It is null-guarded because onStop may run before
     * startTimer has created a Timer.
     */
    private void stopTimerTasks() {

        if (progressTask != null) {
            progressTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            public void run() {
                runOnUiThread(updateProgressBarRunnable);
            }
        };
    }

    /**
     * Requests details for the IDs already stored in Util.dataModel by playVideo; trim() needs
     * both IDs to be non-null. The result arrives in onGetVideoDetailsPostExecuteCompleted.
     */
    private void getVideoDetails() {

        GetVideoDetailsInput getVideoDetailsInput = new GetVideoDetailsInput();
        getVideoDetailsInput.setAuthToken(Util.authTokenStr);
        getVideoDetailsInput.setContent_uniq_id(Util.dataModel.getMovieUniqueId().trim());
        getVideoDetailsInput.setStream_uniq_id(Util.dataModel.getStreamUniqueId().trim());
        getVideoDetailsInput.setUser_id(preferenceManager.getUseridFromPref());
        getVideoDetailsInput.setInternet_speed(Util.internet_speed);
        getVideoDetailsInput.setAds_network("spotxchange");
        getVideoDetailsInput.setAds_parameter(Util.getAdsParameter());

        GetVideoDetailsAsync getVideoDetailsAsync = new GetVideoDetailsAsync(getVideoDetailsInput, this);
        getVideoDetailsAsync.execute();
    }

    @Override
    public void onGetVideoDetailsPreExecuteStarted() {
        showProgressBar();
    }

    /**
     * Copies the playback, ad, resolution, skip-intro and thumbnail settings into Util.dataModel.
     * Then it either shows a finishing dialog or moves on to subtitles and the player.
     */
    @Override
    public void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput getVideoDetailsOutput, int status, String message) {
        dismissProgressBar();

        Util.dataModel.setVideoUrl(getVideoDetailsOutput.getVideoUrl());
        Util.dataModel.setThirdPartyUrl(getVideoDetailsOutput.getThirdparty_url());
        Util.ylicence = getVideoDetailsOutput.getLicenseUrl();
        Util.dataModel.setPlayPos(getVideoDetailsOutput.getPlayed_length());
        Util.dataModel.setStreamingAllowed(getVideoDetailsOutput.isStreamingRestricted());
        Util.dataModel.setStreamingDevices(getVideoDetailsOutput.getNo_streaming_device());

        // Only the names, remote URLs and languages come from the response. Local paths are added
        // to SubTitlePath as each download finishes.
        if (getVideoDetailsOutput.getSubtitlePath().size() > 0) {
            Util.ccbuttoncheck = 1;

            SubTitleName = getVideoDetailsOutput.getSubtitleName();
            FakeSubTitlePath = getVideoDetailsOutput.getSubtitlePath();
            SubTitleLanguage = getVideoDetailsOutput.getSubtitleLang();
        }

        Util.dataModel.setChannel_id(getVideoDetailsOutput.getAdChannelID());
        Util.dataModel.setVastTag(getVideoDetailsOutput.getVastTag());
        Util.dataModel.setAdNetworkId(Integer.parseInt(getVideoDetailsOutput.getAdNetworkID()));
        Util.dataModel.setPreRoll(getVideoDetailsOutput.isPreRoll() ? 1 : 0);
        Util.dataModel.setPostRoll(getVideoDetailsOutput.isPostRoll() ? 1 : 0);
        Util.dataModel.setMidRoll(getVideoDetailsOutput.isMidRoll() ? 1 : 0);
        Util.dataModel.setMidRollPositions(getVideoDetailsOutput.getMidRollData());
        Util.dataModel.setResolutionFormat(getVideoDetailsOutput.getResolutionFormat());
        Util.dataModel.setResolutionUrl(getVideoDetailsOutput.getResolutionUrls());
        Util.dataModel.defaultResolutionName = getVideoDetailsOutput.getDefaultResolutionName();
        Util.dataModel.defaultResolutionPosn = getVideoDetailsOutput.getDefaultResolutionPosn();

        // Skip intro counts as enabled whenever an ending intro time is set, and thumbnail preview
        // whenever a sprite string is non-empty.
        Util.dataModel.setSkipIntroEnabled(getVideoDetailsOutput.getEndingIntroTime() != 0);
        Util.dataModel.setStartingIntroTime(getVideoDetailsOutput.getStartingIntroTime());
        Util.dataModel.setEndingIntroTime(getVideoDetailsOutput.getEndingIntroTime());
        Util.dataModel.setThumbnailPreviewEnabled(getVideoDetailsOutput.getThumbSprite().length() != 0);
        Util.dataModel.setThumbRows(getVideoDetailsOutput.getThumbRows());
        Util.dataModel.setThumbColumns(getVideoDetailsOutput.getThumbColumns());

        Util.dataModel.setThumbInterval(getVideoDetailsOutput.getThumbInterval());
        Util.dataModel.setThumbSprite(getVideoDetailsOutput.getThumbSprite());

        // The default resolution position becomes the selected one, and playback starts fresh
        // rather than resuming.
        Util.selected_resolution = Util.dataModel.defaultResolutionPosn;
        Util.resume_playback = false;

        // Status 436, or streaming that is restricted and not allowed for this device, ends the
        // screen with the server's message.
        if (status == 436 || (preferenceManager.getIsRestrictStreaming() == 1 && !Util.dataModel.isStreamingAllowed())) {
            Util.showActivityFinishingDialog(AutoPlayActivity.this, message, languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), false, true);
        } else if (!Util.dataModel.getThirdPartyUrl().matches("") && !Util.dataModel.getThirdPartyUrl().equalsIgnoreCase(getResources().getString(R.string.no_data_str))) {
            Util.showActivityFinishingDialog(AutoPlayActivity.this, languagePreference.getTextofLanguage("UNABLE_TO_PLAY", "Unable to play this content"), languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), false, true);
        } else {

            // Clears earlier subtitle files and starts the sequential download chain with the
            // first URL. Navigation waits until the chain empties FakeSubTitlePath.
            if (FakeSubTitlePath.size() > 0) {
                Util.deleteAllSubtitles(mContext);
                showProgressBar();
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                pageNavigate();
            }
        }
    }

    /**
     * Each call starts one download. The next one is started from onPostExecute, so files are
     * fetched one after another, never in parallel.
     */
    public void Download_SubTitle(String trim) {
        new DownloadFileFromURL().execute(trim);
    }

    /**
     * Downloads one subtitle to a .vtt file in app storage and returns its absolute path, or null
     * when any step fails.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Files go under the app's private files directory, in the SubTitleList folder.
                File mFile = getFilesDir();
                File file;
                String filename = "";
                file = new File(mFile + "/SubTitleList/", filename);
                // If the folder cannot be created, this is only logged; the FileOutputStream below
                // then fails, the catch runs, and the result is null.
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Util.logD(TAG, "failed to create directory");
                    }
                }

                // The name comes from the current time in milliseconds, so downloads in sequence
                // get distinct names.
                String outputFile = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".vtt";
                // Output stream
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;
                // Copies in 1 KB chunks until read returns -1 at end of stream. total tracks the
                // bytes written, for the percentage passed to publishProgress.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                output.flush();
                // closing streams
                output.close();
                input.close();
                return outputFile;
            } catch (Exception e) {
                // Errors are logged, and control falls through to return null, which onPostExecute
                // treats as a failed track.
                Log.e(TAG, "Error => " + e.getMessage());
            } catch (Throwable exception) {
                exception.printStackTrace();
            } finally {
                // Runs on success and on failure, so both streams are closed on every path, even
                // after the explicit closes above.
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // On failure, drops the name paired with the failed URL. Its index equals the count of
            // files saved so far: with names A, B, C, if A succeeds and B fails, index 1 removes
            // B, leaving A and C aligned with the saved files.
            if (file_url != null) {
                SubTitlePath.add(file_url);
            } else if (SubTitleName.size() > SubTitlePath.size()) {
                SubTitleName.remove(SubTitlePath.size());
            }
            // Removes the URL just handled, so the head of the list is always the next one to
            // fetch.
            FakeSubTitlePath.remove(0);

            if (FakeSubTitlePath.size() > 0) {
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                dismissProgressBar();
                pageNavigate();
            }
        }

    }

    /**
     * Opens the ad player only for ad network 1 with a pre-roll and no licence URL; otherwise it
     * opens PlayerActivity. Both receive the subtitle names and local paths, and this screen then
     * finishes.
     */
    private void pageNavigate() {

        if (Util.dataModel.getAdNetworkId() == 1 && Util.dataModel.getPreRoll() == 1 && Util.ylicence.trim().length() == 0) {

            Intent adplayerScreen = new Intent(mContext, AdPlayerActivity.class);
            adplayerScreen.putExtra("SubTitleName", SubTitleName);
            adplayerScreen.putExtra("SubTitlePath", SubTitlePath);
            adplayerScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(adplayerScreen);
        } else {
            Intent youTubeScreen = new Intent(mContext, PlayerActivity.class);
            // Tells the player that it was not reached from an ad screen.
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
            youTubeScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            youTubeScreen.putExtra("SubTitleName", SubTitleName);
            youTubeScreen.putExtra("SubTitlePath", SubTitlePath);
            youTubeScreen.putExtra("isPlayList", isPlayList);

            startActivity(youTubeScreen);
        }

        finish();
    }

    /**
     * The isShowing checks keep repeated calls from stacking dialogs or dismissing one that is not
     * shown.
     */
    private void showProgressBar() {
        if (progressBarHandler != null && (!progressBarHandler.isShowing())) {
            progressBarHandler.show();
        }
    }

    private void dismissProgressBar() {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process that are
     * registered for this action get the new position.
     */
    private void sendBroadcastMessage(int current_position) {
        Intent intent = new Intent("playlist-now-playing-changed");
        intent.putExtra("current_item_position", current_position);
        LocalBroadcastManager.getInstance(AutoPlayActivity.this).sendBroadcast(intent);
    }


    //Creating AsyncTask for validating user Details
    private class AsyncValidateUserDetails extends AsyncTask<Void, Void, Void> {
        /**
         * Fields carry the response from doInBackground to onPostExecute. status stays 0 if the
         * request or the parse fails.
         */
        String responseStr, validUserStr;
        int status;
        String loggedInIdStr, userMessage = "";


        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {

            loggedInIdStr = preferenceManager.getUseridFromPref();


            // Builds a GET URL for the isContentAuthorized endpoint from the stored auth token,
            // user, content and location values.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("user_id", loggedInIdStr.trim());
            urlBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            urlBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
            urlBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            // A purchase type is sent only for content type 1 (show) or 3 (episode); other types
            // omit the parameter.
            if (Util.dataModel.getContentTypesId() == 1) {
                urlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_SHOW);
            } else if (Util.dataModel.getContentTypesId() == 3) {
                urlBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);
            }
            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                // Runs the OkHttp call synchronously, which is allowed here because doInBackground
                // runs off the main thread. An IOException leaves responseStr null.
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
            } catch (IOException e) {
                Util.logD(TAG, this.getClass().getSimpleName() + " IOException :\n" + e.toString());
            }

            Util.logD(TAG, this.getClass().getSimpleName() + " Response :\n" + responseStr);

            // A null body, bad JSON or a non-numeric "code" all throw here and are caught, leaving
            // status at 0.
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                status = Integer.parseInt(jsonObject.optString("code"));
                validUserStr = jsonObject.optString("status");
                userMessage = jsonObject.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressBar();
            // Only code 429 from a response that arrived moves on to fetching video details. Any
            // other outcome shows a finishing dialog with a fixed text.
            if (responseStr != null && status == 429) {
                getVideoDetails();
            } else {
                Util.showActivityFinishingDialog(AutoPlayActivity.this, "Welkom by StreamHuis, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.streamhuis.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).", languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), false, true);
            }
        }
    }

    /**
     * Does not call super, so back moves focus to the cancel option instead of closing the screen;
     * leaving requires cancel or auto play.
     */
    @Override
    public void onBackPressed() {
        cancel_auto_play_text.requestFocus();
    }

    /**
     * Shuts down the executor so it accepts no new tasks; a task already queued or running may
     * still finish.
     */
    @Override
    protected void onDestroy() {
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        super.onDestroy();
    }

    /**
     * Stops the countdown whenever the screen is no longer visible, so playNextMedia is not
     * triggered in the background. Only onCreate starts the timer.
     */
    @Override
    protected void onStop() {
        stopTimerTasks();
        super.onStop();
    }
}
