/*
 * Drives the app end to end in Robolectric against the backend server that StartApp starts,
 * checking device limits on sign-in and registration, device removal, the profile, plans,
 * sign-out, password and language changes, the exit and debug dialogs and push messages. The api,
 * newAccount and devices helpers reach the server with plain HTTP GETs, to set up or check its
 * state as another client would. The logIn, loggedInHome and openProfile helpers click through the
 * screens and wait in StartApp.await until each answer has landed. Prefs and the default locale
 * are reset around every test, and StartApp.closeAll closes the test's screens, so no test relies
 * on another having run first.
 */
package com.home.tvod;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.home.tvod.activity.DialogActivity;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.RegisterActivity;
import com.home.tvod.activity.SplashActivity;
import com.home.tvod.services.MyFirebaseMessagingService;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.exitStatusOf;
import static com.home.tvod.StartApp.launchController;
import static com.home.tvod.StartApp.nextController;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device restriction, profile, change password, change language, exit and debug
 * dialogs, push messages. Each test uses an account of its own (the backend stand-in keeps its
 * accounts for the whole run).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileDeviceJobsTest {
    /**
     * The ANDROID_ID that StartApp writes into the secure settings. When the server's device list
     * holds exactly this value, the app registered this device.
     */
    private static final String DEVICE = StartApp.DEVICE_ID;
    /**
     * The password of every account made here. The password tests type it as the current password
     * and expect it to keep working after a refused change.
     */
    private static final String PASSWORD = "secret123";
    /**
     * A counter added to each generated e-mail address, so two accounts made in the same
     * nanosecond still get different addresses.
     */
    private static final AtomicInteger users = new AtomicInteger();

    /**
     * The locale in force before the test. leaveCleanState puts it back, so a language change the
     * app makes during a test does not carry into the next one.
     */
    private Locale locale;

    @Before
    public void cleanState() {
        locale = Locale.getDefault();
        // Clears any login a previous test stored. The app then starts signed out unless the test
        // writes login prefs itself, as the removed-device test does.
        prefs().clearSharedPrefs();
    }

    @After
    public void leaveCleanState() {
        // Screens are closed, and their pending work allowed to land, before the prefs are wiped.
        // Late work from this test therefore cannot write a login back after the clear.
        StartApp.closeAll();
        prefs().clearSharedPrefs();
        Locale.setDefault(locale);
    }

    private static PreferenceManager prefs() {
        // Looked up on each call against the current Robolectric application, not cached between
        // tests.
        return PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** A GET to the backend stand-in, as a web page or another device would send it. */
    private static JSONObject api(String endpoint, String... params) {
        // Builds on the app's own root URL and auth token, so the request reaches the same server
        // the app talks to. For example, api("ManageDevices", "user_id", "7") requests
        // ManageDevices?authToken=<token>&user_id=7.
        StringBuilder url = new StringBuilder(Util.rootUrl()).append(endpoint).append("?authToken=").append(Util.authTokenStr);
        // params must come as name, value pairs. With an odd count, params[i + 1] runs past the
        // end of the array.
        for (int i = 0; i < params.length; i += 2)
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        // try-with-resources closes the response stream even when reading or parsing fails.
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The whole body is parsed as one JSON object. Callers read it with opt* methods, so a
            // missing field gives 0 or an empty string instead of an exception.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Network and parse failures become an AssertionError, so the test fails at this call
            // and callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A new account (as made on the website); returns its registration answer (id, email). */
    private static JSONObject newAccount() {
        // Starts the server if needed, because a test may create an account before it launches the
        // app.
        StartApp.backend();
        // nanoTime plus the counter keeps every address unique in the run. This matters because
        // the server keeps registered accounts until the run ends.
        String email = "viewer" + System.nanoTime() + users.incrementAndGet() + "@example.com";
        JSONObject user = api("registerUserV1", "name", "Thandi Nel", "email", email, "password", PASSWORD);
        // The whole answer is the assertion message, so a refused registration shows what the
        // server replied.
        assertEquals(user.toString(), 200, user.optInt("code"));
        // Callers read id, email, login_history_id and isFree from this answer.
        return user;
    }

    private static String devices(String userId) {
        // The device names on the account, in the server's order.
        JSONArray list = api("ManageDevices", "user_id", userId).optJSONArray("device_list");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.length(); i++) out.append(list.optJSONObject(i).optString("device")).append(' ');
        // Names are joined with single spaces and the trailing space is trimmed. An account with
        // no devices gives an empty string.
        return out.toString().trim();
    }

    /** Signs in from Home's menu; returns the login screen once it has finished or shown its answer. */
    private static Activity logIn(ActivityController<? extends Activity> home, String email) {
        // The login menu item asks for the login screen, and nextController starts it as the
        // system would.
        home.get().findViewById(R.id.login).performClick();
        Activity login = nextController().get();
        ((EditText) login.findViewById(R.id.userEmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome. A successful login finishes the screen, while a refusal such
        // as the device limit shows an AlertDialog. Callers tell the two apart with isFinishing.
        await(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog, "the login's answer");
        return login;
    }

    private static ActivityController<? extends Activity> loggedInHome(String email) {
        ActivityController<? extends Activity> home = launchController(false);
        assertTrue(home.get() instanceof MainActivity);
        // A finishing login screen means the login succeeded and Home is in front again.
        assertTrue(logIn(home, email).isFinishing());
        return home;
    }

    /** The texts a view shows, one a line. */
    private static String texts(View view) {
        // Views that are not VISIBLE are skipped together with all their children, so only text a
        // user could see is collected.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Subclasses of TextView such as EditText and Button count too. Each text ends with a
        // newline, so callers can match whole lines like "Thandi Nel\n".
        String out = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out += texts(((ViewGroup) view).getChildAt(i));
        return out;
    }

    // ---- 8. Device restriction ----

    @Test
    public void logInAddsThisDeviceToTheAccountAndTheNextStartFindsIt() {
        JSONObject user = newAccount();
        loggedInHome(user.optString("email"));
        assertEquals(user.optString("id"), prefs().getUseridFromPref());
        // The new account had no devices, so after this login its list holds exactly this device.
        assertEquals(DEVICE, devices(user.optString("id")));

        // A second launch starts from the login the first one stored.
        ActivityController<? extends Activity> again = launchController(false);
        assertTrue(again.get() instanceof MainActivity);
        // Home must fill at least one list.
        StartApp.await(() -> StartApp.filledLists(again.get().getWindow().getDecorView()) > 0, "Home");
        // No further screen may be started, so the start-up device check accepted this device and
        // did not ask for login or the removed-device dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(user.optString("id"), prefs().getUseridFromPref());
    }

    @Test
    public void registerAddsThisDeviceToTheAccount() {
        ActivityController<? extends Activity> home = launchController(false);
        home.get().findViewById(R.id.login).performClick();
        Activity login = nextController().get();
        login.findViewById(R.id.registerUserTextView).performClick();
        Activity register = nextController().get();
        assertTrue(register instanceof RegisterActivity);
        // A fresh address on every run, since the server still holds accounts from earlier tests.
        String email = "newviewer" + System.nanoTime() + "@example.com";
        ((EditText) register.findViewById(R.id.userNameEditText)).setText("Sipho Dlamini");
        ((EditText) register.findViewById(R.id.userEmailEditText)).setText(email);
        ((EditText) register.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        ((EditText) register.findViewById(R.id.confirmPasswordEditText)).setText(PASSWORD);
        register.findViewById(R.id.registerButton).performClick();
        // Registering finishes the screen once the server has answered. The stored user id then
        // names the new account.
        await(register::isFinishing, "registration");
        String id = prefs().getUseridFromPref();
        assertNotNull(id);
        assertEquals(DEVICE, devices(id));
    }

    @Test
    public void anAccountWithAllItsDevicesInUseRefusesThisOne() {
        JSONObject user = newAccount();
        // Fills the account with three other devices through the same device-check endpoint, each
        // answered with code 200.
        for (String other : new String[]{"living-room-tv", "phone-2", "tablet-3"})
            assertEquals(200, api("CheckDevice", "user_id", user.optString("id"), "device", other).optInt("code"));

        ActivityController<? extends Activity> home = launchController(false);
        Activity login = logIn(home, user.optString("email"));
        // The login screen stays open because the login was refused.
        assertFalse(login.isFinishing());
        String alert = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The alert must name the restriction and the limit of three devices.
        assertTrue(alert, alert.contains("Device Restriction") && alert.contains("You can use 3 devices"));
        // Nothing is stored, and the server's list still holds only the three other devices, so
        // this device was never added.
        assertNull(prefs().getUseridFromPref());
        assertEquals("living-room-tv phone-2 tablet-3", devices(user.optString("id")));
    }

    @Test
    public void aRemovedDeviceIsLoggedOutAndTheAppRestarts() {
        // Signed in on this device earlier; since then the account's owner removed it (the
        // account now lists only another device). The prefs are those the login and the last
        // start wrote.
        JSONObject user = newAccount();
        // After this call the account lists only another device, so this device no longer belongs
        // to it.
        api("CheckDevice", "user_id", user.optString("id"), "device", "living-room-tv");
        // These prefs are the ones a login writes. The app therefore starts as a signed-in user
        // and runs its device check.
        prefs().setLogInStatusToPref("1");
        prefs().setUserIdToPref(user.optString("id"));
        prefs().setEmailIdToPref(user.optString("email"));
        prefs().setLoginHistIdPref(user.optString("login_history_id"));
        prefs().setFreeuser(user.optString("isFree"));
        // The restriction flag is set too, so the stored state is that of a signed-in account
        // under device restriction.
        prefs().setIsRestrictDevice(1);

        // The device check and the start-up run side by side: Home may open before the dialog.
        ActivityController<? extends Activity> shown = launchController(false);
        // Whichever screen appears first, a Home screen is passed over for the next started one.
        // Both orders end at the dialog screen.
        if (shown.get() instanceof MainActivity) shown = nextController();
        Activity dialogActivity = shown.get();
        // On failure, the message shows the class that was opened and the next pending start.
        assertTrue(dialogActivity.getClass().getName() + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), dialogActivity instanceof DialogActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = texts(dialog.getWindow().getDecorView());
        assertTrue(message, message.contains("This Device has been removed from your account"));
        // Pressing no ends the process. exitStatusOf catches the System.exit, which must carry
        // status 0, so the activity is only left finishing rather than killed.
        assertEquals(0, exitStatusOf(() -> dialog.findViewById(R.id.no).performClick()));
        assertNull(prefs().getUseridFromPref());
        assertTrue(dialogActivity.isFinishing());
        // The app leaves an alarm behind to start it again.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(restart);
        // The alarm's PendingIntent must open SplashActivity, so the restart goes through the
        // normal start.
        Intent splash = shadowOf(restart.operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    // ---- 9. Profile ----

    /** Opens the profile from Home's menu and waits for it to show the account, languages and plan. */
    private static Activity openProfile(ActivityController<? extends Activity> home) {
        // The accounts menu item opens the profile screen.
        home.get().findViewById(R.id.accounts).performClick();
        Activity profile = nextController().get();
        // Ready means three things: the name field is filled, the language grid exists, and the
        // plan area shows either a plan title or the visible no-data text. Only then is the
        // account, language and plan data known to have arrived.
        await(() -> ((EditText) profile.findViewById(R.id.userNameEditText)).length() > 0
                && grid(profile) != null
                && (((TextView) profile.findViewById(R.id.plan_big_text)).length() > 0
                || profile.findViewById(R.id.noDataTextViewsub).getVisibility() == View.VISIBLE), "the profile");
        return profile;
    }

    private static androidx.leanback.widget.HorizontalGridView grid(Activity profile) {
        // Takes the first child of the first row under parentview as the language grid. Returns
        // null until the rows are built, which openProfile waits for.
        ViewGroup rows = profile.findViewById(R.id.parentview);
        return rows.getChildCount() == 0 ? null
                : (androidx.leanback.widget.HorizontalGridView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
    }

    private static void awaitToast(String text) {
        // Polls through await, so a toast posted after a network answer is seen once the main
        // looper has run it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast " + text);
    }

    @Test
    public void profileShowsTheAccountAndSavesANewName() {
        JSONObject user = newAccount();
        Activity profile = openProfile(loggedInHome(user.optString("email")));
        String shown = screen(profile);
        // The screen must show the name label, the account's name and its e-mail address.
        assertTrue(shown, shown.contains("Your name\n") && shown.contains("Thandi Nel\n") && shown.contains(user.optString("email")));

        ((EditText) profile.findViewById(R.id.userNameEditText)).setText("Thandi Mokoena");
        // Saves the name field, then waits for the confirming toast.
        profile.findViewById(R.id.updateProfileButton).performClick();
        awaitToast("Your profile is saved");
        // The server's record must hold the new display name.
        assertEquals("Thandi Mokoena", api("getProfileDetails", "user_id", user.optString("id")).optString("display_name"));

        ((EditText) profile.findViewById(R.id.userNameEditText)).setText("");
        profile.findViewById(R.id.updateProfileButton).performClick();
        // An empty name is refused on the device without a request, so the toast is there at once.
        // The server keeps the name saved before.
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertEquals("Thandi Mokoena", api("getProfileDetails", "user_id", user.optString("id")).optString("display_name"));
    }

    @Test
    public void myPlansShowTheActivePlanOrThatThereIsNone() {
        JSONObject user = newAccount();
        ActivityController<? extends Activity> home = loggedInHome(user.optString("email"));
        Activity profile = openProfile(home);
        // Focusing the plans item switches the profile to its plan section, whose texts screen
        // then collects.
        profile.findViewById(R.id.my_subscription).requestFocus();
        String shown = screen(profile);
        assertTrue(shown, shown.contains("You have no plan"));

        // A subscription bought on another device (the Amazon purchase's call).
        assertEquals(200, api("SetSubscriptionForOtherDevices", "user_id", user.optString("id"), "plan_id", "1",
                "amount", "99.00", "amazon_receipt_id", "receipt-" + user.optString("id")).optInt("code"));
        // Going back and reopening makes a new profile instance fetch the plan again, so the plan
        // just recorded on the server can appear.
        profile.onBackPressed();
        // Waits until the old profile is destroyed, so the next openProfile reads the new screen.
        await(profile::isDestroyed, "Home to come back");
        profile = openProfile(home);
        profile.findViewById(R.id.my_subscription).requestFocus();
        shown = screen(profile);
        // Plan 1 bought for 99.00 must show as 1 Month, Monthly and R99.00, with the no-plan text
        // gone.
        assertTrue(shown, shown.contains("1 Month\n") && shown.contains("R99.00\n") && shown.contains("Monthly\n")
                && !shown.contains("You have no plan"));
    }

    @Test
    public void signingOutEndsTheSessionAndReturnsHomeSignedOut() {
        JSONObject user = newAccount();
        ActivityController<? extends Activity> home = loggedInHome(user.optString("email"));
        Activity profile = openProfile(home);
        // Read before sign-out, which clears it from the prefs.
        String session = prefs().getLoginHistIdFromPref();
        profile.findViewById(R.id.logoutProfileButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Do you want to sign out?"));
        // Confirms in the dialog, which sends the logout for this session.
        confirm.findViewById(R.id.yesButton).performClick();
        awaitToast("You are signed out");
        assertTrue(profile.isFinishing());
        Activity signedOut = nextController().get();
        assertTrue(signedOut instanceof MainActivity);
        assertNull(prefs().getUseridFromPref());
        // The signed-out Home shows the login item and hides the accounts item.
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.accounts).getVisibility());
        // 404 for this session shows the app's sign-out already ended it on the server.
        assertEquals(404, api("logout", "login_history_id", session).optInt("code"));
    }

    @Test
    public void aRefusedSignOutKeepsTheUserSignedIn() {
        JSONObject user = newAccount();
        Activity profile = openProfile(loggedInHome(user.optString("email")));
        // Ends the session on the server first. The app's own logout for it is then refused, and
        // the sign-out fails.
        api("logout", "login_history_id", prefs().getLoginHistIdFromPref());
        profile.findViewById(R.id.logoutProfileButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        awaitToast("Signing out failed. Please try again.");
        // After a failed sign-out the profile stays open and the stored user id is kept.
        assertFalse(profile.isFinishing());
        assertEquals(user.optString("id"), prefs().getUseridFromPref());
    }

    // ---- 10. Change password ----

    private static Activity openPasswordChange(Activity profile) {
        profile.findViewById(R.id.passwordProfileButton).performClick();
        // The change-password screen is started from the profile like any other screen.
        return nextController().get();
    }

    /**
     * Fills all three fields and presses save. Client checks, or else the server's answer, decide
     * which toast appears.
     */
    private static void changePassword(Activity screen, String current, String password, String again) {
        ((EditText) screen.findViewById(R.id.currentPasswordEditText)).setText(current);
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordEditText)).setText(again);
        screen.findViewById(R.id.updateProfileButton).performClick();
    }

    @Test
    public void thePasswordIsChangedFromTheProfile() {
        JSONObject user = newAccount();
        Activity screen = openPasswordChange(openProfile(loggedInHome(user.optString("email"))));
        // Checks that the screen shown is the password form.
        assertTrue(screen(screen), screen(screen).contains("Change password"));
        changePassword(screen, PASSWORD, "kalahari77", "kalahari77");
        awaitToast("Your password is changed");
        // A successful change finishes the screen.
        assertTrue(screen.isFinishing());
        // The new password logs in, and the old one is now refused with 401.
        assertEquals(200, api("loginV1", "email", user.optString("email"), "password", "kalahari77").optInt("code"));
        assertEquals(401, api("loginV1", "email", user.optString("email"), "password", PASSWORD).optInt("code"));
    }

    @Test
    public void aPasswordChangeNeedsTheCurrentPasswordAndTwoEqualNewOnes() {
        JSONObject user = newAccount();
        Activity screen = openPasswordChange(openProfile(loggedInHome(user.optString("email"))));
        // The first three cases are refused on the device in this order: empty current password,
        // new password under six characters, new passwords that differ. Each toast is already
        // there after the click.
        changePassword(screen, "", "kalahari77", "kalahari77");
        assertEquals("Please fill in this field.", ShadowToast.getTextOfLatestToast());
        changePassword(screen, PASSWORD, "kala", "kala");
        assertEquals("Use at least 6 characters for the password.", ShadowToast.getTextOfLatestToast());
        changePassword(screen, PASSWORD, "kalahari77", "kalahari78");
        assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
        // A wrong current password passes the device's checks and is refused by the server, so the
        // toast must be awaited.
        changePassword(screen, "wrong-one", "kalahari77", "kalahari77");
        awaitToast("The current password is wrong");
        assertFalse(screen.isFinishing());
        // After all the refused attempts the original password still logs in.
        assertEquals(200, api("loginV1", "email", user.optString("email"), "password", PASSWORD).optInt("code"));
    }

    // ---- 11. Change language from the profile ----

    @Test
    public void choosingAfrikaansInTheProfileReopensTheAppInAfrikaans() {
        JSONObject user = newAccount();
        ActivityController<? extends Activity> home = loggedInHome(user.optString("email"));
        Activity profile = openProfile(home);
        // Focusing the language item shows the language row in the profile.
        profile.findViewById(R.id.select_Language).requestFocus();
        androidx.leanback.widget.HorizontalGridView languages = grid(profile);
        // Two languages are offered. The second is scrolled into view because the grid creates
        // item views only for positions it shows.
        assertEquals(2, languages.getAdapter().getItemCount());
        languages.scrollToPosition(1);
        // Waits for the Afrikaans item to be bound, then clicks the image in the same item view,
        // which selects the language.
        await(() -> withText(languages, "Afrikaans") != null, "Afrikaans in the list");
        ((View) withText(languages, "Afrikaans").getParent()).findViewById(R.id.movieImageView).performClick();

        // Choosing a language opens a new Home and finishes the profile.
        Activity reopened = nextController().get();
        assertTrue(reopened instanceof MainActivity);
        assertTrue(profile.isFinishing());
        // The stored language becomes af.
        assertEquals("af", prefs().getLanguageidFromPref());
        String shown = screen(reopened);
        // The new Home's menu shows Afrikaans texts, and its configuration locale is af.
        assertTrue(shown, shown.contains("Tuis\n") && shown.contains("Profiel\n"));
        assertEquals("af", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Finishing the new Home brings back the Home opened before.
        reopened.finish();
        await(reopened::isDestroyed, "the first Home to come back");
        // The earlier Home now also shows Afrikaans text, so the change reaches screens that were
        // already open.
        assertTrue(screen(home.get()), screen(home.get()).contains("Tuis\n"));
    }

    private static TextView withText(View view, String text) {
        // Depth-first search that returns the first view in child order whose text equals text
        // exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        // null when no visible or hidden descendant matches. Visibility is not checked here.
        return null;
    }

    // ---- 12. Exit and debug information ----

    @Test
    public void backOnHomeAsksBeforeClosingTheApp() {
        Activity home = launchController(false).get();
        // Back on Home opens a confirm dialog instead of finishing.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()), texts(ask.getWindow().getDecorView()).contains("Do you want to close the app?"));
        ask.findViewById(R.id.cancelButton).performClick();
        // Cancel only closes the dialog, and Home stays.
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Yes finishes Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void holdingCentreOnTheMenuShowsTheDebugInformation() {
        Activity home = launchController(false).get();
        View menuItem = home.findViewById(R.id.home);
        // In touch mode requestFocus fails on views that are not focusable in touch mode, so this
        // menu item is made focusable first.
        menuItem.setFocusableInTouchMode(true);
        assertTrue(menuItem.requestFocus());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // A DPAD_CENTER press with FLAG_LONG_PRESS and repeat count 1 reports a held key, which
        // opens the debug dialog.
        home.dispatchKeyEvent(KeyEvent.changeTimeRepeat(KeyEvent.changeFlags(down, KeyEvent.FLAG_LONG_PRESS), 500, 1));
        // The dialog is a fragment added under this tag, possibly after a request, so the test
        // waits for it.
        await(() -> ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("fragment_debug_dialog") != null, "the debug dialog");
        androidx.fragment.app.DialogFragment debug = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("fragment_debug_dialog");
        android.widget.ListView rows = debug.requireView().findViewById(R.id.list_view);
        StringBuilder shown = new StringBuilder();
        // Each adapter item's string is one "label -> value" line.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.append(rows.getAdapter().getItem(i)).append('\n');
        assertTrue(debug.getDialog().isShowing());
        // The expected values are those the app reports in this test setup.
        assertTrue(shown.toString(), shown.toString().contains("Codebase Version -> 1.0.0\n")
                && shown.toString().contains("IP Address -> 127.0.0.1\n") && shown.toString().contains("Country Code -> ZA\n")
                && shown.toString().contains("City -> Johannesburg\n") && shown.toString().contains("Lang Code -> en\n"));
    }

    // ---- 13. Push messages ----

    private static void receive(Bundle message) {
        // A fresh service is built for each message. handleIntent is the messaging library's entry
        // point for a received intent.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The intent action the messaging library treats as an incoming message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(message);
        service.handleIntent(intent);
    }

    private static Bundle message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Each message carries a sender and a unique message id from nanoTime.
        bundle.putString("from", "1234567890");
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        // The remaining arguments are key, value pairs put as strings.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return bundle;
    }

    @Test
    public void aNotificationWhileTheAppIsInTheBackgroundOpensTheApp() {
        // Home is opened and finished, so the app has run but has no screen in front.
        launchController(false).get().finish();
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        // The app's process is reported as cached, so the service treats the app as being in the
        // background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activities).setProcesses(java.util.Collections.singletonList(background));

        // A notification message with a title and body under the gcm.n. keys.
        receive(message("gcm.n.e", "1", "gcm.n.title", "River Town", "gcm.n.body", "Season 2 is here"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, with the message's title and text.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("River Town", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Season 2 is here", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification opens the app through SplashActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aLogOutMessageForThisUserLogsTheDeviceOut() {
        JSONObject user = newAccount();
        loggedInHome(user.optString("email"));
        // The session id is kept to check later that the log-out ended it on the server.
        String session = prefs().getLoginHistIdFromPref();

        // A message for another user, a data message without its "data" entry, and a
        // notification that is not a log-out, change nothing.
        receive(message("data", "{\"notification_type\":2,\"user_id\":\"101\",\"message\":\"Signed out\"}"));
        receive(message("type", "promo"));
        receive(message("gcm.n.e", "1", "gcm.n.body", "Season 2 is here"));
        // Runs any work posted to the main thread, so a wrong log-out would already have happened
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(user.optString("id"), prefs().getUseridFromPref());

        // The same log-out message, now naming this account's id.
        receive(message("data", "{\"notification_type\":2,\"user_id\":\"" + user.optString("id") + "\",\"message\":\"Signed out\"}"));
        // Clearing the stored user id is the sign the log-out ran.
        await(() -> prefs().getUseridFromPref() == null, "the log-out");
        // 404 shows the session was also ended on the server.
        assertEquals(404, api("logout", "login_history_id", session).optInt("code"));
        // After log-out the app opens the dialog screen with the removed-device message.
        Activity shown = nextController().get();
        assertTrue(shown instanceof DialogActivity);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This Device has been removed from your account"));
    }
}
