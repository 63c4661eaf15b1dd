/*
 * Robolectric tests for the browse screens: home's paged sections and menu, View All, the new and
 * old category screens with their filter and sort dialog, and search. Each test starts the app
 * through StartApp, waits with await until a screen has loaded, and then checks what the screen
 * shows or which screen a click starts. The private helpers walk view trees (views, collect) and
 * turn grid clicks into the intent they start (click, assertOpens). Util's static token and the
 * login preferences are shared by all tests, so reset puts them back after each one.
 */
package com.home.tvod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.CategoryListingFragment;
import com.home.tvod.activity.CategoryListingNewUx;
import com.home.tvod.activity.ContentListing;
import com.home.tvod.activity.EpisodeDetailsActivity;
import com.home.tvod.activity.FavoriteListing;
import com.home.tvod.activity.LoginActivity;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.MylibraryListing;
import com.home.tvod.activity.PlaylistActivity;
import com.home.tvod.activity.PrePlayingActivity;
import com.home.tvod.activity.ProfileSettingsActivity;
import com.home.tvod.activity.SearchActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.activity.ViewallListing;
import com.home.tvod.activity.WatchhistoryListing;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.filledLists;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.next;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, View All, category browse (new and old screens) and search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Tests overwrite Util.authTokenStr, a static field, with "" to make the backend answer 401,
     * and some tests store a user id. Without this reset the next test would start with a refused
     * token or with a logged-in user, which changes the menu and every request.
     */
    @After
    public void reset() {
        // Called before the token and preferences are restored, so the screens of this test are
        // closed first.
        StartApp.closeAll();
        Util.authTokenStr = "local-auth-token";
        PreferenceManager prefs = PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication());
        // Util's isLoggedIn tests only whether a user id is stored, so clearing the login
        // preference logs the user out for the menu checks.
        prefs.clearLoginPref();
        prefs.setFreeuser(null);
    }

    /**
     * Finds every view of the given type under view, the root included, in depth-first order, so
     * the rows come back in layout order and get(0) is the topmost row.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        // A fresh list per call, so two lookups of the same tree never share results.
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    /**
     * Recursive pre-order walk: the view itself is tested before its children, and non-groups end
     * the recursion.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
    }

    /** Home's rows (one GridView each), once the first page of sections shows. */
    private static List<GridView> homeRows(Activity home) {
        // At least four filled lists means the first page of sections has drawn; fewer would make
        // the row indices below point at rows that do not exist yet.
        await(() -> filledLists(home.findViewById(R.id.parentview)) >= 4, "Home's sections");
        return views(home.findViewById(R.id.parentview), GridView.class);
    }

    /**
     * Clicks the tile at position and returns the intent that click started. getChildAt uses the
     * index among drawn children, which matches the adapter position only while the grid shows its
     * first item at the top.
     */
    private static Intent click(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // started by this click and not one left over from an earlier click.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("position " + position + " opens a screen", started != null);
        return started;
    }

    /**
     * Checks the started screen by class name and, when extra is not null, one extra. The value is
     * compared with equals on the boxed extra, so a string "1" and an int 1 do not match.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String extra, Object value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) assertEquals(value, intent.getExtras().get(extra));
    }

    /**
     * Casts to TextView, so the id must name a text view or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ Home

    @Test
    public void homeShowsThePagedSectionsAndTheSelectedTilesDetailsAndPreview() {
        // The first page must list Featured and Playlists but not Free to watch; the next test
        // step relies on that gap to see paging.
        Activity home = launch(false);
        List<GridView> rows = homeRows(home);
        assertEquals(4, rows.size());
        String page1 = screen(home);
        assertTrue(page1, page1.contains("Featured") && page1.contains("Playlists") && !page1.contains("Free to watch"));

        // Selecting the second tile of the first row, not clicking it, updates the detail panel
        // and starts the preview player.
        rows.get(0).setSelection(1);
        await(() -> text(home, R.id.movie_name).equals("Night Train"), "the detail panel of Night Train");
        assertEquals("2021", text(home, R.id.releaseyear));
        assertTrue(text(home, R.id.gen).contains("Comedy"));
        assertTrue(text(home, R.id.descrip).startsWith("A conductor and a stowaway"));
        PlayerView preview = home.findViewById(R.id.playerView);
        await(() -> preview.getPlayer() != null, "the preview of Night Train");
        assertTrue(preview.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("media/sample.mp4"));

        // focusing the last row asks for the next page of sections
        rows.get(3).requestFocus();
        await(() -> screen(home).contains("Free to watch"), "the second page of sections");
        // Four rows on page one plus one section from page two gives five grids.
        assertEquals(5, views(home.findViewById(R.id.parentview), GridView.class).size());
    }

    /**
     * Tiles of each content type open a different screen, and position 4 of the first row is the
     * View All tile instead of a title.
     */
    @Test
    public void homeTilesOpenTheirScreenByContentTypeAndTheFifthOpensViewAll() {
        Activity home = launch(true);
        List<GridView> rows = homeRows(home);
        assertOpens(click(rows.get(0), 0), SinglepartActivity.class, "permalink", "the-quiet-river");
        assertOpens(click(rows.get(0), 2), MultipartActivity.class, "permalink", "river-town");
        Intent viewAll = click(rows.get(0), 4);
        // The section id and the item count travel as strings; item_count "6" is the count View
        // All shows later.
        assertOpens(viewAll, ViewallListing.class, "SectionId", "1");
        assertEquals("Featured", viewAll.getStringExtra("name"));
        assertEquals("6", viewAll.getStringExtra("item_count"));

        // The second row holds a season and an episode: a season opens the episode list with
        // is_season_page set, while an episode goes straight to PrePlayingActivity with its data
        // serialized in pre_playing_data.
        Intent season = click(rows.get(1), 0);
        assertOpens(season, EpisodeDetailsActivity.class, "parent_permalink", "river-town");
        assertTrue(season.getBooleanExtra("is_season_page", false));
        assertEquals("river-town-season-1", season.getStringExtra("season_permalink"));
        Intent episode = click(rows.get(1), 2);
        assertOpens(episode, PrePlayingActivity.class, null, null);
        assertTrue(episode.getStringExtra("pre_playing_data"), episode.getStringExtra("pre_playing_data").contains("st2011"));

        // Audio opens AudioDetailsActivity for a single track and for a multipart title alike;
        // only the isMultipart extra tells them apart.
        assertOpens(click(rows.get(2), 0), AudioDetailsActivity.class, "permalink", "morning-song");
        Intent multipartAudio = click(rows.get(2), 1);
        assertOpens(multipartAudio, AudioDetailsActivity.class, "permalink", "kalahari-sessions");
        assertTrue(multipartAudio.getBooleanExtra("isMultipart", false));

        // In the playlist row, the first list is an audio playlist shown by AudioDetailsActivity
        // with isPlaylist, while the second opens PlaylistActivity.
        Intent audioList = click(rows.get(3), 0);
        assertOpens(audioList, AudioDetailsActivity.class, "list_id", "501");
        assertTrue(audioList.getBooleanExtra("isPlaylist", false));
        assertOpens(click(rows.get(3), 1), PlaylistActivity.class, "list_id", "502");
    }

    /**
     * Each menu entry is read as "1" for visible and "0" otherwise, in the order of menu, giving
     * one string to compare per login state.
     */
    @Test
    public void homeMenuFollowsTheFeatureFlagsAndTheLoginState() {
        Activity home = launch(false);
        homeRows(home);
        int[] menu = {R.id.home, R.id.category, R.id.search, R.id.favorite, R.id.watchhistory, R.id.mylibrary, R.id.accounts, R.id.login};
        String loggedOut = "";
        for (int id : menu) loggedOut += home.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        // Logged out, Util's visibility methods hide favourites, watch history, my library and the
        // profile whatever their flags; only login depends on its feature flag, which is on here.
        assertEquals("11100001", loggedOut);
        home.findViewById(R.id.login).performClick();
        // Login is started for a result, so it is read from getNextStartedActivityForResult.
        assertOpens(shadowOf(home).getNextStartedActivityForResult().intent, LoginActivity.class, "intent_from_playlist", true);

        // a logged-in user, as LoginActivity stores one
        PreferenceManager prefs = PreferenceManager.getPreferenceManager(home);
        // Any non-null user id counts as logged in. With the favourite feature turned off,
        // favourite stays hidden while watch history, my library and the profile show, and login
        // hides, giving "11101110".
        prefs.setUserIdToPref("101");
        prefs.setfavoriteFeatureToPref(0);
        // A controller is kept so the test can drive the lifecycle of this second home screen
        // itself.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = StartApp.openController(MainActivity.class, null);
        Activity again = controller.get();
        String loggedIn = "";
        for (int id : menu) loggedIn += again.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        assertEquals("11101110", loggedIn);
        prefs.setfavoriteFeatureToPref(1);
        // The favourite flag changed only in preferences; a pause and resume is what makes the
        // screen show favourite again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, again.findViewById(R.id.favorite).getVisibility());

        // opens[i] pairs with menu[i + 1], so home, the first entry, and login, the last, are not
        // clicked.
        Class<?>[] opens = {CategoryListingNewUx.class, SearchActivity.class, FavoriteListing.class, WatchhistoryListing.class,
                MylibraryListing.class, ProfileSettingsActivity.class};
        for (int i = 0; i < opens.length; i++) {
            again.findViewById(menu[i + 1]).performClick();
            assertOpens(shadowOf(again).getNextStartedActivity(), opens[i], null, null);
        }
    }

    /**
     * launch runs first so the app is up; only the home opened after the token is blanked gets the
     * 401.
     */
    @Test
    public void homeEndsItsSpinnerWhenTheServerRefusesTheRequest() {
        launch(false);
        Util.authTokenStr = ""; // the backend answers 401
        Activity home = StartApp.open(MainActivity.class, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressBarHandler);
        await(() -> !spinner.isShowing(), "the spinner to end");
        // After the refused request no section list has any items.
        assertEquals(0, filledLists(home.findViewById(R.id.parentview)));
    }

    /**
     * serverUrl reads the tvod.server property on every call, so every API address of this home
     * screen now falls under down/.
     */
    @Test
    public void homeEndsItsSpinnerWhenTheServerAnswersWithAnHttpError() {
        launch(false);
        // Util's serverUrl adds a trailing "/" only when it is missing, so ending the property
        // with "down/" keeps the paths intact.
        System.setProperty("tvod.server", StartApp.backend().url() + "down/"); // the backend answers 404
        try {
            StartApp.open(MainActivity.class, null);
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressBarHandler);
            await(() -> !spinner.isShowing(), "the spinner to end");
        } finally {
            StartApp.backend(); // points the app at the backend again
        }
    }

    // ------------------------------------------------------------------ View All

    @Test
    public void viewAllShowsTheSectionsTitlesAndATitleOpensItsScreen() {
        // A null view is passed because the item listener is expected to act on the position
        // alone; position 4 is the View All tile.
        Activity home = launch(false);
        homeRows(home).get(0).performItemClick(null, 4, 4);
        Activity viewAll = next();
        assertTrue(viewAll instanceof ViewallListing);
        await(() -> filledLists(viewAll.getWindow().getDecorView()) > 0, "the section's titles");
        GridView grid = views(viewAll.getWindow().getDecorView(), GridView.class).get(0);
        // Six titles, the same as the item_count home sent.
        assertEquals(6, grid.getCount());
        assertEquals("Featured", text(viewAll, R.id.TITLE));
        assertOpens(click(grid, 1), SinglepartActivity.class, "permalink", "night-train");
        assertOpens(click(grid, 4), AudioDetailsActivity.class, "permalink", "morning-song");
    }

    // ------------------------------------------------------------------ Category browse

    private static Activity openCategories() {
        // Opens the categories screen from home's menu, so the same path a user takes is tested
        // and home is loaded first.
        Activity home = launch(false);
        homeRows(home);
        home.findViewById(R.id.category).performClick();
        Activity categories = next();
        assertTrue(categories instanceof CategoryListingNewUx);
        return categories;
    }

    /**
     * Waits for exactly count rows; waiting for "at least" could return while rows of the previous
     * category are still drawn.
     */
    private static List<HorizontalGridView> subCategoryRows(Activity categories, int count) {
        await(() -> views(categories.findViewById(R.id.season_detailsview), HorizontalGridView.class).size() == count,
                count + " sub-category rows");
        return views(categories.findViewById(R.id.season_detailsview), HorizontalGridView.class);
    }

    /**
     * Done either when a list has items or when the no-data text shows, so an empty category does
     * not wait forever; get(0) then assumes the layout holds a grid.
     */
    private static GridView contentGrid(Activity categories) {
        await(() -> filledLists(categories.findViewById(R.id.season_detailsview)) > 0
                || categories.findViewById(R.id.noDataTextView) != null
                && categories.findViewById(R.id.noDataTextView).getVisibility() == View.VISIBLE, "the category's content");
        return views(categories.findViewById(R.id.season_detailsview), GridView.class).get(0);
    }

    /**
     * Idling the main looper runs the work the click posted, so the screen has switched category
     * before the caller reads it.
     */
    private static void chooseCategory(Activity categories, int position) {
        ListView list = categories.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The first of the three categories has sub-categories and shows one row per sub-category,
     * while the third, Music, has none and shows a flat grid.
     */
    @Test
    public void categoriesShowSubCategoryRowsOrAContentGridWithPlaylists() {
        Activity categories = openCategories();
        await(() -> ((ListView) categories.findViewById(R.id.listview)).getCount() == 3, "the categories");
        List<HorizontalGridView> rows = subCategoryRows(categories, 2);
        String movies = screen(categories);
        assertTrue(movies, movies.contains("Drama") && movies.contains("Comedy"));
        assertEquals(3, rows.get(0).getAdapter().getItemCount());
        rows.get(0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.movieImageView).performClick();
        Intent title = shadowOf(categories).getNextStartedActivity();
        assertOpens(title, SinglepartActivity.class, "flow_from", "flow_from_category");

        chooseCategory(categories, 2);
        GridView music = contentGrid(categories);
        assertEquals("Music", text(categories, R.id.category_name));
        assertEquals(3, music.getCount());
        String shown = screen(categories);
        assertTrue(shown, shown.contains("Morning Song") && shown.contains("Road Trip Songs"));
        Intent playlist = click(music, 2);
        assertOpens(playlist, AudioDetailsActivity.class, "list_id", "501");
        assertTrue(playlist.getBooleanExtra("isPlaylist", false));
        Intent multipart = click(music, 0);
        assertOpens(multipart, AudioDetailsActivity.class, "permalink", "kalahari-sessions");
    }

    /**
     * Comedy matches one title of the first row's three, so the filter shows in the row's item
     * count dropping to 1.
     */
    @Test
    public void theFilterAndSortDialogReloadsTheListWithTheChoice() {
        Activity categories = openCategories();
        List<HorizontalGridView> rows = subCategoryRows(categories, 2);
        assertEquals(3, rows.get(0).getAdapter().getItemCount());

        categories.findViewById(R.id.filterText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView genres = dialog.findViewById(R.id.listViewFilter);
        // Position 1 of the genre list is Comedy.
        genres.performItemClick(genres.getChildAt(1), 1, 1); // Comedy
        dialog.findViewById(R.id.imageViewApply).performClick();
        assertFalse(dialog.isShowing());
        await(() -> {
            List<HorizontalGridView> now = views(categories.findViewById(R.id.season_detailsview), HorizontalGridView.class);
            return now.size() == 2 && now.get(0).getAdapter().getItemCount() == 1;
        }, "the rows filtered by Comedy");
        String filtered = screen(categories);
        assertTrue(filtered, filtered.contains("Night Train") && filtered.contains("Summer Fields") && !filtered.contains("The Quiet River"));

        chooseCategory(categories, 2);
        assertEquals("Kalahari Sessions", ((com.home.tvod.model.GridItem) contentGrid(categories).getItemAtPosition(0)).getName());
        categories.findViewById(R.id.filterText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView sorts = dialog.findViewById(R.id.listViewSort);
        // Position 2 of the sort list is Z to A, which moves Morning Song ahead of Kalahari
        // Sessions.
        sorts.performItemClick(sorts.getChildAt(2), 2, 2); // Z to A
        dialog.findViewById(R.id.imageViewApply).performClick();
        await(() -> {
            GridView grid = views(categories.findViewById(R.id.season_detailsview), GridView.class).get(0);
            return grid.getCount() == 3 && "Morning Song".equals(((com.home.tvod.model.GridItem) grid.getItemAtPosition(0)).getName());
        }, "Music sorted Z to A");
        // the list's own filter button (hidden in these layouts) sends its choice too
        categories.findViewById(R.id.season_detailsview).findViewById(R.id.filterText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sorts = dialog.findViewById(R.id.listViewSort);
        // Position 1 is A to Z, the order the grid started in.
        sorts.performItemClick(sorts.getChildAt(1), 1, 1); // A to Z
        dialog.findViewById(R.id.imageViewApply).performClick();
        await(() -> {
            GridView grid = views(categories.findViewById(R.id.season_detailsview), GridView.class).get(0);
            return grid.getAdapter() != null && grid.getAdapter().getCount() == 3
                    && "Kalahari Sessions".equals(((com.home.tvod.model.GridItem) grid.getAdapter().getItem(0)).getName());
        }, "Music sorted A to Z");

        // a genre nothing in the category has: the grid says so
        chooseCategory(categories, 1);
        contentGrid(categories);
        categories.findViewById(R.id.filterText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        genres = dialog.findViewById(R.id.listViewFilter);
        genres.performItemClick(genres.getChildAt(2), 2, 2); // Documentary
        dialog.findViewById(R.id.imageViewApply).performClick();
        await(() -> categories.findViewById(R.id.noDataTextView) != null
                && categories.findViewById(R.id.noDataTextView).getVisibility() == View.VISIBLE, "no content found");
        assertEquals(0, views(categories.findViewById(R.id.season_detailsview), GridView.class).get(0).getCount());
    }

    /**
     * With no token the categories screen gets a 401, shows its error toast, and its category list
     * stays empty.
     */
    @Test
    public void categoriesReportAServerError() {
        launch(false);
        Util.authTokenStr = ""; // the backend answers 401
        Activity categories = StartApp.open(CategoryListingNewUx.class, null);
        await(() -> "Error in fetching data".equals(ShadowToast.getTextOfLatestToast()), "the error toast");
        assertEquals(0, ((ListView) categories.findViewById(R.id.listview)).getCount());
    }

    // ------------------------------------------------------------------ old category row, content grid

    @Test
    public void theCategoryRowShowsItsDetailPanelAndOpensTheCategorysContentGrid() {
        // The older category screen shows a row of categories with a detail panel; clicking a tile
        // opens ContentListing for that category's permalink.
        launch(false);
        Activity row = StartApp.open(CategoryListingFragment.class, null);
        await(() -> text(row, R.id.movie_name).equals("Movies"), "the detail panel of the first category");
        assertEquals("2019", text(row, R.id.releaseyear));
        HorizontalGridView categories = views(row.getWindow().getDecorView(), HorizontalGridView.class).get(0);
        assertEquals(3, categories.getAdapter().getItemCount());
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.movieImageView).performClick();
        Activity grid = next();
        assertTrue(grid instanceof ContentListing);
        assertEquals("movies", grid.getIntent().getStringExtra("permalink"));
        await(() -> filledLists(grid.getWindow().getDecorView()) > 0, "the category's titles");
        assertEquals("Movies", text(grid, R.id.TITLE));
        GridView titles = views(grid.getWindow().getDecorView(), GridView.class).get(0);
        // Four titles in Movies on this screen.
        assertEquals(4, titles.getCount());
        assertOpens(click(titles, 0), SinglepartActivity.class, "permalink", "the-quiet-river");
    }

    /**
     * Same spinner check as for home, on the older category screen.
     */
    @Test
    public void theCategoryRowEndsItsSpinnerWhenTheServerRefusesTheRequest() {
        launch(false);
        Util.authTokenStr = ""; // the backend answers 401
        StartApp.open(CategoryListingFragment.class, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressBarHandler);
        await(() -> !spinner.isShowing(), "the spinner to end");
    }

    // ------------------------------------------------------------------ Search

    private static void search(Activity screen, String query) {
        EditText box = screen.findViewById(R.id.userSearchEditText);
        box.setText(query);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * "river" matches four results: titles, a show and a season, each opening the screen that fits
     * its type.
     */
    @Test
    public void searchListsTheMatchingTitlesAndAResultOpensItsScreen() {
        Activity home = launch(false);
        homeRows(home);
        home.findViewById(R.id.search).performClick();
        Activity search = next();
        assertTrue(search instanceof SearchActivity);
        search(search, "river");
        GridView results = search.findViewById(R.id.imagesGridView);
        await(() -> results.getCount() > 0, "the results");
        assertEquals(4, results.getCount());
        String shown = screen(search);
        assertTrue(shown, shown.contains("The Quiet River") && shown.contains("River Town - Season 2"));
        assertOpens(click(results, 0), SinglepartActivity.class, "flow_from", "flow_from_search");
        // A season result opens the episode list with its own season permalink.
        Intent season = click(results, 3);
        assertOpens(season, EpisodeDetailsActivity.class, "season_permalink", "river-town-season-2");
        assertOpens(click(results, 1), MultipartActivity.class, "permalink", "river-town");
    }

    /**
     * Both a query with no match and an empty query show the no-match frame, and no result screen
     * is started.
     */
    @Test
    public void aSearchWithoutMatchOrWithoutTextSaysNothingMatches() {
        launch(false);
        Activity search = StartApp.open(SearchActivity.class, null);
        View noData = search.findViewById(R.id.no_data_frame);
        search(search, "zzzz");
        await(() -> noData.getVisibility() == View.VISIBLE, "the no-match text");
        assertEquals(0, ((GridView) search.findViewById(R.id.imagesGridView)).getCount());

        // A matching query in between proves the frame hides again, so the empty query below has
        // to bring it back.
        search(search, "night");
        await(() -> noData.getVisibility() != View.VISIBLE, "a result");
        search(search, "");
        await(() -> noData.getVisibility() == View.VISIBLE, "the no-match text for an empty query");
        // None of the three searches started any screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
