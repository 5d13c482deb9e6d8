/*
 * Base class for receiving push messages: a subclass fills handlers with a class per message type
 * in registerHandlers and takes decoded events in handleEvent. onPushMessage only queues the raw
 * string as a PushMessageTask on the executor from ThreadPools.getSingleExecutor, so parsing and
 * handleEvent run off the caller's thread. The task checks the message format and user ID, then
 * maps the content through JsonMapper into the registered class. It tags the event with the
 * message's type, user, content and raw text and hands it on; each failure is logged and the
 * message dropped.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * MSmart IoT 事件处理器抽象类。
 * 继承此类，并重写相关函数，可接收推送事件。
 */
public abstract class PushMessageHandler implements FileBytesReader, EventHandler, SdkKeyDefine {
    /**
     * Filled on the constructing thread and read by tasks on the executor thread.
     */
    public final Map<String, Class<? extends ApplianceBase>> handlers = new ConcurrentHashMap<>();
    /**
     * registerHandlers runs from this constructor before a subclass's own field initializers have
     * run, so it cannot rely on subclass fields.
     */
    public PushMessageHandler() { registerHandlers(); }

    /**
     * 获取用户 ID
     * @return 用户 ID
     */
    public String getUserId() { return SdkConfig.getInstance().getUserId(); }

    /**
     * 处理解析后的推送事件
     * @param event 推送事件
     * @return 处理结果
     */
    public abstract boolean handleEvent(ApplianceBase event);

    /**
     * 注册消息解析器
     * 子类在此将消息类型对应的解析类放入 {@link #handlers}
     */
    public abstract void registerHandlers();

    /**
     * 处理推送消息
     * @param message 推送消息
     */
    public void onPushMessage(String message) {
        ThreadPools.getSingleExecutor().submit(new PushMessageTask(message));
    }

    /**
     * 推送消息处理线程
     */
    public class PushMessageTask implements Runnable {
        public final String message;

        public PushMessageTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                SlkLogger.logInfo("Handle push message: " + message);

                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("message")) {
                    String body = jsonObject.getString("message");
                    if (TextUtils.isEmpty(body)) {
                        SlkLogger.logWarn("MSmartEventHandler", "Push message content null: " + message);
                        return;
                    }

                    // The body has the form type;userId;content;reqId, so fewer than four parts is
                    // rejected.
                    String[] parts = body.split(";");
                    if (parts.length < 4) {
                        SlkLogger.logWarn("MSmartEventHandler","Push message params missing: " + message);
                        return;
                    }

                    String type = parts[0];

                    String userId = parts[1];
                    if (!getUserId().equals(userId)) {
                        SlkLogger.logError("MSmartEventHandler", "Push message user ID is illegal!");
                        return;
                    }

                    String reqId = parts[parts.length - 1];

                    // Content is everything between the second and the last semicolon, so it may
                    // itself contain semicolons. Example: body A;u1;{"x":1};r9 gives substring(5,
                    // 12), the text {"x":1}.
                    String content = body.substring(type.length() + userId.length() + 2, body.length() - reqId.length() - 1);

                    // An unregistered type is logged and dropped, and nothing reaches handleEvent.
                    Class clazz = handlers.get(type);
                    if (clazz == null) {
                        SlkLogger.logWarn("MSmartEventHandler","Push message mContext has no resolver: " + message);
                        return;
                    }

                    // noinspection unchecked
                    ApplianceBase event = (ApplianceBase) JsonMapper.fromJsonObject(new JSONObject(content), clazz, null);
                    if (event == null) {
                        SlkLogger.logWarn("MSmartEventHandler","Push message parse failed");
                        return;
                    }

                    event.setMessageType(type);
                    event.setMessageUserID(userId);
                    event.setMessageContent(content);
                    event.setRawMessage(message);

                    handleEvent(event);
                } else {
                    SlkLogger.logError("MSmartEventHandler","Push message key missing: " + message);
                }
            } catch (Exception e) {
                // Malformed JSON and mapping exceptions end here; the message is logged and
                // dropped, and nothing is passed back to the caller.
                e.printStackTrace();
                SlkLogger.logError("MSmartEventHandler", "Handle push message exception: " + message + " " + e.getMessage());
            }
        }
    }
}
