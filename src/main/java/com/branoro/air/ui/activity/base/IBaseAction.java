/*
 * Declares screen setup steps (initView, initBar, loadData, refresh) plus logging and toast
 * helpers for a screen to implement.
 */
package com.branoro.air.ui.activity.base;

public interface IBaseAction {
	public void refresh();
	public void initView();
	public void initBar();
	public void loadData();
	public void printLog(String msg);
	public void printLog(String tag, String msg);
	public void showToast(int strId);
	public void showToast(String str);
	public void postShowToast(int strId);
	public void postShowToast(String str);
}
