/*
 * Process-wide hub for SDK events. notifyEvent delivers each event to every registered listener on
 * the main thread, while intercept lets registered EventHandlers veto an event synchronously on
 * the caller's thread. Both sets are copy-on-write, so adding or removing during delivery does not
 * disturb an iteration already under way.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 为MSmartSDK提供事件的发送和监听
 */
public class SdkEventCenter {

    public final Set<MSmartEventListener> listeners = new CopyOnWriteArraySet<>();
    public final Set<EventHandler> interceptors = new CopyOnWriteArraySet<>();
    public final Handler mainHandler;

    public static final SdkEventCenter INSTANCE = new SdkEventCenter();

    public static SdkEventCenter getInstance() {
        return INSTANCE;
    }

    public SdkEventCenter() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void notifyEvent(final MSmartEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are read when the posted runnable runs, not when notifyEvent is
                // called, so one added in between also receives the event.
                MSmartEventListener[] holders = listeners.toArray(new MSmartEventListener[0]);
                for (MSmartEventListener holder : holders) {
                    holder.onSDKEventNotify(event);
                }
            }
        });
    }

    /**
     * sdk Event 监听
     *
     * @param listener
     */
    public void addListener(MSmartEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除sdk Event 监听
     *
     * @param listener
     */
    public void removeListener(MSmartEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addInterceptor(EventHandler eventHandler) {
        if (eventHandler != null) {
            interceptors.add(eventHandler);
        }
    }

    /**
     * Interceptors are asked in registration order; the first non-null error message stops the
     * loop and is returned, and null means no interceptor objected.
     */
    public MSmartErrorMessage intercept(MSmartEvent event) {
        for (EventHandler interceptor : interceptors) {
            MSmartErrorMessage errorMessage = interceptor.handleEvent(event);
            if (errorMessage != null) {
                return errorMessage;
            }
        }
        return null;
    }
}
