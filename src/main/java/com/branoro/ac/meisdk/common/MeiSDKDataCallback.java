package com.branoro.ac.meisdk.common;

/**
 * 数据回调接口
 */
public interface MeiSDKDataCallback<T> extends MeiSDKErrorCallback {

    /**
     * 操作成功
     *
     * @param data 返回数据
     */
    void onSuccess(T data);
}
