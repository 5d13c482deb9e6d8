package com.landarix.android.sdk.bytesplitter;

import java.nio.ByteBuffer;

/**
 * Markers put on an audio queue; STOP (compared by identity) ends the audio.
 */
public interface ByteOutput {

    /**
     * Compared with ==, because equals would match any empty buffer.
     */
    ByteBuffer STOP = ByteBuffer.allocate(0);
}
