package com.branoro.ac.meisdk.common;

/**
 * Callback for a failed SDK call; code is one of the MeiSDKErrorCode constants or a code passed
 * through from a request.
 */
public interface MeiSDKErrorCallback {
    /** 失败回调
     * @param code 错误码，SDK内部错误码见 {@link MeiSDKErrorCode}
     *                 <ul>
     *                      <li>101:userInfo缺失 </li>
     *                      <li>102:session请求失败 </li>
     *                      <li>103:消息识别失败 </li>
     *                 </ul>
     * @param msg 错误信息
     */
    void onFailure(int code, String msg);

}
