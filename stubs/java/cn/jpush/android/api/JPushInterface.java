// Stand-in for the JPush SDK, which no registry here serves: no push arrives; it keeps only
// whether push is on.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static volatile boolean sStopped;

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}
}
