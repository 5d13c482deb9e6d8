/*
 * Opens the device microphone as an AudioRecord for mono 16-bit PCM at
 * BaseVoiceSearch.SAMPLE_RATE. build picks the voice-recognition audio source and hands off to
 * buildWithAudioSource, which sizes the buffer, constructs the recorder and verifies that it
 * initialized. Every failure it checks for becomes the checked AudioRecordException.
 */
package com.landarix.android.sdk.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.landarix.android.sdk.BaseVoiceSearch;

/**
 * Opens the microphone for mono 16-bit PCM at the rate voice searches upload.
 */
public class AudioRecordFactory {

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The record buffer holds at least one second of audio, so a slow reader loses nothing.
     */
    private static final int MIN_BUFFER_BYTES = BaseVoiceSearch.SAMPLE_RATE * 2;

    public static AudioRecord build() throws AudioRecordException {
        return buildWithAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
    }

    public static AudioRecord buildWithAudioSource(int source) throws AudioRecordException {
        int sampleRate = getBestAvailableSampleRate();
        // getMinBufferSize reports an unsupported configuration as a negative error code rather
        // than throwing, hence the check below.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (minBufferSize <= 0) {
            throw new AudioRecordException("Recording at " + sampleRate + " Hz is not supported (" + minBufferSize + ")");
        }

        AudioRecord audioRecord;
        try {
            // The larger of the platform minimum and one second of audio is used, so a device with
            // a tiny minimum still gets the full second.
            audioRecord = new AudioRecord(source, sampleRate, CHANNEL_CONFIG, AUDIO_FORMAT,
                    Math.max(minBufferSize, MIN_BUFFER_BYTES));
        } catch (IllegalArgumentException | SecurityException e) {
            throw new AudioRecordException("Cannot open the microphone: " + e.getMessage());
        }
        // A constructed recorder can still fail to initialize; it is released before throwing so
        // its native resources are not held.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new AudioRecordException("The microphone could not be initialized");
        }
        return audioRecord;
    }

    /**
     * The server expects the rate voice searches upload at.
     */
    public static int getBestAvailableSampleRate() {
        return BaseVoiceSearch.SAMPLE_RATE;
    }

    public static class AudioRecordException extends Exception {
        public AudioRecordException(String message) {
            super(message);
        }
    }
}
