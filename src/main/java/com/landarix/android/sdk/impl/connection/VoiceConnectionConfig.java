/*
 * Holds the settings for one voice connection: endpoint, user and client ids, client key, request
 * id and request info, receiving timeout, input language, and flags for extra data, header
 * placement of request info and response-update parsing. fromSearchBuilder fills every instance
 * field from a BaseSearch.Builder in one step, and the setters allow later changes. The static
 * requestInfoString is shared by all instances, and fromSearchBuilder never sets it.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.Uri;

import com.landarix.android.sdk.BaseSearch;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.util.Map;

public class VoiceConnectionConfig {

    /**
     * Being public and static, this single value can be written directly, bypassing
     * setRequestInfoString, and every config sees the change.
     */
    public static String requestInfoString;

    private Uri endpoint;

    private String userId;

    private String clientId;

    private String clientKey;

    private String requestId;

    private HoundRequestInfo requestInfo;

    /**
     * Stays false unless a setter or fromSearchBuilder changes it.
     */
    private boolean waitForExtraData = false;

    /**
     * Non-null on a fresh instance; fromSearchBuilder overwrites it with whatever the builder
     * holds, null included.
     */
    private String versionExtension = "";

    private String inputLanguageEnglishName;

    private String inputLanguageIetfTag;

    /**
     * Filled from the builder's searchingMaxDuration, so its unit is the unit of that field.
     */
    private int receivingTimeout;

    private boolean sendRequestInfoInHttpHeader;

    private boolean parseResponseUpdate;

    private Map<String, String> queryParameters;

    public Uri getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Uri endpoint) {
        this.endpoint = endpoint;
    }

    public HoundRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(HoundRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public static String getRequestInfoString() {
        return requestInfoString;
    }

    public static void setRequestInfoString(String requestInfoString) {
        VoiceConnectionConfig.requestInfoString = requestInfoString;
    }

    public String getUserId() {

        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getReceivingTimeout() {
        return receivingTimeout;
    }

    public void setReceivingTimeout(int receivingTimeout) {
        this.receivingTimeout = receivingTimeout;
    }

    public boolean isWaitForExtraData() {
        return waitForExtraData;
    }

    public void setWaitForExtraData(boolean waitForExtraData) {
        this.waitForExtraData = waitForExtraData;
    }

    public String getVersionExtension() {
        return versionExtension;
    }

    public void setVersionExtension(String versionExtension) {
        this.versionExtension = versionExtension;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /**
     * The name differs from the getter's; it keeps the given map reference itself.
     */
    public void setQuery(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String getInputLanguageEnglishName() {
        return inputLanguageEnglishName;
    }

    public void setInputLanguageEnglishName(String inputLanguageEnglishName) {
        this.inputLanguageEnglishName = inputLanguageEnglishName;
    }

    public String getInputLanguageIetfTag() {
        return inputLanguageIetfTag;
    }

    public void setInputLanguageIetfTag(String inputLanguageIetfTag) {
        this.inputLanguageIetfTag = inputLanguageIetfTag;
    }

    public boolean isSendRequestInfoInHttpHeader() {
        return sendRequestInfoInHttpHeader;
    }

    public void setSendRequestInfoInHttpHeader(boolean sendRequestInfoInHttpHeader) {
        this.sendRequestInfoInHttpHeader = sendRequestInfoInHttpHeader;
    }

    public boolean isParseResponseUpdate() {
        return parseResponseUpdate;
    }

    public void setParseResponseUpdate(boolean parseResponseUpdate) {
        this.parseResponseUpdate = parseResponseUpdate;
    }

    /**
     * Copies each builder setting into a new config. userId and requestId come from
     * builder.requestInfo rather than from separate builder fields.
     */
    public static VoiceConnectionConfig fromSearchBuilder(BaseSearch.Builder builder) {
        VoiceConnectionConfig config = new VoiceConnectionConfig();
        // builder.requestInfo must be non-null here, or this line throws NullPointerException.
        config.userId = builder.requestInfo.getUserId();
        config.requestId = builder.requestInfo.getRequestId();
        config.clientId = builder.clientId;
        config.clientKey = builder.clientKey;
        // Parses the string form of builder.endpoint into a new Uri.
        config.endpoint = Uri.parse(builder.endpoint.toString());
        // The same requestInfo object is kept, so later changes to it show through getRequestInfo
        // but not through the userId and requestId already copied above.
        config.requestInfo = builder.requestInfo;
        config.receivingTimeout = builder.searchingMaxDuration;
        config.waitForExtraData = builder.waitForExtraData;
        config.versionExtension = builder.versionExtension;
        config.inputLanguageIetfTag = builder.inputLanguageIetfTag;
        config.inputLanguageEnglishName = builder.inputLanguageEnglishName;
        config.sendRequestInfoInHttpHeader = builder.sendRequestInfoInHttpHeader;
        config.parseResponseUpdate = builder.parseResponseUpdate;
        // The map is shared with the builder, so changes made through either one are seen by both.
        config.queryParameters = builder.queryParameters;
        return config;
    }

}
