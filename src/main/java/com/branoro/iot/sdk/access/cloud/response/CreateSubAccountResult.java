package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the sub-account creation; rkey is AES with the app key.
 */
public class CreateSubAccountResult {
    /**
     * Left null if the reply carries no subAccount.
     */
    public String subAccount;
    public String rkey;
}
