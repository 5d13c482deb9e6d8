/*
 * Gives the chat screens a common base. It forwards toast and log calls to the parent activity and
 * to L, and reads the signed-in user and family from the DataBase singleton. get and post go
 * through one HttpUtils, made on first use with this screen as its callback. Screens override
 * onSucceed, onFailure, onError and asyncExecute to handle the answers; here they only log.
 */
package com.branoro.ac.meisdk.common;

import android.content.Context;

import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.utils.HttpUtils;
import com.branoro.ac.meisdk.utils.L;

import okhttp3.RequestBody;

/**
 * Base screen of the chat SDK: the app's BaseActivity (loading dialog, local-broadcast actions, translucent status
 * bar) with toasts, logging, the signed-in user of the chat's DataBase, and the callback of the plugin requests
 * (HttpUtils), whose answers the screens override. resumeAction and pauseAction run as the screen resumes and pauses.
 */
public class BaseActivity extends com.branoro.air.ui.activity.base.BaseActivity implements IBaseAction, HttpUtils.callBack {

    /**
     * Created lazily by http(), so a screen that never sends a request never builds one; all
     * requests from this screen share the same instance.
     */
    private HttpUtils mHttp;

    private HttpUtils http() {
        if (mHttp == null) {
            mHttp = new HttpUtils(this, this);
        }
        return mHttp;
    }

    public Context getContext() {
        return this;
    }

    public String getUserId_2() {
        return DataBase.getInstance().getUserId();
    }

    public String getFamilyId() {
        return DataBase.getInstance().getFamilyId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so subclasses act on a fully resumed screen.
        resumeAction();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, so subclass work happens while the screen is still resumed.
        pauseAction();
        super.onPause();
    }

    protected void resumeAction() {
    }

    protected void pauseAction() {
    }

    @Override
    public void showToast(String msg) {
        toast(msg);
    }

    @Override
    public void showToast(int resourceId) {
        toast(resourceId);
    }

    @Override
    public void postShowToast(String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so these methods can be called from any thread.
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void postShowToast(int resourceId) {
        runOnUiThread(() -> showToast(resourceId));
    }

    @Override
    public void printLog(String msg) {
        // Tags with the runtime class name, so a subclass logs under its own name.
        printLog(getClass().getSimpleName(), msg);
    }

    @Override
    public void printLog(String tag, String msg) {
        L.i(tag, msg);
    }

    @Override
    public void initView() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Shows again what the screen holds.
     */
    public void updateView() {
    }

    @Override
    public boolean get(String url) {
        return http().get(url);
    }

    @Override
    public boolean post(String url, RequestBody body) {
        return http().post(url, body);
    }

    @Override
    public boolean post(String url, String body) {
        return http().post(url, body);
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        printLog("onSucceed " + url);
    }

    @Override
    public Object asyncExecute(String url, ResultModel result) {
        // Returns no result by default; subclasses override it to build one from the reply.
        return null;
    }

    @Override
    public void onFailure(String url, ResultModel result) {
        printLog("onFailure " + url);
    }

    @Override
    public void onError(String url, Exception e) {
        printLog("onError " + url + " " + e);
    }
}
