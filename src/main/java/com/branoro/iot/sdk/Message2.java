package com.branoro.iot.sdk;

/**
 * The type Message.
 */
public class Message2 extends ApplianceBase {

    /**
     * Plain content field with no accessors.
     */
    public String content;
}
