/*
 * Drives the purchase screens under Robolectric against the backend at StartApp.backend().url().
 * Each test signs up a fresh account over REST and opens pre-play or plan selection with an
 * intent. It then walks the screens and checks both the screens' results and the backend's own
 * isContentAuthorized code: 428 before payment and 429 after. Card and PayPal pages are paid by
 * posting their forms over OkHttp, and the JSON the backend returns is fed into the WebView's
 * JavaScript bridge. FIRE tests hand the screen's started intent to a Robolectric-built
 * AmazonIAPService. Static switches a test flips are put back in tearDown.
 */
package com.home.tvod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.home.tvod.activity.PayPalExpressHostedActivity;
import com.home.tvod.activity.PaymentInfoActivity;
import com.home.tvod.activity.PlanSelectionActivity;
import com.home.tvod.activity.PrePlayingActivity;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.services.AmazonIAPService;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.home.tvod.StartApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plan selection, subscriptions and pay-per-view on both payment paths (ANDROID: the hosted card
 * page and PayPal; FIRE: Amazon in-app purchasing), from the intent pre-play sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Shared client the tests use to reach the backend directly, outside the app: for sign-up,
     * authorisation checks and paying on the pages.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * A card number the backend accepts. The refused-card test uses the same digits with the last
     * one changed to 1, and gets a 402 answer.
     */
    private static final String TEST_CARD = "4242 4242 4242 4242";

    private Application app;
    /**
     * Id the registration returned. It is used in every authorisation check and must appear in the
     * hosted payment URL.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The backend is obtained first, because signIn below posts to it.
        StartApp.backend();
        app = RuntimeEnvironment.getApplication();
        // PreferenceManager is a singleton, so its prefs outlive a test: start and end as a fresh install.
        PreferenceManager.getPreferenceManager(app).clearSharedPrefs();
        // A new random account per test, so no test sees purchases made in another.
        userId = signIn();
    }

    @After
    public void tearDown() throws Exception {
        StartApp.closeAll();
        // Every static switch a test may change is restored here: touch mode, prefs, the FIRE
        // device type, the store's test-paid answer, and a server property pointed at a failing
        // address. All of these outlive the test that set them.
        StartApp.touchMode(false);
        PreferenceManager.getPreferenceManager(app).clearSharedPrefs();
        AppConfig.DEVICE_TYPE_2 = Util.DEVICE_TYPE.ANDROID;
        PurchasingService.setTestPaid(false);
        System.setProperty("tvod.server", StartApp.backend().url());
    }

    // ---- helpers ----

    /** The intent pre-play sends to plan selection for a single-part title. */
    private Intent planIntent(boolean hasSub, boolean hasPpv, String name, String movieId, String streamId) {
        // Only has_sub and has_ppv vary between tests; passing has_sub false and has_ppv true asks
        // plan selection for a rental only.
        Intent intent = new Intent(app, PlanSelectionActivity.class);
        intent.putExtra("has_sub", hasSub);
        intent.putExtra("has_ppv", hasPpv);
        intent.putExtra("content_types_id", "1");
        intent.putExtra("content_name", name);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("stream_id", streamId);
        intent.putExtra("season_no", "0");
        intent.putExtra("episode_no", "0");
        return intent;
    }

    private static String call(Request request) throws Exception {
        // Returns the body text whatever the status, so a refusal or a 404 page comes back for the
        // caller to parse. Try-with-resources closes the response.
        try (Response r = HTTP.newCall(request).execute()) {
            return r.body().string();
        }
    }

    private static String post(String url, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // The pairs alternate name and value, e.g. post(url, "payer_email", "") sends one field
        // with an empty value. An odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        return call(new Request.Builder().url(url).post(form.build()).build());
    }

    private static String rest(String endpoint) {
        // The backend URL ends with a slash, so rest("isContentAuthorized") gives
        // <url>rest/isContentAuthorized.
        return StartApp.backend().url() + "rest/" + endpoint;
    }

    /** A new account with no purchases, signed in by the prefs the login writes. */
    private String signIn() throws Exception {
        String email = "buyer-" + UUID.randomUUID() + "@example.com";
        // Registers with the app's own auth token; the JSON answer carries the new user's id.
        JSONObject u = new JSONObject(post(rest("registerUserV1"), "authToken", Util.authTokenStr,
                "name", "Buyer", "email", email, "password", "secret123"));
        PreferenceManager prefs = PreferenceManager.getPreferenceManager(app);
        // Writing the same prefs a login writes makes the app treat this user as signed in without
        // going through the login screen.
        prefs.setLoginFeatureToPref(1);
        prefs.setLogInStatusToPref("1");
        prefs.setUserIdToPref(u.getString("id"));
        prefs.setEmailIdToPref(email);
        // Not subscribed and not a free user, so the account starts unpaid in the app as well as
        // on the backend.
        prefs.setIsSubscribedToPref("0");
        prefs.setFreeuser("0");
        return u.getString("id");
    }

    /** What the backend answers the app's play check for this user, e.g. 428 or 429. */
    private int authorisation(String muvi) throws Exception {
        // Asks the backend directly, bypassing the app's own cached state, so the answer shows
        // what was really recorded.
        return new JSONObject(post(rest("isContentAuthorized"), "authToken", Util.authTokenStr,
                "user_id", userId, "movie_id", muvi)).getInt("code");
    }

    /** Runs the main looper, moving its clock on (the screens post delayed steps), and the system's part until done. */
    private static void await(BooleanSupplier done, String what) {
        // Waits up to 60 s of wall-clock time. On each turn it settles StartApp, moves the main
        // looper's clock 100 ms so postDelayed steps fire, and sleeps 10 ms so background threads
        // can progress. A step posted 2 s ahead therefore runs after about 20 turns.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            StartApp.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drains whatever the last turn posted, so the caller's next assertion sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.settle();
    }

    /** Opens pre-play for a title, as a detail screen does; pre-play asks the server and opens plan selection. */
    private static PrePlayingActivity prePlay(String muvi, String stream, String title) {
        PrePlayingData data = new PrePlayingData(1, muvi, stream);
        data.setContentTitle(title);
        data.setIsConverted(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrePlayingActivity.class);
        // The title's data goes to pre-play as Gson JSON in the pre_playing_data extra.
        intent.putExtra("pre_playing_data", Util.getGson().toJson(data));
        return StartApp.open(PrePlayingActivity.class, intent);
    }

    private static PlanSelectionActivity planSelection() {
        Activity next = StartApp.next();
        // Fails with the name of whatever opened instead, which shows where the flow went.
        assertTrue(String.valueOf(next), next instanceof PlanSelectionActivity);
        return (PlanSelectionActivity) next;
    }

    private static void clickPlan(PlanSelectionActivity plans, int position) {
        RecyclerView list = plans.findViewById(R.id.subRecyclerView);
        // Uses the holder at that adapter position, so the row must already be laid out; otherwise
        // findViewHolderForAdapterPosition returns null and the click throws. This is why tests
        // wait for the plan text first. In these tests position 0 leads to plan_id=1 (Monthly) and
        // position 1 to plan_id=2.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_relative).performClick();
    }

    private static void showRentals(PlanSelectionActivity plans) {
        // Focusing the PPV button switches this screen to its rental prices. The wait holds until
        // the non-subscriber label and R29.00 are drawn.
        plans.findViewById(R.id.btnPPV).requestFocus();
        await(() -> screen(plans).contains("Price for non-subscribers") && screen(plans).contains("R29.00"), "the rental prices");
    }

    /** The activity has finished: the system hands its result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Asserting finish first makes a screen that stayed open fail at once instead of timing
        // out.
        assertTrue(from.isFinishing());
        await(from::isDestroyed, "the result to reach " + to.getClass().getSimpleName());
    }

    /** Pre-play, handed plan selection's RESULT_OK, asks again and goes on to getVideoDetails. */
    private static void assertPrePlayGoesOnToPlay() {
        // Reads the static Util.dataModel that pre-play fills. A video URL containing media/ is
        // taken as the sign that the details fetch completed.
        await(() -> Util.dataModel.getVideoUrl() != null && Util.dataModel.getVideoUrl().contains("media/"),
                "pre-play to fetch the video details");
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.payment_webview);
    }

    /** Calls the bridge object the page's script would call, with the page's answer. */
    private static void bridge(Activity page, String name, String method, String answer) throws Exception {
        // Robolectric records each addJavascriptInterface call, so the test fetches the object the
        // page's script would see: AndroidPayment on the card page, Android_PayPal on PayPal.
        // Reflection calls it without the test depending on its class. Idling the looper runs the
        // finish and result the bridge posts before the caller asserts.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface(name);
        assertNotNull("bridge " + name, bridge);
        bridge.getClass().getMethod(method, String.class).invoke(bridge, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer a stand-in page hands to the app's bridge (the JSON its script passes on). */
    private static String pageAnswer(String html) {
        // The lazy match stops at the first "});", and . does not cross newlines, so the object
        // must sit on one line. For example, a page with JSON.stringify({"a":1}); yields {"a":1}.
        Matcher m = Pattern.compile("JSON\\.stringify\\((\\{.*?\\})\\);").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** Submits the card page's form as the page would: its hidden fields plus the card. */
    private static String payByCard(String pageUrl, String number) throws Exception {
        String page = call(new Request.Builder().url(pageUrl).build());
        // Only hidden inputs written exactly in this attribute order and quoting are copied; any
        // others are silently dropped.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
        FormBody.Builder form = new FormBody.Builder();
        while (hidden.find()) form.add(hidden.group(1), hidden.group(2));
        // Expiry year 2099 keeps the card from being expired. The form goes straight to
        // rest/hostedPayment, and the reply is the page whose script holds the answer for the
        // bridge.
        form.add("card_name", "A Buyer").add("card_number", number).add("exp_month", "12").add("exp_year", "2099").add("cvv", "123");
        return call(new Request.Builder().url(rest("hostedPayment")).post(form.build()).build());
    }

    /** The store service as Android creates it on startService; bindService hands over its binder. */
    private ServiceController<AmazonIAPService> iapService() {
        // The service is built but not created yet. Its binder is registered for bindService, so
        // that when the screen binds it connects to this instance. Tests call this before the
        // action that makes the screen bind.
        ServiceController<AmazonIAPService> service = Robolectric.buildService(AmazonIAPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AmazonIAPService.class),
                service.get().onBind(null));
        return service;
    }

    /** Delivers the service start that the screen asked for. */
    private void startService(ServiceController<AmazonIAPService> service) {
        ShadowApplication shadowApp = shadowOf(app);
        // Waits for the screen's startService, then keeps only the first intent.
        await(() -> shadowApp.peekNextStartedService() != null, "the purchase service to be started");
        Intent started = shadowApp.getNextStartedService();
        // Robolectric also lists the bindService intent (BIND_AUTO_CREATE) among the started ones.
        while (shadowApp.peekNextStartedService() != null) shadowApp.getNextStartedService();
        // Creates the service only now, then delivers the intent with flags 0 and start id 1, as
        // the system would.
        service.create().get().onStartCommand(started, 0, 1);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when no alert is showing, so awaits on contains(...) keep waiting
        // instead of failing on null.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    // ---- 1. plan selection ----

    @Test
    public void prePlayOpensPlanSelectionWithPlansAndRentalPricesAndBackCancels() {
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        // Yearly is waited for rather than Monthly, so both rows are drawn before the screen text
        // is read.
        await(() -> screen(plans).contains("Yearly"), "the subscription plans");
        String subs = screen(plans);
        assertTrue(subs, subs.contains("Monthly") && subs.contains("R99") && subs.contains("1 Month"));
        assertTrue(subs, subs.contains("R999") && subs.contains("7 Day Free Trial"));

        showRentals(plans);
        String rentals = screen(plans);
        assertTrue(rentals, rentals.contains("Rent") && rentals.contains("Night Train") && rentals.contains("R19.00"));

        // Back leaves plan selection with RESULT_CANCELED; pre-play then finishes too instead of
        // playing.
        plans.onBackPressed();
        returnResult(plans, pre);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plans).getResultCode());
        assertTrue(pre.isFinishing());
    }

    @Test
    public void planSelectionShowsNoPlanWhenTheTitleCannotBeRented() {
        // A subscription-only title asked as a rental.
        PlanSelectionActivity plans = StartApp.open(PlanSelectionActivity.class,
                planIntent(false, true, "Summer Fields", "m1003", ""));
        await(() -> plans.findViewById(R.id.noPlanTextView).getVisibility() == View.VISIBLE, "the no-plan text");
        // The toast and the hidden PPV button come with the no-plan text, so the screen offers
        // nothing to buy.
        assertEquals("This title can't be rented", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, plans.findViewById(R.id.btnPPV).getVisibility());
    }

    @Test
    public void planSelectionShowsNoPlanWhenThePlansCannotBeRead() {
        System.setProperty("tvod.server", StartApp.backend().url() + "down/"); // the backend answers 404 in plain text
        PlanSelectionActivity plans = StartApp.open(PlanSelectionActivity.class,
                planIntent(true, false, "Night Train", "m1002", "st1002"));
        // An unreadable plan answer ends in the same no-plan text as a title with no plans.
        await(() -> plans.findViewById(R.id.noPlanTextView).getVisibility() == View.VISIBLE, "the no-plan text");
    }

    // ---- 2. subscribe on ANDROID through the hosted card page ----

    @Test
    public void androidSubscriptionByCardIsRecordedAndTheContentPlays() throws Exception {
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans");
        clickPlan(plans, 0);
        Activity page = StartApp.next();
        assertTrue(String.valueOf(page), page instanceof PaymentInfoActivity);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // The URL carries the chosen plan and this account, so the hosted page charges the right
        // user for the right plan.
        assertTrue(url, url.contains("rest/hostedPayment") && url.contains("plan_id=1") && url.contains("user_id=" + userId));
        // Still unpaid before the page is answered; the 429 afterwards therefore proves this
        // payment was recorded.
        assertEquals(428, authorisation("m1002"));

        // Pays on the backend as the page's form would, extracts the JSON the page passes on, and
        // hands it to the app's bridge.
        bridge(page, "AndroidPayment", "updatePaymentStatus", pageAnswer(payByCard(url, TEST_CARD)));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(429, authorisation("m1002"));

        // Results travel back one screen at a time, page to plans and then plans to pre-play, so
        // they are awaited in that order.
        returnResult(page, plans);
        returnResult(plans, pre);
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertPrePlayGoesOnToPlay();
    }

    @Test
    public void androidRefusedCardFailsWithTheMessageAndLeavesItUnpaid() throws Exception {
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Yearly"), "the plans");
        clickPlan(plans, 1);
        Activity page = StartApp.next();
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.contains("plan_id=2"));

        String refused = pageAnswer(payByCard(url, "4242 4242 4242 4241"));
        // The backend answers the refused card with code 402 inside the same JSON shape as a
        // success, and the app must tell the two apart.
        assertTrue(refused, refused.contains("\"code\":402"));
        bridge(page, "AndroidPayment", "updatePaymentStatus", refused);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        returnResult(page, plans);
        assertEquals("Oops! There is some error in processing the payment.", ShadowToast.getTextOfLatestToast());
        // On failure plan selection stays open, so the user can pick again.
        assertFalse(plans.isFinishing());
        assertEquals(428, authorisation("m1002"));
    }

    // ---- 6. a payment page's bridge ----

    @Test
    public void paymentPageBridgeFailsOnMalformedAnswersAndBackConfirmed() throws Exception {
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans");
        clickPlan(plans, 0);
        Activity page = StartApp.next();
        Intent request = page.getIntent();

        // An answer that is not JSON still ends the page with a cancel and a message, instead of
        // crashing it.
        bridge(page, "AndroidPayment", "updatePaymentStatus", "not json");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        String message = shadowOf(page).getResultIntent().getStringExtra("message");
        assertTrue(message, message != null && !message.isEmpty());

        // A second page is opened from the same request intent to test back separately from the
        // bridge.
        Activity again = StartApp.open(PaymentInfoActivity.class, request);
        again.onBackPressed();
        // The confirmation is an appcompat dialog, not an android.app.AlertDialog, so it is read
        // through ShadowDialog instead of ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("Cancelled by User", shadowOf(again).getResultIntent().getStringExtra("message"));
        assertEquals(428, authorisation("m1002"));
    }

    // ---- 3. pay-per-view on ANDROID through PayPal ----

    @Test
    public void androidRentalThroughPayPalIsRecordedAndTheContentPlays() throws Exception {
        StartApp.touchMode(true); // a phone: tabs and plan rows are tapped, not selected with a D-pad
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        showRentals(plans);
        // Tapping the single non-subscriber price starts the PayPal page, not the card page.
        plans.findViewById(R.id.linear_single_non_sub_price).performClick();
        Activity page = StartApp.next();
        assertTrue(String.valueOf(page), page instanceof PayPalExpressHostedActivity);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        String checkout = call(new Request.Builder().url(url).build());
        // The checkout page names the title and charges the non-subscriber price shown on the
        // rentals tab.
        assertTrue(checkout, checkout.contains("Night Train (show) - R29.00"));
        assertEquals(428, authorisation("m1002"));

        // Without a PayPal login the page refuses: a failure with its message, still unpaid.
        bridge(page, "Android_PayPal", "updatePaymentStatus", pageAnswer(post(url, "payer_email", "")));
        returnResult(page, plans);
        assertEquals("Oops! There is some error in processing the payment.", ShadowToast.getTextOfLatestToast());
        assertEquals(428, authorisation("m1002"));

        // The same plan selection, still open after the failure, starts a fresh PayPal page.
        plans.findViewById(R.id.linear_single_non_sub_price).performClick();
        Activity page2 = StartApp.next();
        String url2 = shadowOf(webView(page2)).getLastLoadedUrl();
        bridge(page2, "Android_PayPal", "updatePaymentStatus", pageAnswer(post(url2, "payer_email", "buyer@example.com")));
        assertEquals(Activity.RESULT_OK, shadowOf(page2).getResultCode());
        assertEquals(429, authorisation("m1002"));
        returnResult(page2, plans);
        returnResult(plans, pre);
        assertPrePlayGoesOnToPlay();
    }

    // ---- 4. FIRE: Amazon in-app purchasing ----

    @Test
    public void fireSubscriptionThroughAmazonIsRecordedAndTheContentPlays() throws Exception {
        AppConfig.DEVICE_TYPE_2 = Util.DEVICE_TYPE.FIRE;
        // The store is told to answer purchases as paid; tearDown turns this off again.
        PurchasingService.setTestPaid(true);
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans after the pending-purchase check");
        ServiceController<AmazonIAPService> service = iapService();
        clickPlan(plans, 0);
        startService(service);
        // On success plan selection finishes itself, with no extra tap needed.
        await(plans::isFinishing, "the purchase to finish");
        assertEquals("Your subscription process completed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(429, authorisation("m1002"));
        // The pending purchase JSON kept in prefs is emptied once the backend has recorded the
        // receipt.
        assertEquals("", PreferenceManager.getPreferenceManager(app).getAmazonIAPPurchaseJSON().trim());
        returnResult(plans, pre);
        assertPrePlayGoesOnToPlay();
    }

    @Test
    public void fireStoreAnswersUnpaidByDefault() throws Exception {
        // Without setTestPaid the store answers FAILED, and the screen offers Try Again.
        AppConfig.DEVICE_TYPE_2 = Util.DEVICE_TYPE.FIRE;
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans");
        ServiceController<AmazonIAPService> service = iapService();
        clickPlan(plans, 0);
        startService(service);
        await(() -> dialogMessage().contains("Try Again"), "the failure dialog");
        assertTrue(dialogMessage(), dialogMessage().contains("FAILED"));
        // A failed store purchase leaves plan selection open and the title unpaid.
        assertFalse(plans.isFinishing());
        assertEquals(428, authorisation("m1002"));
    }

    @Test
    public void fireRentalIsAConsumableRecordedByInAppPpvpayment() throws Exception {
        AppConfig.DEVICE_TYPE_2 = Util.DEVICE_TYPE.FIRE;
        PurchasingService.setTestPaid(true);
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans");
        showRentals(plans);
        ServiceController<AmazonIAPService> service = iapService();
        plans.findViewById(R.id.linear_single_non_sub_price).performClick();
        ShadowApplication shadowApp = shadowOf(app);
        await(() -> shadowApp.peekNextStartedService() != null, "the purchase service");
        // The first SKU requested is the consumable for a single non-subscriber rental, read
        // before startService consumes the intent.
        assertEquals("com.example.vodapp.tv.consumables.12.single.nonsubscribed",
                shadowApp.peekNextStartedService().getStringArrayListExtra("sku_list").get(0));
        startService(service);
        await(plans::isFinishing, "the purchase to finish");
        assertEquals("You have successfully purchased the content.", ShadowToast.getTextOfLatestToast());
        assertEquals(429, authorisation("m1002"));
    }

    @Test
    public void fireInterruptedPurchaseIsResumedAtScreenStart() throws Exception {
        AppConfig.DEVICE_TYPE_2 = Util.DEVICE_TYPE.FIRE;
        PurchasingService.setTestPaid(true);
        PrePlayingActivity pre = prePlay("m1002", "st1002", "Night Train");
        PlanSelectionActivity plans = planSelection();
        await(() -> screen(plans).contains("Monthly"), "the plans");
        ServiceController<AmazonIAPService> service = iapService();
        clickPlan(plans, 0);
        // The store takes the payment, then the network drops before the backend records it.
        System.setProperty("tvod.server", "http://localhost:1/");
        startService(service);
        // The store has paid but the backend call failed, so the screen shows its network error.
        await(() -> dialogMessage().contains("ERR_AMZ_IAP_00014"), "the network failure dialog");
        System.setProperty("tvod.server", StartApp.backend().url());
        assertEquals(428, authorisation("m1002"));
        // The receipt stays in prefs because the backend never recorded it; the next screen start
        // resumes from it.
        assertFalse(PreferenceManager.getPreferenceManager(app).getAmazonIAPPurchaseJSON().trim().isEmpty());
        // The old service is destroyed so the resumed screen talks to a new one.
        service.destroy();

        // The next start of the screen finds the unfulfilled receipt and records it.
        Intent intent = new Intent(plans.getIntent());
        ServiceController<AmazonIAPService> resume = iapService();
        PlanSelectionActivity again = StartApp.open(PlanSelectionActivity.class, intent);
        startService(resume);
        await(() -> dialogMessage().contains("Plan Purchased Successfully"), "the resumed purchase");
        assertEquals(429, authorisation("m1002"));
        assertEquals("", PreferenceManager.getPreferenceManager(app).getAmazonIAPPurchaseJSON().trim());
        // Confirming the dialog finishes the screen. The empty started-service queue then shows
        // the resume did not start a second purchase.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
