/*
 * Sends a voice search as a hand-built chunked HTTP/1.1 POST over a raw socket and passes the
 * server's streamed replies to a listener. The constructor builds the auth, language and
 * request-info headers and a JSON request-info body. start() launches a sender thread that
 * connects, starts a receiver thread on the same socket, writes the header and request-info chunk,
 * then streams audio buffers from a shared queue until a STOP marker arrives. The receiver reads
 * the status and headers, then partial transcripts, one full response and optional incremental
 * updates, and tracks per-result final flags to decide whether the exchange completed. Both
 * threads share the socket, the listener and the stopped and hasResults flags, which silence error
 * reports once set.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.NetworkPerfTestLog;
import com.landarix.android.sdk.Search;
import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.util.ByteBufferPool;
import com.landarix.android.sdk.util.ChunkedEncodingParser;
import com.landarix.android.sdk.util.HoundAuthHelper;
import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.android.sdk.util.PartialTranscriptionLatencyMonitor;
import com.landarix.android.sdk.util.PerformanceUtil;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.HoundResponseLight;
import com.landarix.core.model.sdk.HoundUpdate;
import com.landarix.core.model.sdk.HoundUpdateLight;
import com.landarix.core.model.sdk.PartialTranscript;
import com.landarix.core.util.Charsets;
import com.landarix.core.util.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.impl.io.ContentLengthInputStream;
import cz.msebera.android.httpclient.impl.io.DefaultHttpResponseParser;
import cz.msebera.android.httpclient.impl.io.HttpTransportMetricsImpl;
import cz.msebera.android.httpclient.impl.io.IdentityInputStream;
import cz.msebera.android.httpclient.impl.io.SessionInputBufferImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.zip.GZIPInputStream;

/**
 * Implements a VoiceConnection streaming data over HTTP.
 */
public class HttpConnection implements VoiceConnection {

    private static final String LOG_TAG = "Houndify.Connect";
    /**
     * Passed to PerformanceUtil; it is reset when a full response arrives, and later update
     * timings are logged against the same tag.
     */
    public static final String PERF_TAG = "SEARCH_RESPONSE";

    /**
     * Read once per connection; it gates verbose logging and the capture of raw response bytes
     * that are dumped when decoding or parsing fails.
     */
    private final boolean showDebugLogs = Search.isDebug();

    // minimum number of buffered audio bytes before a chunk is sent
    private static final int MIN_HTTP_CHUNK_SIZE = 216;

    /**
     * Ends the request line, each header line, the blank line after the headers, and both the size
     * line and the data of every chunk.
     */
    public static final byte[] CRLF = { '\r', '\n' };

    /**
     * Receives timeouts, errors, partial transcripts, responses and updates from both worker
     * threads; error, response and update callbacks are skipped while it is null.
     */
    private VoiceConnection.Listener listener;

    /**
     * The caller fills this through getAudioDataInputQueue(); the sender thread blocks on take(),
     * copies each buffer, returns it to ByteBufferPool and ends at the ByteOutput.STOP sentinel.
     */
    private final LinkedBlockingDeque<ByteBuffer> bufferQueue;
    /**
     * Created by start(); the receiver is created by the sender only after the socket connects, so
     * it stays null until then. Both are cleared by stop().
     */
    private SendRequestThread sendRequestThread;
    private ReceiveResponseThread receiveResponseThread;

    /**
     * Supplies scheme, host, port, path and query for the request and is also passed to cookie
     * processing.
     */
    private final Uri uri;
    /**
     * Used both as the TLS handshake timeout given to the socket factory and as the socket read
     * timeout, so a silent server ends a blocked read with SocketTimeoutException.
     */
    private int responseTimeout;

    /**
     * Request info for JSON formatting.
     */
    private byte[] requestInfoBytes;
    /**
     * When true, the request info travels in the Hound-Request-Info header and no request-info
     * chunk is sent; when false, its length goes in a header and it becomes the first body chunk.
     */
    private boolean sendRequestInfoInHttpHeader = false;

    /**
     * HTTP headers for the request.
     */
    private final Map<String, String> httpHeaders = new HashMap<>();

    /**
     * Serialises start(), the sender's creation of the receiver, and stop()'s interrupt-and-clear
     * of both thread references.
     */
    private final Object threadLock = new Object();
    /**
     * Set by stop(); both threads read it to end the audio loop, to keep timeouts and errors from
     * reaching the listener, and to withhold onResponse and onUpdate.
     */
    private volatile boolean stopped;
    /**
     * When true, responses and updates are parsed into full model objects and metadata parse
     * failures end the connection; when false, the listener gets raw strings with null model
     * objects.
     */
    private final boolean parseResponseUpdate;
    /**
     * True only when the request info flag is Boolean.TRUE; a null flag counts as false. It
     * enables reading the per-result final flags from the full response.
     */
    private final boolean isResultUpdateAllowed;
    /**
     * One flag per result, taken from the full response and updated by index from each
     * HoundUpdate. While it is null, areAllResultsFinal() reports true.
     */
    private List<Boolean> resultsAreFinal;
    /**
     * Set once a 2xx body has been processed without an exception; after that, neither thread
     * reports timeouts or errors to the listener.
     */
    private volatile boolean hasResults;

    /**
     * Assigned by the sender before it starts the receiver, so the receiver sees it through the
     * happens-before edge of Thread.start(). The receiver closes it in its finally block.
     */
    private Socket socket;

    /**
     * The sender reports audio bytes sent; the receiver asks it for a latency per partial
     * transcript, averaged over five samples.
     */
    private final PartialTranscriptionLatencyMonitor ptLatencyMonitor;

    /**
     * Taken just before connecting, so connect time counts toward the first-partial-transcript
     * time.
     */
    private long startTime;
    /**
     * Milliseconds from connect start to the first partial transcript; it is only logged.
     */
    private long totalTime;
    /**
     * Ensures the first-partial timing is computed and logged once per connection.
     */
    private boolean firstPartialTranscriptReceived;

    /**
     * Create http connection using the Socket class, to take advantage of SSLSession caching.
     *
     * @param config config
     */
    public HttpConnection(VoiceConnectionConfig config) {
        this.firstPartialTranscriptReceived = false;

        // Stays 0 when request info goes in a header, so the latency monitor then counts only the
        // 80-byte header estimate added below.
        int requestInfoBytesLength = 0;
        sendRequestInfoInHttpHeader = config.isSendRequestInfoInHttpHeader();

        parseResponseUpdate = config.isParseResponseUpdate();

        // Integer division truncates to whole seconds, e.g. 1234567 ms gives 1234. The same value
        // goes into both the request info and the auth headers so the two agree.
        long currentTimeMillis = System.currentTimeMillis();
        long searchTimestamp = currentTimeMillis / 1000;
        // Ensure timestamp sent to server is correct
        config.getRequestInfo().setTimeStamp(searchTimestamp);

        // are result updates allowed
        isResultUpdateAllowed =
                config.getRequestInfo().getResultUpdateAllowed() == Boolean.TRUE;

        // calculate authentication header values
        HoundAuthHelper houndAuthHelper = new HoundAuthHelper();
        // The auth headers are merged first, so any later put with the same header name replaces
        // the computed value.
        Map<String, String> headers = houndAuthHelper
                .setClientId(config.getClientId())
                .setClientKey(config.getClientKey())
                .setRequestId(config.getRequestId())
                .setUserId(config.getUserId())
                .setSearchTimestamp(searchTimestamp)
                .generateHeaders();
        httpHeaders.putAll(headers);

        uri = config.getEndpoint();
        responseTimeout = config.getReceivingTimeout();

        // Create the request info object with the requested partial transcript behaviour
        ObjectNode requestFormatted = HoundMapper.get().writeValueAsNode(config.getRequestInfo());
        // Overrides whatever value the serialised request info carried.
        requestFormatted.put("PartialTranscriptsDesired", true); // partial transcript  always enabled
        requestFormatted.put("ClientID", config.getClientId());

        // Each language setting is sent in both the JSON and a header; a null or empty value adds
        // neither.
        if (!TextUtils.isEmpty(config.getInputLanguageIetfTag())) {
            String inputLangIetfTag = config.getInputLanguageIetfTag();
            requestFormatted.put("InputLanguageIETFTag", inputLangIetfTag);
            httpHeaders.put("Hound-Input-Language-IETF-Tag", inputLangIetfTag);
        }

        if (!TextUtils.isEmpty(config.getInputLanguageEnglishName())) {
            String inputLangEngName = config.getInputLanguageEnglishName();
            requestFormatted.put("InputLanguageEnglishName", inputLangEngName);
            httpHeaders.put("Hound-Input-Language-English-Name", inputLangEngName);
        }

        // add additional settings
        RequestInfoExtras.append(requestFormatted);
        httpHeaders.put("User-Agent", Search.getUserAgent());
        // Records the finished JSON, extras included, through a static setter on
        // VoiceConnectionConfig rather than on this instance.
        VoiceConnectionConfig.setRequestInfoString(HoundMapper.get().writeValueAsString(requestFormatted));

        // Add RequestInfo excluding the Audio Field, in bytes
        // generate JSON Body Bytes or fill Request Info heaer
        if (sendRequestInfoInHttpHeader) {
            // ASCII-only serialisation matters because asciiBytes encodes every header as
            // US-ASCII, where any other character would become '?'.
            httpHeaders.put(
                    "Hound-Request-Info",
                    HoundMapper.get().writeValueAsAsciiOnlyString(requestFormatted));
            // The empty array keeps the field non-null although no request-info chunk is sent in
            // this mode.
            requestInfoBytes = new byte[0];
        } else {
            // send entire request info json and audio separately
            requestInfoBytes = HoundMapper.get().writeValueAsBytes(requestFormatted);
            // For example, a 350-byte JSON sets the length header to "350" and gives the latency
            // monitor a base of 350 + 80 = 430 bytes.
            requestInfoBytesLength = requestInfoBytes.length;
            httpHeaders.put("Hound-Request-Info-Length", Integer.toString(requestInfoBytes.length));
        }

        // Specify GZIP encoding only
        httpHeaders.put("Hound-Response-Accept-Encoding", "gzip");

        // Add overhead of estimated http header
        requestInfoBytesLength += 80;

        // create partial transcription latency monitor with 5 samples moving average
        this.ptLatencyMonitor = new PartialTranscriptionLatencyMonitor(5.0f, requestInfoBytesLength);

        // Unbounded, so the producer's puts never block; only the sender's take() waits.
        bufferQueue = new LinkedBlockingDeque<>();
    }

    @Override
    public void setListener(Listener listener) {
        // Affects only callbacks fired after the call.
        this.listener = listener;
    }

    @Override
    public void start() {
        if (showDebugLogs) Log.v(LOG_TAG, "start()");

        // The blocking connect happens on the sender thread, so start() returns at once.
        synchronized (threadLock) {
            sendRequestThread = new SendRequestThread();
            sendRequestThread.start();
        }
    }

    @Override
    public BlockingQueue<ByteBuffer> getAudioDataInputQueue() {
        // Returns the live queue: callers put audio ByteBuffers and finish with ByteOutput.STOP to
        // close the body.
        return bufferQueue;
    }

    @Override
    public boolean isRunning() {
        // Stays false until the socket has connected, because the receiver thread only exists from
        // then on.
        return !stopped &&
                sendRequestThread != null && sendRequestThread.isAlive() &&
                receiveResponseThread != null && receiveResponseThread.isAlive();
    }

    @Override
    public void stop() {
        if (showDebugLogs) Log.v(LOG_TAG, "stop() called: stopped=" + stopped + ", hasResults=" + hasResults);

        // Set before the interrupts, so a thread that catches the interruption already sees
        // stopped and stays silent.
        stopped = true;
        synchronized (threadLock) {
            if (sendRequestThread != null) {
                // Interrupting wakes the sender from bufferQueue.take(). A blocking
                // java.net.Socket read is not interruptible, so the receiver notices only at its
                // Thread.interrupted() checks, at the read timeout, or when the stream ends.
                sendRequestThread.interrupt();
                sendRequestThread = null;
            }
            if (receiveResponseThread != null) {
                receiveResponseThread.interrupt();
                receiveResponseThread = null;
            }
        }
    }

    /**
     * Examples: [true, true] gives true, [true, false] gives false, an empty list or null gives
     * true.
     */
    private boolean areAllResultsFinal() {
        if (resultsAreFinal == null) {
            // if results are null, consider them final
            return true;
        }

        for (Boolean value : resultsAreFinal) {
            if (!value) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the whole request body. It starts the receiver once connected, so responses can be
     * read while audio is still being sent.
     */
    private class SendRequestThread extends Thread {

        public SendRequestThread() {
            super("SendRequestThread");
        }

        @Override
        public void run() {
            Log.i(LOG_TAG, "Start of request thread");

            // Counts audio payload only, excluding the chunk framing and the request-info chunk.
            int audioBytesSent = 0;
            try {
                // connect to endpoint (include connect time in partial transcript latency calculations)
                NetworkPerfTestLog.writeToLogFile(uri.getScheme() + " connecting ");
                startTime = System.currentTimeMillis();

                // create socket to take advantage of session reuse
                socket = createSocket(uri.getScheme(), uri.getHost(), getPort(uri), responseTimeout);
                Log.i(LOG_TAG, "Connection established");

                long finishTime = System.currentTimeMillis();
                long connectTime = finishTime - startTime;
                NetworkPerfTestLog.writeToLogFile(uri.getScheme() + " connected : " + connectTime + " ms");

                // set read timeout
                socket.setSoTimeout(responseTimeout);

                // start thread to read the response
                synchronized (threadLock) {
                    // Started before anything is written, and only after the socket field is
                    // assigned, because the receiver reads from that socket.
                    receiveResponseThread = new ReceiveResponseThread();
                    receiveResponseThread.start();
                }

                // add cookies to header
                HttpUtil.attachCookies(httpHeaders);

                // get socket output stream
                OutputStream out = socket.getOutputStream();

                // send http header
                byte[] httpRequest = createHttpRequest(httpHeaders, uri);
                // createHttpRequest also adds Host, Accept-Encoding and Transfer-Encoding entries
                // to the shared httpHeaders map.
                out.write(httpRequest);
                Log.i(LOG_TAG, "HTTP Header sent");

                if (!sendRequestInfoInHttpHeader) {
                    // send request info json
                    byte[] requestInfoChunk = createHttpChunk(requestInfoBytes);
                    // The request info is the first chunk and goes out before any audio.
                    out.write(requestInfoChunk);
                    Log.i(LOG_TAG, "Request Info chunk sent");
                }

                // audio data
                int size;
                // The buffer is flushed whenever it reaches 216 bytes, so it holds under 216 bytes
                // before each put; any audio buffer up to 8192 - 215 = 7977 bytes therefore fits.
                // A larger one throws BufferOverflowException, which is reported as a connection
                // error.
                ByteBuffer buffer = ByteBuffer.allocate(8192);
                try {
                    // Thread.interrupted() clears the interrupt flag as it tests it.
                    while (!Thread.interrupted() && !stopped) {
                        // Blocks until audio or STOP arrives; an interrupt here raises
                        // InterruptedException.
                        ByteBuffer audioData = bufferQueue.take();
                        // The sentinel is compared by identity and is not released to the pool.
                        if (audioData == ByteOutput.STOP) {
                            break;
                        }
                        // Copies the source's remaining bytes and advances its position to its
                        // limit, which the debug log then reports as the size.
                        buffer.put(audioData);
                        if (showDebugLogs) Log.v(LOG_TAG, "Audio bytes added: size="+audioData.position()+"; queue size="+buffer.position());

                        // The source buffer is returned to the pool only after its bytes have been
                        // copied.
                        ByteBufferPool.getInstance().releaseBuffer(audioData);
                        // Example: 100-byte buffers leave 100 and then 200 bytes buffered, and the
                        // third brings the total to 300, sent as one chunk with size line "12c".
                        if (buffer.position() >= MIN_HTTP_CHUNK_SIZE) {
                            size = buffer.position();
                            audioBytesSent += size;
                            // ByteBuffer.allocate gives a backing array starting at offset 0, so
                            // bytes 0 to size-1 are exactly the buffered audio.
                            byte[] audioDataBytes = createHttpChunk(buffer.array(), 0, size);
                            out.write(audioDataBytes);

                            // calculate partial transcription latency monitor bytes sent
                            ptLatencyMonitor.audioDataSent(size);

                            if (showDebugLogs) Log.v(LOG_TAG, "Audio chunk sent; size=" + size);
                            // Resets position to 0 so accumulation restarts for the next chunk.
                            buffer.clear();
                        }
                    }
                } catch (InterruptedException e) {
                    // interrupted while stopping: the buffered audio is still flushed below
                    if (!stopped) {
                        // An interruption without stop() is rethrown and reported through the
                        // generic handler below.
                        throw e;
                    }
                }

                // if there any audio data left, send as chunk
                if (buffer.position() > 0) {
                    // Sends what is left, which is under 216 bytes or whatever was buffered when
                    // STOP or stop() arrived, as a final smaller chunk before the terminating
                    // chunk.
                    size = buffer.position();
                    audioBytesSent += size;
                    byte[] audioDataBytes = createHttpChunk(buffer.array(), 0, size);
                    out.write(audioDataBytes);

                    // calculate partial transcription latency monitor bytes sent
                    ptLatencyMonitor.audioDataSent(size);

                    if (showDebugLogs) Log.v(LOG_TAG, "Last audio chunk sent; size=" + size);
                    buffer.clear();
                }

                // last chunk
                out.write(createLastHttpChunk());
            } catch (final SocketTimeoutException e) {
                // After stop() or a successful response, a write failure is expected and is
                // dropped silently.
                if (!stopped && !hasResults) {
                    Log.e(LOG_TAG, "Timeout on request thread", e);
                    if (listener != null) {
                        listener.onConnectionTimeout(e);
                    }
                }
            } catch (final Exception e) {
                // Covers connect failures, write IOExceptions, buffer overflow and a rethrown
                // interruption.
                if (!stopped && !hasResults) {
                    Log.e(LOG_TAG, "Error sending request", e);
                    if (listener != null) {
                        listener.onConnectionError(e);
                    }
                }
            } finally {
                Log.i(LOG_TAG, "End of request thread; audioBytesSent=" + audioBytesSent +
                        ", stopped=" + stopped +
                        ", hasResults=" + hasResults);
            }
        }
    }

    /**
     * Reads everything the server sends on the shared socket and closes that socket when it
     * finishes, whatever the outcome.
     */
    private class ReceiveResponseThread extends Thread {

        public ReceiveResponseThread() {super("ReceiveResponseThread");}

        @Override
        public void run() {
            Log.i(LOG_TAG, "Start of response thread");

            try {
                // construct response processor using socket input stream
                HttpTransportMetricsImpl metrics = new HttpTransportMetricsImpl();
                // The same session buffer is passed on to the body readers, so bytes it already
                // pulled in while parsing headers are not lost.
                SessionInputBufferImpl buffer = new SessionInputBufferImpl(metrics, 2048);
                buffer.bind(socket.getInputStream());

                // read http response
                DefaultHttpResponseParser parser = new DefaultHttpResponseParser(buffer);
                // Blocks until the status line and headers arrive, bounded by the socket read
                // timeout.
                HttpResponse response = parser.parse();

                int responseCode = response.getStatusLine().getStatusCode();
                Log.i(LOG_TAG, "HTTP response received; statusCode=" + responseCode);
                NetworkPerfTestLog.writeToLogFile(uri.getScheme() + " received response, status code = " + responseCode);

                // check status code
                if (responseCode >= 200 && responseCode < 300) {
                    // success
                    if (showDebugLogs) {
                        Log.d(LOG_TAG, "Headers:");
                        for (Header header : response.getAllHeaders()) {
                            Log.d(LOG_TAG, "  " + header.getName() + ": " + header.getValue());
                        }
                    }

                    // process cookies from the response
                    HttpUtil.processCookies(uri, response);

                    // is response in chunked encoding?
                    if (HttpUtil.isResponseInChunkedEncoding(response)) {
                        // Chunked bodies carry transcripts, the response and updates; any other
                        // body holds a single response.
                        handleChunkedEncoding(response, buffer);
                    } else {
                        handleContentByLength(response, buffer);
                    }

                    // Reached only when the body handlers return without throwing, so a truncated
                    // or non-final stream leaves hasResults false.
                    hasResults = true;
                } else {
                    // error
                    String message = getEntityMessage(response, buffer).trim();
                    // A 403 becomes AuthenticationException and any other non-2xx code becomes
                    // HttpErrorException, both with the trimmed body text; the catch below passes
                    // them to onConnectionError unless stopped.
                    if (responseCode == 403) {
                        throw new AuthenticationException(responseCode, message);
                    } else {
                        throw new HttpErrorException(responseCode, message);
                    }
                }
            } catch (final SocketTimeoutException e) {
                if (!stopped && !hasResults) {
                    Log.e(LOG_TAG, "Timeout on response thread", e);
                    if (listener != null) {
                        listener.onConnectionTimeout(e);
                    }
                }
            } catch (final Exception e) {
                if (!stopped && !hasResults) {
                    Log.e(LOG_TAG, "error with the response", e);
                    if (listener != null) {
                        listener.onConnectionError(e);
                    }
                }
            } finally {
                // close socket
                if (socket != null) {
                    // Closing the socket also makes any write still pending in the sender fail.
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Error closing socket", e);
                    }
                }

                Log.i(LOG_TAG, "End of response thread; stopped=" + stopped +
                        ", hasResults=" + hasResults +
                        ", allResultsFinal=" + areAllResultsFinal());
            }
        }

        /**
         * Reads the body in three phases: partial transcripts until a chunk does not parse as one,
         * then the full response, then updates until the stream ends. The IdentityInputStream
         * passes raw bytes, so ChunkedEncodingParser decodes the chunk framing itself.
         */
        private void handleChunkedEncoding(HttpResponse response, SessionInputBufferImpl buffer)
                throws IOException, ParseException, InterruptedException {
            if (showDebugLogs) Log.d(LOG_TAG, "handleChunkedEncoding");

            // process response
            IdentityInputStream chunkedStream = new IdentityInputStream(buffer);
            ChunkedEncodingParser parser = new ChunkedEncodingParser(chunkedStream);

            // Marks that the chunk ending the transcript phase failed to parse as a
            // PartialTranscript and is handled as the response.
            boolean receivedPartialFailure = false;

            String content;
            while ((content = parser.readNext()) != null) {
                // Interruption is checked only between chunks, since reads themselves are not
                // interruptible.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                try {
                    // A ParseException from this call is what separates the response from
                    // transcripts.
                    PartialTranscript partialTranscript =
                            HoundMapper.get().read(content, PartialTranscript.class);

                    // update partial transcription latency monitor and calculate latency
                    long ptLatency = ptLatencyMonitor.getLatency(partialTranscript);

                    if (showDebugLogs)
                        Log.d(LOG_TAG, "Partial transcription received: \"" + content + "\"");

                    if (!firstPartialTranscriptReceived) {
                        firstPartialTranscriptReceived = true;

                        long finishTime = System.currentTimeMillis();
                        totalTime = finishTime - startTime;
                        NetworkPerfTestLog.writeToLogFile(uri.getScheme() + " got first partial transcript : " + totalTime + " ms");
                    }

                    // Pairs the transcript with the latency the monitor computed for it, so the
                    // listener sees both.
                    MonitoredPartialTranscript monitoredPartialTranscript
                            = new MonitoredPartialTranscript(partialTranscript, ptLatency);
                    listener.onPartialTranscript(monitoredPartialTranscript);

                    // Stays in the transcript phase for the next chunk.
                    continue;
                } catch (ParseException ignored) {
                    // this wasn't partial transcript, this may be server error so capture it
                    // and process it as last response
                    receivedPartialFailure = true;
                }

                // content will be last response from server or will be a partial failure response,
                // in both the case it will be terminating response, break from here
                break;
            }

            // if content is null then the stream ended before a response arrived
            if (content == null) {
                // This IOException reaches onConnectionError, because hasResults is still false at
                // this point.
                throw new IOException("Unexpected end of stream!");
            }

            // unless the last content failed to parse as a partial transcript, read the next chunk
            if (!receivedPartialFailure) {
                content = parser.readNext();
            }

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Uses the parser's binary form of the current chunk, because the body may be gzipped
            // and the string form is not decompressed here.
            InputStream contentStream = new ByteArrayInputStream(parser.getBinaryResponse().toByteArray());
            if (showDebugLogs){
            	// Resetting the tag starts the response timings from this point.
            	PerformanceUtil.resetTag(PERF_TAG);
            	PerformanceUtil.logTime(PERF_TAG, "received response, size=" + contentStream.available());
            }

            // process get HoundResponse
            boolean gzipped = HttpUtil.isResponseGzipped(response);
            // The gzip decision comes once from the HTTP headers and is applied to the response
            // and to every later update.
            handleHoundResponse(contentStream, gzipped);

            // if all results have already been received, skip processing incremental updates
            if (areAllResultsFinal()) {
                // Also returns when resultsAreFinal is still null, i.e. when result updates are
                // not allowed or the response carried no flags.
                return;
            }

            // process incremental HoundUpdate responses
            while ((content = parser.readNext()) != null) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // get stream for the Update Response
                if (showDebugLogs) Log.d(LOG_TAG, "HoundUpdate: "+ content);
                // Each update chunk is wrapped from the parser's binary form, for the same gzip
                // reason as the response.
                contentStream = new ByteArrayInputStream(parser.getBinaryResponse().toByteArray());
                if (showDebugLogs){
                	PerformanceUtil.logTime(PERF_TAG, "received update, size=" + contentStream.available());
            	}

                // process get HoundUpdate Response
                handleHoundUpdate(contentStream, gzipped);
            }

            // all chunks are read, if all results are final then we treat this as a successful
            // connection, otherwise connection was terminated somehow
            if (!areAllResultsFinal()) {
                // Example: flags [true, false] at end of stream throw here, and since hasResults
                // is not yet set the listener gets onConnectionError.
                throw new IOException("Connection closed by server while not all results are final");
            }
        }

        /**
         * Handles a non-chunked body as one response, with no transcripts or updates.
         */
        private void handleContentByLength(
                HttpResponse response,
                SessionInputBufferImpl buffer) throws IOException, ParseException {
            if (showDebugLogs) Log.d(LOG_TAG, "handleContentByLength");

            // get content length
            Integer length = HttpUtil.getContentLength(response);
            InputStream inputStream;
            // With Content-Length, reading stops after that many bytes; without it, reading
            // continues until the server closes the stream.
            if (length != null) {
                inputStream = new ContentLengthInputStream(buffer, length);
            } else {
                inputStream = new IdentityInputStream(buffer);
            }
            
            if (showDebugLogs){
            	PerformanceUtil.resetTag(PERF_TAG);
            	PerformanceUtil.logTime(PERF_TAG, "received response, contentLength=" + length);
            }
            
            // The gzip flag comes from the response headers, as in the chunked path.
            handleHoundResponse(inputStream, HttpUtil.isResponseGzipped(response));
        }

        /**
         * Decodes one full response, optionally parses it, refreshes the final flags, then
         * notifies the listener with the parsed object, the raw text and the completion state.
         */
        private void handleHoundResponse(InputStream inputStream, boolean gzipped)
                throws IOException, ParseException {
            // create intercept stream for logging
            ByteArrayOutputStream copy = null;
            // The copy records bytes as they are read, before gunzipping, and is used only to dump
            // content after a failure.
            if (showDebugLogs) {
                copy = new ByteArrayOutputStream();
                inputStream = Utils.interceptInputStream(inputStream, copy);
            }

            // create a gzip stream if response is zipped
            InputStream stream = inputStream;
            if (gzipped) {
                try {
                    // The GZIPInputStream constructor reads the gzip header at once, so a body
                    // that is not gzip fails here instead of later.
                    stream = new GZIPInputStream(inputStream);
                } catch (Exception e) {
                    Log.w(LOG_TAG ,"failed decoding gzip content", e);
                    if (showDebugLogs) {
                        Log.d(LOG_TAG, "Content:\n" +
                                Utils.readInputStream(
                                        new ByteArrayInputStream(copy.toByteArray())
                                )
                        );
                    }

                    // Rethrown after logging, so the failure reaches the outer handler and the
                    // listener.
                    throw e;
                }
            }

            // copy stream to a string
            String content = Utils.readInputStream(stream);
            if (showDebugLogs){
            	PerformanceUtil.logTime(PERF_TAG, "raw response received, size=" + content.length() + "; was gzipped? " + gzipped);
            	}
            
            Log.i(LOG_TAG, "Raw response received");

            // fill HoundResponse and pass it to listener
            HoundResponse houndResponse = null;
            // When false, houndResponse stays null and only the raw content reaches the listener.
            if (parseResponseUpdate) {
                try {
                    houndResponse = HoundMapper.get().read(content, HoundResponse.class);
                    if (showDebugLogs){
                    	PerformanceUtil.logTime(PERF_TAG, "HoundResponse populated");
                    	}
                    
                } catch (ParseException e) {
                    if (showDebugLogs) {
                        // The dump shows the bytes as received, so a gzipped body appears
                        // compressed.
                        Log.d(LOG_TAG, "Content:\n" +
                                Utils.readInputStream(
                                        new ByteArrayInputStream(copy.toByteArray())
                                )
                        );
                    }

                    throw e;
                }
            }

            // if result updates are allowed in RequestInfo then try to extract
            // result metadata
            if (isResultUpdateAllowed) {
                try {
                    // try to populate result metadata only
                    HoundResponseLight response = HoundMapper.get().read(content, HoundResponseLight.class);
                    if (showDebugLogs){
                    	PerformanceUtil.logTime(PERF_TAG, "HoundResponseLight populated");
                    	}
                    
                    if (response.resultsAreFinal != null) {
                        resultsAreFinal = response.resultsAreFinal;
                    }
                } catch (Exception e) {
                    // when the full HoundResponse is parsed, failing to read the result metadata
                    // is an error that terminates this connection; otherwise it is only logged
                    if (parseResponseUpdate) {
                        // For example, with parseResponseUpdate true, a metadata read failure
                        // propagates and ends the connection with an error.
                        throw e;
                    } else {
                        if (showDebugLogs){
                        	Log.w(LOG_TAG, "unable to HoundResponseLight");
                        }
                    }
                }
            }

            // Computed after the flags are refreshed, so the listener learns whether updates may
            // still follow.
            boolean allResultsFinal = areAllResultsFinal();

            if (showDebugLogs) Log.d(LOG_TAG, "are all results final?  " + allResultsFinal);

            // pass message to listener
            if (!stopped && listener != null) {
                // Withheld once stop() has set stopped.
                listener.onResponse(houndResponse, content, allResultsFinal);
            }
        }

        /**
         * Decodes one incremental update, optionally parses it, sets the final flag for the result
         * it names, then notifies the listener.
         */
        private void handleHoundUpdate(InputStream inputStream, boolean gzipped)
                throws IOException, ParseException {
            // create a gzip stream if response is zipped
            InputStream stream = inputStream;
            if (gzipped) {
                // Not guarded, so a bad gzip header propagates directly as an IOException.
                stream = new GZIPInputStream(inputStream);
                if (showDebugLogs) {
                    // intercept the stream again to print during the debugging;
                    // note this should only be visible until the input stream is read.
                    StringBuilder builder = new StringBuilder();
                    stream = Utils.interceptInputStream(stream, builder);
                    PerformanceUtil.logTime(PERF_TAG, "unzipped response update, size=" + builder.length());
            	}
            }

            // copy stream to a string
            String content = Utils.readInputStream(stream);

            if (showDebugLogs){
            	PerformanceUtil.logTime(PERF_TAG, "raw update received");
            	}
            
            Log.i(LOG_TAG, "Raw update received");

            HoundUpdate houndUpdate = null;
            // When true, a parse failure here is not caught and ends the connection.
            if (parseResponseUpdate) {
                // fill HoundUpdate and pass it to listener
                houndUpdate = HoundMapper.get().read(content, HoundUpdate.class);
                if (showDebugLogs){
                	PerformanceUtil.logTime(PERF_TAG, "HoundUpdate populated");
                	}
            }

            // Example: flags [false, false] and an update with index 1 and isFinal true give
            // [false, true]. An out-of-range index or null flags throw and are handled below.
            try {
                // fill HoundUpdateLight to get index and final status
                HoundUpdateLight houndUpdateLight =
                        HoundMapper.get().getObjectMapper().readValue(content, HoundUpdateLight.class);

                if (showDebugLogs) {
                    PerformanceUtil.logTime(PERF_TAG, "HoundUpdateLight populated");
                }

                // update the final status of this result
                resultsAreFinal.set(houndUpdateLight.index, houndUpdateLight.isFinal);
            } catch (Exception e) {
                // Same policy as the response path: fatal when full parsing is on, otherwise only
                // logged.
                if (parseResponseUpdate) {
                    throw e;
                } else {
                    if (showDebugLogs) {
                        Log.w(LOG_TAG, "unable to parse HoundUpdateLight");
                    }
                }
            }

            boolean allResultsFinal = areAllResultsFinal();
            if (showDebugLogs) Log.d(LOG_TAG, "are all results final?  " + allResultsFinal);

            // pass message to listener
            if (!stopped && listener != null) {
                // Withheld after stop(); houndUpdate is null when parseResponseUpdate is false.
                listener.onUpdate(houndUpdate, content, allResultsFinal);
            }
        }

        /**
         * Reads an error body as text for the exception message, using the same length and gzip
         * handling as the success path but no chunk decoding.
         */
        private String getEntityMessage(HttpResponse response, SessionInputBufferImpl buffer) throws IOException {
            // get content length
            Integer length = HttpUtil.getContentLength(response);
            InputStream inputStream;
            if (length != null) {
                inputStream = new ContentLengthInputStream(buffer, length);
            } else {
                inputStream = new IdentityInputStream(buffer);
            }

            if (HttpUtil.isResponseGzipped(response)) {
                // Gzip is decided by the response headers; the body is read to the end of its
                // length or to stream close.
                inputStream = new GZIPInputStream(inputStream);
            }
            String message = Utils.readInputStream(inputStream);

            return message;
        }
    }

    /**
     * https uses the platform SSL factory with the shared session cache so later connections can
     * resume TLS sessions, and the timeout there is the handshake timeout. Any other scheme gets a
     * plain Socket, whose constructor connects with no timeout.
     */
    private static Socket createSocket(String scheme, String host, int port, int timeout) throws Exception {
        Socket socket;

        // use socket factory to get session re-use
        if ("https".equalsIgnoreCase(scheme)) {
            socket = SSLCertificateSocketFactory.getDefault(timeout, Search.getSSLSessionCache()).createSocket(host, port);
        } else {
            socket = new Socket(host, port);
        }

        return socket;
    }

    private static int getPort(Uri uri) {
        int port;

        if (uri.getPort() == -1) {
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                port = 443;
            } else {
                port = 80;
            }
        } else {
            port = uri.getPort();
        }

        return port;
    }

    /**
     * Adds Host, Accept-Encoding and Transfer-Encoding to the passed map, then writes the request
     * line, one line per header and a blank line. Example: path /p with query a=1 gives "POST
     * /p?a=1 HTTP/1.1".
     */
    private static byte[] createHttpRequest(Map<String, String> httpHeaders, Uri uri) throws IOException {
        httpHeaders.put("Host", uri.getAuthority());
        httpHeaders.put("Accept-Encoding", "gzip");
        // The body length is unknown while audio streams, so chunked framing is used.
        httpHeaders.put("Transfer-Encoding", "chunked");

        ByteArrayOutputStream builder = new ByteArrayOutputStream();

        // line 1
        StringBuilder line = new StringBuilder();
        line.append("POST ");
        line.append(uri.getEncodedPath());

        String query = uri.getEncodedQuery();
        // The "?" is written only when a non-empty encoded query exists.
        if (!TextUtils.isEmpty(query)) {
            line.append("?");
            line.append(query);
        }

        line.append(" HTTP/1.1");
        builder.write(asciiBytes(line.toString()));
        builder.write(CRLF);

        // headers
        for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
            // HashMap iteration order is unspecified, so headers come out in no fixed order; HTTP
            // does not depend on it.
            line = new StringBuilder();
            line.append(entry.getKey());
            line.append(": ");
            line.append(entry.getValue());

            builder.write(asciiBytes(line.toString()));
            builder.write(CRLF);
        }

        // end of header
        builder.write(CRLF);

        return builder.toByteArray();
    }

    private static byte[] createHttpChunk(byte[] bytes) throws IOException {
        return createHttpChunk(bytes, 0, bytes.length);
    }

    /**
     * Frames bytes off to off+len as one chunk: hex length, CRLF, data, CRLF. Example: len 300
     * gives "12c\r\n" followed by 300 bytes and "\r\n".
     */
    private static byte[] createHttpChunk(byte[] bytes, int off, int len) throws IOException {
        byte[] lengthLine = asciiBytes(Integer.toHexString(len));

        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        builder.write(lengthLine);
        builder.write(CRLF);
        builder.write(bytes, off, len);
        builder.write(CRLF);

        return builder.toByteArray();
    }

    /**
     * A zero-length chunk, "0\r\n\r\n", marks the end of the chunked body with no trailers.
     */
    private static byte[] createLastHttpChunk() throws IOException {
        return createHttpChunk(new byte[0]);
    }

    private static byte[] asciiBytes(String s) {
        // Characters outside US-ASCII become '?', which is why the header form of the request info
        // is serialised ASCII-only.
        return s.getBytes(Charsets.US_ASCII);
    }
}
