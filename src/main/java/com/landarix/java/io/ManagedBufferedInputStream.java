/*
 * Turns ManagedStreamProvider callbacks into a blocking InputStream. The listener registered in
 * the constructor queues each event on bufferedData as an OfferedElement: a single byte, a pooled
 * copy of a byte range, an error, or POISON_PILL when the provider closes. Reads take elements in
 * arrival order and block while none are queued; a range only partly consumed is put in
 * bufferedSplitData, which is polled before bufferedData. An error element is kept and rethrown on
 * every later read, and the pill ends the stream.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * This is a simple class that behaves like a BufferedInputStream
 * except that it's designed to work with a ManagedStreamProvider.
 * This class buffers data without limit until the ManagedStreamProvider
 * closes the stream.
 */
public class ManagedBufferedInputStream extends InputStream {

    /**
     * Carries no buffer, byte or error and is recognized by reference alone.
     */
    private static final OfferedElement POISON_PILL = new OfferedElement();

    /**
     * Unbounded, so offer from the listener always succeeds without blocking the provider.
     */
    private final LinkedBlockingDeque<OfferedElement> bufferedData = new LinkedBlockingDeque<OfferedElement>();
    /**
     * Holds at most one element, because each read polls it and puts back at most the one element
     * it just read from.
     */
    private final Queue<OfferedElement> bufferedSplitData = new LinkedList<OfferedElement>();
    private ByteBufferPool bufferPool = new ByteBufferPool(1024);

    private final ManagedStreamProvider managedStreamProvider;
    private volatile boolean closed = false;
    /**
     * Once set, reads return -1 without blocking.
     */
    private boolean endOfStreamReached = false;
    /**
     * Sticky: after the first error every read throws it, even if the pill follows.
     */
    private IOException lastException;

    private ManagedStreamProvider.ByteListener byteListener = new ManagedStreamProvider.ByteListener() {

        @Override
        public void receive(int b) {
            // After close, incoming data is dropped, but errors and the close event are still
            // queued.
            if(closed) { return; }
            bufferedData.offer(createSingleByte((byte)b));
        }

        @Override
        public void receive(byte[] b, int off, int len) {
            if(closed) { return; }
            // The bytes are copied into a pooled array, so later changes to the caller's array do
            // not affect queued data.
            bufferedData.offer(createBulkBytes(b, off, len));
        }

        @Override
        public void onErrorDetected(IOException e) {
            bufferedData.offer(createException(e));
        }

        @Override
        public void onClose() {
            bufferedData.offer(POISON_PILL);
        }

        @Override
        public boolean removeOnClose() {
            return true;
        }
    };


    public ManagedBufferedInputStream(ManagedStreamProvider managedStreamProvider) {
        this.managedStreamProvider = managedStreamProvider;
        managedStreamProvider.addByteListener(byteListener);
    }

    @Override
    public int read() throws IOException {
        if(closed) {
            throw new IOException("Closed stream");
        }

        try {
            if (endOfStreamReached) {
                return -1;
            }
            OfferedElement el = bufferedSplitData.poll();
            if (el == null) {
                // Blocks until the provider sends something; an interrupt during the wait surfaces
                // as an IOException.
                el = bufferedData.take();
            }

            // Errors are checked before end of stream, so an error queued ahead of the pill is
            // thrown rather than reported as -1.
            if (lastException != null || el.getException() != null) {
                if (lastException == null) {
                    lastException = el.getException();
                }
                throw lastException;
            }

            if (endOfStreamReached || el == POISON_PILL) {
                endOfStreamReached = true;
                return -1;
            }

            if (el.getBuffer() == null) {
                // Masking maps byte -1 to 255 so that a data byte is never mistaken for end of
                // stream.
                return el.getSingleByte() & 0xFF;
            }

            ByteBufferPool.ByteBufferElement buffer = el.getBuffer();
            // Takes one byte from the front of the live region: offset 0 and length 5 become
            // offset 1 and length 4.
            byte b = buffer.getRawBuffer()[buffer.getOffset()];
            el.getBuffer().setOffset(buffer.getOffset() + 1);
            el.getBuffer().setLength(buffer.getLength() - 1);
            // Keep the rest of a partly read chunk for the next read.
            if (buffer.getLength() > 0) {
                bufferedSplitData.offer(el);
            } else {
                // The emptied array goes back to the pool for later createBulkBytes calls.
                bufferPool.release(buffer);
            }

            return b & 0xFF;
        } catch (InterruptedException ie) {
            throw new IOException("Interrupted read stream", ie);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Closed stream");
        }

        try {
            if (endOfStreamReached) {
                return -1;
            }
            OfferedElement el = bufferedSplitData.poll();

            if (el == null) {
                el = bufferedData.take();
            }

            if (lastException != null || el.getException() != null) {
                if (lastException == null) {
                    lastException = el.getException();
                }
                throw lastException;
            }

            if (endOfStreamReached || el == POISON_PILL) {
                endOfStreamReached = true;
                return -1;
            }

            int bytesRead;
            // A single-byte element yields one byte whatever len is.
            if (el.getBuffer() == null) {
                b[off] = (byte) el.getSingleByte();
                bytesRead = 1;
            } else {
                // A chunk longer than len is split: with length 100 and len 30, 30 bytes are
                // copied, the element moves to offset 30 and length 70, and it is read first next
                // time.
                if (len < el.getBuffer().getLength()) {
                    ByteBufferPool.ByteBufferElement buffer = el.getBuffer();
                    System.arraycopy(buffer.getRawBuffer(), buffer.getOffset(), b, off, len);
                    buffer.setOffset(buffer.getOffset() + len);
                    buffer.setLength(buffer.getLength() - len);
                    bufferedSplitData.offer(el);
                    bytesRead = len;
                } else {
                    // Otherwise the whole remainder is copied, which may be fewer than len; one
                    // call never combines elements.
                    ByteBufferPool.ByteBufferElement be = el.getBuffer();
                    bytesRead = be.getLength();
                    System.arraycopy(be.getRawBuffer(), be.getOffset(), b, off, bytesRead);
                    bufferPool.release(be);
                }
            }

            return bytesRead;
        } catch (InterruptedException ie) {
            throw new IOException("Interrupted read stream", ie);
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        closed = true;
        // Wakes a reader blocked in take, which then returns -1 through the pill.
        bufferedData.offer(POISON_PILL);
        managedStreamProvider.removeByteListener(byteListener);
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes a stream that was never closed so its listener is removed; any failure is
        // ignored.
        super.finalize();
        try {
            if (!closed) {
                close();
            }
        } catch (Exception e){

        }
    }

    public OfferedElement createSingleByte(byte b) {
        OfferedElement oe = new OfferedElement();
        oe.buffer = null;
        oe.singleByte = b;
        oe.exception = null;

        return oe;
    }

    public OfferedElement createBulkBytes(byte[] b, int off, int len) {
        OfferedElement oe = new OfferedElement();
        // The pool may return a larger array; only the first len bytes are live.
        oe.buffer = bufferPool.get(len);
        System.arraycopy(b, off, oe.buffer.getRawBuffer(), 0, len);
        oe.buffer.setOffset(0);
        oe.buffer.setLength(len);
        oe.singleByte = 0;
        oe.exception = null;

        return oe;
    }

    public OfferedElement createException(IOException e) {
        OfferedElement oe = new OfferedElement();
        oe.buffer = null;
        oe.singleByte = 0;
        oe.exception = e;

        return oe;
    }

    /**
     * Exactly one kind of payload is set: a buffer, a single byte, or an exception, while the pill
     * has none. Readers test the exception first, then the pill by reference, then whether buffer
     * is null.
     */
    private static class OfferedElement {

        private ByteBufferPool.ByteBufferElement buffer = null;
        private int singleByte = 0;
        private IOException exception = null;


        public ByteBufferPool.ByteBufferElement getBuffer() {
            return buffer;
        }

        public void setBuffer(ByteBufferPool.ByteBufferElement buffer) {
            this.buffer = buffer;
        }

        public void setSingleByte(int singleByte) {
            this.singleByte = singleByte;
        }

        public int getSingleByte() {
            return singleByte;
        }

        public IOException getException() {
            return exception;
        }

        public void setException(IOException exception) {
            this.exception = exception;
        }

    }

}
