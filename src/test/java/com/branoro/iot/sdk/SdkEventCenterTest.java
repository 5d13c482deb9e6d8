/*
 * Tests SdkEventCenter's two paths. Events given to notifyEvent reach listeners only when the main
 * looper runs, and a removed listener gets nothing more. Interceptors run in the order added, and
 * the first non-null error returned ends the chain and is what intercept returns.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkEventCenterTest {

    @Test
    public void eventReachesAListenerOnTheMainThreadAfterTheCallerReturns() {
        SdkEventCenter center = new SdkEventCenter();
        final List<MSmartEvent> received = new ArrayList<>();
        MSmartEventListener listener = received::add;
        center.addListener(listener);

        Bundle extras = new Bundle();
        extras.putString("deviceId", "17");
        center.notifyEvent(new MSmartEvent(4100, "device status report", extras));
        // Nothing was delivered synchronously; the listener runs only once the main looper is
        // idled below.
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals(4100, received.get(0).getEventCode());
        assertEquals("17", received.get(0).getExtraData().getString("deviceId"));

        center.removeListener(listener);
        center.notifyEvent(new MSmartEvent(4098, "logout"));
        ShadowLooper.idleMainLooper();
        // The size stays 1 because the removed listener missed the logout event.
        assertEquals(1, received.size());
    }

    @Test
    public void firstInterceptorErrorStopsTheChain() {
        SdkEventCenter center = new SdkEventCenter();
        final MSmartErrorMessage refused = new MSmartErrorMessage(4609, "Device not exist in local", null);
        final List<Integer> seen = new ArrayList<>();
        center.addInterceptor(event -> {
            seen.add(1);
            return null;
        });
        // With only an interceptor that returns null, intercept returns null.
        assertNull(center.intercept(new MSmartEvent(16385, "add device")));
        center.addInterceptor(event -> refused);
        center.addInterceptor(event -> {
            seen.add(3);
            return null;
        });
        // The second interceptor's error comes back as the very same object.
        assertSame(refused, center.intercept(new MSmartEvent(16386, "bind device")));
        // the third interceptor never ran
        assertEquals(2, seen.size());
        // The second entry is 1, not 3: on the second call, the first interceptor added it before
        // the chain stopped at the refusal.
        assertEquals(1, (int) seen.get(1));
    }
}
