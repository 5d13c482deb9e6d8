package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * 异步任务回调
 *
 */
public abstract class TaskCallback<Progress, Result> {

    /**
     * 处理最终的运行结果
     *
     * @param result 结果
     */
    public abstract void onResult(Result result);

    /**
     * 处理异常
     *
     * @param code 结果码
     * @param message 错误消息
     * @param extras 其它数据
     */
    public void onError(int code, String message, Bundle extras){}

    /**
     * 处理运行过程
     *
     * @param progress 过程值
     */
    public void onProgress(Progress progress){}

    /**
     * Called when the task is cancelled instead of finishing.
     */
    public void onCancel(){}
}
