package com.branoro.ac.meisdk.common;

/**
 * 回调接口
 */
public interface MeiSDKCallback extends MeiSDKErrorCallback {

    /**
     * 操作成功
     */
    void onSuccess();
}
