/*
 * Static logging facade that forwards to L; e, d and i go to the matching L methods, while v and w
 * are both sent to L.d.
 */
package com.branoro.apps.utility;

import com.branoro.util.L;

public class AppsLog {
	public static void e(String tag, String description) {
		L.e(tag, description);
	}

	public static void d(String tag, String description) {
		L.d(tag, description);
	}

	public static void i(String tag, String description) {
		L.i(tag, description);
	}

	public static void v(String tag, String description) {
		L.d(tag, description);
	}

	public static void w(String tag, String description) {
		L.d(tag, description);
	}
}
