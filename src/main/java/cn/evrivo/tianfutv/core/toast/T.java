/*
 * Shows short toasts from any thread by posting them to a Handler on the main looper. It uses the
 * application context, so no activity is held.
 */
package cn.evrivo.tianfutv.core.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.evrivo.tianfutv.core.application.RootApplication;

/**
 * 吐司工具，服务中也会调用，所以用应用的Context并在主线程显示。
 */
public class T {

	private static T mInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized T getInstance() {
		if (mInstance == null) {
			mInstance = new T();
		}
		return mInstance;
	}

	public void showShort(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread; the text is the one captured when the toast was posted.
				Toast.makeText(RootApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
