package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the protocol script call: where to fetch it.
 */
public class DevProtocolLuaGetResult {
    public String url;
    public String fileName;
    public String md5;
}
