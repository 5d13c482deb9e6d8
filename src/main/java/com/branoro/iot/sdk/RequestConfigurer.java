package com.branoro.iot.sdk;

/**
 * Subclasses adjust a LanFrame and return a RequestConfigurer, so calls can be chained.
 */
public abstract class RequestConfigurer {
    /**
     * 配置请求参数
     * @param param 请求参数
     */
    public abstract RequestConfigurer configure(LanFrame param);


}
