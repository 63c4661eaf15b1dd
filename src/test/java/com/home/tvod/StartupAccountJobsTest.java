/*
 * Drives the app's start and account screens end to end under Robolectric, launching real
 * activities through StartApp's static helpers and checking screen text, toasts, result intents,
 * alarms and stored preferences. Each test begins with cleared preferences, and reset() closes
 * every activity, lifts the geo block, logs out and restores language and Locale, so no test leaks
 * state into the next. Shared steps sit in helpers: home() launches and waits for the home
 * sections, nextForResult() checks the request code before taking the started activity, and
 * dialogView() searches shown dialogs newest first. Tests that must not change the shared test
 * user first register a fresh account directly over HTTP with newAccount().
 */
package com.home.tvod;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.home.tvod.activity.DialogActivity;
import com.home.tvod.activity.ForgotPasswordActivity;
import com.home.tvod.activity.LanguageListing;
import com.home.tvod.activity.LoginActivity;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.RegisterActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.activity.TvSplashActivity;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.home.tvod.StartApp.await;
import static com.home.tvod.StartApp.exitStatusOf;
import static com.home.tvod.StartApp.filledLists;
import static com.home.tvod.StartApp.launch;
import static com.home.tvod.StartApp.next;
import static com.home.tvod.StartApp.openLauncher;
import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone and TV start, geo block, first-run language choice, log in, register and
 * forgot password, run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupAccountJobsTest {
    /**
     * Credentials of the shared test user the backend already knows; the menu login test expects
     * them to store user id "101".
     */
    private static final String USER = "user@example.com";
    private static final String PASSWORD = "secret123";

    private PreferenceManager prefs;
    /**
     * The default Locale as it was before the test, so reset() can put it back whatever a test
     * changed.
     */
    private Locale locale;

    @Before
    public void firstRun() {
        StartApp.backend();
        locale = Locale.getDefault();
        // The application-wide PreferenceManager, shared by the helpers' activities and the
        // assertions below.
        prefs = PreferenceManager.getPreferenceManager(RuntimeEnvironment.getApplication());
        // PreferenceManager keeps its preferences across tests: each test starts as a first run.
        prefs.clearSharedPrefs();
    }

    @After
    public void reset() {
        StartApp.closeAll();
        // The geo tests switch the block on; left on, every later launch would open DialogActivity
        // instead of Home.
        StartApp.backend().setGeoBlocked(false);
        // As the app's log out does, and back to the default language.
        prefs.setUserIdToPref("");
        prefs.clearLoginPref();
        // Puts English back as the stored language, so a language picked in one test does not
        // carry over.
        prefs.setLanguageidToPref("en");
        Locale.setDefault(locale);
    }

    // ------------------------------------------------------------------ helpers

    private static Activity home(boolean tv) {
        // Each launch of a home must reach MainActivity; the assertion message names whatever
        // activity opened instead.
        Activity home = launch(tv);
        assertTrue(home.toString(), home instanceof MainActivity);
        // Returns only once at least four lists in the window are filled, so callers can read the
        // sections' text without racing the loads.
        await(() -> filledLists(home.getWindow().getDecorView()) >= 4, "Home's sections");
        return home;
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here rather than later.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void awaitToast(String text) {
        // Polls until the newest toast has exactly this text, so an older toast with other text
        // does not satisfy the wait.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), "the toast " + text);
    }

    /** Starts the activity that caller asked for with startActivityForResult, checking the request code. */
    private static Activity nextForResult(Activity caller, int requestCode) {
        // peekNextStartedActivityForResult leaves the intent queued, so next() can still start it
        // afterwards; for example Home opening login must use request code 101, opening register
        // 201.
        await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null, "an activity started for a result");
        assertEquals(requestCode, shadowOf(caller).peekNextStartedActivityForResult().requestCode);
        return next();
    }

    /** A view of the latest shown dialog that has it. */
    private static View dialogView(int id) {
        // Walks from the newest dialog back, so when several shown dialogs hold the same id the
        // latest one wins.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            View view = ShadowDialog.getShownDialogs().get(i).findViewById(id);
            if (view != null) return view;
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    private static Util.USER_AUTH_ACTIVITY_RESULT result(Activity finished) {
        // Reads the result that an auth activity set under "user_auth_activity_result" before it
        // finished.
        return (Util.USER_AUTH_ACTIVITY_RESULT) shadowOf(finished).getResultIntent().getSerializableExtra("user_auth_activity_result");
    }

    /** An account made straight on the backend, for tests that must not change the test user. */
    private static String newAccount(String password) throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        Request request = new Request.Builder().url(Util.rootUrl() + "registerUserV1").post(new FormBody.Builder()
                .add("authToken", Util.authTokenStr).add("name", "Tessa Test").add("email", email)
                .add("password", password).build()).build();
        // try-with-resources closes the response; success is judged only by the body containing
        // "code":200.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":200"));
        }
        return email;
    }

    // ------------------------------------------------------------------ 1, 2: start

    @Test
    public void phoneFirstStartShowsTheServersTextsAndStoresTheFeatureFlags() {
        // screen() gives the visible text of the home, which is used both for the check and as the
        // failure message.
        String home = screen(home(false));
        // "Sign in" is the server's English text for LOGIN; the code's own default is "Login".
        assertTrue(home, home.contains("Sign in") && home.contains("Featured"));
        assertEquals("en", prefs.getLanguageidFromPref());
        // Each feature flag and the restrict flag must be 1 and the country "ZA" after the first
        // start's server answers.
        assertEquals(1, prefs.getLoginFeatureFromPref());
        assertEquals(1, prefs.getfavoriteFeatureFromPref());
        assertEquals(1, prefs.getMylibraryFeatureFromPref());
        assertEquals(1, prefs.getwatchhistoryFeatureFromPref());
        assertEquals(1, prefs.getIsRestrictDevice());
        assertEquals("ZA", prefs.getCountryCodeFromPref());
        SharedPreferences ip = RuntimeEnvironment.getApplication().getSharedPreferences("ipPreferences", Context.MODE_PRIVATE);
        // The start also stores the device IP in its own "ipPreferences" file, outside
        // PreferenceManager.
        assertFalse(ip.getString("IP", "").isEmpty());
    }

    @Test
    public void tvFirstStartShowsTheServersTextsInTheTvLayouts() {
        Activity home = home(true);
        // A TV start stores the TV layout flag as 1.
        assertEquals(1, prefs.getTvlayoutFromPref());
        String screen = screen(home);
        assertTrue(screen, screen.contains("Sign in") && screen.contains("Night Train"));
    }

    // ------------------------------------------------------------------ 3: geo block

    @Test
    public void geoBlockedStartShowsTheDialogNeverHomeAndNoClosesTheApp() {
        // The first launch stores the country, so the blocked launch below goes down a returning
        // device's path.
        home(false); // the country is now stored, as on every later start
        StartApp.backend().setGeoBlocked(true);
        // Setting the flag to 0 lets the wait below see it return to 1, the last step of the
        // splash's answer.
        prefs.setIsRestrictDevice(0);
        Activity dialog = launch(false);
        assertTrue(dialog.toString(), dialog instanceof DialogActivity);
        assertEquals("This service is not available in your country.",
                ((TextView) dialogView(R.id.txtMessageContent)).getText().toString());
        // The splash's own chain has answered (it stores the flags last) without opening Home.
        await(() -> prefs.getIsRestrictDevice() == 1, "the splash's registration answer");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // No activity is queued at all, so the splash never asked for Home after the block.
        assertNull(String.valueOf(app.peekNextStartedActivity()), app.peekNextStartedActivity());

        View no = dialogView(R.id.no);
        // exitStatusOf runs the click and captures the status the app exits with, which must be 0.
        assertEquals(0, exitStatusOf(no::performClick));
        assertTrue(dialog.isFinishing());
        // Unlike a restart, closing a geo block schedules no alarm, so the app does not come back
        // by itself.
        assertNull(shadowOf((AlarmManager) dialog.getApplicationContext().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm());
    }

    @Test
    public void geoBlockedTvStartShowsTheCountryRestrictedDialog() {
        StartApp.backend().setGeoBlocked(true);
        Activity dialog = launch(true);
        assertTrue(dialog.toString(), dialog instanceof DialogActivity);
        assertEquals("Country Restricted", dialog.getIntent().getStringExtra("messageTitle"));
        // The default true makes the check fail if the extra is missing, not only if it is true.
        assertFalse(dialog.getIntent().getBooleanExtra("shouldRestartApp", true));
    }

    @Test
    public void dialogRestartClearsThePrefsAndRestartsTheLauncherOfTheUiMode() {
        // A TV home first, so the restart alarm must target the TV splash rather than the phone
        // launcher.
        home(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("messageContent", "Please start again").putExtra("shouldRestartApp", true);
        Activity dialog = StartApp.open(DialogActivity.class, intent);
        View no = dialogView(R.id.no);
        assertEquals(0, exitStatusOf(no::performClick));
        // A null language id shows the restart cleared the stored preferences.
        assertNull(prefs.getLanguageidFromPref());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) dialog.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent keeps the intent it fires, whose component is the launcher to
        // restart.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TvSplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 4: language choice

    /** A first run: the splash opens the language choice once the default language's texts are in. */
    private static Activity languageListing() {
        // With preferences cleared in firstRun, the launcher leads to the language choice instead
        // of Home.
        Activity languages = openLauncher(false).get();
        assertTrue(languages.toString(), languages instanceof LanguageListing);
        // The language screen holds exactly one list, so one filled list means the languages have
        // arrived.
        await(() -> filledLists(languages.getWindow().getDecorView()) == 1, "the language list");
        return languages;
    }

    @Test
    public void choosingALanguageRunsTheAppInItsTextsAlsoAfterARestart() {
        Activity languages = languageListing();
        String list = screen(languages);
        assertTrue(list, list.contains("English") && list.contains("Afrikaans") && list.contains("Continue"));
        androidx.recyclerview.widget.RecyclerView grid = languages.findViewById(R.id.gridView);
        View afrikaans = null;
        // Rows are matched by their title text, and the click goes to the row's image view, which
        // carries the listener.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.movieTitle)).getText().toString().equals("Afrikaans"))
                afrikaans = grid.getChildAt(i).findViewById(R.id.movieImageView);
        assertNotNull(afrikaans);
        afrikaans.performClick();
        Activity home = next();
        assertTrue(home instanceof MainActivity);
        // Picking a language opens Home and finishes the language screen, so Back does not return
        // to it.
        assertTrue(languages.isFinishing());
        assertEquals("af", prefs.getLanguageidFromPref());
        String screen = screen(home);
        // "Tuis" and "Teken in" show Home already uses the Afrikaans texts.
        assertTrue(screen, screen.contains("Tuis") && screen.contains("Teken in"));

        // A second full launch proves the choice survives a restart, not only the current screen.
        String again = screen(home(false));
        assertTrue(again, again.contains("Tuis") && again.contains("Teken in"));
        assertEquals("af", prefs.getLanguageidFromPref());
    }

    @Test
    public void continueGoesOnInTheStoredLanguage() {
        Activity languages = languageListing();
        // Continue without picking keeps the stored language, which is English after firstRun.
        click(languages, R.id.continue_button);
        Activity home = next();
        assertTrue(home instanceof MainActivity);
        String screen = screen(home);
        assertTrue(screen, screen.contains("Home") && screen.contains("Sign in"));
    }

    // ------------------------------------------------------------------ 5: log in

    @Test
    public void loginFromTheMenuHandsTheUserBackToHome() {
        Activity home = home(false);
        click(home, R.id.login);
        // Tapping the menu's login entry must start the login screen for a result with request
        // code 101.
        Activity login = nextForResult(home, 101);
        type(login, R.id.userEmailEditText, USER);
        type(login, R.id.passwordEditText, PASSWORD);
        click(login, R.id.loginButton);
        await(login::isFinishing, "the login to finish");
        assertEquals(Util.USER_AUTH_ACTIVITY_RESULT.LOGIN_SUCCESS, result(login));
        assertEquals("101", prefs.getUseridFromPref());
        assertEquals("", prefs.getPwdFromPref()); // the password is not kept on the device
        // Home reloads its sections after the login result, so it is awaited again before reading
        // the screen.
        await(() -> filledLists(home.getWindow().getDecorView()) >= 4, "Home's sections again");
        String screen = screen(home);
        assertTrue(screen, screen.contains("Profile") && !screen.contains("Sign in"));
    }

    @Test
    public void loginFromAScreenThatNeedsAUserGoesOnWithWhatItWasDoing() throws Exception {
        // A fresh account keeps the shared user's favourites unchanged by this test.
        String email = newAccount("tessa123");
        home(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglepartActivity.class)
                .putExtra("permalink", "the-quiet-river");
        Activity title = StartApp.open(SinglepartActivity.class, intent);
        await(() -> screen(title).contains("The Quiet River"), "the title's details");
        // Adding a favourite without a user opens login for a result from the title screen itself.
        click(title, R.id.addtofev_tv);
        Activity login = nextForResult(title, 101);
        type(login, R.id.userEmailEditText, email);
        type(login, R.id.passwordEditText, "tessa123");
        click(login, R.id.loginButton);
        await(login::isFinishing, "the login to finish");
        // After login finishes, the title screen carries on and completes the favourite it was
        // asked for.
        await(() -> screen(title).contains("Added to your favourites"), "the favourite to be added");
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyFieldAndBackLeavesHomeAsItWas() {
        Activity home = home(false);
        click(home, R.id.login);
        Activity login = nextForResult(home, 101);
        type(login, R.id.userEmailEditText, USER);
        // Without a password the check is local: the toast is there at once, with no wait.
        click(login, R.id.loginButton);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());

        type(login, R.id.passwordEditText, "wrong-password");
        click(login, R.id.loginButton);
        awaitToast("The password is wrong");
        assertFalse(login.isFinishing());
        // A refused login stores no user id.
        assertNull(prefs.getUseridFromPref());

        // Clearing the toasts first lets the last check prove that Back shows none.
        ShadowToast.reset();
        login.onBackPressed();
        assertEquals(Util.USER_AUTH_ACTIVITY_RESULT.USER_CLOSED, result(login));
        // Waiting for the destroy lets Home process the USER_CLOSED result before the toast check.
        await(login::isDestroyed, "Home to come back");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ 6: register

    @Test
    public void registerNowFromLoginSignsTheNewUserIn() {
        Activity home = home(false);
        // The login entry is visible only while the server's login feature is on.
        assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility()); // is_login is on
        click(home, R.id.login);
        Activity login = nextForResult(home, 101);
        click(login, R.id.registerUserTextView);
        // Login does not open the register screen itself; it finishes with REGISTER_REQUEST and
        // Home then starts registration with request code 201.
        assertEquals(Util.USER_AUTH_ACTIVITY_RESULT.REGISTER_REQUEST, result(login));
        Activity register = nextForResult(home, 201);
        String email = "r" + System.nanoTime() + "@example.com";
        type(register, R.id.userNameEditText, "Rita Reg");
        type(register, R.id.userEmailEditText, email);
        type(register, R.id.passwordEditText, "rita1234");
        type(register, R.id.confirmPasswordEditText, "rita1234");
        click(register, R.id.registerButton);
        await(register::isFinishing, "the registration to finish");
        assertEquals(Util.USER_AUTH_ACTIVITY_RESULT.REGISTER_SUCCESS, result(register));
        // A successful registration stores the new user's email and a user id but keeps the
        // password blank.
        assertEquals(email, prefs.getEmailIdFromPref());
        assertTrue(prefs.getUseridFromPref() != null);
        assertEquals("", prefs.getPwdFromPref());
        String screen = screen(home);
        assertTrue(screen, screen.contains("Profile") && !screen.contains("Sign in"));
    }

    @Test
    public void registerRefusesATakenAndAnInvalidEmail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        // The register screen is opened on its own, without Home underneath.
        Activity register = StartApp.open(RegisterActivity.class, intent);
        type(register, R.id.userNameEditText, "Someone Else");
        type(register, R.id.userEmailEditText, "not-an-email");
        type(register, R.id.passwordEditText, "other123");
        type(register, R.id.confirmPasswordEditText, "other123");
        click(register, R.id.registerButton);
        // The email's format is checked on the device before any request is sent.
        assertEquals("Oops! Invalid email.", ShadowToast.getTextOfLatestToast());

        // USER already has an account, so the server refuses this address.
        type(register, R.id.userEmailEditText, USER);
        click(register, R.id.registerButton);
        awaitToast("An account with this email address exists already");
        assertFalse(register.isFinishing());
        assertNull(prefs.getUseridFromPref());
    }

    // ------------------------------------------------------------------ 7: forgot password

    @Test
    public void forgotPasswordFromLoginSendsANewPasswordForAKnownEmailOnly() throws Exception {
        String email = newAccount("forgot123");
        // Opened with no intent, as a plain login screen.
        Activity login = StartApp.open(LoginActivity.class, null);
        click(login, R.id.forgotPasswordTextView);
        // Forgot password is started with a plain start, not for a result, so next() takes it
        // directly.
        Activity forgot = next();
        assertTrue(forgot instanceof ForgotPasswordActivity);

        click(forgot, R.id.submitButton);
        assertEquals("Fill the empty field(s)", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.userEmailEditText, "nobody@example.com");
        click(forgot, R.id.submitButton);
        awaitToast("No account uses this email address");
        // On an unknown email the screen stays open so the user can try again.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.userEmailEditText, email);
        click(forgot, R.id.submitButton);
        awaitToast("A new password has been sent to " + email);
        // Only a known email finishes the screen, returning to the login still open underneath.
        assertTrue(forgot.isFinishing());

        // The old password no longer signs in.
        type(login, R.id.userEmailEditText, email);
        // The old password is tried again on the same login screen opened at the test's start.
        type(login, R.id.passwordEditText, "forgot123");
        click(login, R.id.loginButton);
        awaitToast("The password is wrong");
    }
}
