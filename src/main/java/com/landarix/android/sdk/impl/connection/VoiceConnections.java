package com.landarix.android.sdk.impl.connection;

/**
 * Creates the connection a voice search streams through.
 */
public class VoiceConnections {

    public static VoiceConnection create(VoiceConnectionConfig config) {
        return new HttpConnection(config);
    }
}
