/*
 * Reads a stream of length-prefixed messages. Each message is a newline, a decimal byte count,
 * another newline, then that many payload bytes, with no delimiter after the payload. readNext
 * returns each payload decoded as UTF-8 and keeps the raw bytes in binaryResponse. It latches
 * end-of-stream on a zero count or when the stream ends cleanly before a frame.
 */
package com.landarix.android.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PartialResponseParser {

    private static final String CHAR_ENCODING = "UTF-8";

    private final InputStream inputStream;
    private boolean endOfStreamReached = false;
    /**
     * Reset for each message, so it holds only the latest payload's bytes.
     */
    private ByteArrayOutputStream binaryResponse = new ByteArrayOutputStream();
    private final byte[] buffer = new byte[512];

    public PartialResponseParser(InputStream stream) {
        this.inputStream = stream;
    }

    public String readNext() throws ProtocolException, IOException {
        if (endOfStreamReached) {
            return null;
        }

        final int size = parseMessageSize();
        if (size == 0) {
            endOfStreamReached = true;
            return null;
        } else {
            return parseMessage(size);
        }
    }

    public ByteArrayOutputStream getBinaryResponse() {
        return binaryResponse;
    }

    /**
     * End of stream at a frame boundary returns 0, which readNext treats as a normal end. Input
     * "\n42\n" returns 42.
     */
    public int parseMessageSize() throws ProtocolException, IOException {
        int intChar = inputStream.read();
        if (intChar == -1) {
            return 0;
        } else {
            assertNewLine((char) intChar);
        }

        char c;
        StringBuilder sb = new StringBuilder();
        assertNumber(c = readChar());
        sb.append(c);

        // Digits are collected until the first non-digit, which must be the closing newline.
        while (Character.isDigit(c = readChar())) {
            sb.append(c);
        }
        assertNewLine(c);

        // Decimal parse; a count too large for int throws NumberFormatException.
        final int size = Integer.parseInt(sb.toString());

        return size;
    }

    public String parseMessage(int size) throws ProtocolException, IOException {
        binaryResponse.reset();
        int left = size;
        int cnt = 0;
        StringBuilder stringBuilder = new StringBuilder();

        // Reads are capped at the bytes still owed, so the next frame's leading newline is never
        // consumed here.
        while (left > 0 && (cnt = inputStream.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
            left -= cnt;
            binaryResponse.write(buffer, 0, cnt);
        }

        // The stream ended before the declared count was read.
        if (left != 0) {
            throw new ProtocolException("Unexpected reached end of stream!");
        }

        String s = binaryResponse.toString(CHAR_ENCODING);
        stringBuilder.append(s);
        return stringBuilder.toString();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * End of stream inside the length line throws IllegalStateException, not ProtocolException.
     */
    private char readChar() throws IOException {
        final int c = inputStream.read();
        if (c < 0) {
            throw new IllegalStateException("End of stream reached");
        }
        return (char) c;
    }

    private void assertNewLine(char given) throws ProtocolException {
        if (given != '\n') {
            throw new ProtocolException("Expected new line, got '"+given+"' instead");
        }
    }

    private void assertNumber(char given) throws ProtocolException {
        if (!Character.isDigit(given)) {
            throw new ProtocolException("Expected a digit, got '" + given + "' instead");
        }
    }

    /**
     * A checked exception that is separate from ChunkedEncodingParser.ProtocolException.
     */
    public static class ProtocolException extends Exception {
        public ProtocolException(String msg) {
            super(msg);
        }
    }
}
