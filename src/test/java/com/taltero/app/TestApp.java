package com.taltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManagerGlobal;

import com.bumptech.glide.Glide;
import com.taltero.app.listener.OneClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric uses this in place of App in every test (it looks for "Test" + the application's
 * name). EventBus's default instance is static and outlives a test, so screens that a test left
 * open would still receive the next test's events: each test starts with a fresh one. Likewise
 * OneClickListener's static "clicked" flag, and the clock starts as on a device that has been up
 * a while (the listener ignores taps in the first 500 ms of uptime). Each test also ends with no
 * request or image load in flight and nothing left for the main looper (onTerminate).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // These are private static fields, found by name. If a library renames one, every test
        // fails at startup with IllegalStateException.
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            // With a null default instance, EventBus.getDefault() builds a new one.
            field.set(null, null);
            Field clicked = OneClickListener.class.getDeclaredField("isViewClicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // One second is past the listener's 500 ms window. The clock moves before super.onCreate,
        // so taps during app setup already count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        super.onCreate();
    }

    /**
     * Robolectric calls this after each test. An answer that came back after the test ended would
     * be posted to the main looper and run in the next test's setup, on this test's screens: so
     * the requests finish and their answers run here. Glide's loads stop and post theirs too.
     * First the windows close, as they do when an app ends (Robolectric leaves a destroyed
     * activity's dialogs attached, and a late answer would lay them out).
     */
    @Override
    public void onTerminate() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Windows close before settle(), so late answers cannot lay out dialogs of destroyed
        // screens.
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // Order: requests finish first, then Glide stops, then the looper runs whatever both
        // posted.
        TestSupport.settle();
        Glide.tearDown();
        shadowOf(getMainLooper()).idle();
        super.onTerminate();
    }
}
