/*
 * Reads microphone audio straight from an AudioRecord, which it builds and starts on the first
 * bulk read, moving from IDLE to STARTED. close() stops and releases the record; setAudioSource
 * does the same and returns to IDLE so the next read rebuilds it with the new source. read, close
 * and setAudioSource are synchronized, so a release cannot interleave with a read.
 */
package com.landarix.android.sdk.audio;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

public class SimpleAudioByteStreamSource extends InputStream {

    private enum State { IDLE, STARTED, STOPPED }

    /**
     * -1 selects AudioRecordFactory.build(); zero or more goes to buildWithAudioSource.
     */
    private int preferredAudioRecordSource = -1;

    private AudioRecord audioRecord;
    private State state = State.IDLE;

    public SimpleAudioByteStreamSource() {
    }

    public SimpleAudioByteStreamSource(int preferredAudioRecordSource) {
        this.preferredAudioRecordSource = preferredAudioRecordSource;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        // Only IDLE opens the record; a failed start nulls it and leaves IDLE, so the next read
        // retries.
        if (state == State.IDLE) {
            try {
                if (preferredAudioRecordSource >= 0) {
                    audioRecord = AudioRecordFactory.buildWithAudioSource(preferredAudioRecordSource);
                }
                else {
                    audioRecord = AudioRecordFactory.build();
                }
                
                audioRecord.startRecording();

                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                    String message = "failed to start recording: " + audioRecord;
                    audioRecord.release();
                    audioRecord = null;
                    throw new AudioRecordFactory.AudioRecordException(message);
                }
                state = State.STARTED;
            } catch (AudioRecordFactory.AudioRecordException e) {
                throw new IOException(e);
            }
        }
        return audioRecord.read(buffer, offset, length);
    }

    @Override
    public synchronized void close() throws IOException {
        releaseAudioRecord();
    }

    private void releaseAudioRecord() {
        if (audioRecord == null) {
            return;
        }
        // stop() runs only for a started record, and its IllegalStateException is ignored so
        // release() still runs.
        if (state == State.STARTED) {
            try {
                audioRecord.stop();
            }
            catch (IllegalStateException e) {
                // ignore
            }
        }
        audioRecord.release();
        audioRecord = null;
        state = State.STOPPED;
    }


    // Call this before a restart, if changing sources
    public synchronized void setAudioSource(int audioRecordSource) throws IOException {
        preferredAudioRecordSource = audioRecordSource;
        releaseAudioRecord();
        state = State.IDLE;
    }
}
