package com.taltero.app;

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
 * a while (the listener ignores taps in the first 500 ms of uptime).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
            Field clicked = OneClickListener.class.getDeclaredField("isViewClicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        super.onCreate();
    }
}
