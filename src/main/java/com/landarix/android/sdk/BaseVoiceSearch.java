package com.landarix.android.sdk;

import java.io.File;
import java.io.InputStream;

/**
 * Defines methods that are common to both streaming and static audio
 */
public interface BaseVoiceSearch extends BaseSearch {

    /** Default sample rate with which PCM audio is recorded/uploaded **/
    static final int SAMPLE_RATE = 16000;

    /**
     * Callback set shared by every voice search, adding the point where audio capture ends.
     */
    interface BaseListener extends BaseSearch.BaseListener {
        void onRecordingStopped();
    }

    interface Listener extends BaseSearch.Listener {}

    /**
     * Manually stop recording audio.
     */
    void stopRecording();

    /**
     * Returns current volume level.
     * @return current volume level
     */
    int getCurrentVolume();

    /**
     * Base class for voice search builders.
     */
    public static abstract class Builder<B extends Builder<B, S, L>,
            S extends BaseVoiceSearch, L extends BaseVoiceSearch.Listener> extends BaseSearch.Builder<B, S, L> {

        /**
         * Milliseconds to keep streaming after end of speech is detected; 50 by default.
         */
        public int endFrameDelay = 50;
        /**
         * Server-side voice activity window in milliseconds, 1000 by default.
         */
        public long serverVadWindow = 1000;  // in ms
        public boolean vadEnabled = true;
        public boolean volumeCalculationEnabled = true;
        public File outputAudioFile;
        /**
         * On by default, so uploads are compressed unless a caller turns this off.
         */
        public boolean compressAudio = true;
        public boolean rawInputStream;


        /**
         * Required: preBuildCheck rejects a build while this is still null.
         */
        public InputStream audioInputStream;

        /**
         * Whether the audioInputStream represents raw PCM audio.
         * By default this is set to false.
         */
        public B useAsRawInputStream(boolean rawInputStream) {
            // Marks the source stream as raw PCM rather than another audio format.
            this.rawInputStream = rawInputStream;
            return getThis();
        }

        /**
         * Sets the delay in milliseconds to wait after the end of speech has been detected before
         * ending the audio stream.
         * @param endFrameDelay The audio end frame timeout
         */
        public B setEndFrameDelay(int endFrameDelay) {
            this.endFrameDelay = endFrameDelay;
            return getThis();
        }

        /**
         * Sets the server VAD timeout.
         * @param serverVadWindow The timeout delay in ms
         */
        public B setServerVadWindow(long serverVadWindow) {
            this.serverVadWindow = serverVadWindow;
            return getThis();
        }

        /**
         * Enables or disables VAD (Voice Activity Detection)
         * @param vadEnabled Enables or disables VAD
         */
        public B setVADEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return getThis();
        }

        /**
         * Enables or disables volume calculation (on by default).
         * @param volumeCalculation Enables or disables volume calculation
         */
        public B setVolumeCalculationEnabled(boolean volumeCalculation) {
            this.volumeCalculationEnabled = volumeCalculation;
            return getThis();
        }

        /**
         * Enables saving uploaded audio into a file.
         *
         * @param outputAudioFile the file where the audio recording will be saved
         */
        public B setSaveAudio(File outputAudioFile) {
            this.outputAudioFile = outputAudioFile;
            return getThis();
        }

        /**
         * Enables audio compression.
         * <p>
         * When set to <code>true</code> recorded audio is compressed before upload.
         *
         * @param compressAudio if audio compression should be enabled
         * @see #setSaveAudio(java.io.File)
         */
        public B setCompressAudio(boolean compressAudio) {
            this.compressAudio = compressAudio;
            return getThis();
        }

        /**
         * Supplies the audio to upload; must be set before build or preBuildCheck throws.
         */
        public B setAudioSource(InputStream inputStream) {
            this.audioInputStream = inputStream;
            return getThis();
        }

        @Override
        protected abstract B getThis();

        @Override
        protected void preBuildCheck() {
            // Parent checks run first, so their errors are reported before a missing audio source.
            super.preBuildCheck();
            if (audioInputStream == null) {
                throw new IllegalArgumentException("You must set a audio source");
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append("audioInputStream = ");
            if (audioInputStream != null) {
                // Prints only the stream's class name, never its contents.
                sb.append(audioInputStream.getClass().getName());
            } else {
                sb.append("[not set]");
            }
            sb.append("\n");

            sb.append("rawInputStream = ");
            sb.append(rawInputStream);
            sb.append(" \n");

            sb.append("endFrameDelay = ");
            sb.append(endFrameDelay);
            sb.append(" ms\n");

            sb.append("serverVadWindow = ");
            sb.append(serverVadWindow);
            sb.append(" ms\n");

            sb.append("VAD = ");
            sb.append(vadEnabled);
            sb.append("\n");

            sb.append("volumeCalculation = ");
            sb.append(volumeCalculationEnabled);
            sb.append("\n");

            sb.append("outputAudioFile = ");
            if (outputAudioFile != null) {
                sb.append(outputAudioFile);
            } else {
                sb.append("[not set]");
            }
            sb.append("\n");

            sb.append("compressAudio = ");
            sb.append(compressAudio);
            sb.append(" \n");

            return sb.toString();
        }
    }
}
