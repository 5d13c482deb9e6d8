/*
 * Declares a single send operation taking a raw byte payload.
 */
package com.branoro.iot.sdk;

public class PayloadSender {
    public void send(byte[] payload) {
        throw null;
    }
}
