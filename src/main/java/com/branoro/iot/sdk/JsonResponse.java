/*
 * Decodes a server JSON reply in which errorCode decides the outcome. Code 0 maps the result
 * object, or data when result is absent, into resultClass through JsonMapper. A nonzero code
 * stores msg in message and returns null. parse sets the inherited code field that isValid reads,
 * so isValid means something only after parse.
 */
package com.branoro.iot.sdk;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON响应解析器
 *
 * 响应数据解析
 *
 * @param <Result> 响应负载类型
 */
public class JsonResponse<Result> extends ResponseParser<Result> {

    public JsonResponse(Class<Result> viewType) {
        super(viewType);
    }

    @Override
    public Result parse(String response) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            InvocationTargetException, JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (!jsonObject.has("errorCode")) throw new JSONException("Server response illegal,errorCode not found");

        code = jsonObject.getInt("errorCode");
        // A null return here still means success when resultClass is null or Void, so callers
        // should check isValid, not the return value.
        if (code == 0) {
            if (resultClass == null || resultClass.equals(Void.class)) {
                return null;
            }

            if (jsonObject.has("result")) {
                return JsonMapper.fromJsonObject(jsonObject.getJSONObject("result"), resultClass, null);
            } else if (jsonObject.has("data")) {
                return JsonMapper.fromJsonObject(jsonObject.getJSONObject("data"), resultClass, null);
            }

            throw new JSONException("Server response illegal,result not found");

        } else if (jsonObject.has("msg")){
            message = jsonObject.getString("msg");
        } else {
            throw new JSONException("Server response illegal,msg not found");
        }

        return null;
    }

    @Override
    public boolean isValid() {
        return code == 0;
    }
}
