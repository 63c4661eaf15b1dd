/*
 * Plays audio tracks from a shared playlist with ExoPlayer, one progressive stream at a time,
 * showing the title, subtitle line and poster for the current item. The stream URL always comes
 * from Util.dataModel. onCreate plays whatever URL is stored there, and later tracks are fetched
 * through GetVideoDetailsAsync, whose completion callback stores the new URL and calls playAudio.
 * Next, previous and the end of a track change currentItemIndex, and changeSong wraps it to 0 past
 * the end before requesting details. Audio focus is requested in onResume and abandoned in onStop;
 * permanent loss pauses playback and schedules the player's release 30 seconds later.
 */
package com.home.tvod.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.home.tvod.R;
import com.home.tvod.api.controller.GetVideoDetailsAsync;
import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.model.AudioChildData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends AppCompatActivity implements GetVideoDetailsAsync.GetVideoDetailsListener {
    private static final String TAG = AudioPlayerActivity.class.getName();
    private Context mContext;
    ImageView background_image, image_view_prev, image_view_next;
    ImageView poster;
    TextView content_sub_title_text, content_title_text;
    Animation animation;
    DefaultDataSourceFactory dataSourceFactory;
    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    CircularProgressIndicator progressBar;
    private PreferenceManager preferenceManager;
    GetVideoDetailsAsync getVideoDetails;
    /**
     * Shared playlist from AudioChildData.getAodPlayListInstance(). Items are read by
     * currentItemIndex, the position of the track now shown and played.
     */
    ArrayList<AudioChildData> audioChildData;
    int currentItemIndex;
    private PlaybackStateListener playbackStateListener;
    /**
     * Created with the activity on the main thread, so its delayed tasks run there; the only task
     * it ever holds is the delayed release posted on focus loss.
     */
    Handler handler = new Handler();
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * Runs the details requests with 60 core threads, up to 80 in all, spare threads kept 10
     * seconds when idle, and a queue holding at most 80 waiting tasks. It is shut down in
     * onDestroy.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    int totalPlaylistSize = 0;
    /**
     * True when the playlist has more than one item; then a finished track advances instead of
     * replaying.
     */
    boolean isPlaylist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        mContext = this;

        preferenceManager = PreferenceManager.getPreferenceManager(mContext);

        animation = AnimationUtils.loadAnimation(this, R.anim.fadein);

        initialize();
        setListener();
        // The player and its listener must exist before playAudio runs, since playAudio attaches
        // the player to the view and adds the listener.
        mPlayer = new SimpleExoPlayer.Builder(mContext).build();
        playbackStateListener = new PlaybackStateListener();
        setupAudioFocusChangeListener();

        audioChildData = AudioChildData.getAodPlayListInstance();
        totalPlaylistSize = audioChildData.size();

        // With several items, playback starts at Util.currentPlaylistItemPosition and the buttons
        // follow that index. A single item keeps index 0, and both buttons are disabled.
        if (totalPlaylistSize > 1) {
            currentItemIndex = Util.currentPlaylistItemPosition;
            isPlaylist = true;
            toggleFocus();
            playAudio();
        } else {
            playAudio();
            setFocus(false, false);
            isPlaylist = false;
        }

    }


    private void initialize() {
        background_image = findViewById(R.id.bgimg);
        poster = findViewById(R.id.poster);
        content_title_text = findViewById(R.id.content_title_text);
        content_sub_title_text = findViewById(R.id.content_sub_title_text);
        mPlayerView = findViewById(R.id.aod_playerView);
        progressBar = findViewById(R.id.progress_bar);

        image_view_prev = findViewById(R.id.image_view_prev);
        image_view_next = findViewById(R.id.image_view_next);


        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.semibold_fonts), content_title_text);
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.regular_fonts), content_sub_title_text);

        // The background always uses item 0's banner, whatever item is playing. The playlist must
        // hold at least one item here, or get(0) throws.
        String bannerURL = AudioChildData.getAodPlayListInstance().get(0).getBannerForTv();
        Log.d(TAG, "Banner Url =>\n" + bannerURL);

        Glide.with(mContext)
                .load(bannerURL)
                .placeholder(R.drawable.languageimage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(2000))
                .error(R.drawable.languageimage)
                .into(background_image);

    }

    /**
     * Each button only moves currentItemIndex by one and hands over to changeSong, which wraps an
     * index past the end back to 0.
     */
    private void setListener() {
        image_view_next.setOnClickListener(v -> {
            currentItemIndex++;
            changeSong();
        });

        image_view_prev.setOnClickListener(v -> {
            currentItemIndex--;
            changeSong();
        });
    }

    /**
     * Shows the current item's text and poster, then starts the stream stored in Util.dataModel,
     * so that URL must already belong to currentItemIndex when this runs. Each call builds a new
     * source for the same player and replaces what it was playing.
     */
    private void playAudio() {
        content_title_text.setText(audioChildData.get(currentItemIndex).getParentTitle()
        );
        content_sub_title_text.setText(audioChildData.get(currentItemIndex).getCeleb_name());
        content_title_text.setAnimation(animation);
        content_sub_title_text.setAnimation(animation);

        String posterUrl = audioChildData.get(currentItemIndex).getPosterForTv();
        String parentPosterUrl = audioChildData.get(currentItemIndex).getParentPosterForTv();

        // The item's own poster is preferred, and an empty one falls back to the parent's poster.
        // For example, an item with no poster but a parent poster shows the parent's image. Glide
        // shows languageimage if loading fails.
        if (posterUrl.isEmpty()) {
            if (!parentPosterUrl.isEmpty())
                posterUrl = parentPosterUrl;
            else
                posterUrl = "";

        }
        Glide.with(mContext)
                .load(posterUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(2000))
                .error(R.drawable.languageimage)
                .into(poster);


        String videoUrl = Util.dataModel.getVideoUrl();

        Uri uri = Uri.parse(videoUrl);

        // The user agent for the HTTP requests is built from the app name.
        dataSourceFactory = new DefaultDataSourceFactory(mContext,
                com.google.android.exoplayer2.util.Util.getUserAgent(mContext, getString(R.string.app_name)));

        mPlayerView.setPlayer(mPlayer);
        mPlayer.addListener(playbackStateListener);

        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                .Factory(dataSourceFactory).createMediaSource(mediaItem);
        // setMediaSource replaces any earlier source, and prepare and play then start the new one
        // from its beginning.
        mPlayer.setMediaSource(mediaSource);

        mPlayer.prepare();
        mPlayer.play();

    }

    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(int state) {
            String stateName;
            switch (state) {
                case Player.STATE_IDLE:
                    stateName = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateName = "ExoPlayer.STATE_BUFFERING -";
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    stateName = "ExoPlayer.STATE_READY     -";
                    progressBar.setVisibility(View.GONE);
                    break;
                // A finished track replays for a single item or advances for a playlist. For
                // example, with 3 items index 2 becomes 3, which changeSong wraps to 0, so the
                // list loops.
                case Player.STATE_ENDED:
                    stateName = "ExoPlayer.STATE_ENDED     -";
                    if (!isPlaylist) {
                        playAudio();
                    } else {
                        currentItemIndex++;
                        changeSong();
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    stateName = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "Changed state to " + stateName);

        }

        /**
         * Errors are only logged; the spinner and buttons are left as they are.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "Error " + error.toString());
        }
    }

    private void setupAudioFocusChangeListener() {
        afChangeListener = focusChange -> {

            Log.d(TAG, "Audio Focus Status => " + focusChange);
            // Only permanent loss is acted on; every other focus change is just logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mPlayer != null) {
                    mPlayer.pause();
                }

                // On permanent focus loss, playback pauses at once and the player is released 30 s
                // (30000 ms) later, unless focus is requested again before that.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                    }
                }, TimeUnit.SECONDS.toMillis(30));
            }
        };
    }


    private void requestAudioFocus() {
        // Clearing every pending task on the handler cancels a release still waiting from an
        // earlier focus loss.
        handler.removeCallbacksAndMessages(null);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Playback resumes only when the system grants focus; a refused request leaves the player
        // as it is.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback
            if (mPlayer != null) {
                mPlayer.play();
            }
        }
    }

    private void abandonAudioFocus() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is given up with the same listener instance used in the request, which is how
        // AudioManager matches the two.
        audioManager.abandonAudioFocus(afChangeListener);
    }

    private void releasePlayer() {

        if (mPlayer != null) {
            mPlayer.release();

        }
    }

    /**
     * Indexes below the playlist size are used as they are, and anything at or above it wraps to
     * 0; with 4 items, index 4 becomes 0.
     */
    private void changeSong() {

        if (currentItemIndex < totalPlaylistSize) {
            getVideoDetails(currentItemIndex);
        } else {
            currentItemIndex = 0;
            getVideoDetails(currentItemIndex);
        }
    }

    /**
     * The parameter carries the same value as the field. Both ids of the chosen item, the auth
     * token and the stored user id go into the request, which runs on the thread pool.
     */
    private void getVideoDetails(int currentItemIndex) {

        GetVideoDetailsInput input = new GetVideoDetailsInput();
        input.setAuthToken(Util.authTokenStr);
        input.setContent_uniq_id(audioChildData.get(currentItemIndex).getMovieUniqeId());
        input.setStream_uniq_id(audioChildData.get(currentItemIndex).getMovieStreamUniqId());
        input.setUser_id(preferenceManager.getUseridFromPref());
        getVideoDetails = new GetVideoDetailsAsync(input, this);
        getVideoDetails.executeOnExecutor(threadPoolExecutor, new GetVideoDetailsInput[0]);

        // The buttons are updated for the new index right away, before the new URL arrives.
        toggleFocus();

    }

    @Override
    public void onGetVideoDetailsPreExecuteStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The returned URL is stored in the shared data model first, because playAudio reads it from
     * there.
     */
    @Override
    public void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput result, int status, String message) {
        progressBar.setVisibility(View.GONE);
        Util.dataModel.setVideoUrl(result.getVideoUrl());
        playAudio();
    }

    /**
     * Enables the buttons from currentItemIndex, and the last-item check runs first. With 3 items,
     * index 2 gives next off and previous on, index 1 gives both on, and index 0 gives next only.
     */
    private void toggleFocus() {
        if ((totalPlaylistSize - 1) == currentItemIndex) {
            setFocus(false, true);


        } else if (currentItemIndex > 0 && currentItemIndex < totalPlaylistSize) {
            setFocus(true, true);

        } else if (currentItemIndex == 0) {
            setFocus(true, false);
            image_view_next.setFocusable(true);
        }
    }

    /**
     * Sets focusable and enabled together for each button. When one is turned off, focus moves to
     * the other so it stays on an enabled control; with both on, focus stays where it was.
     */
    private void setFocus(boolean nxt, boolean prev) {
        image_view_next.setFocusable(nxt);
        image_view_next.setEnabled(nxt);
        image_view_prev.setFocusable(prev);
        image_view_prev.setEnabled(prev);
        if (!nxt) {
            image_view_prev.requestFocus();
        } else if (!prev) {
            image_view_next.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        // Requesting focus on resume also starts playback when focus is granted.
        requestAudioFocus();
        super.onResume();

    }

    @Override
    protected void onPause() {
        mPlayer.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Focus is held from onResume until onStop.
        abandonAudioFocus();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is released and the pool stops taking new requests; shutdown lets tasks
        // already queued finish.
        mPlayer.release();
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        super.onDestroy();
    }

}
