package com.branoro.iot.sdk;

import java.util.concurrent.ExecutorService;

/**
 * Sends requests that the caller has already signed and hands the reply to a TaskListener; the
 * reply body is in getRawData().
 */
public class HttpClient {
    public final ExecutorService executor;

    public HttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The request goes out with no session id; postWithSession is the variant that adds one.
     */
    public <T> WanResult<T> post(ApiRequest request, Object extra, TaskListener<T> listener) {
        return send(request, "POST", null, listener);
    }

    public <T> WanResult<T> get(ApiRequest request, Object extra, TaskListener<T> listener) {
        return send(request, "GET", null, listener);
    }

    public <T> WanResult<T> postWithSession(ApiRequest request, Object extra, TaskListener<T> listener) {
        // The session id is read when the request is sent, not when this client is built.
        return send(request, "POST", SdkConfig.getInstance().getSessionId(), listener);
    }

    public <T> WanResult<T> getWithSession(ApiRequest request, Object extra, TaskListener<T> listener) {
        return send(request, "GET", SdkConfig.getInstance().getSessionId(), listener);
    }

    public <T> WanResult<T> send(final ApiRequest request, final String method, final String session,
                                 TaskListener<T> listener) {
        // Each request gets a fresh task, so no two requests share parser or listener state.
        HttpTaskHelper<T> task = new HttpTaskHelper<T>() {
            @Override
            public ApiResponse<T> call() {
                // only the errorCode is read; the caller takes the body from getRawData()
                JsonResponse<T> parser = new JsonResponse<>(null);
                return ApiCall.send(request, parser, method, null, session);
            }
        };
        // This overrides the shared cached pool that HttpTaskHelper picks by default.
        task.executor = executor;
        return task.execute(listener);
    }
}
