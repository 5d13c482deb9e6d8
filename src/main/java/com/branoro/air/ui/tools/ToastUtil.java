/*
 * Shows toasts. showToast skips a message equal to the last one unless 20 seconds have passed
 * since a toast was last shown, and the static oldMsg and time carry that state across all
 * callers.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class ToastUtil {

	private static String oldMsg;
	private static long time = 0;

	public static void showToast(Context activity, String s, int length) {
		try {
			if (!s.equals(oldMsg)) {
				Toast.makeText(activity, s, length).show();
				time = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - time > 20 * 1000) {
					Toast.makeText(activity, s, length).show();
					time = System.currentTimeMillis();
				}
			}
			// oldMsg is updated even when the toast is skipped, but time changes only when a toast
			// is actually shown.
			oldMsg = s;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void show(Context context, String s){
		try {
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show(Context context, int resId)  {
		try {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

}
