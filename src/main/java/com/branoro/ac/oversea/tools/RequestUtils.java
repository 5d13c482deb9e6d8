package com.branoro.ac.oversea.tools;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.BasePath;
import com.branoro.ac.oversea.beans.BaseRequest;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.util.L;

/**
 * Adds JSON-encoding overloads over the base requests.
 */
public class RequestUtils extends BaseRequestUtils {


    /**
     * Request obtain data from the base.
     * The default use 0x01 as commandId.
     * Invoke the method is same as {@link #request(String, String, String, MSmartDataCallback)}
     *
     * @param path     the path
     * @param params   the params
     * @param callback the get callback
     */
    public static void request(final String path, final Object params, MSmartDataCallback<Bundle> callback) {
        if (null == params) {
            return;
        }
        if (null == callback) {
            return;
        }
        String jsonString = "";
        // A string starting with { or [ is sent unchanged as JSON. Other strings and boxed numbers
        // are wrapped in a BaseRequest. Anything else goes through fastjson, e.g. 5 ->
        // BaseRequest("5").
        if (params instanceof String && (String.valueOf(params).startsWith("{") || String.valueOf(params).startsWith("["))) {
            jsonString = String.valueOf(params);
        } else if (params instanceof String || params instanceof Long || params instanceof Double || params instanceof Integer) {
            jsonString = new BaseRequest(String.valueOf(params)).toString();
        } else {
            jsonString = JSON.toJSONString(params);
        }

        String pathJson = JSON.toJSONString(new BasePath(path));
        request(pathJson, jsonString, callback);
        // Logged after the request is dispatched.
        L.i("JUNE", "request  url=" + pathJson);
        L.i("JUNE", "request json=" + jsonString);
    }

    /**
     * obj must not be null, since toBytes() is called on it directly.
     */
    public static void send(final String deviceId, final FactoryDataBody obj, MSmartDataCallback<byte[]> callback) {
        send(deviceId, obj.toBytes(), callback);
    }
}
