package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * Result of async call.
 *
 */
public final class AsyncResult<Result> {

    /**
     * TaskController.finish treats code 0 as success and passes on only data. Any other code
     * passes code, message and extras to onError instead.
     */
    public int code;
    public Bundle extras;
    public String message;
    public Result data;

    public AsyncResult() {

    }

    /**
     * Get error code if async call failed.
     *
     * @return 0 if success, other error code if failed.
     */
    public int getCode() {
        return code;
    }

    /**
     * Get extra message.
     *
     * @return the extra message, returns null if have no extra message.
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Get error message if async call failed.
     *
     * @return null if success, error message if failed.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get result data.
     *
     * @return data.
     */
    public Result getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Result data) {
        this.data = data;
    }
}
