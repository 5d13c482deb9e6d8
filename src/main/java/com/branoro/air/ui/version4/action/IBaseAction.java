/*
 * Declares click handling plus refresh, logging, screen setup and toast methods, each toast method
 * taking either a text or an int.
 */
package com.branoro.air.ui.version4.action;

import android.view.View;

/**
 * 描述：动作事件接口
 */
public interface IBaseAction extends View.OnClickListener {


    void refresh();


    void printLog(String log);

    /**
     * 打印日志
     *
     * @param log 日志信息
     */
    void printLog(String tag, String log);

    void initBar();

    void initView();

    void loadData();


    void showToast(String msg);

    void showToast(int msg);

    void postShowToast(String msg);

    void postShowToast(int msg);
}
