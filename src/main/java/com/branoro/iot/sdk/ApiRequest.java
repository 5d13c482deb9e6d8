package com.branoro.iot.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cloud call: host, versioned path, form parameters and optional files.
 */
public class ApiRequest {
    /**
     * Server host from the SDK setting; it may carry its scheme ("http://127.0.0.1:8080"), a bare
     * host means https.
     */
    public final String host;
    public final String path;
    /**
     * Parameters go in a HashMap, so their order is not kept. Files go in a LinkedHashMap and keep
     * the order they were added in.
     */
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, File> files = new LinkedHashMap<>();
    /**
     * Full URL once set, e.g. by RequestFactory.signRequest with the body's query appended.
     */
    public String url;

    public ApiRequest(String host, String path) {
        this.host = host;
        this.path = path;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Same as addParam: a repeated key replaces the earlier value.
     */
    public void put(String key, String value) {
        addParam(key, value);
    }

    public void addParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * Sets the caller's parameters beside those the request factory put (format, stamp, session).
     */
    public void setParams(Map<String, String> params) {
        // Null means the caller has no parameters. A caller key equal to one the factory put
        // overwrites it.
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public Map<String, String> getParams() {
        // Returns the live map, so changes made through it go into the request.
        return params;
    }

    public void addFile(String field, File file) {
        files.put(field, file);
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        if (url != null) {
            return url;
        }
        return (host.contains("://") ? host : "https://" + host) + path;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
