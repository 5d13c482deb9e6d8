package com.branoro.iot.sdk;

/**
 * Parsed reply of one cloud call.
 * Codes: 0 success, -100 interrupted, -101 network failure, -102 timeout, -103 unreadable reply,
 * -104 the server refused the call (flags then holds the server's errorCode, message its "msg").
 */
public class ApiResponse<T> {
    public final int code;
    public final String message;
    public final T data;
    /**
     * Server errorCode of a refused call.
     */
    public int flags;
    /**
     * Reply body as received.
     */
    public String rawData;

    /**
     * The constructor sets only code, message and data; flags and rawData are set afterwards.
     */
    public ApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success; flags plays no part.
        return code == 0;
    }

    public boolean isOk() {
        return isSuccess();
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", flags=" + flags + ", message=" + message + ", data=" + data + "}";
    }
}
