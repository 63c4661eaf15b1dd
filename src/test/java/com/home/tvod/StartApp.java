package com.home.tvod;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.activity.LanguageListing;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.SplashActivity;
import com.home.tvod.activity.TvSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start command and the tests: starts the backend stand-in, opens the
 * launcher activity in Robolectric as a device would (TvSplashActivity when the UI mode is
 * television), starts each activity that the app asks for, and moves the screens through their
 * lifecycle as the system does: the screen that starts another is paused before the new one is
 * created and stopped once it shows; a screen that finishes is destroyed, and the one below it
 * gets the result it asked for and comes back. closeAll ends a test: every screen is closed and
 * what the app still has on its way lands before the next test starts.
 * Start command: mvn -q test -Dtest=StartApp [-Dui=tv]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static BackendServer backend;

    /** A screen that this test opened, with the screen that waits for its result and that request (null: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }

        boolean is(Lifecycle.State state) {
            return ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState().isAtLeast(state);
        }
    }

    /** The back stack: the screens of this test, oldest first. */
    private static final List<Screen> opened = new ArrayList<>();

    /**
     * The backend stand-in, started once on a free port; the app's setting points at it. Each
     * Robolectric sandbox (one per configuration) loads its own copy of this class and so of the
     * server: the setting is pointed at this one on every call.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) backend = BackendServer.start(0);
        System.setProperty("tvod.server", backend.url());
        return backend;
    }

    /** This device's ANDROID_ID, which the app's device checks send. */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /** Opens the launcher of a phone or a TV and returns the first screen past the splash. */
    public static Activity launch(boolean tv) {
        return launchController(tv).get();
    }

    /** launch, with the controller that moves the screen through its lifecycle. */
    public static ActivityController<? extends Activity> launchController(boolean tv) {
        ActivityController<? extends Activity> first = openLauncher(tv);
        if (!(first.get() instanceof LanguageListing)) {
            // Not a first run. Robolectric gives each test empty stored files while the app keeps
            // its language in memory, so the texts that a device would still hold from the last run
            // are missing: the splash fetches them alongside the start, and they land before the
            // test goes on, with the rest of the start's requests.
            finishAppWork();
            return first;
        }
        // A first run asks for the language: go on with the one it offers.
        View go = first.get().findViewById(R.id.continue_button);
        await(go::isShown, "the language choice");
        go.performClick();
        return nextController();
    }

    /** Opens the launcher and returns the first screen it starts (the language choice on a first run). */
    public static ActivityController<? extends Activity> openLauncher(boolean tv) {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(
                tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        Class<? extends Activity> launcher = tv ? TvSplashActivity.class : SplashActivity.class;
        open(launcher, null);
        return nextController();
    }

    /** Waits for the app to start an activity, and starts it as the system would. */
    public static Activity next() {
        return nextController().get();
    }

    /** next, with the controller that moves the screen through its lifecycle. */
    public static ActivityController<? extends Activity> nextController() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null, "an activity to be started");
        Intent intent = app.getNextStartedActivity();
        // The screen in front started it; it waits for a result if it asked with a request code.
        Activity caller = null;
        Intent request = null;
        for (Screen screen : opened) if (screen.is(Lifecycle.State.RESUMED)) caller = screen.controller.get();
        ShadowActivity.IntentForResult asked = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        if (asked != null && asked.intent == intent) {
            shadowOf(caller).getNextStartedActivityForResult();
            if (asked.requestCode >= 0) request = intent;
        }
        try {
            return start(Class.forName(intent.getComponent().getClassName(), true,
                    StartApp.class.getClassLoader()).asSubclass(Activity.class), intent, caller, request);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the system would, and keeps it to be closed by closeAll. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return openController(type, intent).get();
    }

    /** open, with the controller that moves the screen through its lifecycle. */
    public static <T extends Activity> ActivityController<T> openController(Class<T> type, Intent intent) {
        settle();
        return start(type, intent, null, null);
    }

    /** Pauses the screen in front, creates the new one in front of it, then stops the screens it covers. */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent, Activity caller, Intent request) {
        List<Screen> covered = new ArrayList<>(opened);
        for (Screen screen : covered) if (screen.is(Lifecycle.State.RESUMED)) screen.controller.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(new Screen(controller, caller, request));
        controller.setup();
        for (Screen screen : covered)
            if (screen.controller.get().isFinishing()) end(screen);
            else if (screen.is(Lifecycle.State.STARTED)) screen.controller.stop();
        return controller;
    }

    /**
     * Does what the system does once screens have finished (unless a screen that the app started
     * is still to open in front of them: next() ends them then): the screen in front comes back
     * with the result it asked for, and the finished screens are destroyed.
     */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Screen done = finished(); done != null && app.peekNextStartedActivity() == null; done = finished()) {
            boolean front = opened.indexOf(done) == opened.size() - 1;
            if (done.is(Lifecycle.State.RESUMED)) done.controller.pause();
            opened.remove(done);
            Screen back = front && !opened.isEmpty() ? opened.get(opened.size() - 1) : null;
            boolean comesBack = back != null && !back.controller.get().isFinishing() && !back.is(Lifecycle.State.RESUMED);
            if (comesBack && !back.is(Lifecycle.State.STARTED)) back.controller.restart();
            handBack(done);
            if (comesBack) back.controller.resume();
            done.controller.close();
        }
    }

    private static Screen finished() {
        for (int i = opened.size() - 1; i >= 0; i--) if (opened.get(i).controller.get().isFinishing()) return opened.get(i);
        return null;
    }

    /** Destroys a finished screen, after handing its result to the screen that asked for it. */
    private static void end(Screen screen) {
        opened.remove(screen);
        handBack(screen);
        screen.controller.close();
    }

    private static void handBack(Screen screen) {
        Activity done = screen.controller.get();
        if (screen.request != null && !screen.caller.isDestroyed())
            shadowOf(screen.caller).receiveResult(screen.request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Runs the action as the device would, but a System.exit in it ends the action instead of the
     * test run; returns the exit status.
     */
    public static int exitStatusOf(Runnable action) {
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            throw new AssertionError("System.exit was not called");
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * Ends a test: lets the answers on their way land on the screens that asked for them, closes
     * every screen that the test opened, front first, as leaving the app does (players stop their
     * timers), and lets what closing started end too, so nothing of this test runs in the next.
     */
    public static void closeAll() {
        finishAppWork();
        while (!opened.isEmpty()) opened.remove(opened.size() - 1).controller.close();
        finishAppWork();
    }

    /** Touch mode as on a phone (androidx.test's registry is on the test class path at run time only). */
    public static void touchMode(boolean on) throws Exception {
        ((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null)).setInTouchMode(on);
    }

    /** Runs the main looper until it has nothing due and no thread of the app still works. */
    private static void finishAppWork() {
        do await(() -> !appWorking() && shadowOf(Looper.getMainLooper()).isIdle(), "the app's threads to finish");
        while (appWorking());
    }

    /**
     * Whether a thread other than this one runs the app's code, an AsyncTask or an OkHttp call,
     * or is a pool's thread that runs a task (one just handed over shows no app code yet).
     */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            boolean pooled = false, waiting = false;
            for (StackTraceElement frame : thread.getValue()) {
                String method = frame.getClassName() + "." + frame.getMethodName();
                if (method.startsWith("com.home.") || method.startsWith("android.os.AsyncTask")
                        || method.startsWith("okhttp3.internal.connection.RealCall$AsyncCall"))
                    return true;
                pooled |= method.equals("java.util.concurrent.ThreadPoolExecutor.runWorker");
                waiting |= method.equals("java.util.concurrent.ThreadPoolExecutor.getTask");
            }
            if (pooled && !waiting && thread.getKey().getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /**
     * Runs the main looper, as the device would, until done holds (network answers come
     * meanwhile); the system's part (settle) runs on each turn.
     */
    public static void await(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** How many lists (grids, rows) of the screen show items. */
    public static int filledLists(View view) {
        int n = view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0
                || view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0 ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += filledLists(((ViewGroup) view).getChildAt(i));
        return n;
    }

    /** The texts that the screen shows, in the order of its views, one line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out, "  ");
        return out.toString();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(indent).append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            boolean list = view instanceof AdapterView || view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out, list ? indent + "  " : indent);
        }
    }

    @Test
    public void start() {
        boolean tv = "tv".equals(System.getProperty("ui"));
        Activity home = launch(tv);
        await(() -> home instanceof MainActivity && filledLists(home.getWindow().getDecorView()) > 0, "Home to show its sections");
        System.out.println((tv ? "TvSplashActivity" : "SplashActivity") + " -> " + screen(home));
    }
}
