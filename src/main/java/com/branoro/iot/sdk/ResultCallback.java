/*
 * Single-method callback that receives a result of type T.
 */
package com.branoro.iot.sdk;

public interface ResultCallback<T> {
    void onResult(T result);
}
