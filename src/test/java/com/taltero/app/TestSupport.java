package com.taltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltero.app.net.NetWork;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Dispatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: one API server for the run (its state lives on across test classes), the
 * app pointed at it, and a wait for requests. SpUtil is a singleton that also lives on across
 * tests, so each test sets the login it needs with login() or logout().
 */
public final class TestSupport {
    /**
     * This is static, so it lives for the JVM: later test classes see earlier classes' changes to
     * the store.
     */
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the API server once and points NetWork and WXNet at it (read when they load). */
    public static synchronized ApiServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back with getPort().
            server = ApiServer.start(0);
            // These must be set before NetWork or WXNet loads. Changes made after that are never
            // read.
            System.setProperty("taltero.base_url", server.baseUrl());
            System.setProperty("taltero.wx_url", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Logs the app in as a seed user: a fresh token, saved as the app saves it after login. */
    public static String login(int userId) {
        String token = server().store.issueToken(userId);
        SpUtil.getInstance().editToken(token);
        SpUtil.getInstance().editInt("userId", userId);
        return token;
    }

    public static void logout() {
        SpUtil.getInstance().editToken(null);
        SpUtil.getInstance().editInt("userId", 0);
    }

    /** Leaves the app holding a token the server does not know: its next request fails (401). */
    public static void endSession() {
        SpUtil.getInstance().editToken("ended");
    }

    /**
     * Runs the steps and returns what reached RxJava's global error handler meanwhile: on a device
     * that is a crash, e.g. a request that failed where subscribe was given no error consumer.
     */
    public static List<Throwable> rxErrors(Runnable steps) {
        List<Throwable> errors = new ArrayList<>();
        // This replaces the global handler. The finally block restores the default, so later tests
        // crash as a device would.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            steps.run();
            // settle() runs inside the try, so failures from answers that arrive after the steps
            // are still collected.
            settle();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        return errors;
    }

    /**
     * Idles the main looper until no request is in flight and nothing is left to run, three checks
     * in a row 30 ms apart (10 s at most): every answer, or failure, has reached its screen.
     */
    public static void settle() {
        // server() is called first so NetWork loads pointed at the stub.
        server(); // NetWork reads the server's URL when it loads
        Dispatcher dispatcher = NetWork.INSTANCE.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        // On timeout this returns quietly after 10 s, unlike waitFor(), which throws.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: a call can be running while the looper is idle, and an
            // answer can be posted just after its call ends. Any activity resets the count to 0.
            quiet = dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started (null if none), e.g. to check where a tap leads. */
    public static Intent nextStarted() {
        // This pops the intent from Robolectric's queue, so calling it before a tap drains older
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first lets a condition that already holds return without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** All the visible text under a view, one string, to check what a screen shows. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing. Each text ends with a newline, so contains() cannot match
        // across two views.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
