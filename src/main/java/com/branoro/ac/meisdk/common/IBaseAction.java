/*
 * Screen contract: text or resource toasts, shown directly or posted, logging, and view, data and
 * refresh hooks.
 */
package com.branoro.ac.meisdk.common;

public interface IBaseAction {

    void showToast(String msg);

    void showToast(int resourceId);

    void postShowToast(String msg);

    void postShowToast(int resourceId);

    void printLog(String msg);

    void printLog(String tag, String msg);

    void initView();

    void loadData();

    void refresh();
}
