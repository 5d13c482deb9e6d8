package com.branoro.iot.sdk;

/**
 * Message pushed from the cloud to the app (pro2base).
 */
public class Pro2BaseMessage extends ApplianceBase {
    /**
     * Stays null until assigned.
     */
    public String content;
}
