/*
 * Drives the app's detail screens under Robolectric against a test backend: it taps real views and
 * checks the text they show, the intents they start and the favourite and watch-log state the
 * backend keeps. Most tests begin with home(), which launches the app, sets or clears the login of
 * user 101 in the preferences and waits for Home's rows. tile() then clicks a grid cell to reach a
 * detail page. Helpers take the next started intent and decode its pre-play JSON extra. api()
 * posts form calls straight to the backend, and reset() uses it after each test to drop favourites
 * and the resume position.
 */
package com.home.tvod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.CastAndCrewActivity;
import com.home.tvod.activity.EpisodeAndMoreActivity;
import com.home.tvod.activity.EpisodeDetailsActivity;
import com.home.tvod.activity.FavoriteListing;
import com.home.tvod.activity.LoginActivity;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.PrePlayingActivity;
import com.home.tvod.activity.SeasonDetailsActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.backend;
import static com.home.tvod.StartApp.filledLists;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.next;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail pages (single-part, series, season, episodes, cast, audio), favourites, trailers, popups. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * The user id that home(true) stores as logged in and that every direct backend call passes,
     * so favourites and watch logs written by the app and read by the test belong to the same
     * account.
     */
    private static final String USER = "101";

    /**
     * Leaves things as found: every screen closed, no one logged in, the season row and favourites on (the app's
     * PreferenceManager outlives a test), and no favourites or resume position of the test user.
     */
    @After
    public void reset() throws Exception {
        StartApp.closeAll();
        StartApp.touchMode(false);
        PreferenceManager prefs = PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.clearLoginPref();
        // Restores the season row switch and the favourites switch, which withoutSeasonRows...,
        // the episode browser, season picker and favourites-off tests turn off during their run.
        prefs.setIsSeasonAvailable(1);
        prefs.setfavoriteFeatureToPref(1);
        // Removes each title a test may add as a favourite: the single-part film, the series and
        // the single audio. api() does not check the response, so deleting a title that was never
        // added does not fail the teardown.
        for (String muvi : new String[]{"m1001", "m2001", "m3001"}) api("DeleteFavLIst", "user_id", USER, "movie_id", muvi);
        // Marks the first stream complete, so the half-played position written by
        // loggedInUserResumesFromThePlayedLength cannot bring up a resume bar in a later test;
        // singlePartPage... expects that bar to be hidden.
        api("videoLogNew", "user_id", USER, "movie_id", "m1001", "episode_id", "st1001", "watch_status", "complete");
    }

    // ---------------------------------------------------------------- helpers

    private static String api(String endpoint, String... kv) {
        // Every call carries the app's static auth token first; the remaining fields come from kv.
        FormBody.Builder form = new FormBody.Builder().add("authToken", Util.authTokenStr);
        // kv holds name and value pairs in order. For example, api("ViewFavourite", "user_id",
        // "101") adds the field user_id=101. A kv of odd length throws
        // ArrayIndexOutOfBoundsException on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // The endpoint is appended to the backend's base URL after "rest/", so that base is
        // expected to end with a slash, just as the trailer tests append "media/sample.mp4" to it.
        Request request = new Request.Builder().url(backend().url() + "rest/" + endpoint).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the whole body as text without looking at the status code, so an error
            // answer comes back like any other. try-with-resources closes the response either way.
            return response.body().string();
        } catch (java.io.IOException e) {
            // Turns a network failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the raw JSON text of the user's favourites. Tests look for an id in quotes, such as
     * "\"m1001\"", so a longer id like m10010 does not count as a match.
     */
    private static String favourites() {
        return api("ViewFavourite", "user_id", USER);
    }

    /**
     * Collects GridViews depth-first in pre-order, so the list follows layout order. tile() and
     * the cast tests rely on that order to pick a row by its index.
     */
    private static void grids(View v, List<GridView> out) {
        if (v instanceof GridView) out.add((GridView) v);
        // A GridView is also a ViewGroup, so its own children are searched as well; any grid
        // nested inside it would be added after it.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
    }

    /** Home's rows: 0 Featured, 1 River Town, 2 Music, 3 Playlists, 4 Free to watch. */
    private static Activity home(boolean loggedIn) {
        // Opens the app's first screen, and its preferences are then adjusted.
        Activity home = launch(false);
        PreferenceManager prefs = PreferenceManager.getPreferenceManager(home);
        // Clears any earlier login first, so home(false) is logged out even when the previous test
        // logged in through the UI.
        prefs.clearLoginPref();
        if (loggedIn) {
            prefs.setLogInStatusToPref("1");
            // Logs in by writing the status and user id into the preferences directly, without the
            // login screen.
            prefs.setUserIdToPref(USER);
        }
        // Waits until filledLists counts at least four filled lists in the window.
        await(() -> filledLists(home.getWindow().getDecorView()) >= 4, "Home's sections");
        return home;
    }

    /** Taps a tile of Home and opens the screen it starts. */
    private static Activity tile(Activity home, int row, int item) {
        // Rows are indexed in the layout order produced by grids(). For example, tile(home, 0, 2)
        // clicks the third cell of the Featured row, which the tests expect to open the River Town
        // series page.
        List<GridView> g = new ArrayList<>();
        grids(home.getWindow().getDecorView(), g);
        // A null view is passed, with the item index used both as position and as id; the grid's
        // item-click listener decides which screen to start.
        g.get(row).performItemClick(null, item, item);
        return next();
    }

    /**
     * setClass changes the given intent and returns it, so a captured intent keeps its extras but
     * is aimed at the new screen. For example, the season tile's intent for EpisodeDetailsActivity
     * is reopened here as SeasonDetailsActivity.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return StartApp.open(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue of started
        // activities. Tests that still need next() to open that screen use peekNextStartedActivity
        // instead.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Compares class names, so the check holds whatever package context the intent was built
        // with.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Takes the next started intent, requires it to target PrePlayingActivity, and parses its
     * "pre_playing_data" string extra as a JSON object. Because the intent is consumed, two calls
     * in a row read two separate starts, such as Play and then Trailer.
     */
    private static JsonObject prePlay(Activity from) {
        Intent intent = started(from, PrePlayingActivity.class);
        return JsonParser.parseString(intent.getStringExtra("pre_playing_data")).getAsJsonObject();
    }

    private static boolean shows(Activity a, String text) {
        return screen(a).contains(text);
    }

    private static void waitFor(Activity a, String text) {
        await(() -> shows(a, text), "\"" + text + "\" on " + a.getClass().getSimpleName());
    }

    /**
     * Compares the latest toast exactly. The tests always expect "Added" and "Removed" in turn, so
     * each wait can only be satisfied by a new toast and not by the one before it.
     */
    private static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast " + text);
    }

    private static RecyclerView row(Activity a, int id) {
        // The view is looked up once, so the row must already exist when this is called; only its
        // children are waited for.
        RecyclerView row = a.findViewById(id);
        await(() -> row.getChildCount() > 0, "the row to show its items");
        return row;
    }

    /** Logs in through the app's LoginActivity that the caller started for a result; the result goes back to the caller. */
    private static void logInFrom(Activity caller) {
        // The screen opened by the caller's tap must be the login screen.
        Activity login = next();
        assertTrue(caller.getClass().getSimpleName() + " opened " + login, login instanceof LoginActivity);
        // The caller has to start the login with this flag set to true.
        assertTrue(login.getIntent().getBooleanExtra("intent_from_playlist", false));
        ((EditText) login.findViewById(R.id.userEmailEditText)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("secret123");
        login.findViewById(R.id.loginButton).performClick();
        // Waits only until the login screen finishes; each caller then checks what its own screen
        // does with the result.
        await(login::isFinishing, "the login to finish");
    }

    // ---------------------------------------------------------------- single-part page

    @Test
    public void singlePartPageShowsTheTitleAndItsCastAndOpensPrePlayForWatchAndTrailer() {
        // The first Featured tile is expected to be the single-part film The Quiet River, opened
        // while logged out.
        Activity page = tile(home(false), 0, 0);
        assertTrue(page instanceof SinglepartActivity);
        waitFor(page, "The Quiet River");
        String shown = screen(page);
        for (String s : new String[]{"2019", "Drama", "10s", "Two sisters row down a quiet river", "Play", "Trailer", "Add to favourites"})
            assertTrue(s + "\n" + shown, shown.contains(s));
        // The cast row lists two people; the cast-profile test later opens the second one as Carla
        // Nel and the first as Anna Smit.
        assertEquals(2, row(page, R.id.castGridView).getAdapter().getItemCount());
        // With nobody logged in and no half-played log, the resume bar stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.resume_relative).getVisibility());

        page.findViewById(R.id.play_now_tv).performClick();
        // Play sends PrePlayingActivity a JSON description: content type 1, the title and stream
        // ids, free content, and no trailer.
        JsonObject play = prePlay(page);
        assertEquals(1, play.get("contentTypesId").getAsInt());
        assertEquals("m1001", play.get("muviUniqueId").getAsString());
        assertEquals("st1001", play.get("streamUniqueId").getAsString());
        assertEquals(1, play.get("isFreeContent").getAsInt());
        assertFalse(play.get("isTrailerPlayback").getAsBoolean());

        page.findViewById(R.id.triler).performClick();
        // The trailer button sends the same kind of description, with isTrailerPlayback set to
        // true.
        assertTrue(prePlay(page).get("isTrailerPlayback").getAsBoolean());
    }

    @Test
    public void loggedInUserResumesFromThePlayedLength() {
        // Writes a half-played log for the first stream before the page opens: 4 played out of a
        // title that is 10 long.
        api("videoLogNew", "user_id", USER, "movie_id", "m1001", "episode_id", "st1001", "resume_time", "4",
                "played_length", "4", "watch_status", "halfplay");
        Activity page = tile(home(true), 0, 0);
        await(() -> page.findViewById(R.id.resume_relative).getVisibility() == View.VISIBLE, "the resume bar");
        SeekBar seek = page.findViewById(R.id.seek);
        // The seek bar's range is the title's length (10, shown as "10s" on the page) and its
        // position is the played length (4).
        assertEquals(10, seek.getMax());
        assertEquals(4, seek.getProgress());
        assertTrue(shows(page, "Continue watching"));

        page.findViewById(R.id.resumeplaying_tv).performClick();
        JsonObject play = prePlay(page);
        // Resume starts the same stream with resumePlayback set to true in the pre-play data.
        assertTrue(play.get("resumePlayback").getAsBoolean());
        assertEquals("st1001", play.get("streamUniqueId").getAsString());
    }

    @Test
    public void unpublishedTitleOffersItsTrailerButNoPlay() {
        home(false);
        // Opens a title that is not on Home straight from its permalink. home(false) above is
        // needed only to launch the app first.
        Activity page = start(SinglepartActivity.class, new Intent().putExtra("permalink", "harbour-lights"));
        waitFor(page, "Harbour Lights");
        // An unpublished title hides the whole play block but still shows its trailer.
        assertEquals(View.GONE, page.findViewById(R.id.playnow_relative).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.watchtrailer_view).getVisibility());
    }

    // ---------------------------------------------------------------- favourites

    @Test
    public void loggedOutUserLogsInFirstAndTheFavouriteIsAddedOnReturn() {
        Activity page = tile(home(false), 0, 0);
        waitFor(page, "Add to favourites");
        // Tapping the heart while logged out starts the login; the favourite is added only after
        // the login returns.
        page.findViewById(R.id.addtofev_tv).performClick();
        logInFrom(page);
        toast("Added to your favourites");
        waitFor(page, "Added to your favourites");
        // The backend itself now lists the title, not just the page.
        assertTrue(favourites().contains("\"m1001\""));
        // The page takes touches again once the request is over.
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The second tap is made logged in, so it removes the favourite at once, without a new
        // login.
        page.findViewById(R.id.addtofev_tv).performClick();
        toast("Removed from your favourites");
        waitFor(page, "Add to favourites");
        assertFalse(favourites().contains("\"m1001\""));
    }

    @Test
    public void seriesAndAudioPagesAddAndRemoveAFavourite() {
        // Logged in from the start, so each heart tap acts directly.
        Activity home = home(true);
        Activity series = tile(home, 0, 2);
        waitFor(series, "Add to favourites");
        series.findViewById(R.id.addtofev_tv).performClick();
        toast("Added to your favourites");
        assertTrue(favourites().contains("\"m2001\""));
        series.findViewById(R.id.addtofev_tv).performClick();
        toast("Removed from your favourites");
        assertFalse(favourites().contains("\"m2001\""));
        // After a removal, back leads to the favourites list.
        series.onBackPressed();
        // Back is pressed after a removal, and the series page is expected to start the favourites
        // list.
        started(series, FavoriteListing.class);

        // The same Home activity is reused; its Music row's first tile is the single audio Morning
        // Song.
        Activity audio = tile(home, 2, 0);
        View heart = audio.findViewById(R.id.imageview_fav);
        // The audio page shows its heart only after its data loads, so the test waits before
        // tapping.
        await(() -> heart.getVisibility() == View.VISIBLE, "the favourite heart");
        heart.performClick();
        toast("Added to your favourites");
        assertTrue(favourites().contains("\"m3001\""));
        heart.performClick();
        toast("Removed from your favourites");
        assertFalse(favourites().contains("\"m3001\""));
    }

    @Test
    public void withFavouritesSwitchedOffNoPageOffersThem() {
        Activity home = home(true);
        // The favourites switch is turned off after Home has loaded but before any detail page
        // opens; each page reads it when it loads.
        PreferenceManager.getPreferenceManager(home).setfavoriteFeatureToPref(0);
        Activity single = tile(home, 0, 0);
        waitFor(single, "Play");
        assertEquals(View.GONE, single.findViewById(R.id.add_to_fev).getVisibility());
        Activity audio = tile(home, 2, 0);
        // "1 Tracks" marks that the audio page has loaded before the heart is checked.
        waitFor(audio, "1 Tracks");
        assertEquals(View.GONE, audio.findViewById(R.id.imageview_fav).getVisibility());
    }

    // ---------------------------------------------------------------- jobs 3 and 5: series page, season page

    @Test
    public void seriesPageListsItsSeasonsAndASeasonOpensItsEpisodes() {
        Activity series = tile(home(false), 0, 2);
        assertTrue(series instanceof MultipartActivity);
        // Waiting for the second season's name shows that the season list has loaded.
        waitFor(series, "Season 2");
        assertTrue(shows(series, "2 Seasons"));
        RecyclerView seasons = row(series, R.id.seasonGridView);
        assertEquals(2, seasons.getAdapter().getItemCount());

        // Clicks the second season tile's image.
        seasons.getChildAt(1).findViewById(R.id.movieImageView).performClick();
        // Peeks rather than takes the intent, so next() can still open the screen it names and the
        // same extras can be reused below.
        Intent seasonIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity browser = next();
        assertTrue(browser instanceof EpisodeDetailsActivity);
        waitFor(browser, "The New Mayor");
        // Not started by any screen (see the note): opened with the extras of the season tile.
        Activity season = start(SeasonDetailsActivity.class, seasonIntent);
        waitFor(season, "The New Mayor");
        String shown = screen(season);
        assertTrue(shown, shown.contains("River Town") && shown.contains("A new mayor and old secrets") && shown.contains("S2 : E1"));
    }

    @Test
    public void menuLoginOnTheSeriesPageKeepsOneRowOfSeasons() {
        Activity series = tile(home(false), 0, 2);
        RecyclerView seasons = row(series, R.id.seasonGridView);
        // Logs in from the series page's own menu; logInFrom checks that a login screen was
        // started with the expected flag.
        series.findViewById(R.id.login).performClick();
        logInFrom(series);
        await(() -> PreferenceManager.getPreferenceManager(series).getUseridFromPref() != null, "the login");
        // Nothing on screen marks the end of the reload, so the test waits a fixed 1.5 s.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end, "the details to reload");
        // The season row still holds two items; if the reload added the seasons again, it would
        // hold four.
        assertEquals(2, seasons.getAdapter().getItemCount());
    }

    @Test
    public void withoutSeasonRowsAllEpisodesOpensTheEpisodeBrowserWithTabs() {
        Activity home = home(false);
        // With season rows off, the series page shows no season tiles and offers "All Episodes"
        // instead.
        PreferenceManager.getPreferenceManager(home).setIsSeasonAvailable(0);
        Activity series = tile(home, 0, 2);
        waitFor(series, "Episodes");
        assertEquals(0, ((RecyclerView) series.findViewById(R.id.seasonGridView)).getAdapter().getItemCount());
        series.findViewById(R.id.episodes_more_tv).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(EpisodeDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The browser receives the series' season numbers as strings, in order, through
        // total_session.
        assertArrayEquals(new String[]{"1", "2"}, intent.getStringArrayExtra("total_session"));
        Activity browser = next();
        waitFor(browser, "Arrival");
        assertTrue(shows(browser, "Season 1") && shows(browser, "Season 2") && shows(browser, "S1 : E1"));
    }

    // ---------------------------------------------------------------- episode browser

    @Test
    public void episodeBrowserSwitchesSeasonPreviewsTheSelectedEpisodeAndPlaysOne() {
        Activity home = home(false);
        PreferenceManager.getPreferenceManager(home).setIsSeasonAvailable(0);
        Activity series = tile(home, 0, 2);
        waitFor(series, "Episodes");
        series.findViewById(R.id.episodes_more_tv).performClick();
        Activity browser = next();
        RecyclerView episodes = row(browser, R.id.episode_grid_view);
        // The browser opens on season 1, which has three episodes.
        assertEquals(3, episodes.getAdapter().getItemCount());

        // Taps the second season tab's title; the preview, the row and the details then switch to
        // season 2.
        row(browser, R.id.season_grid_view).getChildAt(1).findViewById(R.id.text_season_title).performClick();
        waitFor(browser, "S2 : E1");
        assertTrue(shows(browser, "The New Mayor") && shows(browser, "An outsider wins the election."));
        // Season 2 has two episodes; the row's adapter is the same object, with new contents.
        assertEquals(2, episodes.getAdapter().getItemCount());

        // After 3 s on an episode its preview plays, from the preview URL the server gives.
        PlayerView preview = browser.findViewById(R.id.playerView);
        await(() -> preview.getPlayer() != null, "the preview player");
        // The preview's URL comes from the server's answer, so only its ending is compared,
        // because the base URL changes with each backend run.
        assertTrue(preview.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("media/sample.mp4"));

        // The second episode of season 2 starts playback with content type 3 and carries its
        // series title and its season and episode numbers.
        row(browser, R.id.episode_grid_view).getChildAt(1).findViewById(R.id.movieImageView).performClick();
        JsonObject play = prePlay(browser);
        assertEquals(3, play.get("contentTypesId").getAsInt());
        assertEquals("m2001", play.get("muviUniqueId").getAsString());
        assertEquals("st2022", play.get("streamUniqueId").getAsString());
        assertEquals("2", play.get("seasonNo").getAsString());
        assertEquals("2", play.get("episodeNo").getAsString());
        assertEquals("River Town", play.get("parentTitle").getAsString());
    }

    @Test
    public void seasonTileOnHomeOpensTheEpisodeBrowserForThatSeason() {
        // Row 1 of Home is River Town's season row; its first tile opens the episode browser
        // directly on season 1.
        Activity browser = tile(home(false), 1, 0);
        assertTrue(browser instanceof EpisodeDetailsActivity);
        waitFor(browser, "S1 : E1");
        assertEquals(3, row(browser, R.id.episode_grid_view).getAdapter().getItemCount());
        assertTrue(shows(browser, "Arrival"));
    }

    @Test
    public void anUnknownSeasonEndsTheSpinnerOfBothSeasonScreens() {
        home(false);
        // A season page request whose season permalink the backend does not know.
        Intent unknown = new Intent().putExtra("is_season_page", true)
                .putExtra("parent_permalink", "river-town").putExtra("season_permalink", "no-such-season");
        for (Class<? extends Activity> screen : List.of(EpisodeDetailsActivity.class, SeasonDetailsActivity.class)) {
            // Each screen gets its own copy, because start() calls setClass on the intent it is
            // given and the template has to stay unchanged for the next loop.
            start(screen, new Intent(unknown));
            Dialog spinner = ShadowDialog.getLatestDialog(); // the backend answers {"code":404}
            // The latest dialog is the loading spinner, which must close even though the request
            // fails.
            assertTrue(spinner instanceof ProgressBarHandler);
            await(() -> !spinner.isShowing(), "the spinner of " + screen.getSimpleName() + " to end");
        }
    }

    // ---------------------------------------------------------------- season picker

    @Test
    public void seasonPickerReadsTheAllEpisodesExtrasOfTheSeriesPage() throws Exception {
        Activity home = home(false);
        PreferenceManager.getPreferenceManager(home).setIsSeasonAvailable(0);
        Activity series = tile(home, 0, 2);
        waitFor(series, "Episodes");
        series.findViewById(R.id.episodes_more_tv).performClick();
        // Takes the intent that "All Episodes" started, which carries the series extras that the
        // picker reads.
        Intent allEpisodes = started(series, EpisodeDetailsActivity.class);
        // Not started by any screen (see the report): opened with the extras of "All Episodes".
        StartApp.touchMode(true); // a phone: season rows are tapped, not selected with a D-pad
        // The picker is opened with those extras; the title, the year and both season rows come
        // from them.
        Activity picker = start(EpisodeAndMoreActivity.class, allEpisodes);
        String shown = screen(picker);
        assertTrue(shown, shown.contains("River Town") && shown.contains("2020") && shown.contains("Season 1")
                && shown.contains("Season 2"));
        // a tap on a season row shows that season
        ListView seasons = picker.findViewById(R.id.listview);
        // Passes the second row's view with position and id 1, the way a tap would.
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);
        // Runs the pending main-thread work, so the fragment for the chosen season is committed
        // before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment season = ((FragmentActivity) picker).getSupportFragmentManager().findFragmentById(R.id.season_detailsview);
        // The season fragment receives the season number as the SERIES_NO argument.
        assertEquals("2", season.getArguments().getString("SERIES_NO"));
    }

    // ---------------------------------------------------------------- cast profile

    @Test
    public void castProfileShowsTheBiographyAndOpensEachTitleByItsType() {
        Activity page = tile(home(false), 0, 0);
        RecyclerView cast = row(page, R.id.castGridView);
        // The second cast member is Carla Nel; her profile lists her titles.
        cast.getChildAt(1).findViewById(R.id.listViewLayout).performClick();
        Activity carla = next();
        assertTrue(carla instanceof CastAndCrewActivity);
        waitFor(carla, "Kalahari Sessions");
        assertTrue(shows(carla, "Carla Nel") && shows(carla, "writes and performs her own songs"));
        List<GridView> g = new ArrayList<>();
        grids(carla.getWindow().getDecorView(), g);
        GridView films = g.get(0);
        // Her title grid holds three items, each of a different kind.
        assertEquals(3, films.getCount());

        films.performItemClick(null, 0, 0);
        // A film opens the single-part page by its permalink.
        assertEquals("the-quiet-river", started(carla, SinglepartActivity.class).getStringExtra("permalink"));
        films.performItemClick(null, 1, 1);
        Intent single = started(carla, AudioDetailsActivity.class);
        assertEquals("morning-song", single.getStringExtra("permalink"));
        // A single audio opens the audio page with isMultipart false, while an album opens it with
        // isMultipart true.
        assertFalse(single.getBooleanExtra("isMultipart", false));
        films.performItemClick(null, 2, 2);
        Intent album = started(carla, AudioDetailsActivity.class);
        assertEquals("kalahari-sessions", album.getStringExtra("permalink"));
        assertTrue(album.getBooleanExtra("isMultipart", false));

        // The film page's cast row is still in place, so its first member, Anna Smit, can be
        // opened next.
        cast.getChildAt(0).findViewById(R.id.listViewLayout).performClick();
        Activity anna = next();
        waitFor(anna, "River Town");
        List<GridView> g2 = new ArrayList<>();
        grids(anna.getWindow().getDecorView(), g2);
        g2.get(0).performItemClick(null, 2, 2);
        // In Anna's grid, the third title is the series, which opens the multipart page.
        assertEquals("river-town", started(anna, MultipartActivity.class).getStringExtra("permalink"));
    }

    // ---------------------------------------------------------------- audio page

    @Test
    public void audioPageShowsASingleAMultiPartAudioAndAPlaylist() {
        Activity home = home(false);
        Activity single = tile(home, 2, 0);
        // "1 Tracks" shows that the single audio has loaded.
        waitFor(single, "1 Tracks");
        assertTrue(shows(single, "Morning Song") && shows(single, "Play"));
        single.findViewById(R.id.btn_play).performClick();
        JsonObject play = prePlay(single);
        // Audio playback is marked in the pre-play data and names the one stream of the track.
        assertTrue(play.get("isAudioContent").getAsBoolean());
        assertEquals("st3001", play.get("streamUniqueId").getAsString());

        // The album tile opens a multi-track page, where the button plays the first track, Red
        // Dunes.
        Activity album = tile(home, 2, 1);
        waitFor(album, "3 Tracks");
        String shown = screen(album);
        assertTrue(shown, shown.contains("Play All") && shown.contains("Red Dunes") && shown.contains("Dawn"));
        album.findViewById(R.id.btn_play).performClick();
        play = prePlay(album);
        assertEquals("m3002", play.get("muviUniqueId").getAsString());
        assertEquals("st3021", play.get("streamUniqueId").getAsString());

        // The playlist tile shows its tracks as album name - track name.
        Activity playlist = tile(home, 2, 2);
        waitFor(playlist, "Road Trip Songs");
        shown = screen(playlist);
        assertTrue(shown, shown.contains("3 Tracks") && shown.contains("Kalahari Sessions - Dawn"));
    }

    @Test
    public void unknownPlaylistShowsTheEmptyPlaylist() {
        home(false);
        // An unknown playlist id shows the empty-playlist view and hides the play button.
        Activity page = start(AudioDetailsActivity.class, new Intent().putExtra("isPlaylist", true).putExtra("list_id", "999"));
        await(() -> page.findViewById(R.id.empty_playlist).getVisibility() == View.VISIBLE, "the empty playlist");
        assertEquals(View.GONE, page.findViewById(R.id.btn_play).getVisibility());
        // a playlist whose only title is unpublished has no track either
        Activity unpublished = start(AudioDetailsActivity.class, new Intent().putExtra("isPlaylist", true).putExtra("list_id", "503"));
        await(() -> unpublished.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE, "the empty track list");
    }

    // ---------------------------------------------------------------- trailers

    @Test
    public void seasonPageTrailerPlaysInThePlayer() {
        Activity series = tile(home(false), 0, 2);
        // Clicks the first season tile; its intent is then taken and reopened as the season page.
        row(series, R.id.seasonGridView).getChildAt(0).findViewById(R.id.movieImageView).performClick();
        Activity season = start(SeasonDetailsActivity.class, started(series, EpisodeDetailsActivity.class));
        waitFor(season, "Arrival");
        season.findViewById(R.id.triler).performClick();
        // The player starts after the trailer data is fetched, so the test waits for any started
        // intent before checking which one it is.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the player");
        Intent player = started(season, PlayerActivity.class);
        assertTrue(player.getBooleanExtra("TrailerActivity", false));
        // The trailer URL is read from the app's static data model, and the trailer flag must be
        // set there too.
        assertTrue(Util.dataModel.getVideoUrl().endsWith("media/sample.mp4"));
        assertTrue(Util.trailerplay);
    }

    @Test
    public void thirdPartyTrailerOpensInTheAppsOwnWebPlayer() {
        home(false);
        // This series' trailer is hosted by a third party, so the app opens it in its own web
        // player instead of PlayerActivity.
        Activity series = start(MultipartActivity.class, new Intent().putExtra("permalink", "kelp-forest"));
        row(series, R.id.seasonGridView).getChildAt(0).findViewById(R.id.movieImageView).performClick();
        Activity season = start(SeasonDetailsActivity.class, started(series, EpisodeDetailsActivity.class));
        waitFor(season, "Under the Canopy");
        season.findViewById(R.id.triler).performClick();
        Activity web = next();
        assertTrue(web instanceof ThirdPartyTrailerPlayer);
        String url = backend().url() + "media/sample.mp4";
        assertEquals(url, web.getIntent().getStringExtra("videoUrl"));
        // The web view loads the same URL that it received as an extra.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- popups

    private static Dialog clickViewAll(TextView story) {
        // Waits until the story text has been turned into a Spanned with a clickable "Show all"
        // link.
        await(() -> story.getText() instanceof Spanned
                && ((Spanned) story.getText()).getSpans(0, story.getText().length(), ClickableSpan.class).length > 0, "View All");
        ((Spanned) story.getText()).getSpans(0, story.getText().length(), ClickableSpan.class)[0].onClick(story);
        // The popup is taken to be the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog d, int id) {
        View v = d.findViewById(id);
        // Reads a hidden field as the empty string, so a check on a hidden field fails with ""
        // instead of old text.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewAllOpensTheStoryPopupAndTheBiographyPopup() {
        Activity series = tile(home(false), 0, 2);
        waitFor(series, "Show all");
        Dialog story = clickViewAll(series.findViewById(R.id.story));
        // The story popup shows the series title, description, year, genres and running time.
        assertEquals("River Town", text(story, R.id.artist_name_popup));
        assertTrue(text(story, R.id.description).startsWith("Life, love and feuds in a small town on the banks of the Orange River."));
        assertEquals("2020", text(story, R.id.releaseyear));
        assertTrue(text(story, R.id.gen).contains("Drama"));
        assertEquals("5h 20m", text(story, R.id.video_duration)); // a one-digit hour
        story.findViewById(R.id.close_img).performClick();
        assertFalse(story.isShowing());

        // The first cast member of the series page is Anna Smit.
        row(series, R.id.castGridView).getChildAt(0).findViewById(R.id.listViewLayout).performClick();
        Activity anna = next();
        waitFor(anna, "Show all");
        List<TextView> bios = new ArrayList<>();
        texts(anna.getWindow().getDecorView(), bios);
        // Finds the biography by its "Show all" link text; get() throws if no TextView has that
        // text.
        TextView bio = bios.stream().filter(t -> t.getText().toString().contains("Show all")).findFirst().get();
        Dialog popup = clickViewAll(bio);
        assertEquals("Anna Smit", text(popup, R.id.artist_name_popup));
        assertEquals("Anna Smit grew up on a farm near the Vaal and has acted on stage and screen for ten years.",
                text(popup, R.id.description));
        // A person's popup hides the details block that the story popup uses for year, genre and
        // length.
        assertEquals(View.GONE, popup.findViewById(R.id.detail_layout).getVisibility());
    }

    /**
     * Same depth-first walk as grids(), collecting TextViews; buttons and edit boxes are TextView
     * subclasses, so they are collected as well.
     */
    private static void texts(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
