/*
 * Drives the phone app's favourites, library and watch-history screens under Robolectric against a
 * backend reached over HTTP. Each test seeds a fresh account's data through direct REST calls or
 * the apisdk favourite task, then writes the login preferences and launches MainActivity. It
 * clicks a menu item, waits for the list's grid or its "no content" text, and clicks tiles to
 * check the Intent each one starts. StartApp provides launching, waiting, the next started screen
 * and the on-screen text that most assertions use as their failure message.
 */
package com.home.tvod;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.home.apisdk.apiController.AddToFavAsync;
import com.home.apisdk.apiModel.AddToFavInputModel;
import com.home.apisdk.apiModel.AddToFavOutputModel;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.EpisodeWatchhistoryListing;
import com.home.tvod.activity.FavoriteListing;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.MylibraryListing;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.activity.WatchhistoryListing;
import com.home.tvod.fragment.ListFragment;
import com.home.tvod.model.SeasonItem;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's lists (favourites, library, watch history, episode watch history). */
@RunWith(RobolectricTestRunner.class)
public class UserListsJobsTest {

    /**
     * Runs before every test, so each starts logged out with the favourite flag at a known value.
     */
    @Before
    public void reset() {
        StartApp.backend();
        // Clearing the login preferences is what makes home(null) a guest; otherwise a user
        // written by an earlier test would still be logged in.
        PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication()).clearLoginPref();
        // The unfavourite test waits for this flag to become 0; starting it at 1 means that wait
        // passes only once the title page has changed it, not because an earlier test left it at
        // 0.
        Util.isfavorite = 1;
    }

    @After
    public void closeScreens() {
        StartApp.closeAll();
    }

    @Test
    public void favouritesShowTheUsersTitlesAndOpenEachByType() throws Exception {
        JSONObject user = newUser();
        // The click checks below expect these three favourites to cover the three routes the grid
        // takes: Night Train to SinglepartActivity, River Town to MultipartActivity and Morning
        // Song to AudioDetailsActivity.
        favourite(user.getString("id"), "m1002");
        favourite(user.getString("id"), "m2001");
        favourite(user.getString("id"), "m3001");
        Activity home = home(user);
        Activity fav = open(home, R.id.favorite, FavoriteListing.class).get();
        GridView grid = grid(fav);
        String shown = screen(fav);
        // The screen text is the failure message, so a wrong count shows what the list actually
        // displayed.
        assertEquals(shown, 3, grid.getCount());
        assertTrue(shown, shown.contains("Night Train") && shown.contains("River Town") && shown.contains("Morning Song"));

        Intent title = click(fav, grid, "Night Train");
        assertEquals(SinglepartActivity.class.getName(), title.getComponent().getClassName());
        // flow_from tells the opened title page which list it came from; each list passes its own
        // value.
        assertEquals("night-train", title.getStringExtra("permalink"));
        assertEquals("flow_from_favorites", title.getStringExtra("flow_from"));
        assertEquals(MultipartActivity.class.getName(), click(fav, grid, "River Town").getComponent().getClassName());
        Intent audio = click(fav, grid, "Morning Song");
        assertEquals(AudioDetailsActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("morning-song", audio.getStringExtra("permalink"));
    }

    @Test
    public void favouritesReloadAfterATitleIsUnfavouritedOnItsPage() throws Exception {
        JSONObject user = newUser();
        favourite(user.getString("id"), "m1001");
        favourite(user.getString("id"), "m1002");
        // The controller is kept rather than the activity so the test can later check that this
        // very instance was finished when the list reloaded.
        ActivityController<FavoriteListing> favs = open(home(user), R.id.favorite, FavoriteListing.class);
        assertEquals(2, grid(favs.get()).getCount());

        Intent title = click(favs.get(), grid(favs.get()), "Night Train");
        Activity page = StartApp.open(SinglepartActivity.class, title);
        TextView favButton = page.findViewById(R.id.addtofev_tv);
        // The expected label is read through LanguagePreference under the same key the page uses,
        // so the check holds whatever translation is stored; "Added to Favorites" is only the
        // fallback.
        String added = new LanguagePreference(page).getTextofLanguage("ADDED_TO_FAV", "Added to Favorites");
        // Clicking only after the page shows the title as a favourite makes the click below a
        // removal, which is what the next wait expects.
        await(() -> favButton.getText().toString().equals(added), "the title page to show it is a favourite");
        favButton.performClick();
        // Util.isfavorite was set to 1 in reset(), so this passes only after the page's removal
        // has set it to 0.
        await(() -> Util.isfavorite == 0, "the title page to remove the favourite");
        // back on the list, it sees the change and opens itself anew
        page.onBackPressed();
        // The back press is expected to start a new FavoriteListing, and the old instance must be
        // finishing.
        FavoriteListing reloaded = (FavoriteListing) StartApp.next();
        assertTrue(favs.get().isFinishing());
        GridView grid = grid(reloaded);
        String shown = screen(reloaded);
        // Of the two favourites, only m1001 should remain, shown as The Quiet River, and Night
        // Train must be gone.
        assertEquals(shown, 1, grid.getCount());
        assertTrue(shown, shown.contains("The Quiet River") && !shown.contains("Night Train"));
    }

    @Test
    public void myLibraryShowsTheRentedTitleAndOpensIt() throws Exception {
        JSONObject user = newUser();
        // the rental as AmazonIAPService.callInAppPPVPayment records a whole-title purchase
        JSONObject paid = call("inAppPpvpayment", "user_id", user.getString("id"), "movie_id", "m1002", "season_id", "",
                "episode_id", "", "purchase_type", "show", "is_advance", "", "currency_id", "", "is_a_guestuser", "0",
                "lang_code", "en");
        // The backend reports success as "code" 200 in its JSON answer; the purchase is
        // whole-title ("show") with empty season and episode ids.
        assertEquals(paid.toString(), 200, paid.getInt("code"));
        MylibraryListing library = open(home(user), R.id.mylibrary, MylibraryListing.class).get();
        GridView grid = grid(library);
        String shown = screen(library);
        assertEquals(shown, 1, grid.getCount());
        assertTrue(shown, shown.contains("Night Train"));

        Intent title = click(library, grid, "Night Train");
        assertEquals(SinglepartActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("night-train", title.getStringExtra("permalink"));
        assertEquals("flow_from_my_library", title.getStringExtra("flow_from"));
        // Opening a title from the library also finishes the library screen.
        assertTrue(library.isFinishing());
    }

    @Test
    public void watchHistoryShowsWhatWasPlayedAndOpensIt() throws Exception {
        JSONObject user = newUser();
        played(user.getString("id"), "m1001", "0");
        played(user.getString("id"), "m3001", "0");
        WatchhistoryListing history = open(home(user), R.id.watchhistory, WatchhistoryListing.class).get();
        GridView grid = grid(history);
        String shown = screen(history);
        assertEquals(shown, 2, grid.getCount());
        assertTrue(shown, shown.contains("The Quiet River") && shown.contains("Morning Song"));

        Intent title = click(history, grid, "The Quiet River");
        assertEquals(SinglepartActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("the-quiet-river", title.getStringExtra("permalink"));
        assertEquals("flow_from_watch_history", title.getStringExtra("flow_from"));
        Intent audio = click(history, grid, "Morning Song");
        assertEquals(AudioDetailsActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("flow_from_watch_history", audio.getStringExtra("flow_from"));
    }

    @Test
    public void aWatchedSeriesOpensItsWatchedSeasonsAndASeasonListsItsEpisodes() throws Exception {
        JSONObject user = newUser();
        // Two plays of the same series with two different episode ids; the series tile is expected
        // to list the watched seasons as {"1","2"} whatever order they were played in.
        played(user.getString("id"), "m2001", "st2021");
        played(user.getString("id"), "m2001", "st2012");
        WatchhistoryListing history = open(home(user), R.id.watchhistory, WatchhistoryListing.class).get();
        Intent seasons = click(history, grid(history), "River Town");
        assertEquals(EpisodeWatchhistoryListing.class.getName(), seasons.getComponent().getClassName());
        assertEquals("river-town", seasons.getStringExtra("permalink"));
        // assertArrayEquals compares in order, so the season numbers must come in ascending order.
        assertArrayEquals(new String[]{"1", "2"}, seasons.getStringArrayExtra("total_session"));

        EpisodeWatchhistoryListing picker = StartApp.open(EpisodeWatchhistoryListing.class, seasons);
        String shown = screen(picker);
        assertTrue(shown, shown.contains("River Town") && shown.contains("Season 1") && shown.contains("Season 2"));
        ListView list = picker.findViewById(R.id.listview);
        // Clicks the second row (position 1) of the season list; its episodes load into the
        // season_detailsview container.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The episodes arrive asynchronously, so the wait needs a ListFragment whose view exists
        // and whose list already has rows; checking earlier would find an empty or missing list.
        await(() -> {
            Fragment f = picker.getSupportFragmentManager().findFragmentById(R.id.season_detailsview);
            return f instanceof ListFragment && f.getView() != null
                    && ((ListView) f.getView().findViewById(R.id.listview)).getCount() > 0;
        }, "the season's episodes");
        // The fragment and its list are looked up again after the wait, because they may not have
        // existed before it.
        ListView episodes = picker.getSupportFragmentManager().findFragmentById(R.id.season_detailsview).getView().findViewById(R.id.listview);
        assertEquals(2, episodes.getCount());
        // Rows are SeasonItem objects in the order the backend returned them: The New Mayor first,
        // then Flood.
        assertEquals("The New Mayor", ((SeasonItem) episodes.getItemAtPosition(0)).getSeasonContentName());
        assertEquals("Flood", ((SeasonItem) episodes.getItemAtPosition(1)).getSeasonContentName());
        assertTrue(screen(picker), screen(picker).contains("The New Mayor"));
    }

    @Test
    public void listsAreHiddenFromAGuestAndShowNothingForOne() {
        // With no user, home() writes nothing, so the app runs as a guest after reset() cleared
        // the login.
        Activity home = home(null);
        for (int menu : new int[]{R.id.favorite, R.id.mylibrary, R.id.watchhistory})
            assertEquals(View.GONE, home.findViewById(menu).getVisibility());
        for (Class<? extends Activity> type : Arrays.asList(FavoriteListing.class, MylibraryListing.class, WatchhistoryListing.class)) {
            Activity list = StartApp.open(type, new Intent(home, type));
            // The wait also covers the guest case: each screen must still answer by showing its
            // no-data text.
            await(() -> list.findViewById(R.id.noDataTextView).getVisibility() == View.VISIBLE, type.getSimpleName() + " to answer");
            // An empty list shows the translated "No content found" and has no grid view at all.
            assertTrue(screen(list), screen(list).contains(notFound(list)) && list.findViewById(R.id.imagesGridView) == null);
        }
    }

    @Test
    public void emptyListsSayNoContentFound() throws Exception {
        Activity home = home(newUser());
        for (int menu : new int[]{R.id.favorite, R.id.mylibrary, R.id.watchhistory}) {
            // type is null because the loop covers three different screen classes; open() then
            // skips its class check.
            Activity list = open(home, menu, null).get();
            await(() -> list.findViewById(R.id.noDataTextView).getVisibility() == View.VISIBLE, "the empty list");
            assertTrue(screen(list), screen(list).contains(notFound(list)) && list.findViewById(R.id.imagesGridView) == null);
        }
    }

    // ---- helpers ----

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** GET rest/<endpoint> of the backend stand-in with the given query parameters. */
    private static JSONObject call(String endpoint, String... params) throws Exception {
        // GET request: the auth token comes first, then params read as name/value pairs. For
        // example, call("x", "a", "1", "b", "2") sends authToken, a=1 and b=2. An odd number of
        // params throws at params[i + 1], and a body that is not JSON throws JSONException.
        HttpUrl.Builder url = HttpUrl.parse(Util.rootUrl() + endpoint).newBuilder();
        url.addQueryParameter("authToken", Util.authTokenStr);
        for (int i = 0; i < params.length; i += 2) url.addQueryParameter(params[i], params[i + 1]);
        // try-with-resources closes the response and its body once the body has been read.
        try (Response r = HTTP.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A new account (registerUserV1) with this device: the answer LoginActivity reads. */
    private static JSONObject newUser() throws Exception {
        // System.nanoTime() gives each registration its own address, so repeated runs against the
        // same backend do not collide on an existing email.
        JSONObject r = call("registerUserV1", "name", "List Tester", "email", "lists" + System.nanoTime() + "@example.com",
                "password", "secret123", "lang_code", "en");
        assertEquals(r.toString(), 200, r.getInt("code"));
        // this device, as LoginActivity's AsyncCheckDevice adds it (StartApp.launch's ANDROID_ID)
        JSONObject device = call("CheckDevice", "device", StartApp.DEVICE_ID, "google_id", "", "device_type",
                Util.DEVICE_TYPE_ANDROID, "device_info", "Robolectric", "user_id", r.getString("id"), "lang_code", "en");
        assertEquals(device.toString(), 200, device.getInt("code"));
        return r;
    }

    /** A play as PlayerActivity's VideoLog reports its start (episode "0" for a title without episodes). */
    private static void played(String userId, String movieId, String episodeId) throws Exception {
        JSONObject r = call("videoLogNew", "user_id", userId, "ip_address", "127.0.0.1", "movie_id", movieId,
                "episode_id", episodeId, "watch_status", "start", "device_type", "8", "log_id", "0", "played_length", "0",
                "log_temp_id", "0", "resume_time", "0");
        // Any answer other than code 200 fails the test right away, with the answer shown in the
        // message.
        assertEquals(r.toString(), 200, r.getInt("code"));
    }

    /** Adds a favourite through the apisdk call the title pages make. */
    private static void favourite(String userId, String movieId) {
        AddToFavInputModel input = new AddToFavInputModel();
        input.setAuthToken(Util.authTokenStr);
        input.setLoggedInStr(userId);
        // Passing the user id and movie id straight into the input model skips the app's screens;
        // is_episode "0" marks a whole title.
        input.setMovie_uniq_id(movieId);
        input.setIsEpisodeStr("0");
        input.setLanguage("en");
        // A one-element array lets the anonymous listener set the result from inside its callback;
        // 0 means no answer yet.
        int[] status = {0};
        new AddToFavAsync(input, new AddToFavAsync.AddToFavListener() {
            @Override
            public void onAddToFavPreExecuteStarted() {
            }

            @Override
            public void onAddToFavPostExecuteCompleted(AddToFavOutputModel out, int code, String message) {
                status[0] = code;
            }
        }, RuntimeEnvironment.getApplication()).execute();
        // The task answers its listener asynchronously after execute(), so the test waits until a
        // code has been set and then requires 200.
        await(() -> status[0] != 0, "AddtoFavlist");
        assertEquals(200, status[0]);
    }

    /** Home of the phone app, with the user logged in as LoginActivity.handle leaves it (null: nobody). */
    private static Activity home(JSONObject user) {
        // The answer fields are read with opt* calls, so a missing key gives "" (or "0" for
        // isSubscribed, from optInt's default of 0) rather than throwing.
        if (user != null) {
            PreferenceManager prefs = PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication());
            prefs.setLogInStatusToPref("1");
            prefs.setUserIdToPref(user.optString("id"));
            prefs.setEmailIdToPref(user.optString("email"));
            prefs.setDispNameToPref(user.optString("display_name"));
            prefs.setLoginProfImgoPref(user.optString("profile_image"));
            prefs.setIsSubscribedToPref(String.valueOf(user.optInt("isSubscribed", 0)));
            prefs.setLoginHistIdPref(user.optString("login_history_id"));
            prefs.setFreeuser(user.optString("isFree"));
        }
        Activity home = launch(false);
        // The screen text is the failure message, so a launch that lands elsewhere shows what
        // appeared.
        assertTrue(screen(home), home instanceof MainActivity);
        return home;
    }

    /** Clicks a menu item of a screen and starts the screen it opens, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from, int menuId, Class<T> type) {
        View item = from.findViewById(menuId);
        // The menu item must be visible, and performClick must return true, which happens only
        // when a click listener handled it; a hidden item fails here instead of later.
        assertEquals(View.VISIBLE, item.getVisibility());
        assertTrue(item.performClick());
        ActivityController<T> opened = (ActivityController<T>) StartApp.nextController();
        // The class check is skipped when type is null. The unchecked cast above is trusted only
        // as far as this check goes.
        if (type != null) assertEquals(type.getName(), opened.get().getClass().getName());
        return opened;
    }

    /** The screens' "No content found" in the app's language. */
    private static String notFound(Activity list) {
        // Uses the same key and default as the screens, so it matches their text in any stored
        // language.
        return new LanguagePreference(list).getTextofLanguage("NOT_FOUND", "No content found");
    }

    /** The list screen's grid once loaded (fails if the screen shows "No content found"). */
    private static GridView grid(Activity list) {
        // Waits for either outcome: an empty list has no grid but shows the no-data text, so only
        // waiting for the grid would time out instead of failing clearly.
        await(() -> list.findViewById(R.id.imagesGridView) != null
                || list.findViewById(R.id.noDataTextView).getVisibility() == View.VISIBLE, "the list to load");
        GridView grid = list.findViewById(R.id.imagesGridView);
        // Fails with the on-screen text when the list loaded empty.
        assertTrue(screen(list), grid != null);
        return grid;
    }

    /** Clicks the tile of the title and returns the screen it starts. */
    private static Intent click(Activity list, GridView grid, String title) {
        int at = -1;
        // Builds each position's tile fresh from the adapter instead of reading visible children,
        // so titles that are not laid out are still found. If two tiles share the title, the last
        // one wins.
        for (int i = 0; i < grid.getCount(); i++)
            if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtViewTitle)).getText().toString().equals(title))
                at = i;
        assertTrue(title + " in the grid", at >= 0);
        // This click is what makes the screen start its next activity.
        grid.performItemClick(grid.getChildAt(at), at, grid.getItemIdAtPosition(at));
        // Robolectric records started Intents, and this takes the next one; it is null when the
        // click started nothing.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertTrue("a screen started", started != null);
        return started;
    }
}
