/*
 * Wraps a reply: an error code, an error message and a result of type T.
 */
package com.branoro.air.ui.beans;

public class ResponseData<T> {

    public int errCode;
    public String errMsg;
    public T result;

}
