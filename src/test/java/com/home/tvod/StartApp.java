package com.home.tvod;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start command and the tests: starts the backend stand-in, opens the
 * launcher activity in Robolectric as a device would (TvSplashActivity when the UI mode is
 * television), and starts each activity that the app asks for.
 * Start command: mvn -q test -Dtest=StartApp [-Dui=tv]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static BackendServer backend;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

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
        if (!(first.get() instanceof LanguageListing)) return first;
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
        Robolectric.buildActivity(launcher).setup();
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
        try {
            return openController(Class.forName(intent.getComponent().getClassName(), true,
                    StartApp.class.getClassLoader()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the system would, and keeps it to be closed by closeAll. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return openController(type, intent).get();
    }

    private static <T extends Activity> ActivityController<T> openController(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup();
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

    /** Closes every activity that open started, as leaving the app would (players stop their timers). */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished or destroyed by the app itself
            }
        }
        opened.clear();
        // Answers still on their way arrive now rather than in the next test (a closed screen may throw on them).
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } catch (RuntimeException | InterruptedException closedScreen) {
                // the test is over
            }
        }
    }

    /** Runs the main looper, as the device would, until done holds (network answers come meanwhile). */
    public static void await(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
