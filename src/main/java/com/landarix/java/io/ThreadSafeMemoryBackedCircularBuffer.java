/*
 * Keeps written bytes in a fixed array used as a ring: put advances writeIndex and take advances
 * readIndex, both modulo maxSize, and size counts the unread bytes between them. Every state
 * change runs in a synchronized method of the outer object, and the inner streams only forward to
 * these methods. notifyAll after a write, a close or a release wakes a blocked reader.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * In-memory ring buffer that one thread writes while another reads. Reads block until bytes arrive
 * or the output stream is closed; a writer that gets ahead by more than maxSize bytes overwrites
 * the oldest unread ones.
 */
public class ThreadSafeMemoryBackedCircularBuffer implements CircularBuffer {

    private final int maxSize;
    private byte[] storedBuffer;
    private int readIndex;
    private int writeIndex;
    private int size;
    private long total;
    private boolean writeComplete;
    private OutputStream os;
    private InputStream is;

    /**
     * maxSize must be positive: create allocates an array of that length, and every index step
     * divides by it.
     */
    public ThreadSafeMemoryBackedCircularBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void create() throws CircularBufferException {
        // Calling create again discards any held bytes and hands out new streams with a reset
        // total.
        storedBuffer = new byte[maxSize];
        readIndex = 0;
        writeIndex = 0;
        size = 0;
        total = 0;
        writeComplete = false;
        os = new CircularBufferOutputStream();
        is = new CircularBufferInputStream();
    }

    @Override
    public synchronized void release() {
        // Marks writing finished: a blocked reader wakes, drains what is left and then gets -1,
        // and writes through a stream obtained earlier throw IOException.
        writeComplete = true;
        os = null;
        is = null;
        notifyAll();
    }

    /**
     * Drops the unread bytes.
     */
    public synchronized void clear() {
        // Moving readIndex onto writeIndex empties the unread region; total is untouched, so it
        // still counts the dropped bytes.
        size = 0;
        readIndex = writeIndex;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        if (os == null) {
            throw new IllegalStateException("Call create() before getOutputStream()");
        }
        return os;
    }

    @Override
    public synchronized InputStream getInputStream() {
        if (is == null) {
            throw new IllegalStateException("Call create() before getInputStream()");
        }
        return is;
    }

    @Override
    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public synchronized long getSize() {
        return size;
    }

    @Override
    public synchronized long getTotal() {
        return total;
    }

    private synchronized void put(byte[] b, int off, int len) throws IOException {
        if (writeComplete) {
            throw new IOException("Buffer closed for writing");
        }
        for (int i = 0; i < len; i++) {
            storedBuffer[writeIndex] = b[off + i];
            writeIndex = (writeIndex + 1) % maxSize;
        }
        total += len;
        size += len;
        // Example with maxSize 4: writing 6 bytes into an empty buffer leaves writeIndex at 2 and
        // size 6, which is capped to 4 with readIndex 2, so a read returns bytes 2, 3, 4 and 5 of
        // the write.
        if (size > maxSize) {
            // the oldest unread byte is the one the next write would overwrite
            size = maxSize;
            readIndex = writeIndex;
        }
        notifyAll();
    }

    private synchronized int take(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        try {
            while (size == 0 && !writeComplete) {
                wait();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is raised as an I/O error, so
            // callers up the stack still see it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for data");
        }
        if (size == 0) {
            return -1;
        }
        // Returns whatever is available up to len, so a read may fill less than was requested.
        int count = Math.min(len, size);
        for (int i = 0; i < count; i++) {
            b[off + i] = storedBuffer[readIndex];
            readIndex = (readIndex + 1) % maxSize;
        }
        size -= count;
        return count;
    }

    private synchronized void closeOutput() {
        writeComplete = true;
        notifyAll();
    }

    private class CircularBufferOutputStream extends OutputStream {

        @Override
        public void write(int value) throws IOException {
            put(new byte[] { (byte) value }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            put(b, off, len);
        }

        @Override
        public void close() {
            closeOutput();
        }
    }

    private class CircularBufferInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int read = take(one, 0, 1);
            // Masking yields 0 to 255, so a stored byte of 0xFF is not mistaken for end of stream.
            return read < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return take(b, off, len);
        }

        @Override
        public int available() {
            return (int) getSize();
        }
    }
}
