package com.landarix.java.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte store of at most getMaxSize() bytes written through getOutputStream() and read through
 * getInputStream(); once full, the oldest bytes are overwritten.
 */
public interface CircularBuffer {

    /**
     * Allocates the storage; any failure to do so is reported wrapped in CircularBufferException.
     */
    void create() throws CircularBufferException;

    void release();

    OutputStream getOutputStream();

    InputStream getInputStream();

    long getMaxSize();

    /** Bytes currently held, at most getMaxSize(). */
    long getSize();

    /** Bytes ever written. */
    long getTotal();

    /**
     * Gives create() one checked exception type whatever the underlying cause.
     */
    class CircularBufferException extends Exception {
        public CircularBufferException(Throwable cause) {
            super(cause);
        }
    }
}
