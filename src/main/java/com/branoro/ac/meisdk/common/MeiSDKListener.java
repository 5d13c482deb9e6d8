package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 监听接口，接受SDK对应的回调
 */
public interface MeiSDKListener {

    /**
     * 收到提醒时回调
     *
     * @param type 类型
     */
    void onAlarmReceive(Context activity, String type);

    /**
     * 用户点击"人工客服"时调用，如果应用内有客服功能，请设置此回调。
     * 如果不需要，可以不设置。
     */
    void onCustomServiceClicked(Context context);


    /**
     * 特殊链接被点击时调用。
     * 如果不需要，可以不设置。
     */
    void onSpecialUrlClicked(Context context, String url);


    /**
     * 分享到第三方应用的回调
     * 如果不需要，可以不设置。
     */
    void onShareClicked(String articleUrl, String videoUrl, String title, String content, Bitmap thumbBmp, Context context);

    /**
     * 未读消息数变化时回调，可用于更新界面的"未读消息数"显示
     * */

    void onUnreadNotificationCountChanged(int count);
}
