/*
 * Holds process-wide context references and a global map. onCreate stores the application instance
 * and creates the map. getContext caches the top activity in a weak reference, or the application
 * context when no activity is on top, and rebuilds the reference once it is cleared. setContext
 * overrides that cached value directly.
 */
package cn.evrivo.tianfutv.core.application;

import android.app.Application;
import android.content.Context;

import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RootApplication extends Application {

	/**
	 * The reference is weak so a cached activity can still be garbage collected, and it is
	 * volatile so the double-checked lock in getContext reads a fully built reference.
	 */
	private static volatile WeakReference<Context> mContext;

	private static Context mAppContext;

	public static final boolean DEBUG = true;

	/**
	 * This stays null until onCreate has run.
	 */
	public static Map<String, Object> global; // 存储应用范围的全局变量

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = this;
		global = new HashMap<String, Object>();
	}

	/**
	 * 获取上下文
	 */
	public static Context getContext() {
		if (mContext == null || mContext.get() == null) {
			synchronized (RootApplication.class) {
				// The check is repeated under the lock so that two threads that both saw a cleared
				// reference do not both rebuild it.
				if (mContext == null || mContext.get() == null) {
					Context activityContext = ActivityManager
							.getActivityManager().getTopActivity();
					if (activityContext != null) {
						mContext = new WeakReference<Context>(activityContext);
					} else {
						mContext = new WeakReference<Context>(getAppContext());
					}
				}
			}
		}
		// This can still be null if the referent is collected after the check, or if getAppContext
		// is called before onCreate.
		return mContext.get();
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public static void setContext(Context context) {
		mContext = new WeakReference<Context>(context);
	}

	/**
	 * 检测应用程序是否销毁，如果退出，则清空临时数据
	 */
	public static void checkApplicationDestroy() {
		if (ActivityManager.getActivityManager().getTopActivity() == null) {
			CacheManager.removeTemporary();
		}
	}
}
