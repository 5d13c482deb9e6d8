package com.branoro.air.ui.activity;

import com.branoro.iot.sdk.SdkTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * App as Robolectric starts it for each test that names it. A phone starts App once per process; the tests share one,
 * so what App.onCreate sets up once (LeakCanary's watcher, the SDK) is undone after each test, and App.onCreate runs
 * whole again for the next.
 */
public class RobolectricApp extends App implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            Field watcher = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
            watcher.setAccessible(true);
            watcher.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        EventBus.getDefault().unregister(this);
        SdkTestSupport.reset();
    }
}
