/*
 * Drives the app under Robolectric from its launcher activity to the main screen, and holds the
 * timing, lookup and teardown helpers the tests share. idle and waitUntil move the main looper
 * forward in 50 ms steps and sleep the same real time, so queued looper tasks, the app's
 * background threads and the local backend process all progress. start chains Backend.start,
 * splash and a MainActivity built from the intent the splash screen started. freshFetch and
 * endProcess reset static state that outlives one test in the JVM: the request queue, the windows
 * and the cached TV mode.
 */
package com.telvenia.radioxdevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.facebook.internal.FacebookInitProvider;
import com.gartetro.iab.storage.IabV2ConsentStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app as the device would: the launcher activity first, then what it starts. */
final class AppDriver {
    private AppDriver() {
    }

    /** Lets the main looper's clock and real time run on together for about ms milliseconds. */
    static void idle(long ms) {
        // Works in 50 ms steps: ms=120 runs steps at 0, 50 and 100, so about 150 ms pass, and ms
        // of zero or less runs none. Each step moves the looper clock first and then sleeps, so
        // work that threads post during the sleep runs in the next step.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Idles until the condition holds; false if it doesn't within ms milliseconds. */
    static boolean waitUntil(BooleanSupplier condition, long ms) {
        // The condition is checked before each idle step, so a condition that already holds
        // returns at once without idling; with ms of 0 the loop is skipped and the condition is
        // checked once.
        for (long t = 0; t < ms; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(50);
        }
        // A final check after the last step, so a condition that became true during the last idle
        // still counts.
        return condition.getAsBoolean();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it, so the caller's thread still
            // sees it; only this sleep is cut short.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The launcher activity, idled until it has started the next activity (or ms pass). Before it,
     * what a device's start of the process runs: the content provider that the manifest declares
     * (Facebook's, which initializes its SDK).
     */
    static ActivityController<SplashActivity> splash(long ms) {
        // Set up before the activity is built, in the order a process start runs providers before
        // activities; the authority is the package name plus .FacebookInitProvider.
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".FacebookInitProvider");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // peek leaves the started intent in place, so start can still take it with
        // getNextStartedActivity. The boolean from waitUntil is ignored here, and start reports a
        // missing intent itself.
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, ms);
        return splash;
    }

    /**
     * A returning user: the consent notice was answered at an earlier start, and the answer is
     * kept where the app keeps it, so this start shows no notice.
     */
    static void returningUser() {
        IabV2ConsentStorage consent = new IabV2ConsentStorage(RuntimeEnvironment.getApplication());
        consent.setPurposeConsentsV2("1111111111");
        consent.setConsentExpressed();
    }

    /** From the launcher to the main screen, with the backend answering. */
    static ActivityController<MainActivity> start() throws Exception {
        Backend.start();
        ActivityController<SplashActivity> splash = splash(20000);
        // getNextStartedActivity takes the intent off the list; MainActivity is then built from
        // that same intent, so whatever the splash screen put in it reaches the main screen.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            // fetchStatus goes into the message so a failure shows how far the configuration fetch
            // got.
            throw new AssertionError("the splash screen started nothing; fetch status "
                    + RadioTelveniaApplication.fetchStatus);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Half a second lets the main screen's first posted work run before the caller inspects
        // it.
        idle(500);
        return main;
    }

    /**
     * What the end of the process does: the test's windows are taken down, so the app's own
     * endless threads that keep touching their views (never stopped: the process would die)
     * can't lay them out again in the next test, with that test's tab indices (static).
     */
    static void endProcess() {
        // Passing true removes each window view immediately, so nothing from this test stays
        // attached when the next one starts.
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            android.view.WindowManagerGlobal.getInstance().removeView(window, true);
        }
        // Cleared because it is static and would otherwise carry this test's value into the next
        // test's MainActivity.
        MainActivity.cachedTvMode = null;
    }

    /** The WebView of the consent dialog on screen, or null. */
    static WebView consentPage() {
        // ShadowDialog.getShownDialogs keeps dialogs that were shown and later dismissed, so only
        // those still showing are searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // The WebView can sit anywhere under the decor view, so find searches the whole
                // tree; the first showing dialog that holds one wins.
                WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search in pre-order: the view itself is tested before its children, and the
     * first match in child order is returned; null when the subtree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What a new process has: its own request queue, fetching the configuration anew (the queue
     * kept in the static field from an earlier test in this JVM no longer delivers).
     */
    static void freshFetch() throws Exception {
        // The queue is a private static field, so reflection reads and replaces it; get(null) and
        // set(null, ...) work because no instance is needed.
        Field queue = RadioTelveniaApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // The old queue is stopped before it is replaced, so its dispatchers stop taking requests.
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
        }
        // The application's own private factory builds the new queue, so it is set up the way the
        // app sets up its queue; it is invoked on the running application.
        Method create = RadioTelveniaApplication.class.getDeclaredMethod("createRequestQueue");
        create.setAccessible(true);
        RequestQueue fresh = (RequestQueue) create.invoke(RuntimeEnvironment.getApplication());
        // Started before the fetch below, otherwise requests added to it would never be
        // dispatched.
        fresh.start();
        queue.set(null, fresh);
        // Set to PROGRESS before fetching, so the status matches a fetch under way at a fresh
        // start rather than what the previous test left.
        RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
        RadioTelveniaApplication.fetchRadioResult(RuntimeEnvironment.getApplication());
    }
}
