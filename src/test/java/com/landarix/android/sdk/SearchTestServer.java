package com.landarix.android.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * One search server on 127.0.0.1 for all search tests: VoiceSearch reads the endpoint setting
 * once, when it is first used, so every test must find the server at the same address.
 */
public class SearchTestServer {

    public static final String CLIENT_KEY = "dGVzdC1jbGllbnQta2V5LTAxMjM0NTY3ODk=";
    public static final String REPLY = "{\"Status\":\"OK\",\"AllResults\":[{\"CommandKind\":\"InformationCommand\","
            + "\"SpokenResponse\":\"It is sunny.\",\"WrittenResponse\":\"Sunny, 25 degrees.\","
            + "\"ConversationState\":{\"Turn\":1}}],"
            + "\"Disambiguation\":{\"ChoiceData\":[{\"Transcription\":\"what is the weather\"}]}}";

    private static MockWebServer server;

    /** Starts the server on first use, points the searches at it and drops earlier requests. */
    public static synchronized MockWebServer get() throws IOException, InterruptedException {
        if (server == null) {
            server = new MockWebServer();
            // Port 0 lets the system pick a free port; the tests read it back with getPort.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // The server is shared by every test, so it is shut down only when the JVM ends.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    server.shutdown();
                } catch (IOException ignored) {
                    // the JVM is ending anyway
                }
            }));
        }
        // Set on every call. The endpoint is read once, and the address stays the same throughout.
        Search.setEndpointBase("http://127.0.0.1:" + server.getPort());
        // A zero timeout drains what is already recorded, so a test's first takeRequest returns
        // its own request.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
            // requests of earlier tests
        }
        return server;
    }

    /** A reply whose JSON messages each travel in a chunk of their own. */
    public static MockResponse chunked(String... messages) {
        StringBuilder body = new StringBuilder();
        for (String message : messages) {
            // A chunk size is the byte length in hex, not the char count. A 26-byte message is
            // sent as "1a".
            int length = message.getBytes(StandardCharsets.UTF_8).length;
            body.append(Integer.toHexString(length)).append("\r\n").append(message).append("\r\n");
        }
        // A zero-size chunk ends the body.
        body.append("0\r\n\r\n");
        // A chunked body goes without Content-Length, so the client reads it chunk by chunk.
        return new MockResponse().setBody(body.toString())
                .removeHeader("Content-Length")
                .setHeader("Transfer-Encoding", "chunked");
    }

    /** Speech from the microphone: a repeating ramp, a little at a time. */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final ByteArrayOutputStream delivered = new ByteArrayOutputStream();

        public Microphone() {
            // The most recently constructed microphone is the one AudioRecord reads from.
            ShadowAudioRecord.setSource(this);
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                // Pacing each read by 2 ms lets awaitDelivered track the recording as it goes.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Shares its lock with delivered(), so a reader never sees half a read.
            synchronized (delivered) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // The value counts from the first byte ever delivered, so the ramp continues
                    // across reads. Byte 37 is 259, kept as 3.
                    audioData[offsetInBytes + i] = (byte) ((delivered.size() + i) * 7);
                }
                delivered.write(audioData, offsetInBytes, sizeInBytes);
            }
            return sizeInBytes;
        }

        public byte[] delivered() {
            synchronized (delivered) {
                return delivered.toByteArray();
            }
        }

        /** Waits until the microphone has delivered at least this many bytes. */
        public void awaitDelivered(int bytes) throws InterruptedException {
            // Returns after 10 s even if short; the caller's later assertions catch that.
            long deadline = System.currentTimeMillis() + 10000;
            while (delivered().length < bytes && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
        }
    }
}
