/*
 * Records microphone audio on a background worker and hands it to readers as circular input
 * streams. The constructor installs an inner byte provider with the base stream provider; its
 * doInBackground builds an AudioRecord, starts it and copies 1024-byte reads into the given output
 * stream until the provider reports it is stopped. Readers call getAudioByteStreamSource, which
 * returns a stream over a buffer of BUFFER_SIZE bytes, optionally wrapped so the first bytes are
 * discarded. The preferred source is a field shared between setAudioSource and the worker.
 */
package com.landarix.android.sdk.audio;

import android.media.AudioRecord;
import android.util.Log;

import com.landarix.java.io.ManagedStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagedAudioProvider extends ManagedStreamProvider {
    private static final String LOG_TAG = ManagedAudioProvider.class.getSimpleName();
    private static final boolean LOG_DEBUG = false;
    /**
     * -1 means no preference, so doInBackground falls back to AudioRecordFactory.build().
     */
    private int preferredAudioRecordSource = -1;

    /**
     * Capacity passed to getCircularInputStream for every stream this class hands out.
     */
    public static final int BUFFER_SIZE = 160000;

    private AudioByteProvider audioByteProvider;

    public ManagedAudioProvider() {
        super("ManagedAudioProvider");
        this.audioByteProvider = new AudioByteProvider();
        setProvider(this.audioByteProvider);
    }

    public int getSampleRate() {
        return this.audioByteProvider.getSampleRate();
    }

    /**
     * A bytesToSkip of zero or less returns the bare circular stream; a positive count wraps it so
     * the first read drops that many bytes.
     */
    public InputStream getAudioByteStreamSource(int bytesToSkip) {
        if (bytesToSkip > 0) {
            return new SkippedInputStream(getCircularInputStream(BUFFER_SIZE), bytesToSkip);
        }
        else {
            return getCircularInputStream(BUFFER_SIZE);
        }
    }

    // This only has effect if applied before start recording, so restart this if wanting to change sources
    // Use the AudioRecord.AudioSource.X to specify (e.g. VOICE_RECOGNITION, VOICE_COMMUNICATION)
    public void setAudioSource(int audioSource) {
        preferredAudioRecordSource = audioSource;
    }

    private class AudioByteProvider extends ByteProvider {

        public AudioByteProvider() {
            super();
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Asks the factory for its best available rate instead of reading it from the AudioRecord
         * built in doInBackground.
         */
        public int getSampleRate() {
            return AudioRecordFactory.getBestAvailableSampleRate();
        }

        @Override
        public void doInBackground(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord;
            try {
                if (preferredAudioRecordSource >= 0) {
                    audioRecord = AudioRecordFactory.buildWithAudioSource(preferredAudioRecordSource);
                }
                else {
                    audioRecord = AudioRecordFactory.build();
                }
            } catch (AudioRecordFactory.AudioRecordException e) {
                throw new IOException(e);
            }

            try {
                audioRecord.startRecording();
            }
            catch (IllegalStateException ise) {
                throw new IOException(ise);
            }

            // A record that did not reach the recording state is stopped and released here,
            // because the finally block below only covers the read loop.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                audioRecord.release();
                throw new IOException("failed to start recording: " + audioRecord);
            }

            try {
                byte[] directBytes = new byte[1024];
                int consecutive0Reads = 0;
                while (!isStopped()) {
                    boolean badRead = false;
                    int bytesRead = audioRecord.read(directBytes, 0, directBytes.length);
                    // A negative count is an AudioRecord error code and ends recording at once;
                    // zero counts are tolerated until ten arrive in a row, and any positive read
                    // resets that tally.
                    if (bytesRead < 0) {
                        badRead = true;
                    }
                    else if (bytesRead == 0) {
                        consecutive0Reads++;
                        if (consecutive0Reads == 10) {
                            Log.e(LOG_TAG, "Bad AudioRecord reads - getting 0 bytes reads");
                            badRead = true;
                        }
                    }
                    else {
                        consecutive0Reads = 0;
                    }

                    // In the ten-zeros case the logged code is 0.
                    if (badRead) {
                        Log.e(LOG_TAG, "Bad AudioRecord read!  Code "+bytesRead);
                        throw new IOException("Bad AudioRecord read!  Code "+bytesRead);
                    }

                    // A zero-byte read writes nothing, so the first nine empty reads in a row pass
                    // through harmlessly.
                    outputStream.write(directBytes, 0, bytesRead);
                }
            }
            finally {
                // An IllegalStateException from stop() is ignored so release() still runs on every
                // exit, including a thrown IOException.
                try {
                    audioRecord.stop();
                }
                catch (IllegalStateException e) {
                    // ignore
                }
                audioRecord.release();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Drops a fixed number of leading bytes once, on the first bulk read; single-byte read() is
     * unsupported.
     */
    private static class SkippedInputStream extends InputStream {

        private final InputStream inputStream;
        private final int bytesToSkip;

        private boolean bytesSkipped;

        public SkippedInputStream(InputStream inputStream, int bytesToSkip) {
            this.inputStream = inputStream;
            this.bytesToSkip = bytesToSkip;
        }

        @Override
        public int read() throws IOException {
            throw new UnsupportedOperationException("Not supported");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // The flag is set before skipping, so if the stream ends mid-skip and -1 is returned,
            // later reads go straight through; a bytesToSkip of 2500 reads 1024, 1024, then 452
            // bytes.
            if (bytesToSkip > 0 && !bytesSkipped) {
                byte[] temp = new byte[1024];
                // This local counter shadows the boolean field, which is why the field is set
                // through this.
                int bytesSkipped = 0;
                this.bytesSkipped = true;
                while (bytesSkipped < bytesToSkip) {
                    int readAmount = inputStream.read(temp, 0, Math.min(temp.length, bytesToSkip - bytesSkipped));
                    if (readAmount < 0) {
                        return -1;
                    }
                    bytesSkipped += readAmount;
                }
            }
            return inputStream.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            inputStream.close();
        }
    }
}
