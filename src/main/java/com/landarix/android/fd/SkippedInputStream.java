/*
 * Wraps a stream and discards its first bytesToSkip bytes the first time a bulk read is called,
 * then passes reads straight through. Only read(byte[], int, int) works, and close closes the
 * wrapped stream.
 */
package com.landarix.android.fd;

import java.io.IOException;
import java.io.InputStream;

class SkippedInputStream extends InputStream {

    private final InputStream inputStream;
    private final int bytesToSkip;
    private boolean bytesSkipped;

    public SkippedInputStream(InputStream inputStream, int bytesToSkip) {
        this.inputStream = inputStream;
        this.bytesToSkip = bytesToSkip;
    }


    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (bytesToSkip > 0 && bytesSkipped == false) {
            final byte[] bytes = new byte[1024];
            // The flag is set before the loop, so the skip runs at most once, even when it stops
            // early with -1.
            bytesSkipped = true;
            int read = 0;
            while (read < bytesToSkip) {
                // With bytesToSkip 2500 and full reads, the chunks are 1024, 1024 and 452.
                final int toRead = Math.min(bytes.length, bytesToSkip - read);
                final int r = inputStream.read(bytes, 0, toRead);
                // If the stream ends mid-skip, this call returns -1, and later calls read directly
                // without skipping.
                if (r < 0) {
                    return -1;
                }
                read += r;
            }
        }
        return inputStream.read(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
