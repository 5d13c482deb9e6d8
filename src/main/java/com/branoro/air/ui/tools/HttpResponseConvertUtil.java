/*
 * Turns an HTTP callback payload into a ResultModel, or into objects parsed from that model's
 * result string, using fastjson. The payload may be a Bundle whose "data" entry holds JSON or a
 * raw JSON string. For the two typed methods it may also be an already built ResultModel. Each
 * method returns null for a null or unsupported payload, for a Bundle without "data", and for any
 * exception during parsing. Callers must therefore check for null instead of catching errors.
 */
package com.branoro.air.ui.tools;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.util.L;

import java.util.List;

public class HttpResponseConvertUtil {
    /**
     * 将http请求的执行回调转为相应的对象模型
     */
    public static ResultModel convert(Object response) {
        try {
            if (response != null) {
                if (response instanceof Bundle) {
                    Bundle bundle = (Bundle) response;
                    if (bundle.containsKey("data")) {
                        ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                        // Any exception here, including one from logging a null model, lands in
                        // the catch below and ends in a null return.
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        return resultModel;
                    }
                } else {
                    // Unlike the typed methods, convert does not accept a ResultModel payload; one
                    // falls through to the null return.
                    if (response instanceof String) {
                        return JSON.parseObject((String) response, ResultModel.class);
                    }
                }
            }
            // Also reached for a Bundle that lacks a "data" key.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将http请求的执行回调转为相应的对象模型
     */
    public static <T> T convertObject(Class<T> clazz, Object response) {
        try {
            // A null clazz throws here inside the try, so the method returns null instead of
            // failing.
            L.i("HttpResponseConvertUtil", clazz.getSimpleName());
            if (response != null) {
                if (response instanceof Bundle) {
                    Bundle bundle = (Bundle) response;
                    if (bundle.containsKey("data")) {
                        ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        // The result field is itself JSON text, so it is parsed a second time, now
                        // into clazz; this takes two parses in total.
                        return JSON.parseObject(resultModel.getResult(), clazz);
                    }
                } else {
                    // An already parsed ResultModel skips the envelope parse and goes straight to
                    // decoding its result.
                    if (response instanceof ResultModel) {
                        ResultModel resultModel = (ResultModel) response;
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        return JSON.parseObject(resultModel.getResult(), clazz);
                    } else if (response instanceof String) {
                        ResultModel resultModel = JSON.parseObject((String) response, ResultModel.class);
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        return JSON.parseObject(resultModel.getResult(), clazz);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将http请求的执行回调转为相应的对象模型
     */
    public static <T> List<T> convertArray(Class<T> clazz, Object response) {
        try {
            L.i("HttpResponseConvertUtil", clazz.getSimpleName());
            if (response != null) {
                if (response instanceof Bundle) {
                    Bundle bundle = (Bundle) response;
                    if (bundle.containsKey("data")) {
                        ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        // This is the same two-step path as convertObject, but the result text
                        // must be a JSON array, and each element becomes one clazz instance.
                        return JSON.parseArray(resultModel.getResult(), clazz);
                    }
                } else {
                    if (response instanceof ResultModel) {
                        ResultModel resultModel = (ResultModel) response;
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        return JSON.parseArray(resultModel.getResult(), clazz);
                    } else if (response instanceof String) {
                        ResultModel resultModel = JSON.parseObject((String) response, ResultModel.class);
                        L.i("HttpResponseConvertUtil", resultModel.toString());
                        return JSON.parseArray(resultModel.getResult(), clazz);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
