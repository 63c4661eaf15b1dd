/*
 * Plays one ad break in a full-screen ExoPlayer through the IMA ads loader, then routes back to
 * content playback. onCreate reads the resume position from the launching intent, builds the
 * loader and calls loadAd. loadAd wires the loader, player and view together and starts playback
 * at once. The player listener shows a spinner while buffering or idle and treats the idle state
 * as the end of the break, calling onComplete. onComplete picks mid-roll, post-roll or pre-roll
 * from the intent extras and records that choice, and the resume position, in shared Util state.
 */
package com.home.tvod.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.home.tvod.R;
import com.home.tvod.util.Util;

public class AdPlayerActivity extends AppCompatActivity {

    private static final String TAG = "AdPlayerActivity";
    /**
     * Content position handed over in the "resumePos" extra, 0 when absent. It is written back as
     * the play position when the break ends, and for mid-rolls its string form is the entry
     * removed from the mid-roll positions.
     */
    int resumePos;
    CircularProgressIndicator progressBar;
    PlayerView adplayerView;
    SimpleExoPlayer adPlayer;
    /**
     * Created once in onCreate and returned by the media source factory for every ad tag;
     * onDestroy detaches it from the player and releases it after the player.
     */
    private ImaAdsLoader adsLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_player);

        resumePos = getIntent().getIntExtra("resumePos", 0);
        adplayerView = findViewById(R.id.adplayer);
        progressBar = findViewById(R.id.progressBar);

        // Create an AdsLoader.
        adsLoader = new ImaAdsLoader.Builder(this).build();

        loadAd();
    }


    private void loadAd() {
        // The VAST tag stored in the shared data model is turned into the ad tag URL by
        // Util.parseVastTagUrl before it reaches the media item.
        String adTagUrl = Util.parseVastTagUrl(Util.dataModel.getVastTag());

        // The factory hands back the same adsLoader whatever ad tag URI it is given and draws the
        // ad UI over adplayerView, so ads play inside this screen's player view.
        DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(this)
                        .setAdsLoaderProvider(unusedAdTagUri -> adsLoader)
                        .setAdViewProvider(adplayerView);

        adPlayer = new SimpleExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).build();
        adPlayer.addListener(new PlaybackStateListener());
        adplayerView.setPlayer(adPlayer);
        // The loader gets the player before prepare is called, because IMA needs the player
        // attached before ad playback starts.
        adsLoader.setPlayer(adPlayer);
        // Create the MediaItem to play, specifying the content URI and ad tag URI.
        MediaItem mediaItem =
                new MediaItem.Builder()
                        .setUri("")
                        .setAdTagUri(adTagUrl)
                        .build();

        // Prepare the content and ad to be played with the SimpleExoPlayer.
        adPlayer.setMediaItem(mediaItem);
        adPlayer.prepare();

        // Set PlayWhenReady. If true, content and ads will autoplay.
        adPlayer.setPlayWhenReady(true);
    }


    /**
     * Runs once the player goes idle. The checks are ordered: an "isMidRoll" extra of true wins
     * over the playback state, and only when neither check applies is the break treated as a
     * pre-roll. The mid-roll and post-roll paths only close this screen through adFinished, while
     * the pre-roll path starts PlayerActivity itself, forwarding both subtitle lists, and then
     * finishes.
     */
    public void onComplete() {
        if (getIntent().getBooleanExtra("isMidRoll", false)) {
            // Dropping this position from the shared list means the same mid-roll is not listed
            // there again.
            Util.dataModel.getMidRollPositions().remove(String.valueOf(resumePos));
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.MID_ROLL;
            adFinished();
        } else if (getIntent().getStringExtra("playbackstate") != null && getIntent().getStringExtra("playbackstate").equalsIgnoreCase("4")) {
            // Reached only when the "playbackstate" extra equals "4", ignoring case; a missing
            // extra falls through to the pre-roll branch.
            Util.postRollFinished = true;
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.POST_ROLL;
            adFinished();
        } else {
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.PRE_ROLL;
            Intent intent = new Intent(AdPlayerActivity.this, PlayerActivity.class);
            // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, so content appears in place of
            // the ad screen without an animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("SubTitleName", getIntent().getStringArrayListExtra("SubTitleName"));
            intent.putExtra("SubTitlePath", getIntent().getStringArrayListExtra("SubTitlePath"));
            startActivity(intent);
            finish();

        }

    }

    /**
     * Back does nothing here, so the user cannot leave the ad screen with the back key.
     */
    @Override
    public void onBackPressed() {
    }

    private class PlaybackStateListener implements Player.EventListener {



        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    break;
                // Idle is taken as the end of the break: the spinner stays visible while
                // onComplete routes onward.
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    onComplete();
                    break;
            }
        }
    }

    /**
     * Playback follows the activity lifecycle, resuming when the screen returns to the foreground
     * and pausing in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adPlayer.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is detached before either object is released, so it no longer points at a
        // released player.
        adsLoader.setPlayer(null);
        adPlayer.release();
        adsLoader.release();
    }

    /**
     * Shared flags mark that playback should resume at resumePos; finish closes this screen
     * without starting another activity.
     */
    private void adFinished() {
        Util.resume_playback = true;
        Util.dataModel.setPlayPos(resumePos);
        finish();
    }


}
