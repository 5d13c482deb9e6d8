/*
 * Base for parsers that turn a response body string into a Result of the class given at
 * construction. Subclasses implement parse and isValid and fill the public code and message fields
 * that the getters return.
 */
package com.branoro.iot.sdk;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

public abstract class ResponseParser<Result> {
    public final Class<Result> resultClass;

    public int code;

    public String message;

    public ResponseParser(Class<Result> returnClass) {
        this.resultClass = returnClass;
    }

    public abstract Result parse(String responseBody) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException;

    public abstract boolean isValid();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
