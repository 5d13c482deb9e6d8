package com.branoro.ac.meisdk.common;

/**
 * SDK内部错误码
 */
public class MeiSDKErrorCode{
    /**
     * 101  {@link MideaMeiSDK#startChatPage(Context, MeiSDKCallback)}或{@link MideaMeiSDK#getFavoriteArticles(String, int, int, MeiSDKDataCallback)}时SDK发现用户信息不存在时回调
     */
    public static final int USER_INFO_MISS=101;
    /**
     * 102  {@link MideaMeiSDK#startChatPage(Context, MeiSDKCallback)}时SDK发现Session为空且请求Session失败时回调
     */
    public static final int SESSION_REQUEST_FAIL=102;
    /**
     * 103  消息识别失败
     */
    public static final int RECOGNIZE_ERROR=103;

}
