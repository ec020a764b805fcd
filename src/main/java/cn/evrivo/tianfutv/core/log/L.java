/*
 * Logs under one tag only while RootApplication.DEBUG is true. The arguments are joined with
 * spaces, and the first Throwable among them is also passed on so its stack trace is logged.
 */
package cn.evrivo.tianfutv.core.log;

import android.util.Log;

import cn.evrivo.tianfutv.core.application.RootApplication;

/**
 * 日志工具，RootApplication.DEBUG为开关。参数依次拼接，Throwable附上堆栈。
 */
public class L {

	private static final String TAG = "tianfutv";

	public static void e(Object... args) {
		if (RootApplication.DEBUG) {
			Log.e(TAG, join(args), find(args));
		}
	}

	public static void i(Object... args) {
		if (RootApplication.DEBUG) {
			Log.i(TAG, join(args), find(args));
		}
	}

	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// append(Object) writes "null" for a null argument; e("load", 3, ex) logs "load 3 "
			// followed by ex's toString and its stack trace.
			sb.append(arg);
		}
		return sb.toString();
	}

	private static Throwable find(Object... args) {
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				return (Throwable) arg;
			}
		}
		// With no Throwable, null is passed and only the message is logged.
		return null;
	}
}
