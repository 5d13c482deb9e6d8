/*
 * Base for Runnable tasks that take timed or posted messages on the main thread. Its handler runs
 * on the main looper and passes each message to handleTaskMessage, which subclasses override.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 包含一个主线程Handler的任务基类
 *
 */
public abstract class MessageHandlerTask implements Runnable {

    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return MessageHandlerTask.this.handleTaskMessage(msg);
        }
    });

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The default consumes every message by returning true.
     */
    public boolean handleTaskMessage(Message message) {
        return true;
    }
}
