/*
 * Static helpers for the message feature's server calls: fetching a page of messages, marking
 * messages read and turning messages on or off. Each call sends a JSON body with the current user
 * id and app id through RequestUtils.request and reports back through an optional callback.
 * Fetching also updates the shared unread flag and count in Content, posts a MessageUnreadEvent
 * and sets the launcher badge. A mark-read call without an id posts MessageAllReadEvent. Every
 * call first checks isEnableMessageFunc, which returns true.
 */
package com.branoro.air.ui.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.report.LogReportHelper;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.DesktopCornerUtil;
import com.branoro.air.ui.tools.HttpResponseConvertUtil;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessageHelper {
    public  static  final  String TAG = "MessageHelper";
    /**
     * The message feature is switched on.
     */
    public static  boolean isEnableMessageFunc(){
        return true;
    }

    /**
     * pageNum and pageSize are sent as page and pageSize, unchanged, and callBack may be null. An
     * exception thrown while building or sending the request, such as a null Content.currUser, is
     * only logged, and the callback is never called.
     */
    public static void fetchMessageList(int pageNum,int pageSize, MessageListCallBack callBack){
        if(!isEnableMessageFunc()){
            return;
        }
        try {
            Map params = new HashMap<>();
            params.put("page", pageNum);
            params.put("pageSize", pageSize);
            params.put("userId", Content.currUser.getUserId());
            params.put("appId", Constant.APPID);
            RequestUtils.request("/message/list", JSON.toJSONString(params), new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    ResultModel model = HttpResponseConvertUtil.convert(bundle);
                    // Parses the result string into a page of MessageBean. If Gson yields null,
                    // the shared unread state is left as it was, but callBack still receives null.
                    MessagePageData<MessageBean> data = new Gson().fromJson(model.getResult(), new TypeToken<MessagePageData<MessageBean>>(){}.getType());
                    if(data !=null){
                        // If unread is 5, the flag becomes true and both the count and the badge
                        // become 5. If unread is 0 or negative, the flag is cleared and the count
                        // and badge are set to 0.
                        if(data.getUnread() >0){

                            Content.mIsHaveUnreadMessage = true;
                            Content.mUnreadCount = data.getUnread();
                            EventBus.getDefault().post(new MessageUnreadEvent(true));
                        }else{
                            Content.mIsHaveUnreadMessage = false;
                            Content.mUnreadCount = 0;
                            EventBus.getDefault().post(new MessageUnreadEvent(false));
                        }

                        // After either branch, the badge always shows Content.mUnreadCount.
                        DesktopCornerUtil.setBadgeNumber(Content.mUnreadCount);
                    }

                   if(callBack !=null){
                       callBack.onSuccess(data);
                   }

                }

                @Override
                public void onError(MSmartErrorMessage message) {
                    if(callBack !=null){
                        callBack.onError(message);
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
            L.e(TAG,e.toString());

        }
    }

    /**
     * A non-empty messageId is sent as a one-element list, which marks just that message. A null
     * or empty id sends no list; on success that case posts MessageAllReadEvent. Unlike
     * fetchMessageList, this method has no try/catch around building the request.
     */
    public static void setupMessageRead(String messageId,MessageSettingCallBack callBack){
        if(!isEnableMessageFunc()){
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", Content.currUser.getUserId());
        jsonObject.addProperty("appId",Constant.APPID);
        if(!TextUtils.isEmpty(messageId)){
            JsonArray array = new JsonArray();
            array.add(messageId);
            jsonObject.add("list",array);
        }
        RequestUtils.request("/message/read", jsonObject.toString(), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
              // The converted result is not used; success is reported whenever the request
              // completes.
              HttpResponseConvertUtil.convert(bundle);
              if (callBack!=null){
                  callBack.onSuccess();
              }

              if(TextUtils.isEmpty(messageId)){
                  EventBus.getDefault().post(new MessageAllReadEvent());
              }

            }

            @Override
            public void onError(MSmartErrorMessage message) {
                if(callBack !=null){
                    callBack.onError(message);
                }
            }
        });
    }

    /**
     * Sends the enable flag. On success, LogReportHelper.getLogCloudSwitch runs after the
     * callback.
     */
    public static void setupMessageSetting(boolean isEnable,MessageSettingCallBack callBack){
        if(!isEnableMessageFunc()){
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("userId", Content.currUser.getUserId());
        params.put("appId", Constant.APPID);
        params.put("enable",isEnable);
        RequestUtils.request("/message/setting", JSON.toJSONString(params), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
              HttpResponseConvertUtil.convert(bundle);
              if (callBack!=null){
                  callBack.onSuccess();
              }
                LogReportHelper.getLogCloudSwitch();
            }

            @Override
            public void onError(MSmartErrorMessage message) {
                if(callBack !=null){
                    callBack.onError(message);
                }
            }
        });
    }

    public interface MessageListCallBack{
        void onSuccess(MessagePageData<MessageBean> data);
        void onError(MSmartErrorMessage message);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface MessageSettingCallBack{
        void onSuccess();
        void onError(MSmartErrorMessage message);
    }

}
