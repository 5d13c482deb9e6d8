/*
 * Feeds four malformed chunked-transfer bodies to ChunkedEncodingParser through an in-memory UTF-8
 * stream and requires readNext to throw for each one.
 */
package com.landarix.android.sdk.util;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ChunkedEncodingParserTest {

    private static ChunkedEncodingParser parser(String wire) {
        return new ChunkedEncodingParser(new ByteArrayInputStream(wire.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void refusesMalformedChunks() throws Exception {
        // Each wire breaks a different rule: a size that is not hex, a bare LF after the size, a
        // body not followed by CRLF, and a declared size of 9 with only seven bytes after it
        // before the stream ends.
        for (String wire : new String[] {"x\r\n", "5\nhello\r\n", "5\r\nhelloXY", "9\r\nhello\r\n"}) {
            try {
                parser(wire).readNext();
                // Reached only if readNext returns normally, which fails the test and names the
                // wire that got through.
                fail("accepted " + wire);
            } catch (ChunkedEncodingParser.ProtocolException | IllegalStateException expected) {
                // a bad size line, a missing CRLF or a short body is refused
            }
        }
    }
}
