/*
 * Robolectric tests that drive the app's playback flows end to end: pre-play, the video and audio
 * players, progress logs, resume, up next, playlists, ads and trailers. Each test launches Home
 * through StartApp and opens a screen with an intent. It then takes each activity the app starts,
 * in order, with next(), and asserts on views, on the ExoPlayer instance read by reflection, on
 * progress requests captured by ShadowLog and on shown dialogs. Static Util fields and the
 * process-wide PreferenceManager are shared across tests, so resetPlaybackState clears them before
 * each test and closeScreens closes every screen after it. Accounts, purchases and subscriptions
 * are created by calling the backend's REST endpoints directly. play and playUntil advance the
 * main looper's clock while real time also passes, so background threads progress as well.
 */
package com.home.tvod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.AutoPlayActivity;
import com.home.tvod.activity.LoginActivity;
import com.home.tvod.activity.PlanSelectionActivity;
import com.home.tvod.activity.PlaylistActivity;
import com.home.tvod.activity.PrePlayingActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.api.model.GetMediaQueueOutput;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.AudioPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.next;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pre-play, the video and audio players, progress logs, up next, ads, playlists and trailers. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * Runs after every test so activities one test opened cannot receive results or post work
     * during the next test.
     */
    @After
    public void closeScreens() {
        StartApp.closeAll();
    }

    @Before
    public void resetPlaybackState() {
        // Called before the resets; http() builds every request URL from the url() of the same
        // call.
        StartApp.backend();
        // the app keeps one PreferenceManager for the process: no earlier test's user stays signed in
        PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication()).clearLoginPref();
        // Util keeps these as statics for the whole process, so ad routing, playlist position and
        // subtitle choice would otherwise carry over. For example, the playlist test's check that
        // currentPlaylistItemPosition becomes 1 relies on it starting at 0 here.
        Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
        Util.postRollFinished = false;
        Util.resume_playback = false;
        Util.selected_subtitle = 0;
        Util.currentPlaylistItemPosition = 0;
        Util.currentPlaylistName = "";
        Util.playlistDataList.clear();
        // Empties the captured log so logs() sees only the progress requests this test's players
        // send.
        ShadowLog.clear();
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the free title's page from Home and presses Play; pre-play opens first. */
    private static void playTheQuietRiverFromItsPage() {
        // The argument to launch is passed as it stands; Home serves only as the context for the
        // title page's intent.
        Activity home = launch(false);
        Activity page = StartApp.open(SinglepartActivity.class,
                new Intent(home, SinglepartActivity.class).putExtra("permalink", "the-quiet-river"));
        // Play is pressed only after the title text appears, which shows the page's details have
        // been loaded into the screen.
        await(() -> screen(page).contains("The Quiet River"), "the title page");
        page.findViewById(R.id.play_now_tv).performClick();
        // Asserts that pre-play is the first screen Play opens; callers take the screen pre-play
        // starts after it with their own next().
        assertTrue(next() instanceof PrePlayingActivity);
    }

    /** A GET to the backend stand-in, as the app's payment calls send it. */
    private static String http(String endpoint, String query) {
        // Builds base + "rest/" + endpoint + "?authToken=" + Util.authTokenStr + "&" + query. For
        // example, endpoint "CheckDevice" with query "user_id=42&..." gives
        // .../rest/CheckDevice?authToken=<token>&user_id=42&.... Query values are sent without URL
        // encoding, so callers pass only plain values.
        try (InputStream in = new URL(StartApp.backend().url() + "rest/" + endpoint + "?authToken="
                + Util.authTokenStr + "&" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turns a failed request into an AssertionError, so a backend that did not answer
            // fails the test at this point and callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself and not at its superclasses, so
     * naming an inherited field fails the test with an AssertionError.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uses the same lookup rule as field(). The tests write time_elapsed_since_last_log with it so
     * they need not wait out the real logging interval.
     */
    private static void setField(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account (so no other test's purchases count), signed in by the prefs the login writes. */
    private static String signIn(Activity a) {
        // System.nanoTime makes each registration's email distinct, so the account is always new
        // and holds no purchases from earlier runs or tests.
        String email = "viewer" + System.nanoTime() + "@example.com";
        String json = http("registerUserV1", "name=Viewer&password=secret123&email=" + email);
        // The greedy leading .* makes the last "id":"<digits>" pair in the response win. For
        // example, {"code":200,"data":{"id":"42"}} gives "42". If nothing matches, replaceAll
        // returns the whole response unchanged and that text is used as the id.
        String id = json.replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
        // the device check the login makes (isRestrictDevice is on)
        http("CheckDevice", "user_id=" + id + "&device=a1b2c3d4e5f60718&device_type=1");
        // Writes the preferences the login screen would write, so later screens treat the account
        // as signed in without going through the login UI.
        PreferenceManager p = PreferenceManager.getPreferenceManager(a);
        p.setLogInStatusToPref("1");
        p.setUserIdToPref(id);
        p.setEmailIdToPref(email);
        p.setFreeuser("0");
        return id;
    }

    /** A signed-in user with a subscription, recorded by the call AmazonIAPActivity sends. */
    private static void subscriber(Activity a) {
        // signIn stores the new email in the preferences, so it is read back from there to send
        // with the subscription call.
        signIn(a);
        String email = PreferenceManager.getPreferenceManager(a).getEmailIdFromPref();
        // Asserting "code":200 here stops the test at the setup step, rather than later at a
        // confusing refusal in pre-play.
        assertTrue(http("SetSubscriptionForOtherDevices", "email=" + email + "&plan_id=1&device_type=7"
                + "&out_source_user_id=receipt-1&out_source_plan_id=plan-monthly&amount=99").contains("\"code\":200"));
    }

    /** Home's episode tile (Home.playChildContent) for a River Town episode. */
    private static PrePlayingActivity episode(Activity from, String stream, String title, String season, String ep) {
        // isFreeContent 0 marks the episode as paid, so the account decides which screen follows.
        // In these tests a signed-out viewer gets sign-in, an account without a purchase gets plan
        // selection, and a subscriber gets the player. The season and episode strings feed the
        // "S<season> : E<episode> - <title>" subtitle.
        PrePlayingData d = new PrePlayingData(3, "m2001", stream);
        d.setContentTitle(title);
        d.setIsFreeContent(0);
        d.setIsConverted(1);
        d.setParentTitle("River Town");
        d.setSeasonNo(season);
        d.setEpisodeNo(ep);
        // The data travels as JSON under "pre_playing_data", the same key later tests read back
        // with Gson.
        from.startActivity(new Intent(from, PrePlayingActivity.class).putExtra("pre_playing_data", Util.getGson().toJson(d)));
        return (PrePlayingActivity) next();
    }

    /**
     * PlayerActivity keeps its ExoPlayer in "player" and AdPlayerActivity keeps its own in
     * "adPlayer". The assertion message is the activity's toString, so a failure names the screen
     * actually reached.
     */
    private static SimpleExoPlayer exo(Activity player) {
        assertTrue(player.toString(), player instanceof PlayerActivity || player instanceof AdPlayerActivity);
        return (SimpleExoPlayer) field(player, player instanceof AdPlayerActivity ? "adPlayer" : "player");
    }

    /** Lets time pass on the device clock (the players' clock) while the app's threads and the system run. */
    private static void play(long ms) {
        // Runs in 10 ms steps until at least ms has passed. For example, play(1100) runs 110
        // steps, play(15) runs 2 steps (20 ms) and play(0) runs none. idleFor moves the main
        // looper's clock, StartApp.settle lets the app's work run, and the real sleep gives the
        // player's own threads time to load and decode.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            StartApp.settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Plays on until cond holds. */
    private static void playUntil(BooleanSupplier cond, String what) {
        // Allows 60 s of real time. Each round plays 50 ms of device time, so a condition that
        // never holds fails with a message naming what was awaited.
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            play(50);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The progress logs the player sent for one stream (their parameters, without the auth token), oldest first. */
    private static List<String> logs(String streamId) {
        List<String> out = new ArrayList<>();
        // Keeps only messages logged under PlayerActivity's canonical name that start with the
        // request prefix and carry this stream's episode_id. Cutting at the first '{' leaves just
        // the JSON parameters, in the order they were logged.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(PlayerActivity.class.getCanonicalName()))
            if (l.msg.startsWith("VideoLog Request Object") && l.msg.contains("\"episode_id\":\"" + streamId + "\""))
                out.add(l.msg.substring(l.msg.indexOf('{')));
        return out;
    }

    /** The message of the app's CustomAlertDialog that shows now. */
    private static String dialogMessage() {
        // The first showing dialog that has text_view_message wins. A null result means none
        // shows, which await and the tests use as "not yet".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView v = d.findViewById(R.id.text_view_message);
            if (d.isShowing() && v != null) return v.getText().toString();
        }
        return null;
    }

    /** The message of the AlertDialog that shows now. */
    private static String alertMessage() {
        // Works like dialogMessage but looks for android.R.id.message, the view a platform
        // AlertDialog puts its message in.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView v = d.findViewById(android.R.id.message);
            if (d.isShowing() && v != null) return v.getText().toString();
        }
        return null;
    }

    /**
     * Finds a showing dialog by a view it contains, so a test can press that dialog's buttons;
     * returns null if none has the view.
     */
    private static Dialog dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        return null;
    }

    /** The request of the next activity that caller started for a result, of the given kind. */
    private static ShadowActivity.IntentForResult forResult(Activity caller, Class<?> kind) {
        // First waits until anything has started. Then it drains the caller's started-for-result
        // requests until one targets kind, and any earlier ones are discarded.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "an activity to be started");
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(caller).getNextStartedActivityForResult();
        } while (r != null && !r.intent.getComponent().getClassName().equals(kind.getName()));
        assertNotNull(kind.getSimpleName() + " started for a result", r);
        // Also removes this start from the application's queue, which the await above peeked at,
        // so it does not remain pending.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return r;
    }

    // ------------------------------------------------------------------ 1. pre-play, 2. player

    @Test
    public void freeTitlePlaysFromItsPageWithSubtitles() {
        playTheQuietRiverFromItsPage();
        // Pre-play starts the player on its own, without a purchase or sign-in, because this title
        // is the free one.
        Activity player = next();
        assertTrue(player instanceof PlayerActivity);
        assertEquals("The Quiet River", text(player, R.id.content_title_text));

        SimpleExoPlayer exo = exo(player);
        // A progressive .mp4 source carries no manifest, so the window's manifest is null. This
        // contrasts with the HLS and DASH checks in the test below.
        assertTrue(exo.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/sample.mp4"));
        playUntil(() -> exo.getPlaybackState() == Player.STATE_READY, "the progressive stream to be ready");
        assertNull(exo.getCurrentTimeline().getWindow(0, new Timeline.Window()).manifest);

        // both subtitle files were downloaded; the first one (English, a .vtt) shows by default
        ArrayList<?> paths = (ArrayList<?>) field(player, "SubTitlePath");
        // Index 0 is the "Off" entry, so the two downloaded files are at paths 1 and 2.
        assertEquals("[Off, English, Afrikaans]", field(player, "SubTitleName").toString());
        assertTrue(new File(paths.get(1).toString()).length() > 0 && new File(paths.get(2).toString()).length() > 0);
        // (?s) lets the trailing \s* match line breaks. Any of the three English cues is accepted,
        // because which one shows depends on the position at the moment the check runs.
        playUntil(() -> text(player, R.id.subtitle_text_view).matches("(?s)(The river is quiet tonight.|Let us wait for the morning.|The end.)\\s*"), "an English caption");
        // The first log of the stream is the "start" log, and it carries the title's movie id
        // alongside the stream's episode id.
        assertTrue(logs("st1001").get(0), logs("st1001").get(0).contains("\"watch_status\":\"start\"") && logs("st1001").get(0).contains("\"movie_id\":\"m1001\""));
    }

    @Test
    public void aMissingSpeedTestFileDoesNotStopPlayback() {
        // Util.downloadFileUrl is static, so the original value is restored in finally; otherwise
        // the missing file would affect every later test.
        String speedTestFile = Util.downloadFileUrl;
        Util.downloadFileUrl = speedTestFile.replace("speedtest.bin", "missing.bin"); // the backend answers 404
        try {
            playTheQuietRiverFromItsPage();
            assertTrue(next() instanceof PlayerActivity);
        } finally {
            Util.downloadFileUrl = speedTestFile;
        }
    }

    @Test
    public void paidEpisodeGoesToPlanSelectionAndPlaysOnceBought() {
        Activity home = launch(false);
        String userId = signIn(home);
        PrePlayingActivity pre = episode(home, "st2012", "The Bridge", "1", "2");
        ShadowActivity.IntentForResult plans = forResult(pre, PlanSelectionActivity.class);
        // Pre-play asks for plan selection with this request code. The extras show it offers both
        // a subscription and a single rental for this movie and stream.
        assertEquals(9897, plans.requestCode);
        assertTrue(plans.intent.getBooleanExtra("has_sub", false) && plans.intent.getBooleanExtra("has_ppv", false));
        assertEquals("m2001", plans.intent.getStringExtra("movie_id"));
        assertEquals("st2012", plans.intent.getStringExtra("stream_id"));
        // coming back without a purchase asks again and still refuses
        shadowOf(pre).receiveResult(plans.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult forResult = forResult(pre, PlanSelectionActivity.class);

        // the episode is rented through the app's payment call (AmazonIAPActivity's inAppPpvpayment)
        assertTrue(http("inAppPpvpayment", "user_id=" + userId + "&movie_id=m2001&season_id=1&episode_id=st2012"
                + "&purchase_type=episode&is_a_guestuser=0").contains("\"code\":200"));
        shadowOf(pre).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
        Activity player = next();
        assertTrue(player instanceof PlayerActivity);
        // Season "1" and episode "2" with title "The Bridge" give "S1 : E2 - The Bridge".
        assertEquals("S1 : E2 - The Bridge", text(player, R.id.content_sub_title_text));
        // Pre-play finishes once it hands over to the player, so Back from the player does not
        // land on it.
        assertTrue(pre.isFinishing());
    }

    @Test
    public void signedOutViewerIsSentToSignInAndClosingItLeaves() {
        Activity home = launch(false);
        PrePlayingActivity pre = episode(home, "st2011", "Arrival", "1", "1");
        ShadowActivity.IntentForResult login = forResult(pre, LoginActivity.class);
        // No account is signed in here, so pre-play starts sign-in for a result with this request
        // code instead of plan selection.
        assertEquals(101, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("intent_from_playlist", false));
        // A USER_CLOSED result from sign-in makes pre-play finish rather than retry.
        shadowOf(pre).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_auth_activity_result", Util.USER_AUTH_ACTIVITY_RESULT.USER_CLOSED));
        assertTrue(pre.isFinishing());
    }

    @Test
    public void refusalsAndBadInputCloseWithAMessage() {
        Activity home = launch(false);
        signIn(home);
        // an unpublished title: the server's 431 message, and OK closes the screen
        PrePlayingData d = new PrePlayingData(1, "m1004", "st1004");
        d.setContentTitle("Harbour Lights");
        home.startActivity(new Intent(home, PrePlayingActivity.class).putExtra("pre_playing_data", Util.getGson().toJson(d)));
        Activity pre = next();
        await(() -> dialogMessage() != null, "the refusal");
        assertEquals("This title is not available yet", dialogMessage());
        // The refusal's positive button closes pre-play as well as the dialog.
        dialogWith(R.id.text_view_message).findViewById(R.id.button_positive).performClick();
        assertTrue(pre.isFinishing());
        // no pre-play data at all
        Activity empty = StartApp.open(PrePlayingActivity.class, new Intent(home, PrePlayingActivity.class));
        StartApp.await(() -> ShadowToast.getTextOfLatestToast() != null, "the toast");
        assertEquals("Error Fetching Data", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void hlsAndDashWithALicenceArePrepared() {
        Activity home = launch(false);
        subscriber(home);
        episode(home, "st2021", "The New Mayor", "2", "1");
        Activity hls = next();
        SimpleExoPlayer hlsPlayer = exo(hls);
        // The HLS manifest is present only once the playlist has loaded, so the wait needs a
        // non-empty timeline and a set manifest.
        playUntil(() -> !hlsPlayer.getCurrentTimeline().isEmpty()
                && hlsPlayer.getCurrentTimeline().getWindow(0, new Timeline.Window()).manifest != null, "the HLS playlist");
        assertTrue(hlsPlayer.getCurrentTimeline().getWindow(0, new Timeline.Window()).manifest instanceof HlsManifest);
        assertEquals(View.VISIBLE, hls.findViewById(R.id.text_view_live).getVisibility());
        // Util.ylicence stays empty for a stream without DRM; the DASH episode below sets it to
        // the licence URL.
        assertEquals("", Util.ylicence);
        // Finishing the HLS screen before starting the next episode keeps only one player holding
        // the shared Util state.
        hls.finish();

        episode(home, "st2022", "Flood", "2", "2");
        Activity dash = next();
        // The licence URL is already set by the time the DASH player starts, before its stream is
        // ready.
        assertTrue(Util.ylicence.endsWith("/drm/widevine"));
        SimpleExoPlayer dashPlayer = exo(dash);
        playUntil(() -> dashPlayer.getPlaybackState() == Player.STATE_READY, "the DASH stream");
        assertTrue(dashPlayer.getCurrentTimeline().getWindow(0, new Timeline.Window()).manifest instanceof DashManifest);
        // DRM content offers no resolution choice
        assertEquals(View.GONE, dash.findViewById(R.id.image_view_resolution).getVisibility());
    }

    @Test
    public void playerOptionsSkipIntroAndThumbnails() {
        Activity home = launch(false);
        subscriber(home);
        episode(home, "st2011", "Arrival", "1", "1");
        Activity player = next();
        SimpleExoPlayer exo = exo(player);
        playUntil(() -> exo.getPlaybackState() == Player.STATE_READY, "the stream");
        // skip intro (1-3 s) shows during the intro and jumps to its end
        playUntil(() -> player.findViewById(R.id.skip_intro_text).getVisibility() == View.VISIBLE, "skip intro");
        player.findViewById(R.id.skip_intro_text).performClick();
        // Gives the seek time to complete before the position is read.
        play(100);
        assertTrue(exo.getCurrentPosition() >= 3000);

        // subtitles: pick Afrikaans (a numbered .srt)
        exo.seekTo(1000);
        player.findViewById(R.id.image_view_subs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentByTag("fragment_player_options");
        ListView subs = options.getDialog().findViewById(R.id.subtitleListView);
        assertEquals(3, subs.getCount());
        // Opening the options dialog pauses playback; choosing an item resumes it, as checked
        // after the Afrikaans caption shows.
        assertFalse(exo.getPlayWhenReady());
        // Row 2 of [Off, English, Afrikaans] is the Afrikaans .srt file.
        subs.performItemClick(null, 2, 2);
        playUntil(() -> text(player, R.id.subtitle_text_view).contains("Die rivier is vanaand stil."), "the Afrikaans caption");
        assertTrue(exo.getPlayWhenReady());

        // resolutions: the stand-in's one rendition
        player.findViewById(R.id.image_view_resolution).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        options = (DialogFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentByTag("fragment_player_options");
        ListView hq = options.getDialog().findViewById(R.id.resolutionListView);
        assertEquals("BEST", hq.getItemAtPosition(0).toString());
        hq.performItemClick(null, 0, 0);
        // Choosing row 0 ("BEST") stores index 0 in Util.selected_resolution.
        assertEquals(0, Util.selected_resolution);
        // one audio track: no audio choice
        assertEquals(View.GONE, player.findViewById(R.id.image_view_multi_audio).getVisibility());

        // seek thumbnails: scrubbing shows the sprite tile
        View timeBar = player.findViewById(R.id.exo_progress);
        timeBar.requestFocus();
        // A D-pad right press on the focused time bar counts as a scrub, which brings up the seek
        // thumbnail.
        timeBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, player.findViewById(R.id.thumb_image_view).getVisibility());
    }

    // ------------------------------------------------------------------ 3. progress logs, resume, error

    @Test
    public void progressIsLoggedAndComesBackAsTheResumePosition() throws Exception {
        Activity home = launch(false);
        subscriber(home);
        episode(home, "st2012", "The Bridge", "1", "2");
        Activity player = next();
        SimpleExoPlayer exo = exo(player);
        playUntil(() -> exo.getPlaybackState() == Player.STATE_READY && exo.getCurrentPosition() > 1000, "playback");
        assertTrue(logs("st2012").get(0).contains("\"watch_status\":\"start\""));
        // every 30 s of playback (the 30th tick of the timer)
        setField(player, "time_elapsed_since_last_log", 29);
        playUntil(() -> logs("st2012").size() >= 2, "the 30 s log");
        assertTrue(logs("st2012").get(1), logs("st2012").get(1).contains("\"watch_status\":\"halfplay\""));
        // seek: a scrub ends with a log of the new position
        exo.seekTo(4000);
        View timeBar = player.findViewById(R.id.exo_progress);
        timeBar.requestFocus();
        timeBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(1100);
        String seek = logs("st2012").get(logs("st2012").size() - 1);
        // The last log after the scrub must either carry the current position in whole seconds
        // with "halfplay", or read resume_time 6.
        assertTrue(seek, seek.contains("\"watch_status\":\"halfplay\"") && seek.contains("\"resume_time\":\"" + exo.getCurrentPosition() / 1000 + "\"")
                || seek.contains("\"resume_time\":\"6\""));
        // pause (the screen leaves the foreground)
        int before = logs("st2012").size();
        ((PlayerActivity) player).pausePlayerOnHomePressed();
        playUntil(() -> logs("st2012").size() > before, "the pause log");
        // Whole seconds, truncated: a position of 7400 ms gives 7, and that is the value the pause
        // log and the stored resume position must match.
        int at = (int) (exo.getCurrentPosition() / 1000);
        assertTrue(logs("st2012").get(before).contains("\"resume_time\":\"" + at + "\""));
        // release (back) closes the stream
        player.onBackPressed();
        // The release log is the one marked is_active_stream_closed 1; after it, the resume
        // position saved in the preferences must equal the paused second.
        playUntil(() -> logs("st2012").stream().anyMatch(log -> log.contains("\"is_active_stream_closed\":\"1\"")), "the release log");
        assertEquals(at, PreferenceManager.getPreferenceManager(home).getResumePosition());
        // Lets the release finish before a new pre-play for the same stream starts.
        play(500);

        // the played length comes back: pre-play offers to resume from it
        PrePlayingActivity again = episode(home, "st2012", "The Bridge", "1", "2");
        await(() -> dialogMessage() != null, "the resume question");
        // The question shows the stored seconds through Util.convertSecondsToHMmSs, and pressing
        // yes starts a player at or beyond that point.
        assertEquals("Resume playback from " + Util.convertSecondsToHMmSs(at) + "?", dialogMessage());
        dialogWith(R.id.text_view_message).findViewById(R.id.button_positive).performClick();
        Activity resumed = next();
        SimpleExoPlayer exo2 = exo(resumed);
        assertTrue(exo2.getCurrentPosition() >= at * 1000L);

        // a playback error offers a retry from the same place
        Object listener = field(resumed, "playbackStateListener");
        Method onError = listener.getClass().getDeclaredMethod("onPlayerError", ExoPlaybackException.class);
        onError.setAccessible(true);
        // Invokes the listener's onPlayerError directly with a source error wrapping an
        // IOException, as if the stream's network read had failed.
        onError.invoke(listener, ExoPlaybackException.createForSource(new IOException("lost")));
        Dialog error = dialogWith(R.id.positive_button);
        assertNotNull(error);
        assertEquals("Playback Error", ((TextView) error.findViewById(R.id.textViewMessage)).getText().toString());
        long position = exo2.getCurrentPosition();
        error.findViewById(R.id.positive_button).performClick();
        SimpleExoPlayer retried = exo(resumed);
        // The retry may build a new ExoPlayer, so the player field is read again. It must restart
        // within 2 s of where the error happened.
        assertTrue(retried.getCurrentPosition() + " vs " + position, Math.abs(retried.getCurrentPosition() - position) < 2000);
        // and the retried playback goes on logging
        int logged = logs("st2012").size();
        playUntil(() -> retried.getPlaybackState() == Player.STATE_READY, "the retried stream");
        play(1100);
        // Shortens the wait for the 30 s log again, so the test can show the retried player still
        // sends progress requests.
        setField(resumed, "time_elapsed_since_last_log", 29);
        playUntil(() -> logs("st2012").size() > logged + 1, "a log after the retry");
    }

    // ------------------------------------------------------------------ 4. up next, auto-play

    @Test
    public void upNextHandsTheNextEpisodeToAutoPlayAndPrePlay() {
        Activity home = launch(false);
        subscriber(home);
        episode(home, "st2011", "Arrival", "1", "1");
        Activity player = next();
        // the queue comes from getMediaQueue; with under 240 s left the up-next panel offers it
        playUntil(() -> player.findViewById(R.id.auto_play_controls).getVisibility() == View.VISIBLE, "the up-next panel");
        assertEquals("Next: The Bridge", text(player, R.id.auto_play_text));
        // Choosing the up-next entry finishes the player and opens auto-play for the next episode.
        player.findViewById(R.id.auto_play_text).performClick();
        Activity auto = next();
        assertTrue(auto instanceof AutoPlayActivity);
        assertTrue(player.isFinishing());
        assertEquals("S1 : E2 - River Town", text(auto, R.id.text_view_one));
        assertEquals("The Bridge", text(auto, R.id.text_view_two));
        // Auto-play hands the next episode to pre-play with its stream id, and pre-play then
        // starts the player as for any subscriber.
        auto.findViewById(R.id.auto_play_text).performClick();
        Activity pre = next();
        assertTrue(pre instanceof PrePlayingActivity);
        PrePlayingData data = Util.getGson().fromJson(pre.getIntent().getStringExtra("pre_playing_data"), PrePlayingData.class);
        assertEquals("st2012", data.getStreamUniqueId());
        assertTrue(next() instanceof PlayerActivity);
    }

    @Test
    public void playlistPlaysAllAndStepsToItsNeighbour() {
        Activity home = launch(false);
        subscriber(home);
        Activity list = StartApp.open(PlaylistActivity.class,
                new Intent(home, PlaylistActivity.class).putExtra("list_id", "502"));
        // Waits for both the item count and a filled list, since the header and the list rows can
        // arrive separately.
        await(() -> screen(list).contains("3 Videos") && StartApp.filledLists(list.getWindow().getDecorView()) > 0, "the playlist");
        assertTrue(screen(list).contains("Weekend Movies"));
        list.findViewById(R.id.playNowText).performClick();
        Activity pre = next();
        assertTrue(Util.getGson().fromJson(pre.getIntent().getStringExtra("pre_playing_data"), PrePlayingData.class).isPlaylist());
        Activity player = next();
        assertEquals("The Quiet River", text(player, R.id.content_title_text));
        assertEquals("#1 on Weekend Movies", text(player, R.id.content_sub_title_text));
        // On item #1 of the playlist only "next" is enabled, because there is no earlier item.
        assertTrue(player.findViewById(R.id.image_view_next).isEnabled());
        assertFalse(player.findViewById(R.id.image_view_prev).isEnabled());
        // "Next" opens auto-play with the second item's queue data and moves
        // Util.currentPlaylistItemPosition from 0 to 1.
        player.findViewById(R.id.image_view_next).performClick();
        Activity auto = next();
        GetMediaQueueOutput.MediaQueueData queued = (GetMediaQueueOutput.MediaQueueData) auto.getIntent().getSerializableExtra("media_queue_data");
        assertEquals("Night Train", queued.getContentTitle());
        assertTrue(queued.getPosterForTv(), queued.getPosterForTv().endsWith("/media/poster_night_train.png"));
        assertEquals("#2 on Weekend Movies", text(auto, R.id.text_view_one));
        assertEquals(1, Util.currentPlaylistItemPosition);
        // a row of the list goes to pre-play too
        ((ListView) list.findViewById(R.id.listViewItems)).performItemClick(null, 2, 2);
        PrePlayingData third = Util.getGson().fromJson(next().getIntent().getStringExtra("pre_playing_data"), PrePlayingData.class);
        assertEquals("m1003", third.getMuviUniqueId());
    }

    // ------------------------------------------------------------------ 5. ads

    @Test
    public void adsPlayNoAdAndTheContentGoesOn() {
        Activity home = launch(false);
        subscriber(home);
        episode(home, "st2013", "Harvest", "1", "3");
        Activity preRoll = next();
        assertTrue(preRoll instanceof AdPlayerActivity);
        // The pre-roll finishes on its own when the ad ends, and then the content player starts.
        playUntil(() -> preRoll.isFinishing(), "the pre-roll");
        PlayerActivity player = (PlayerActivity) next();
        assertEquals(Util.AD_DIRECTED_FROM.PRE_ROLL, Util.adDirectedFrom);
        // The content player still loads all three subtitle entries after arriving from an ad.
        assertEquals(3, ((ArrayList<?>) field(player, "SubTitlePath")).size());
        // the mid-roll at 2 s
        playUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the mid-roll");
        Activity midRoll = next();
        assertTrue(midRoll.getIntent().getBooleanExtra("isMidRoll", false));
        // The mid-roll gets the content position in seconds, 2, to resume from afterwards.
        assertEquals(2, midRoll.getIntent().getIntExtra("resumePos", 0));
        playUntil(() -> midRoll.isFinishing(), "the mid-roll to end");
        // Each played mid-roll position is removed from the list, so the same break does not start
        // again when playback returns.
        assertTrue(Util.dataModel.getMidRollPositions().isEmpty());
        // The content resumes at 2 s, within a 500 ms tolerance.
        assertEquals(2000, exo(player).getCurrentPosition(), 500);
        // the post-roll at the end, then the next episode
        exo(player).seekTo(9500);
        playUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the post-roll");
        Activity postRoll = next();
        // "4" is the value of ExoPlayer's Player.STATE_ENDED, passed to the post-roll as a string.
        assertEquals("4", postRoll.getIntent().getStringExtra("playbackstate"));
        playUntil(() -> postRoll.isFinishing(), "the post-roll to end");
        // After the post-roll, the flow goes on to auto-play for the following episode.
        Activity auto = next();
        assertTrue(auto instanceof AutoPlayActivity);
        assertEquals("The New Mayor", text(auto, R.id.text_view_two));
    }

    // ------------------------------------------------------------------ 6. audio

    @Test
    public void audioPlaysOneItemAndAList() {
        Activity home = launch(false);
        subscriber(home);
        Activity song = StartApp.open(AudioDetailsActivity.class,
                new Intent(home, AudioDetailsActivity.class).putExtra("permalink", "morning-song"));
        await(() -> song.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE, "the audio page");
        song.findViewById(R.id.btn_play).performClick();
        assertTrue(next() instanceof PrePlayingActivity);
        Activity single = next();
        assertTrue(single instanceof AudioPlayerActivity);
        assertEquals("Morning Song", text(single, R.id.content_title_text));
        // The audio player keeps its ExoPlayer in "mPlayer" rather than "player", so exo() is not
        // used for it.
        SimpleExoPlayer one = (SimpleExoPlayer) field(single, "mPlayer");
        assertTrue(one.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/sample.wav"));
        // A single track has nothing after it, so "next" is disabled.
        assertFalse(single.findViewById(R.id.image_view_next).isEnabled());
        single.finish();

        Activity album = StartApp.open(AudioDetailsActivity.class, new Intent(home, AudioDetailsActivity.class)
                .putExtra("permalink", "kalahari-sessions").putExtra("isMultipart", true));
        await(() -> screen(album).contains("Play All"), "the album page");
        album.findViewById(R.id.btn_play).performClick();
        assertTrue(next() instanceof PrePlayingActivity);
        Activity tracks = next();
        assertTrue(tracks instanceof AudioPlayerActivity);
        SimpleExoPlayer list = (SimpleExoPlayer) field(tracks, "mPlayer");
        // the list plays its tracks in turn (each fetched by getVideoDetails) and wraps round
        java.util.Set<String> heard = new java.util.HashSet<>();
        // Each round records the shown title. Once three distinct titles are seen, the first
        // clause holds after the add that makes three, and the second clause holds on any later
        // round where the add returns false.
        playUntil(() -> heard.add(text(tracks, R.id.content_title_text)) && heard.size() == 3
                || heard.size() == 3, "every track of the list");
        assertTrue(heard.toString(), heard.contains("Kalahari Sessions - Red Dunes") && heard.contains("Kalahari Sessions - Dawn"));
        // the next button moves on one track
        int at = (int) field(tracks, "currentItemIndex");
        tracks.findViewById(R.id.image_view_next).performClick();
        assertTrue((int) field(tracks, "currentItemIndex") != at);
        assertTrue(list.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/sample.wav"));

        // a playlist's track goes to pre-play with its own conversion flag
        Activity playlist = StartApp.open(AudioDetailsActivity.class, new Intent(home, AudioDetailsActivity.class)
                .putExtra("isPlaylist", true).putExtra("list_id", "501"));
        await(() -> screen(playlist).contains("Play All"), "the playlist page");
        playlist.findViewById(R.id.btn_play).performClick();
        Activity pre = next();
        // The playlist track reaches pre-play with isConverted 1, the value set on the item
        // itself.
        assertEquals(1, Util.getGson().fromJson(pre.getIntent().getStringExtra("pre_playing_data"), PrePlayingData.class).getIsConverted());
    }

    // ------------------------------------------------------------------ 8. trailer

    @Test
    public void trailerPlaysAndATitleWithoutOneSaysSo() {
        Activity home = launch(false);
        Activity page = StartApp.open(SinglepartActivity.class,
                new Intent(home, SinglepartActivity.class).putExtra("permalink", "night-train"));
        await(() -> screen(page).contains("Night Train"), "the title page");
        // The trailer button goes through pre-play too, and the player then labels the content
        // "Trailer".
        page.findViewById(R.id.triler).performClick();
        assertTrue(next() instanceof PrePlayingActivity);
        Activity player = next();
        assertEquals("Trailer", text(player, R.id.content_sub_title_text));
        assertTrue(exo(player).getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/sample.mp4"));
        playUntil(() -> !logs("st1002").isEmpty(), "the trailer's log");
        // The trailer's progress log carries content_type 2.
        assertTrue(logs("st1002").get(0), logs("st1002").get(0).contains("\"content_type\":\"2\""));
        player.finish();

        PrePlayingData d = new PrePlayingData(1, "m1003", "st1003");
        // Asks for a trailer of a title that has none; pre-play shows a platform AlertDialog and
        // stays open instead of finishing.
        d.setTrailerPlayback(true);
        home.startActivity(new Intent(home, PrePlayingActivity.class).putExtra("pre_playing_data", Util.getGson().toJson(d)));
        Activity pre = next();
        await(() -> alertMessage() != null, "the message");
        assertEquals("This title has no trailer", alertMessage());
        assertFalse(pre.isFinishing());
    }
}
