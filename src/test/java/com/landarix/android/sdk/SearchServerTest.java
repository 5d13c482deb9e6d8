/*
 * Exercises AsyncTextSearch and VoiceSearch against the shared MockWebServer. Each test queues
 * canned replies and runs a search through a Recorder, which idles the main looper until the
 * search ends. It then inspects both what reached the listener and the recorded request. Checks
 * cover the text request's path, request info and auth header; conversation state carried to the
 * next query; the chunked audio upload with its request info, WAV header and exact PCM; partials
 * in order; and how an empty result list, an HTTP 403 and a dropped connection map to error types
 * in both kinds of search.
 */
package com.landarix.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landarix.android.sdk.SearchTestServer.Microphone;
import com.landarix.android.sdk.audio.SimpleAudioByteStreamSource;
import com.landarix.android.sdk.util.HoundRequestInfoFactory;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Text and voice searches against a search server on 127.0.0.1, built the way the chat screen
 * builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServerTest {

    /**
     * Shared server; get() also repoints searches at it and drops requests of earlier tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = SearchTestServer.get();
        // Drops conversation state saved by an earlier test, so this test's first query starts
        // without one and the Turn check depends on this test alone.
        Search.clearSavedConversationState();
        // what a device always has: the sticky battery status read by the request info factory
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    @Test
    public void textQueryReturnsTheServersResponseAndContinuesTheConversation() throws Exception {
        server.enqueue(new MockResponse().setBody(SearchTestServer.REPLY));
        // One reply per textSearch call below; the server hands them out in queue order.
        server.enqueue(new MockResponse().setBody(SearchTestServer.REPLY));

        Recorder first = textSearch("what is the weather");
        HoundResponse response = first.response;
        assertEquals("OK", response.getStatus());
        assertEquals("InformationCommand", response.getResults().get(0).getCommandKind());
        assertEquals("It is sunny.", response.getResults().get(0).getSpokenResponse());
        assertEquals("Sunny, 25 degrees.", response.getResults().get(0).getWrittenResponse());
        assertEquals("what is the weather", response.getDisambiguation().getChoiceData().get(0).getTranscription());

        RecordedRequest request = server.takeRequest();
        // The query travels URL-encoded in the path, each space as %20.
        assertEquals("/v1/text?query=what%20is%20the%20weather", request.getPath());
        // A text search's whole body is the request info JSON, where ClientID comes from the
        // builder and UserID from requestInfo().
        JsonNode requestInfo = new ObjectMapper().readTree(request.getBody().readUtf8());
        assertEquals("client-1", requestInfo.get("ClientID").asText());
        assertEquals("user-1", requestInfo.get("UserID").asText());
        // Only the prefix, the client id and a semicolon, is checked; the rest of the header is
        // not.
        assertTrue(request.getHeader("Hound-Client-Authentication").startsWith("client-1;"));

        // the next query carries the state the first reply ended in
        textSearch("and tomorrow");
        JsonNode next = new ObjectMapper().readTree(server.takeRequest().getBody().readUtf8());
        // REPLY ends in a ConversationState with Turn 1, so Turn 1 here shows the first reply's
        // state was kept and sent with the next query.
        assertEquals(1, next.get("ConversationState").get("Turn").asInt());
    }

    @Test
    public void voiceQueryUploadsChunkedAudioThenDeliversPartialsAndTheResult() throws Exception {
        // Three chunks: two partials, then the full reply.
        server.enqueue(SearchTestServer.chunked("{\"PartialTranscript\":\"what is\",\"DurationMS\":400}",
                "{\"PartialTranscript\":\"what is the weather\",\"DurationMS\":900}", SearchTestServer.REPLY));
        Microphone microphone = new Microphone();

        Recorder recorder = voiceSearch(microphone);

        // "recording stopped" comes before any partial, and partials arrive in the server's order,
        // ahead of the response.
        assertEquals(Arrays.asList("recording stopped", "partial: what is", "partial: what is the weather",
                "response: Sunny, 25 degrees."), recorder.events);
        assertEquals("what is the weather",
                recorder.response.getDisambiguation().getChoiceData().get(0).getTranscription());

        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/audio", request.getPath());
        assertEquals("chunked", request.getHeader("Transfer-Encoding"));
        // More than two chunks shows the audio was streamed in pieces, not sent as one block.
        assertTrue(request.getChunkSizes().size() > 2);
        byte[] body = request.getBody().readByteArray();
        // The body starts with the request info JSON, whose byte length this header gives; the
        // audio follows it.
        int infoLength = Integer.parseInt(request.getHeader("Hound-Request-Info-Length"));
        JsonNode requestInfo = new ObjectMapper().readTree(new String(body, 0, infoLength, StandardCharsets.UTF_8));
        assertEquals("client-1", requestInfo.get("ClientID").asText());
        assertTrue(requestInfo.get("PartialTranscriptsDesired").asBoolean());
        // a WAV header, then exactly the PCM the microphone delivered
        assertEquals("RIFF", new String(body, infoLength, 4, StandardCharsets.US_ASCII));
        // The WAV header is 44 bytes; after it the body must equal, byte for byte, what the
        // microphone delivered, so no audio was dropped or added.
        assertArrayEquals(microphone.delivered(), Arrays.copyOfRange(body, infoLength + 44, body.length));
    }

    @Test
    public void refusedRepliesAndDroppedConnectionsReachTheErrorPath() throws Exception {
        // A reply with an empty result list, an HTTP 403, and a connection closed after the
        // request; each expected error type has the same index as its reply.
        MockResponse[] replies = {
                new MockResponse().setBody("{\"AllResults\":[]}"),
                new MockResponse().setResponseCode(403).setBody("unknown client"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)};
        VoiceSearchInfo.ErrorType[] expected = {VoiceSearchInfo.ErrorType.PROTOCOL,
                VoiceSearchInfo.ErrorType.AUTHENTICATION, VoiceSearchInfo.ErrorType.NETWORK};

        // Each reply is queued twice, because a queued reply serves one request and both the text
        // and the voice search need one.
        for (int i = 0; i < replies.length; i++) {
            server.enqueue(replies[i]);
            Recorder text = textSearch("what is the weather");
            assertEquals(expected[i], text.errorType);

            server.enqueue(replies[i]);
            Microphone microphone = new Microphone();
            Recorder voice = voiceSearch(microphone);
            assertEquals(expected[i], voice.errorType);
            // A failed voice search also leaves its search object in STATE_ERROR.
            assertEquals(VoiceSearchState.STATE_ERROR, voice.search.getState());
        }
    }

    /**
     * Default request info for the application, with the fixed user id the text test checks and a
     * fresh request id for each search.
     */
    private static HoundRequestInfo requestInfo() {
        HoundRequestInfo requestInfo = HoundRequestInfoFactory.getDefault(RuntimeEnvironment.getApplication());
        requestInfo.setUserId("user-1");
        requestInfo.setRequestId(UUID.randomUUID().toString());
        return requestInfo;
    }

    /**
     * Builds and starts a text search, then blocks until the Recorder sees it end; callers read
     * the response or error type from the returned Recorder.
     */
    private static Recorder textSearch(String query) throws Exception {
        Recorder recorder = new Recorder();
        AsyncTextSearch search = new AsyncTextSearch.Builder()
                .setRequestInfo(requestInfo())
                .setClientId("client-1")
                .setClientKey(SearchTestServer.CLIENT_KEY)
                .setListener(recorder)
                .setQuery(query)
                .build();
        search.start();
        recorder.awaitEnd();
        return recorder;
    }

    private static Recorder voiceSearch(Microphone microphone) throws Exception {
        Recorder recorder = new Recorder();
        VoiceSearch search = new VoiceSearch.Builder()
                .setRequestInfo(requestInfo())
                .setClientId("client-1")
                .setClientKey(SearchTestServer.CLIENT_KEY)
                .setListener(recorder)
                .setAudioSource(new SimpleAudioByteStreamSource())
                .setEndFrameDelay(0)
                .build();
        // Kept so the error test can read the search's state after it ends.
        recorder.search = search;
        search.start();
        // the user lets go of the button after a while of speech
        microphone.awaitDelivered(6400);
        search.stopRecording();
        recorder.awaitEnd();
        return recorder;
    }

    /** Listener that records what reaches it. */
    private static class Recorder implements VoiceSearchListener, TextSearchListener {
        /**
         * Listener calls in arrival order, as short labels that the voice test compares.
         */
        final List<String> events = new ArrayList<>();
        BaseSearch search;
        HoundResponse response;
        VoiceSearchInfo.ErrorType errorType;
        /**
         * Set by onResponse, onError or onAbort; awaitEnd polls it.
         */
        boolean ended;

        @Override
        public void onTranscriptionUpdate(PartialTranscript partial) {
            events.add("partial: " + partial.getPartialTranscript());
        }

        @Override
        public void onRecordingStopped() {
            events.add("recording stopped");
        }

        @Override
        public void onResponse(HoundResponse response, VoiceSearchInfo info) {
            // Reads only the first result's written response, so the reply must hold at least one
            // result.
            events.add("response: " + response.getResults().get(0).getWrittenResponse());
            this.response = response;
            ended = true;
        }

        @Override
        public void onError(Exception e, VoiceSearchInfo info) {
            events.add("error: " + e);
            // The error type that the error test compares comes from the info, not the exception.
            errorType = info.getErrorType();
            ended = true;
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            events.add("abort");
            ended = true;
        }

        /**
         * Polls every 10 ms for up to 15 s, idling the main looper each round so callbacks posted
         * there can run; on timeout it fails and lists the events seen.
         */
        void awaitEnd() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 15000;
            while (!ended) {
                if (System.currentTimeMillis() > deadline) {
                    fail("search did not end: " + events);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }
}
