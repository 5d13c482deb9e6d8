/*
 * Pairs a status code and message with the LanFrame they answer and with a typed result.
 */
package com.branoro.iot.sdk;

/**
 * Outcome of a LanFrame. result is set separately and stays null until setResult is called.
 */
public class LanResponse<Result> {
    public final int code;
    public final String message;
    public Result result;
    public LanFrame request;

    public LanResponse(int code, String message, LanFrame request) {
        this.message = message;
        this.code = code;
        this.request = request;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public Result getResult() {
        return this.result;
    }

    /**
     * getData, getResponse and getResultData all return the same field as getResult.
     */
    public Result getData() {
        return this.result;
    }

    public Result getResponse() {
        return this.result;
    }

    public Result getResultData() {
        return this.result;
    }

    public LanFrame getRequest() {
        return this.request;
    }

    /**
     * Only code 0 counts as success. Any other code, negative included, is a failure whether or
     * not a result was set.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
