package com.landarix.android.libphs;

/**
 * Wrapper around a native phrase spotter instance held in native_context; release must be called
 * once, and later calls are ignored.
 */
public class PhraseSpotterStream {
    private long native_context;
    private volatile boolean released;

    static {
        // Loading in the static block makes every native method usable as soon as the class is
        // loaded.
        System.loadLibrary("phrase_spotter_sh");
    }

    public PhraseSpotterStream() {
        native_init();
    }

    public void release() {
        if (!released) {
            native_release();
            released = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }


    /**
     * Passes input data to the phrase spotting component.
     */
    public int processAudio(final byte[] data, final int len) {
        return native_processAudio(data, len);
    }

    /**
     * Checks whether a phrase was spotted.
     */
    public boolean isPhraseSpotted() {
        return native_isPhraseSpotted();
    }

    /**
     * Checks whether a voice activity was detected.
     */
    public boolean isVoiceDetected() {
        return native_isVoiceDetected();
    }

    /**
     * Restarts phrase spotting component.
     */
    public void restart() {
        native_restart();
    }

    /**
     * Enables or disables saving incoming audio data.
     */
    public void enableSavedAudio(final boolean enable) {
        native_enableSaveAudio(enable);
    }

    /**
     * Retrieves the saved audio data.
     */
    public byte[] getSavedAudio() {
        return native_savedAudio();
    }

    /**
     * Returns artifact name identifier of the phrase spotting library.
     */
    public static String getArtifactId() {
        return "phrasespotter";
    }

    /**
     * Returns version name of the phrase spotting library.
     */
    public static String getVersion() {
        return "1.8.0";
    }

    public static boolean isSupported() {
        return native_isSupported();
    }

    private static native boolean native_isSupported();
    private native void native_init();
    private native void native_release();
    private native int native_processAudio(byte[] data, int len);
    private native boolean native_isPhraseSpotted();
    private native boolean native_isVoiceDetected();
    private native void native_restart();
    private native void native_enableSaveAudio(boolean enable);
    private native byte[] native_savedAudio();

    public native void native_setConfidenceScoreThreshold(float threshold);
    public native float native_getConfidenceScoreThreshold();

    /**
     * Phrase pattern string exposed for callers; nothing in this class passes it to the native
     * code.
     */
    public static final String PATTERN = "[[\"OK\"] . \"Hound\"]";

}
