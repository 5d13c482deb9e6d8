/*
 * Sends a DataPacket over a DeviceConnection on a background executor and delivers the outcome
 * through an AsyncOperation. sendWithResponse wraps a RequestTask in an AsyncTask whose background
 * step calls RequestTask.call. That call builds a LanFrame, sends it, and for encrypted requests
 * registers as a listener and blocks until a matching frame, a disconnect or the timeout. Each
 * outcome becomes a LanResponse: 0 on success, -102 on timeout, -103 when parsing fails, and -104
 * when the link dropped while waiting. Code -101 covers a missing connection, an illegal frame, a
 * failed send or any other exception.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * TransportHelper provides convenient interfaces for route transport.
 */

public class TransportHelper {

    private static final String TAG = "TransportHelper";
    /**
     * Runs each request's AsyncTask, so requests overlap only as far as this executor allows.
     */
    public final Executor executor;

    public TransportHelper(Executor executor) {
        this.executor = executor;
    }

    /**
     * Transport message to route and expect response frame.
     *
     * @param connection The route which transport message to.
     * @param payload  The message frame.
     * @param <T> The type of response result.
     * @return The tansport task result.
     */
    public <T> AsyncOperation<T> sendWithResponse(final DeviceConnection connection, DataPacket payload,
                                      ParsedRequest<T> resultResolver, LanResponseCallback<T> callback) {

        SdkLogger.logDebug(TAG, "Transport data need response");
        // The AsyncOperation is returned at once. Results reach it from onPostExecute, which
        // AsyncTask runs on the main thread.
        final RequestTask<T> request = new RequestTask<T>(connection, payload, resultResolver);
        final AsyncOperation<T> result = new AsyncOperation<T>();
        AsyncTask<Void, Bundle, LanResponse<T>> task = new AsyncTask<Void, Bundle, LanResponse<T>>() {

            @Override
            public LanResponse<T> doInBackground(Void... params) {
                LanResponse<T> rsp = null;
                try {
                    rsp = request.call();
                } catch (TimeoutException e) {
                    SdkLogger.logError(TAG, e.toString());
                    rsp = new LanResponse<T>(-102, "Timeout", null);

                } catch (Exception e) {
                    SdkLogger.logError(TAG, e.toString());
                    rsp = new LanResponse<T>(-101, "Transport failed", null);
                }
                // A cancelled task returns null. AsyncTask then calls onCancelled instead of
                // onPostExecute, and onCancelled cancels the operation.
                return isCancelled() ? null : rsp;
            }

            @Override
            public void onCancelled() {
                result.cancel();
            }

            @Override
            public void onPostExecute(LanResponse<T> result1) {
                if (result1 != null) {
                    result.dispatchResult(result1);
                }
            }

            @Override
            public final void onProgressUpdate(Bundle... values) {
                if (values != null && values.length > 0)
                    result.dispatchProgress(values[0]);
            }
        };
        // The task and callback are attached before executeOnExecutor, so a result cannot reach
        // the operation before they are set.
        result.setTask(task);
        result.setCallback(callback);
        task.executeOnExecutor(executor);
        return result;
    }

    /**
     * Performs one send and, for encrypted requests, waits for the reply. The latch and the
     * waiting flag decide whether listener callbacks count.
     */
    public class RequestTask<T> implements Callable<LanResponse<T>>, DeviceConnection.ConnectionListener, DeviceConnection.FrameListener {

        public final DataPacket request;
        public final boolean awaitResponse;
        public final ParsedRequest<T> resolver;
        public final DeviceConnection connection;
        public CountDownLatch latch; // may be null.
        public LanFrame response; // init on request task end.
        /**
         * messageId and waiting are volatile because call writes them on the worker thread while
         * listener callbacks can read them from other threads.
         */
        public volatile int messageId;
        public volatile boolean waiting;

        public RequestTask(DeviceConnection connection, DataPacket request, ParsedRequest<T> resolver) {
            this.connection = connection;
            this.request = request;
            this.resolver = resolver;
            // Only encrypted requests wait for a reply; all others succeed as soon as the frame is
            // sent.
            this.awaitResponse = request.isEncrypted();
            // This is only the starting value. call replaces it with the id from LanFrame.create
            // and writes that id back to the request.
            this.messageId = request.getSessionId();
        }

        @Override
        public LanResponse<T> call() throws InterruptedException, TimeoutException {

            if (connection == null || !connection.isConnected()) {
                return buildResult(-101, "Device not connected!", null);
            } else {
                SdkLogger.logInfo(TAG, "Transport buildDatagram:(" + "["+ByteUtils.toHex(request.getPayload())+"],"
                        +(int) request.getCommand()+" , "
                        +request.getSessionId()+","
                        +request.getDeviceId()+","
                        +request.isValid()+","
                        +request.getNeedsAck()
                        +")"
                        );

                // A null frame from LanFrame.create ends the request with -101 before any listener
                // is registered.
                LanFrame frame = LanFrame.create(request.getPayload(), request.getCommand(), request.getSessionId(), request.getDeviceId(),
                        request.isValid(), request.getNeedsAck());
                if(frame == null){
                    SdkLogger.logError(TAG,"Transport device datagram illegal!");
                    return buildResult(-101, "Datagram illegal", null);
                }
                messageId = frame.getMessageId();
                request.setSessionId(messageId);
                SdkLogger.logInfo(TAG, "Transport datagram: [" + ByteUtils.toHex(frame.getBytes()) + "] messageID: " + messageId);
                if (awaitResponse) {
                    // Listens before sending, so a reply that comes back at once is not missed.
                    latch = new CountDownLatch(1);
                    connection.addConnectionListener(this);
                    connection.addFrameListener(this);
                    waiting = true;
                }
                // A positive return counts as sent. Any other value removes the listeners and
                // yields -101.
                int result = connection.sendFrame(frame);
                if (result > 0) {
                    if (awaitResponse) {
                        try {
                            // A matching frame and a disconnect both release the latch. On
                            // timeout, the TimeoutException leaves call after the finally block
                            // unregisters, and doInBackground maps it to -102.
                            if (!latch.await(request.getTimeout(), TimeUnit.MILLISECONDS)) {
                                throw new TimeoutException("RequestTimeout");
                            }
                            // The connection state tells the two releases apart: still connected
                            // means onFrame supplied the response, otherwise the result is -104.
                            if (connection.isConnected()) {
                                return buildResult(0, "Success", response);
                            } else {
                                return buildResult(-104,
                                        "Device disconnected", null);
                            }
                        } finally {
                            connection.removeConnectionListener(this);
                            connection.removeFrameListener(this);
                            waiting = false;
                        }
                    } else { // no need to awaiting response
                        // With no reply expected, the response is a payload-less frame built from
                        // the command and message id, so the resolver still runs on it.
                        response = LanFrame.create(null,request.getCommand(), messageId, request.deviceId, false, false);
                        return buildResult(0, "Success!", response);
                    }
                } else {
                    connection.removeConnectionListener(this);
                    connection.removeFrameListener(this);
                    waiting = false;
                    return buildResult(-101, "Message id is valid!", null);
                }
            }
        }

        /**
         * Runs the resolver only when both a response and a resolver exist. In that case the
         * message becomes resolver.getName(), and a null parse or any thrown exception turns the
         * result into -103 with the exception's message. Example: a reply whose parse returns null
         * gives -103 with "Resolver failed!". Otherwise the given code, message and frame are
         * returned unchanged.
         */
        public final LanResponse<T> buildResult(int errorCode, String errorMessage, LanFrame response) {
            if (response != null && resolver != null) {
                try {
                    T t = resolver.parse(response);
                    LanResponse<T> result = new LanResponse<T>(errorCode,
                            resolver.getName(), response);
                    if (t != null) {
                        result.setResult(t);
                    } else {
                        throw new IllegalArgumentException("Resolver failed!");
                    }
                    return result;
                } catch (Exception e) {
                    return new LanResponse<T>(-103,
                            e.getMessage(), response);
                }
            } else {
                return new LanResponse<T>(errorCode, errorMessage, response);
            }
        }

        @Override
        public void onFrame(DeviceConnection deviceConnection, LanFrame response) {
            if (waiting) {
                // Frames are ignored unless a wait is open and their flags equal the request's.
                // The id must then match messageId, except that when the shared flags are -32632,
                // any id is accepted.
                if (latch != null && response != null && response.getFlags() == request.getFlags()) {
                    if (response.getMessageId() == messageId){
                        this.response = response;
                        latch.countDown();//Process response.
                        SdkLogger.logInfo(TAG, "Receive device datagram: [" + ByteUtils.toHex(response.getBytes()) + "] messageID: " + messageId);
                    } else if(response.getFlags() == -32632){
                        this.response = response;
                        latch.countDown();//Process response.
                        SdkLogger.logInfo(TAG, "Receive device datagram: [" + ByteUtils.toHex(response.getBytes()) + "] messageID: " + messageId);
                    } else {
                        SdkLogger.logMessage("Receive datagram message ID illegal!");
                    }
                }
            }
        }

        @Override
        public void onConnected(DeviceConnection connection) {

        }

        @Override
        public void onDisconnected(DeviceConnection connection) {
            // Releases the waiting call early; call then sees the dropped link and returns -104.
            if (waiting) {
                if (null != latch) {
                    latch.countDown(); // Device Disconnected.
                }
            }
        }

        @Override
        public void onError(DeviceConnection connection, int errorCode) {

        }

    }

}
