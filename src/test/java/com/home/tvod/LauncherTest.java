/*
 * Launches the app as a phone or as a TV under Robolectric, waits for MainActivity's home lists to
 * fill, and checks the section titles each layout shows.
 */
package com.home.tvod;

import android.app.Activity;

import com.home.tvod.activity.MainActivity;
import com.home.tvod.util.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.filledLists;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Closes every screen the test opened, so the next launch does not start with activities left
     * over from this one.
     */
    @After
    public void closeScreens() {
        StartApp.closeAll();
    }

    private static String reachHome(boolean tv) {
        Activity home = launch(tv);
        assertTrue(home instanceof MainActivity);
        // Home counts as loaded once at least four lists under the decor view are filled. Checking
        // only the activity type would pass before any content has arrived.
        await(() -> filledLists(home.getWindow().getDecorView()) >= 4, "Home's sections");
        // The launch mode is also stored: the TV layout preference reads 1 after a TV launch and 0
        // after a phone one.
        assertEquals(tv ? 1 : 0, PreferenceManager.getPreferenceManager(home).getTvlayoutFromPref());
        return screen(home);
    }

    @Test
    public void phoneLauncherReachesHomeWithTheSections() {
        String home = reachHome(false);
        assertTrue(home, home.contains("Featured") && home.contains("The Quiet River") && home.contains("Playlists"));
    }

    @Test
    public void tvLauncherReachesHomeWithTheSections() {
        String home = reachHome(true);
        assertTrue(home, home.contains("Featured") && home.contains("Night Train") && home.contains("Music"));
    }
}
