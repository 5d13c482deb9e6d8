/*
 * Turns a path and a body into a signed request and posts it through a callBack. Object bodies are
 * serialized to JSON, and Map bodies also get userId and familyId from DataBase. The session from
 * DataBase is attached as well. The private overload signs the URL and body with AECTool and posts
 * only when both results are non-blank.
 */
package com.branoro.ac.meisdk.utils;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.common.BuildConfig;
import com.branoro.ac.meisdk.common.DataBase;

import java.util.Map;

public class RequestUtils {

    /**
     * @param back
     *            回调接口
     * @param path
     *            路径
     * @param obj
     *            body数据
     */
    public static final void request(HttpUtils.callBack back, String path, Object obj) {
        if (obj != null) {
            if (obj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) obj;
                // The caller's map is modified in place. Keys it already has are kept, and empty
                // stored ids are not added.
                if (!map.containsKey("userId")) {
                    if (StringUtils.isNotEmpty(DataBase.getInstance().getUserId()))
                        map.put("userId", DataBase.getInstance().getUserId());
                }
                if (!map.containsKey("familyId")) {
                    if (StringUtils.isNotEmpty(DataBase.getInstance().getFamilyId())) {
                        map.put("familyId", DataBase.getInstance().getFamilyId());
                    }
                }
                request(back, path, JSON.toJSONString(map));
            } else {
                request(back, path, JSON.toJSONString(obj));
            }
        } else {
            // No body also means no session, so only the session-fetch path can produce a request
            // here.
            request(back, path);
        }
    }

    /**
     * 请求
     * @param back
     *            回调
     * @param path
     *            路径
     * @param body
     *            body数据
     */
    public static final void request(HttpUtils.callBack back, String path, String body) {
        request(back, path, body, DataBase.getInstance().getSession());
    }

    /**
     * 无body、无session的请求
     */
    public static final void request(HttpUtils.callBack back, String path) {
        request(back, path, null, null);
    }

    /**
     * 请求数据
     * @param back
     *            回调
     * @param path
     *            路径
     * @param body
     *            body数据
     * @param session
     *            会话ID
     */
    private static final void request(HttpUtils.callBack back, String path, String body, String session) {

        String url = "";
        String bodyresult = "";
        path = StringUtils.isNotEmpty(path) ? path.trim() : path;
        session = StringUtils.isNotEmpty(session) ? session.trim() : session;

        // Trimming first lets " /v1/plugin2base/session/getSessionId " match. Without a session
        // only this path is signed; any other path leaves url empty.
        if (StringUtils.isNullorEmpty(session) && "/v1/plugin2base/session/getSessionId".equals(path)) {
            // 获取session的请求本身不带session签名
            url = AECTool.encodeUrl(BuildConfig.BASE_URL, path, "accessId=10003", body, BuildConfig.appKye);
            bodyresult = AECTool.encodeBody(body, BuildConfig.appKye);
        } else if (StringUtils.isNotEmpty(session)) {
            url = AECTool.encodeUrl(BuildConfig.BASE_URL, path, "accessId=10003", body, BuildConfig.appKye, session);
            bodyresult = AECTool.encodeBody(body, BuildConfig.appKye, session);
        }

        L.i("JUNE", "request url=" + url);
        L.i("JUNE", "request body=" + body);

        // Nothing is posted and nothing is reported when signing yields a blank URL or body, so
        // callers get no callback for a dropped request.
        if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(url.trim())
                && StringUtils.isNotEmpty(bodyresult) && StringUtils.isNotEmpty(bodyresult.trim())) {
            back.post(url, bodyresult);
        }
    }
}
