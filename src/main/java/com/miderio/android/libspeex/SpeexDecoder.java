package com.miderio.android.libspeex;

public class SpeexDecoder {
    static {
        System.loadLibrary("speex_sh");
    }

    private final Speex.Mode mode;

    /**
     * Volatile so a release from another thread, such as the finalizer, is seen before a second
     * native_release.
     */
    private volatile boolean released;

    @SuppressWarnings({"UnusedDeclaration"})
    private long native_context;

    private native void native_init(int modeId);

    private native void native_release();

    private native int native_getFrameSize();

    private native int native_decodeFrame(byte[] speex_in, byte[] pcm_out);

    public SpeexDecoder(Speex.Mode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode can't be null");
        }
        this.mode = mode;

        // The native decoder is created here and stays live until release() or finalization.
        native_init(mode.id);
    }

    /**
     * @return the Mode used to initialize this decoder
     */
    public Speex.Mode getMode() {
        return mode;
    }

    /**
     * @return the frame size for this SpeexDecoder
     */
    public int getFrameSize() {
        return native_getFrameSize();
    }

    /**
     * Decodes from Speex to PCM16
     *
     * @param speex_in Speex encoded bytes
     * @param pcm_out  output buffer for PCM16 encoded audio
     * @return the result of the native decoder
     */
    public int decodeFrame(byte[] speex_in, byte[] pcm_out) {
        if (speex_in == null) {
            throw new IllegalArgumentException("speex_in can't be null");
        }
        if (pcm_out == null) {
            throw new IllegalArgumentException("pcm_out can't be null");
        }
        // Buffer sizes are not checked here; callers should size them by getFrameSize().
        return native_decodeFrame(speex_in, pcm_out);
    }

    /**
     * Releases the native decoder; further calls have no effect.
     */
    public void release() {
        // The check and the set are not atomic, so concurrent calls could still both release.
        if (!released) {
            native_release();
            released = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the native decoder if the caller never called release().
        release();
    }
}
