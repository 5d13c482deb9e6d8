package com.branoro.iot.sdk;

/**
 * Whether a device answering in plain text (no secure layer) may be used; SstSocket refuses the
 * connection when it is false.
 */
public class WifiDevice {
    /**
     * A compile-time constant, so callers inline it; changing it needs them recompiled.
     */
    public static final boolean NEED_KEY = true;
}
