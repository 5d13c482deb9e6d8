/*
 * Runs one voice search through a state machine shared by the caller's thread, the audio reader
 * thread and the connection's threads: INIT, STARTED while recording, SEARCHING after recording
 * ends, RESULT_PENDING after a non-final response, and FINISHED, ERROR or ABORTED at the end.
 * Moves into an end state go through the synchronized end(), so the first final response, failure
 * or abort wins and the others return early. Each listener call is posted as a runnable built from
 * values captured at that moment.
 */
package com.landarix.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.impl.connection.AuthenticationException;
import com.landarix.android.sdk.impl.connection.HttpConnection;
import com.landarix.android.sdk.impl.connection.VoiceConnection;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.android.sdk.util.ByteBufferPool;
import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.android.sdk.util.Pcm;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.HoundUpdate;
import com.landarix.java.audio.WavHeaderFactory;
import com.landarix.java.audio.WavHeaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * The voice search engine. A reader thread pulls PCM from the builder's audio stream and queues it
 * on the connection, which uploads it (after the request info and a WAV header) as HTTP chunks.
 * Audio is sent uncompressed, so no native encoder is needed. Partial transcripts and the final
 * response come back on the connection's threads and are passed to the listener on the main
 * thread in the order they arrived; only one of onResponse, onError and onAbort ends a search,
 * and nothing is passed on after an abort.
 */
class UnifiedSearchImpl implements VoiceSearch {

    private static final String LOG_TAG = Search.LOG_TAG + ".Search";

    /** 20 ms of 16 kHz mono 16-bit audio per read. */
    private static final int READ_SIZE = SAMPLE_RATE / 50 * 2;

    private final VoiceSearch.Builder builder;
    private final VoiceSearch.Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VoiceSearchInfo.Builder infoBuilder = new VoiceSearchInfo.Builder();
    /**
     * Latency of each partial transcript in the order they arrive; the list is given to
     * infoBuilder at start.
     */
    private final List<Long> partialTranscriptLatencies = new ArrayList<>();

    /**
     * Read without a lock but changed only under this object's monitor, in start, end and the two
     * synchronized blocks, so a check and the move that follows cannot interleave with another
     * move.
     */
    private volatile VoiceSearchState state = VoiceSearchState.STATE_INIT;
    /**
     * Cleared by stopRecording, a response, an abort or a failure; the reader loop tests it before
     * each read, so a read already waiting finishes first.
     */
    private volatile boolean recording;
    private volatile int currentVolume;
    /**
     * Null until start builds it, and stays null when building fails, which is why abort and fail
     * test it.
     */
    private VoiceConnection connection;

    UnifiedSearchImpl(VoiceSearch.Builder builder) {
        this.builder = builder;
        this.listener = builder.listener;
        if (Search.getUserAgent() == null) {
            Search.setCustomUserAgent(DEFAULT_USER_AGENT);
        }
    }

    @Override
    public synchronized void start() {
        if (state != VoiceSearchState.STATE_INIT) {
            throw new IllegalStateException("A voice search can only be started once");
        }
        // Leaving INIT first makes a second start throw even when building the connection below
        // fails.
        state = VoiceSearchState.STATE_STARTED;
        infoBuilder.withStartTime(SystemClock.elapsedRealtime())
                .setVadEnabled(builder.vadEnabled)
                .setPartialTranscriptFullLatencyAmounts(partialTranscriptLatencies);

        try {
            // A failure here ends the search through fail, which posts onError, and no reader
            // thread is started.
            connection = new HttpConnection(VoiceConnectionConfig.fromSearchBuilder(builder));
        } catch (RuntimeException e) {
            // e.g. a client key that is not valid Base64
            fail(e, VoiceSearchInfo.ErrorType.UNKNOWN);
            return;
        }
        // The listener is set before the connection starts, and recording is set before the reader
        // thread exists, so the first loop test already sees true.
        connection.setListener(connectionListener);
        recording = true;
        connection.start();
        new Thread(audioReader, "VoiceSearchAudio").start();
    }

    @Override
    public void stopRecording() {
        recording = false;
    }

    @Override
    public int getCurrentVolume() {
        return currentVolume;
    }

    @Override
    public VoiceSearchState getState() {
        return state;
    }

    @Override
    public void abort() {
        // Only the call that moves the search into an end state goes on, so abort after a final
        // response, an error or an earlier abort does nothing.
        if (!end(VoiceSearchState.STATE_ABORTED)) {
            return;
        }
        recording = false;
        if (connection != null) {
            connection.stop();
        }
        final VoiceSearchInfo info = infoBuilder.withEndTime(SystemClock.elapsedRealtime()).build();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof BaseSearch.BaseListener) {
                    ((BaseSearch.BaseListener) listener).onAbort(info);
                }
            }
        });
    }

    /**
     * Moves to a final state unless the search already ended; true when this call ended it.
     */
    private synchronized boolean end(VoiceSearchState finalState) {
        if (isEnded()) {
            return false;
        }
        state = finalState;
        return true;
    }

    /**
     * Unsynchronized read of the volatile state; callers that then change state use end() or a
     * synchronized block.
     */
    private boolean isEnded() {
        return state == VoiceSearchState.STATE_FINISHED
                || state == VoiceSearchState.STATE_ERROR
                || state == VoiceSearchState.STATE_ABORTED;
    }

    private void fail(final Exception e, VoiceSearchInfo.ErrorType errorType) {
        if (!end(VoiceSearchState.STATE_ERROR)) {
            return;
        }
        // Logged and stopped only by the call that won end(), so a later error after an abort or a
        // final response is dropped without a callback.
        Log.e(LOG_TAG, "voice search failed: " + errorType, e);
        recording = false;
        if (connection != null) {
            connection.stop();
        }
        final VoiceSearchInfo info = infoBuilder.withEndTime(SystemClock.elapsedRealtime())
                .withError(errorType, e)
                .build();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof BaseSearch.BaseListener) {
                    ((BaseSearch.BaseListener) listener).onError(e, info);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Reads the microphone until stopRecording(), the response, an abort or the end of the
     * stream, then queues STOP so the upload is finished.
     */
    private final Runnable audioReader = new Runnable() {
        @Override
        public void run() {
            InputStream audio = builder.audioInputStream;
            BlockingQueue<ByteBuffer> queue = connection.getAudioDataInputQueue();
            long bytesRead = 0;
            try {
                // the header tells the server the format of the raw PCM that follows
                queue.put(wrap(WavHeaderUtil.write(WavHeaderFactory.createPCM16MonoHeader(SAMPLE_RATE)), 44));
                byte[] bytes = new byte[READ_SIZE];
                while (recording) {
                    // Reads up to READ_SIZE bytes; a short read queues only the bytes read, and a
                    // read of zero bytes loops to read again.
                    int read = audio.read(bytes, 0, bytes.length);
                    if (read < 0) {
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    bytesRead += read;
                    if (builder.volumeCalculationEnabled) {
                        // The volume comes from the bytes of this read only.
                        currentVolume = Pcm.computeVolume(bytes, 0, read);
                    }
                    queue.put(wrap(bytes, read));
                }
            } catch (IOException | WavHeaderUtil.WavHeaderFactoryException e) {
                // A failure before any audio byte arrived is reported as a start failure, a later
                // one as a plain audio error; e.g. an IOException on the first read gives
                // AUDIO_FAILURE_ON_START.
                fail(e, bytesRead == 0
                        ? VoiceSearchInfo.ErrorType.AUDIO_FAILURE_ON_START
                        : VoiceSearchInfo.ErrorType.AUDIO);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; no error is reported, and the finally block still
                // ends the upload.
                Thread.currentThread().interrupt();
            } finally {
                recording = false;
                currentVolume = 0;
                try {
                    audio.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "error closing the audio source", e);
                }
                // STOP is queued on every exit from the loop, failure and interrupt included, so
                // the connection learns the audio has ended.
                queue.add(ByteOutput.STOP);
                onRecordingEnded();
            }
        }
    };

    /**
     * The buffer is filled from position 0 and flipped, so its limit is length and the connection
     * reads exactly the bytes written.
     */
    private static ByteBuffer wrap(byte[] bytes, int length) {
        // the connection hands the buffer back to the pool once it is sent
        ByteBuffer buffer = ByteBufferPool.getInstance().getBuffer(length);
        buffer.put(bytes, 0, length);
        buffer.flip();
        return buffer;
    }

    private void onRecordingEnded() {
        synchronized (this) {
            // Only a search still recording moves to SEARCHING; if a response, error or abort came
            // first, onRecordingStopped is not sent.
            if (state != VoiceSearchState.STATE_STARTED) {
                return;
            }
            state = VoiceSearchState.STATE_SEARCHING;
        }
        infoBuilder.withRecordingEndTime(SystemClock.elapsedRealtime());
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because an abort may have run after this was
                // posted.
                if (state != VoiceSearchState.STATE_ABORTED && listener instanceof BaseVoiceSearch.BaseListener) {
                    ((BaseVoiceSearch.BaseListener) listener).onRecordingStopped();
                }
            }
        });
    }

    private final VoiceConnection.Listener connectionListener = new VoiceConnection.Listener() {

        @Override
        public void onConnectionTimeout(Exception e) {
            fail(e, VoiceSearchInfo.ErrorType.TIMEOUT);
        }

        @Override
        public void onConnectionError(Exception e) {
            // AuthenticationException is tested first; a SocketTimeoutException maps to TIMEOUT as
            // onConnectionTimeout does, and any other type counts as NETWORK.
            VoiceSearchInfo.ErrorType errorType;
            if (e instanceof AuthenticationException) {
                errorType = VoiceSearchInfo.ErrorType.AUTHENTICATION;
            } else if (e instanceof ParseException) {
                errorType = VoiceSearchInfo.ErrorType.PROTOCOL;
            } else if (e instanceof SocketTimeoutException) {
                errorType = VoiceSearchInfo.ErrorType.TIMEOUT;
            } else {
                errorType = VoiceSearchInfo.ErrorType.NETWORK;
            }
            fail(e, errorType);
        }

        @Override
        public void onPartialTranscript(final MonitoredPartialTranscript partialTranscript) {
            // Dropped once ended; otherwise the latency is recorded on the connection's thread
            // before the transcript is posted.
            if (isEnded()) {
                return;
            }
            partialTranscriptLatencies.add(partialTranscript.getLatencyMs());
            post(new Runnable() {
                @Override
                public void run() {
                    if (state != VoiceSearchState.STATE_ABORTED
                            && listener instanceof VoiceSearch.TranscriptionUpdateListener) {
                        ((VoiceSearch.TranscriptionUpdateListener) listener)
                                .onTranscriptionUpdate(partialTranscript.getPartialTranscript());
                    }
                }
            });
        }

        @Override
        public void onResponse(final HoundResponse parsed, final String raw, boolean allResultsFinal) {
            // the server has heard enough
            recording = false;
            if (parsed != null && !parsed.getResults().isEmpty()) {
                // the top result carries the state the next query continues from
                Search.setSavedConversationState(parsed.getResults().get(0).getAttribute("ConversationState"));
            }
            // The raw body is stored for the info even when the search has already ended and the
            // call returns below.
            infoBuilder.withContentBody(raw);
            // A final response ends the search; a non-final one moves it to RESULT_PENDING so
            // updates can still arrive, e.g. a later onUpdate with allResultsFinal true then ends
            // it as FINISHED.
            if (allResultsFinal) {
                if (!end(VoiceSearchState.STATE_FINISHED)) {
                    return;
                }
            } else {
                synchronized (UnifiedSearchImpl.this) {
                    if (isEnded()) {
                        return;
                    }
                    state = VoiceSearchState.STATE_RESULT_PENDING;
                }
            }
            final VoiceSearchInfo info = infoBuilder.withEndTime(SystemClock.elapsedRealtime()).build();
            post(new Runnable() {
                @Override
                public void run() {
                    // A listener implementing both receivers gets the parsed form; one with
                    // neither gets nothing.
                    if (listener instanceof BaseSearch.ParsedResponseReceiver) {
                        ((BaseSearch.ParsedResponseReceiver) listener).onResponse(parsed, info);
                    } else if (listener instanceof BaseSearch.RawResponseReceiver) {
                        ((BaseSearch.RawResponseReceiver) listener).onResponse(raw, info);
                    }
                }
            });
        }

        @Override
        public void onUpdate(final HoundUpdate parsed, final String raw, boolean allResultsFinal) {
            if (isEnded()) {
                return;
            }
            // Each update's raw text is appended, so the info built here holds every update seen
            // so far; a non-final update leaves the state as it is.
            infoBuilder.appendUpdate(raw);
            if (allResultsFinal && !end(VoiceSearchState.STATE_FINISHED)) {
                return;
            }
            final VoiceSearchInfo info = infoBuilder.withEndTime(SystemClock.elapsedRealtime()).build();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener instanceof BaseSearch.ParsedResponseUpdateReceiver) {
                        ((BaseSearch.ParsedResponseUpdateReceiver) listener).onUpdate(parsed, info);
                    } else if (listener instanceof BaseSearch.RawResponseUpdateReceiver) {
                        ((BaseSearch.RawResponseUpdateReceiver) listener).onUpdate(raw, info);
                    }
                }
            });
        }
    };
}
