/*
 * Generic response wrapper holding a status code, message and typed payload.
 */
package com.branoro.air.ui.version4.beans;

public class HttpResult<T> extends BaseBean {
    public int code;
    public String msg;
    public T data;
}
