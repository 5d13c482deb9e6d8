/*
 * Wraps six server calls, each sent through TransportManager.executeRequest with "0x01", an info
 * JSON whose serviceUrl names the service path, and a body string. Bodies are built from the
 * DataBase user id and fixed values and serialized with JSON.toJSONString, except in
 * setDefaultDevice and loadGraphic, which pass the caller's string through unchanged. Each
 * callback ends in the caller's ResponseHandler.DataReceive with one string: on success the "data"
 * entry of the returned Bundle, on error a JSON object with errCode and errMsg. The handler
 * therefore has to tell success from failure by the content of that string. The class is a lazily
 * created singleton reached through getInstance.
 */
package com.branoro.ac.meisdk.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.utils.DateUtils;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.api.TransportManager;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {

    /**
     * Prefix shared by the log lines of every request and callback in this class.
     */
    private final static String TAG = "TransportManager";
    private static ServerManager instance;
    private boolean B5Timeout = false;

    private ServerManager() {}

    /**
     * The instance is built on the first call and the same one is returned afterwards.
     */
    public static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    public void sendText(String text, ResponseHandler responseHandler) {
        JSONObject info = new JSONObject();
        // org.json declares JSONException on put, so the catch is needed to compile even though
        // the key and value are constants.
        try {
            //接口名称
            info.put("serviceUrl", "/english/aiPlatform/text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        // The text request carries the user id, a source of "4", the text, timeZone fixed at 0 and
        // the client's current time from DateUtils.
        Map<Object, Object> body = new HashMap<Object, Object>();
        body.put("id", DataBase.getInstance().getUserId());
        body.put("source", "4");
        body.put("text", text);
        body.put("timeZone", 0);
        body.put("clientDateTime", DateUtils.getCurrentTime());
        Map<Object, Object> params = new HashMap<Object, Object>();
        String position = DataBase.getInstance().getPosition();
        // A null or empty stored position falls back to a fixed default position string.
        if (StringUtils.isNullorEmpty(position)) {
            position = "佛山";
        }
        params.put("position", position);
        params.put("familyId", 0);
        // JSON.toJSON keeps params as a nested object, so the body serializes as
        // "params":{"position":...,"familyId":0} rather than as a quoted string.
        body.put("params", JSON.toJSON(params));
        // Replies arrive later through the callback; this method returns at once and gives no
        // result itself.
        TransportManager.getInstance().executeRequest("0x01", infoStr, JSON.toJSONString(body), new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                // The error reply is built as {"errCode":sub error code,"errMsg":message} and
                // passed to the same DataReceive method as a success reply.
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                L.i(TAG, "sendText onError:" + errorObj.toString());
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    // If the Bundle is null, or "data" is not a String, the exception is caught
                    // and the handler receives null.
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "sendText onComplete:" + result);
                responseHandler.DataReceive(result);
            }
        });
    }

    public void getDefaultAnswer(ResponseHandler responseHandler) {
        JSONObject info = new JSONObject();
        try {
            //接口名称
            info.put("serviceUrl", "/english/semantics/defaultAnswer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject();
        String langValue = "english";
        // Maps the device's two-letter language code to a service language name, e.g. "ja" gives
        // "japanese"; "zh" also maps to "english", and any code not listed, such as "th", keeps
        // the default "english".
        String lang = Locale.getDefault().getLanguage();
        Map<String, String> langMap = new HashMap<String, String>() {
            {
                put("zh", "english");
                put("en", "english");
                put("ja", "japanese");
                put("ru", "russian");
                put("el", "greek");
                put("es", "spanish");
                put("it", "italian");
                put("fr", "french");
                put("ko", "korean");
                put("pt", "portuguese");
                put("tr", "turkish");
                put("ar", "arabic");
                put("hu", "hungary");
                put("hr", "croatian");
                put("ro", "romanian");
                put("de", "germany");
                put("pl", "poland");
                put("sv", "sweden");
                put("nl", "netherlands");
            }
        };
        // Scans every entry and keeps the value whose key equals lang, which gives the same result
        // as a single get.
        for (Map.Entry<String, String> entry : langMap.entrySet()) {
            if (entry.getKey().equals(lang)) {
                langValue = entry.getValue();
            }
        }
        try {
            params.put("lang", langValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        Map<Object, Object> body = new HashMap<Object, Object>();
        // The default-answer request carries only the user id and the chosen language name.
        body.put("userId", DataBase.getInstance().getUserId());
        body.put("lang", langValue);
        TransportManager.getInstance().executeRequest("0x01", infoStr, JSON.toJSONString(body), new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same error JSON shape as sendText, so callers can parse both replies alike.
                L.i(TAG, "getDefaultAnswer onError:" + errorObj.toString());
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    // A missing or non-string "data" entry gives null to the handler, as in
                    // sendText.
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "getDefaultAnswer onComplete:" + result);
                responseHandler.DataReceive(result);
            }
        });
    }

    public void queryDeviceListAll(ResponseHandler responseHandler) {
        //接口名称
        JSONObject info = new JSONObject();
        try {
            info.put("serviceUrl", "/english/semantics/queryDeviceListAll");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        Map<Object, Object> body = new HashMap<Object, Object>();
        // The device list is requested for the user with familyId fixed at 0.
        body.put("userId", DataBase.getInstance().getUserId());
        body.put("familyId", 0);
        TransportManager.getInstance().executeRequest("0x01", infoStr, JSON.toJSONString(body), new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                L.i(TAG, "queryDeviceListAll onError:" + errorObj.toString());
                // Failures reach the handler as the errCode and errMsg JSON, not as a separate
                // error call.
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "queryDeviceListAll onComplete:" + result);
                responseHandler.DataReceive(result);
            }
        });
    }

    public void getDefaultDevice(ResponseHandler responseHandler) {
        JSONObject info = new JSONObject();
        try {
            //接口名称
            info.put("serviceUrl", "/english/semantics/getDefault");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        Map<Object, Object> body = new HashMap<Object, Object>();
        // The default-device query sends only the user id.
        body.put("userId", DataBase.getInstance().getUserId());
        TransportManager.getInstance().executeRequest("0x01", infoStr, JSON.toJSONString(body), new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                L.i(TAG, "getDefaultDevice onError:" + errorObj.toString());
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "getDefaultDevice onComplete:" + result);
                // The raw "data" string is passed on unparsed; interpreting it is left to the
                // handler.
                responseHandler.DataReceive(result);
            }
        });
    }

    public void setDefaultDevice(String deviceInfo, ResponseHandler responseHandler) {
        JSONObject info = new JSONObject();
        try {
            //接口名称
            info.put("serviceUrl", "/english/semantics/setDefault");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        // deviceInfo becomes the whole request body unchanged, so the caller must supply it
        // already serialized.
        TransportManager.getInstance().executeRequest("0x01", infoStr, deviceInfo, new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                L.i(TAG, "setDefaultDevice onError:" + errorObj.toString());
                // Error handling matches the other requests: errCode and errMsg JSON to
                // DataReceive.
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "setDefaultDevice onComplete:" + result);
                responseHandler.DataReceive(result);
            }
        });
    }

    public void loadGraphic(String articleId, ResponseHandler responseHandler) {
        JSONObject info = new JSONObject();
        try {
            //接口名称
            info.put("serviceUrl", "/english/article/get");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String infoStr = info.toString();
        // articleId is sent as the whole body string without being wrapped in JSON here.
        TransportManager.getInstance().executeRequest("0x01", infoStr, articleId, new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                JSONObject errorObj = new JSONObject();
                try {
                    errorObj.put("errCode", msmartErrorMessage.getSubErrorCode());
                    errorObj.put("errMsg", msmartErrorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                L.i(TAG, "loadGraphic onError:" + errorObj.toString());
                responseHandler.DataReceive(errorObj.toString());
            }

            @Override
            public void onComplete(Bundle data) {
                String result = null;
                try {
                    result = (String) data.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.i(TAG, "loadGraphic onComplete:" + result);
                // On success the handler gets the "data" text, or null if it could not be read.
                responseHandler.DataReceive(result);
            }
        });
    }
}
