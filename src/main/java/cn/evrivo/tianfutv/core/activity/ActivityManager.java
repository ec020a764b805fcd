/*
 * Keeps one stack of live activities for the whole process. RootActivity pushes each activity on
 * create and removes it on destroy, and every method synchronizes on the single instance.
 */
package cn.evrivo.tianfutv.core.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity，栈顶是最后打开的一个
 */
public class ActivityManager {

	private static final ActivityManager mInstance = new ActivityManager();

	private final Stack<Activity> mActivities = new Stack<>();

	public static ActivityManager getActivityManager() {
		return mInstance;
	}

	public synchronized void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 栈顶的Activity，没有时返回null
	 */
	public synchronized Activity getTopActivity() {
		return mActivities.isEmpty() ? null : mActivities.peek();
	}

	/**
	 * 结束所有Activity（注销时调用）
	 */
	public synchronized void finishAllActivity() {
		// Entries are not removed here; each one leaves the stack when that activity is destroyed.
		// Activities that are already finishing are skipped, so finish is not called on them
		// twice.
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
