package com.branoro.ac.oversea.beans;

/**
 * The service path of a request to the base server, sent as {"serviceUrl": path}.
 */
public class BasePath {
    private String serviceUrl;

    /**
     * The path is stored as given, with no check.
     */
    public BasePath(String path) {
        this.serviceUrl = path;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
