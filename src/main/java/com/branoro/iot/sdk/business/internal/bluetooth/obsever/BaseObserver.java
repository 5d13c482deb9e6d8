package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import java.util.Observer;

/**
 * An observer of BleBluetoothManager; subclasses pick their model out of update() and hand it to onDataChange.
 */
public abstract class BaseObserver<T> implements Observer {
    public final String alias;

    public BaseObserver(String alias) {
        this.alias = alias;
    }

    /**
     * java.util.Observer delivers update(Observable, Object). The subclass must cast the Object to
     * T before calling this.
     */
    public abstract void onDataChange(T data);
}
