package com.branoro.ac.oversea.beans;

import com.alibaba.fastjson.JSONObject;

/**
 * A single value sent as a request body, {"data": value}.
 */
public class BaseRequest {
    private String data;

    public BaseRequest(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // This text is the request body, so changing it changes what is sent.
        JSONObject json = new JSONObject();
        json.put("data", data);
        return json.toJSONString();
    }
}
