package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the app-to-base transmit, AES.
 */
public class AppToBaseDataTransmitResult {
    /**
     * returnData stays as received; nothing in this class decrypts it.
     */
    public String returnData;
}
