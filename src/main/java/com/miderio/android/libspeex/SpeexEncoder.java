package com.miderio.android.libspeex;

public class SpeexEncoder {
    static {
        System.loadLibrary("speex_sh");
    }

    private final Speex.Mode mode;

    /**
     * Volatile so the released flag written on one thread is visible to the finalizer thread.
     */
    private volatile boolean released;

    @SuppressWarnings({"UnusedDeclaration"})
    private long native_context;

    private native void native_init(int modeId, int quality);

    private native void native_release();

    private native int native_getFrameSize();

    private native int native_encodeFrame(byte[] pcm_in, byte[] speex_out);

    /**
     * Create a new SpeexEncoder
     *
     * @param mode    the speex Mode
     * @param quality quality 1-10
     * @throws IllegalArgumentException if mode is null or invalid quality
     */
    public SpeexEncoder(Speex.Mode mode, int quality) {
        if (mode == null) {
            throw new IllegalArgumentException("mode can't be null");
        }
        // Only 1 through 10 reach native_init; 0 or 11 throws.
        if (quality < 1 || quality > 10) {
            throw new IllegalArgumentException("quality must be between 1 and 10");
        }
        this.mode = mode;
        native_init(mode.id, quality);
    }

    /**
     * @return the Mode used to initialize this encoder
     */
    public Speex.Mode getMode() {
        return mode;
    }

    /**
     * Get the frame size for a particular SpeexEncoder
     *
     * @return the frame size for a given codec
     */
    public int getFrameSize() {
        return native_getFrameSize();
    }

    /**
     * Encodes a frame from PCM16 to Speex
     *
     * @param pcm_in    pcm16 input audiodata
     * @param speex_out output buffer of speex data
     * @return the result of the native encoder
     */
    public int encodeFrame(byte[] pcm_in, byte[] speex_out) {
        if (pcm_in == null) {
            throw new IllegalArgumentException("pcm_in can't be null");
        }
        if (speex_out == null) {
            throw new IllegalArgumentException("speex_out can't be null");
        }
        // Buffer lengths are passed through unchecked; the native code decides how much it reads
        // and writes.
        return native_encodeFrame(pcm_in, speex_out);
    }

    /**
     * Releases the native encoder; further calls have no effect.
     */
    public void release() {
        // Guards against a double free when release() is called explicitly and then again from
        // finalize. The check and the set are not atomic.
        if (!released) {
            native_release();
            released = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the native encoder if the caller never called release().
        release();
    }
}
