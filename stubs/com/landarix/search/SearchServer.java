/*
 * Stand-in for the voice/text search server (the vendor's speech recognition and language service,
 * which is not rebuilt). A plain HTTP server on 127.0.0.1 that answers the two paths the
 * com.landarix client posts to. It recognises no speech and understands no language:
 * - a text query (/v1/text?query=...) is answered with a ClientMatchCommand whose transcription is
 *   the query itself, so the chat hands the text on to its backend (a blank query gets a
 *   NoResultCommand);
 * - an audio query (/v1/audio: the request info JSON, a WAV header and PCM, chunked) is read to its
 *   end and answered, one JSON message per chunk, with a partial transcript and then the same
 *   response, both carrying the transcription the server was started with.
 *
 * Start: java com.landarix.search.SearchServer <port> <transcription>, then point the client at it
 * with Search.setEndpointBase("http://127.0.0.1:<port>").
 */
package com.landarix.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class SearchServer {
    /** Size of the canonical WAV header the client puts before the PCM. */
    static final int WAV_HEADER_SIZE = 44;

    final String transcription;
    final HttpServer server;

    public SearchServer(int port, String transcription) throws IOException {
        this.transcription = transcription;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SearchServer search = new SearchServer(Integer.parseInt(args[0]), args[1]);
        search.start();
        System.out.println("Search server stand-in on http://127.0.0.1:" + search.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        // the whole upload: the request info, and for audio the WAV header and the PCM behind it
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/v1/text":
                    send(exchange, 200, response(query(exchange.getRequestURI().getRawQuery())).toString());
                    break;
                case "/v1/audio": {
                    String infoLength = exchange.getRequestHeaders().getFirst("Hound-Request-Info-Length");
                    int audioStart = infoLength == null ? 0 : Integer.parseInt(infoLength);
                    JSONObject partial = new JSONObject().put("PartialTranscript", transcription)
                            .put("DurationMS", durationMs(body, audioStart));
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    // chunked: each flush sends one message as a chunk of its own
                    exchange.sendResponseHeaders(200, 0);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(partial.toString().getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        out.write(response(transcription).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                }
                default:
                    send(exchange, 404, "unknown path");
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, e.toString());
        }
    }

    /** The query parameter of a text search, "" when it has none. */
    static String query(String rawQuery) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("query=")) {
                    return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Milliseconds of audio behind the WAV header, by the byte rate the header gives. */
    static long durationMs(byte[] body, int audioStart) {
        if (body.length < audioStart + WAV_HEADER_SIZE) {
            return 0;
        }
        int byteRate = ByteBuffer.wrap(body, audioStart + 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        long pcmBytes = body.length - audioStart - WAV_HEADER_SIZE;
        return byteRate <= 0 ? 0 : pcmBytes * 1000 / byteRate;
    }

    /** The final response for a heard or typed text: the text as transcription, matched or not. */
    static JSONObject response(String text) throws JSONException {
        String kind = text.trim().isEmpty() ? "NoResultCommand" : "ClientMatchCommand";
        return new JSONObject().put("Status", "OK")
                .put("AllResults", new JSONArray().put(new JSONObject().put("CommandKind", kind)))
                .put("Disambiguation", new JSONObject().put("ChoiceData",
                        new JSONArray().put(new JSONObject().put("Transcription", text))));
    }

    static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8"
                : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
