package com.taltero.app;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of App in every test (it looks for "Test" + the application's
 * name). EventBus's default instance is static and outlives a test, so screens that a test left
 * open would still receive the next test's events: each test starts with a fresh one.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
