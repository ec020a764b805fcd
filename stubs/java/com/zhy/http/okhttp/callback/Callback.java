// Stand-in for the okhttputils library's Callback, which no registry here serves (see OkHttpUtils).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

	/**
	 * Turns a 2xx reply into T, on a worker thread; a throw here goes to onError.
	 */
	public abstract T parseNetworkResponse(Response response) throws Exception;

	/**
	 * On the main thread.
	 */
	public abstract void onError(Call call, Exception e);

	/**
	 * On the main thread.
	 */
	public abstract void onResponse(T response);
}
