/*
 * Reads a stream framed like HTTP chunked transfer coding. Each frame is a hex size, CRLF, that
 * many payload bytes, then CRLF. readNext parses the size line, reads exactly that many bytes into
 * binaryResponse, and returns them decoded as UTF-8. A size of 0 latches endOfStreamReached, and
 * from then on readNext returns null without touching the stream. Nothing after the zero-size line
 * is consumed.
 */
package com.landarix.android.sdk.util;

import com.landarix.core.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChunkedEncodingParser {

    private static final String CHAR_ENCODING = "UTF-8";

    private final InputStream inputStream;
    /**
     * Once true, readNext returns null without reading the stream again.
     */
    private boolean endOfStreamReached = false;
    /**
     * Reused for every chunk and reset at the start of each parseMessage, so getBinaryResponse
     * exposes only the most recent chunk's raw bytes.
     */
    private ByteArrayOutputStream binaryResponse = new ByteArrayOutputStream();
    private final byte[] buffer = new byte[512];

    public ChunkedEncodingParser(InputStream stream) {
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

    private int parseMessageSize() throws ProtocolException, IOException {
        char c;
        StringBuilder sb = new StringBuilder();

        // The first character must be a hex digit, so an empty size line fails here with a
        // ProtocolException.
        assertNumber(c = readChar());
        sb.append(c);

        // The loop ends at the first non-hex character, and that character must be CR. A chunk
        // extension such as ";x=1" after the size is therefore rejected.
        while (isXDigit(c = readChar())) {
            sb.append(c);
        }

        // Radix 16: "1A" gives 26. A value above 7fffffff throws NumberFormatException instead of
        // ProtocolException.
        final int size = Integer.parseInt(sb.toString(), 16);

        assertChar('\r', c);
        assertChar('\n', readChar());

        return size;
    }

    private boolean isXDigit(char c) {
        // \p{XDigit} matches 0-9, a-f and A-F.
        return String.valueOf(c).matches("\\p{XDigit}");
    }

    private String parseMessage(int size) throws ProtocolException, IOException {
        binaryResponse.reset();
        int left = size;
        int cnt = 0;
        StringBuilder stringBuilder = new StringBuilder();

        // Each read asks for at most min(512, left) bytes, so it never runs past the payload into
        // the trailing CRLF. A 1300-byte chunk takes at least three reads, for example 512, 512
        // and 276.
        while (left > 0 && (cnt = inputStream.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
            left -= cnt;
            binaryResponse.write(buffer, 0, cnt);
        }

        // The whole chunk is decoded at once, so a multi-byte UTF-8 character split across reads
        // stays intact; the binary copy keeps the exact bytes.
        stringBuilder.append(binaryResponse.toString(CHAR_ENCODING));

        // Reached when the stream returns -1 before the declared size is filled.
        if (left != 0) {
            throw new ProtocolException("Unexpected reached end of stream!");
        }

        // Consumes the CRLF after the payload so the next readNext starts exactly at a size line.
        assertCRLF();

        return stringBuilder.toString();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Each byte becomes one char. Running out of input mid-frame throws IllegalStateException, not
     * ProtocolException.
     */
    private char readChar() throws IOException {
        final int c = inputStream.read();
        if (c < 0) {
            throw new IllegalStateException("End of stream reached");
        }
        return (char) c;
    }

    private void assertChar(char expected, char given) throws ProtocolException {
        if (expected != given) {
            throw new ProtocolException(
                    "Expected '"+expected+"', got '"+given+"' instead");
        }
    }

    private void assertNewLine(char given) throws ProtocolException {
        if (given != '\n') {
            throw new ProtocolException("Expected new line, got '"+given+"' instead");
        }
    }

    private void assertCRLF() throws ProtocolException, IOException {
        char r = readChar(), n = readChar();
        if (r != '\r' || n != '\n') {
            throw new ProtocolException(
                    "Expected CRLF, got '"+r+"' and '"+n+"' instead");
        }
    }

    private void assertNumber(char given) throws ProtocolException {
        if (!isXDigit(given)) {
            throw new ProtocolException("Expected a digit, got '"+given+"' instead");
        }
    }

    /**
     * Extends the core ParseException, so it is a different type from
     * PartialResponseParser.ProtocolException.
     */
    public static class ProtocolException extends ParseException {
        public ProtocolException(String msg) {
            super(msg);
        }
    }
}
