/*
 * Builds and signs ApiRequest objects for the SDK's HTTP API. newBaseRequest sets the host from
 * SdkConfig, a versioned path and the common format, stamp and language parameters. newAppRequest
 * and newSessionRequest add app or session identification on top, and createRequest is a session
 * request. signRequest, also reached through applyHeaders, merges JSON body fields into the
 * parameters and URL, hashes the path, the sorted pairs and source, and adds the result as sign,
 * so it must run after every other parameter is added.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * API请求工厂类
 *
 * 构造请求对象
 */
public class RequestFactory {

    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public final SdkConfig sdk = SdkConfig.getInstance();
    /**
     * These values are read once when the factory is built; only sessionId is read from SdkConfig
     * on each request. source holds getAppSecret and is sent as src, while secret holds getRegion.
     */
    public final String appId = sdk.getAppId();
    public final String appKey = sdk.getAppKey();
    public final String source = sdk.getAppSecret();
    public final String secret = sdk.getRegion();

    /**
     * 构造会话请求
     *
     * @param path 请求路径
     * @return api请求
     */
    public ApiRequest newSessionRequest(String path) {
        ApiRequest request = newBaseRequest(path);
        request.addParam("src", source);
        request.addParam("sessionId", sdk.getSessionId());
        return request;
    }

    /**
     * 构造设备请求（需要会话）
     *
     * @param path 请求路径
     * @return api请求
     */
    public ApiRequest createRequest(String path) {
        return newSessionRequest(path);
    }

    /**
     * 获取当前时间戳
     *
     * @return 时间戳字符串
     */
    public String currentTimestamp() {
        return TIMESTAMP_FORMAT.format(new Date());
    }

    /**
     * 构造应用请求
     *
     * @param path 请求路径
     * @return api请求
     */
    public ApiRequest newAppRequest(String path) {
        ApiRequest request = newBaseRequest(path);
        request.addParam("appId", appId);
        request.addParam("src", source);
        return request;
    }

    public String buildPath(String path) {
        // Example: server version v1 and path user/info give /v1/user/info.
        return String.format("/%s/%s", sdk.getServerVersion(), path);
    }

    /**
     * 构造基础请求
     *
     * @param path 请求路径
     * @return api请求
     */
    public ApiRequest newBaseRequest(String path) {
        // method holds the server host from SdkConfig and is passed as ApiRequest's first
        // argument.
        String method = sdk.getServerHost();
        ApiRequest request = new ApiRequest(method, buildPath(path));
        request.addParam("format", "2");
        request.addParam("stamp", currentTimestamp());
        request.addParam("language", getLanguage());
        return request;
    }

    public String getLanguage() {
        String locale;
        Locale locale1 = SdkConfig.getInstance().getContext().getResources().getConfiguration().locale;
        String string = locale1.toString();
        String locale_language = locale1.getLanguage();
        String locale_country = locale1.getCountry();

        // Chinese locales become zh_CN or zh_HK. With no country, a script tag after # equal to
        // Hans gives CN and anything else gives HK, and TW becomes HK. Example: zh__#Hans gives
        // zh_CN, zh_TW gives zh_HK, en_US stays en_US and a bare en stays en.
        if ("zh".equals(locale_language)) {
            if (TextUtils.isEmpty(locale_country)) {
                String str[] = string.split("#");
                if (str.length > 1 && "Hans".equalsIgnoreCase(str[str.length - 1])) {
                    locale_country = "CN";
                } else {
                    locale_country = "HK";
                }

            } else if ("TW".equals(locale_country)) {
                locale_country = "HK";
            }
        }

        if (!TextUtils.isEmpty(locale_country)) {
            locale = locale_language + "_" + locale_country;
        } else {
            locale = locale_language;
        }

        return locale;
    }

    /**
     * 为已构造的请求生成签名，同signRequest
     */
    public static ApiRequest applyHeaders(ApiRequest orgRequest, String source, String rawBody) {
        // Adds only the sign parameter, exactly as signRequest does.
        return signRequest(orgRequest, source, rawBody);
    }

    /**
     * 生成签名
     * @param orgRequest 原始请求
     * @param source 追加在待签名字符串末尾的内容
     * @param rawBody 请求体
     */
    public static ApiRequest signRequest(ApiRequest orgRequest, String source,String rawBody) {

        // 待加密字符串，生成签名需要按key按ASCII递增序（字典序）排列
        StringBuilder waitForSign = new StringBuilder(orgRequest.getPath());

        // 参数键值对
        Map<String, String> params = new HashMap<>();
        // 提取原始键值对
        if(!TextUtils.isEmpty(rawBody)){
            // Non-null body values are added as parameters, so they are signed too, and the body
            // fields are also appended to the URL as a query string. If the body is not valid
            // JSON, the error is logged and signing goes on over the existing parameters.
            try {
                Map<String,Object> bodyOrgs = ByteUtils.jsonToMap(rawBody);
                if (bodyOrgs != null && bodyOrgs.size() > 0) {
                    Set<String> bodyKeys = bodyOrgs.keySet();
                    for (String bodyKey : bodyKeys) {
                        Object bodyValue = bodyOrgs.get(bodyKey);
                        if(bodyValue != null){
                            params.put(bodyKey, bodyValue.toString());
                        }
                    }
                    orgRequest.addParams(params);
                    String combineParam = ByteUtils.joinParams(bodyOrgs, "&");
                    String rawUrl = orgRequest.getUrl() + "?" + combineParam;
                    orgRequest.setUrl(rawUrl);
                }
            }catch (JSONException e){
                SlkLogger.logError("GenerateSign failed : " + e.getMessage());
            }
        }

        Object[] orgKeys = orgRequest.getParams().keySet().toArray();

        // 按key按ASCII递增序排列
        Arrays.sort(orgKeys);

        // Example: path /v1/a with parameters b=2 and a=1 and source S gives /v1/aa=1&b=2S, with
        // no separator after the path.
        for (Object key : orgKeys) {

            // String.valueOf turns a null value into the text null, which is then signed.
            String value = String.valueOf(orgRequest.getParams().get(key.toString()));
            waitForSign.append(key);
            waitForSign.append("=");
            waitForSign.append(value);
            waitForSign.append("&");
        }

        String waitForSignWithSliceTail = waitForSign.toString();
        // Drops the last character, the & added after the final pair, before source is appended.
        waitForSign = new StringBuilder(waitForSignWithSliceTail.substring(0, waitForSign.length() - 1));
        waitForSign.append(source);
        // The sign added below is the lowercased CryptoUtils.sha of this string. It is added after
        // the keys were collected, so it is not hashed itself, but a second call on the same
        // request would include the first sign.
        String tmpSource = waitForSign.toString();

        SlkLogger.logInfo(tmpSource);

        // 加入sign参数
        orgRequest.addParam("sign", CryptoUtils.sha(tmpSource).toLowerCase());

        return orgRequest;
    }
}
