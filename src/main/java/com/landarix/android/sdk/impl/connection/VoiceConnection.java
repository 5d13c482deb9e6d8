package com.landarix.android.sdk.impl.connection;

import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.HoundUpdate;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

/**
 * Carries one voice search to the server: audio buffers put on getAudioDataInputQueue() are
 * uploaded until the STOP marker, and what the server answers goes to the listener (on the
 * connection's own threads).
 */
public interface VoiceConnection {

    /**
     * Set before start() so that early callbacks are not missed.
     */
    void setListener(Listener listener);

    void start();

    BlockingQueue<ByteBuffer> getAudioDataInputQueue();

    boolean isRunning();

    void stop();

    interface Listener {
        void onConnectionTimeout(Exception e);

        void onConnectionError(Exception e);

        void onPartialTranscript(MonitoredPartialTranscript partialTranscript);

        /**
         * allResultsFinal false means onUpdate calls may follow for this search.
         */
        void onResponse(HoundResponse parsed, String raw, boolean allResultsFinal);

        void onUpdate(HoundUpdate parsed, String raw, boolean allResultsFinal);
    }
}
