package com.branoro.iot.sdk;

public interface ResultCallback2<T> {
    void onResult(T result);
}
