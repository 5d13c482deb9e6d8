package com.branoro.air.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.branoro.cons.B5CacheHelper;
import com.branoro.iot.sdk.ScanControllerBase;
import com.branoro.iot.sdk.SdkTestSupport;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * App as Robolectric starts it for each test that names it. A phone starts App once per process; the tests share one,
 * so what App.onCreate sets up once (LeakCanary's watcher, the SDK) and the B5 records are undone after each test, and App.onCreate runs
 * whole again for the next.
 */
public class RobolectricApp extends App implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            // The watcher installed by the previous test's App stays in this static field in the
            // shared process. It is cleared so that App.onCreate installs one again, as on a
            // freshly started phone.
            Field watcher = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
            watcher.setAccessible(true);
            watcher.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed LeakCanary field fails at start-up instead of leaving the old watcher in
            // place.
            throw new AssertionError(e);
        }
        // ACRA starts as on a phone but reports no crash: a report ends the process, here the test JVM.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(ACRA.PREF_DISABLE_ACRA, true).commit();
        // The preference is written before super.onCreate so that ACRA finds it already set when
        // App starts it.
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
        // The test's requests still in flight answer within it, not in the next test's new SDK.
        long end = System.currentTimeMillis() + 1000;
        // The main looper is idled for a fixed second, every 20 ms, not just once, because replies
        // keep arriving from other threads during that time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // The SDK's cloud requests still running (one after another, on its single executor) decrypt their replies
        // with this test's session key, before the next App starts the SDK without one.
        try {
            // An empty task queued on the single executor finishes only after every task queued
            // before it. The 20 s bound turns a hung request into a failure.
            ScanControllerBase.executor.submit(() -> null).get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        EventBus.getDefault().unregister(this);
        SdkTestSupport.reset();
        // B5CacheHelper's process-wide records go with the process: the next test's devices ask for their B5 again.
        try {
            // These are field names. If one is renamed, the lookup fails with NoSuchFieldException
            // and the test fails.
            for (String cache : new String[]{"sAcB5Cache", "sDehumiB5Cache", "sATWB5Cache"}) {
                Field field = B5CacheHelper.class.getDeclaredField(cache);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
