/*
 * When run, checks a key and tag through ApplianceApi and passes the boolean result to the
 * callback, if one is set.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

/**
 * 密钥校验任务
 * - 校验结束通过callback回调校验结果
 */

public class KeyVerifyTask implements Runnable {
    public String key;
    public String tag;
    public volatile Callback2 callback;

    public KeyVerifyTask(String key, String tag) {
        this.tag = tag;
        if (TextUtils.isEmpty(key)) {
            // An empty key is replaced by thirty-two zeros before the check.
            this.key = "00000000000000000000000000000000";
        } else this.key = key;
    }

    public KeyVerifyTask setCallback(Callback2 callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        // The check runs on whatever thread calls run; with no callback set, the result is
        // dropped.
        boolean valid = verify();
        if (callback != null) {
            callback.onVerified(valid);
        }
    }

    public final boolean verify() {
        return new ApplianceApi()
                .checkSnApExists(key, tag)
                .setListener(null)
                .execute()
                .isSuccess();
    }

    public interface Callback2 {
        // 密钥校验回调接口
        void onVerified(boolean valid);
    }

}
