/*
 * Runs a phrase spotter over an audio InputStream on its own background thread and reports the
 * result on the main thread. start() resets the native PhraseSpotterStream and launches the
 * thread, which feeds 1024-byte chunks to the spotter until the phrase is found, an error occurs,
 * the stream ends or the thread is interrupted. Found phrases and errors are posted to the
 * Listener through a main-looper Handler. The native spotter is released when the loop ends, and
 * since a Thread starts only once, each reader serves a single run.
 */
package com.landarix.android.libphs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class PhraseSpotterReader {
    private static final String LOG_TAG = PhraseSpotterReader.class.getSimpleName();
    private static final boolean LOG_DEBUG = false; // Don't log audio data streaming!!!

    private final InputStream audioIs;
    private final boolean cleanup;
    /**
     * Posts listener callbacks onto the main thread, whatever thread runs the read loop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Thread thread;


    /**
     * Kept so the last requested threshold is still reported after the native stream is released.
     */
    private float confidenceScoreThreshold = 0f;    // do not set a default here...
    private Listener listener;

    /**
     * Written by the reader thread and read by callers on other threads, hence volatile.
     */
    private volatile boolean isRunning;
    private PhraseSpotterStream phraseSpotterStream;

    public PhraseSpotterReader(final InputStream audioIs) {
        this(audioIs, true);
    }

    public PhraseSpotterReader(final InputStream audioIs, final boolean cleanup) {
        this.audioIs = audioIs;
        this.cleanup = cleanup;

        // Created once here; Thread.start throws if called a second time, so start() works once
        // per reader.
        thread = new Thread(runnable, "PhraseSpotterReader");

        phraseSpotterStream = new PhraseSpotterStream();

        if (confidenceScoreThreshold != 0f) // Houndify specific
            phraseSpotterStream.native_setConfidenceScoreThreshold(confidenceScoreThreshold);
    }

    public synchronized void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Fails once the spotter has been released, which happens when any run ends.
     */
    public void start() {
        if (phraseSpotterStream == null)
            throw new IllegalStateException("Reader already release!");

        phraseSpotterStream.restart();

        thread.start();
    }

    /**
     * Runs in background thread.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isRunning = true;

            Log.i(LOG_TAG, "Phrase Spotting Active");

            final byte[] buffer = new byte[1024];

            // Thread.interrupted clears the flag as it checks it; an interrupt is seen only
            // between reads, so a blocking read delays the exit.
            while (!Thread.interrupted()) {
                try {
                    // A read may fill less than the buffer; the actual count is passed along. End
                    // of stream returns -1, which ends the loop.
                    final int bytesRead = audioIs.read(buffer, 0, 1024);
                    if (bytesRead < 0) {
                        break;
                    }

                    // Only the bytes actually read are handed over; any nonzero return code from
                    // the spotter ends the run with an error.
                    final int response = phraseSpotterStream.processAudio(buffer, bytesRead);
                    if (response != 0) {
                        releaseResources();
                        notifyError(new RuntimeException("Error passing data to the phrase spotter" + " :: " + response));
                        break;
                    }

                    if (phraseSpotterStream.isPhraseSpotted()) {
                        Log.i(LOG_TAG, "Phrase Detected");

                        // The spotter is released before the callback is posted, so the listener
                        // finds it already gone.
                        releaseResources();
                        notifyPhraseSpotted();

                        break;
                    }

                } catch (IOException e) {
                    releaseResources();
                    notifyError(e);
                    break;
                }
            }

            // The input stream is closed here only when the reader owns it; the one-argument
            // constructor passes true.
            if (cleanup) {
                try {
                    audioIs.close();
                } catch (IOException e) {
                    // ignore it
                }
            }

            // Covers runs ended by interrupt or end of stream; after an earlier release the null
            // check makes this call do nothing.
            releaseResources();
            isRunning = false;

            Log.i(LOG_TAG, "Phrase Spotting Inactive");
        }
    };

    /**
     * Houndify Specific: Public API for setting confidence threshold
     */
    public void setConfidenceScoreThreshold(final float confidenceScoreThreshold) {
        this.confidenceScoreThreshold = confidenceScoreThreshold;

        // Applied to the native spotter immediately while it exists; after release only the stored
        // value changes.
        if (phraseSpotterStream != null)
            phraseSpotterStream.native_setConfidenceScoreThreshold(confidenceScoreThreshold);
    }

    /**
     * Houndify Specific: Public API for getting confidence threshold
     */
    public float getConfidenceScoreThreshold() {
        // Reads the live native value while the spotter exists, otherwise the last value set here.
        if (phraseSpotterStream != null)
            return phraseSpotterStream.native_getConfidenceScoreThreshold();

        return confidenceScoreThreshold;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Blocks until the reader thread exits; interrupts of the calling thread are swallowed so the
     * wait completes.
     */
    public void stop() {
        if (!thread.isAlive())
            return;

        thread.interrupt();

        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                //noop
            }
        }
    }

    /**
     * Asks the loop to end without waiting; isRunning stays true until the thread finishes.
     */
    public void stopAsync() {
      thread.interrupt();
    }

    /**
     * Synchronized and null-guarded so the reader thread and other callers release the native
     * spotter only once.
     */
    private synchronized void releaseResources() {
        if (phraseSpotterStream != null) {
            phraseSpotterStream.release();
            phraseSpotterStream = null;
        }
    }

    /**
     * Both notify methods hop to the main thread, so listener methods run there.
     */
    private void notifyPhraseSpotted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callListenerPhraseSpotted();
            }
        });
    }

    private void notifyError(final Exception ex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callListenerError(ex);
            }
        });
    }

    private void callListenerPhraseSpotted() {
        if (listener != null)
            listener.onPhraseSpotted();
    }

    private void callListenerError(final Exception ex) {
        if (listener != null)
            listener.onError(ex);
    }

    public interface Listener {
        void onPhraseSpotted();
        void onError(final Exception ex);
    }
}
