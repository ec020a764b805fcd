// Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry here serves: just
// the request builders the app calls, over the real OkHttp.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	/**
	 * A POST whose params go as a form body.
	 */
	public static RequestBuilder post() {
		return new RequestBuilder(true);
	}

	/**
	 * A GET whose params go as the query.
	 */
	public static RequestBuilder get() {
		return new RequestBuilder(false);
	}

	public static class RequestBuilder {

		private final boolean mPost;
		private String mUrl;
		private final Map<String, String> mParams = new LinkedHashMap<>();

		RequestBuilder(boolean post) {
			mPost = post;
		}

		public RequestBuilder url(String url) {
			mUrl = url;
			return this;
		}

		/**
		 * A null value leaves the param out: OkHttp takes no null value.
		 */
		public RequestBuilder addParams(String key, String value) {
			if (value != null) {
				mParams.put(key, value);
			}
			return this;
		}

		public RequestCall build() {
			Request.Builder request = new Request.Builder();
			if (mPost) {
				FormBody.Builder form = new FormBody.Builder();
				for (Map.Entry<String, String> param : mParams.entrySet()) {
					form.add(param.getKey(), param.getValue());
				}
				request.url(mUrl).post(form.build());
			} else {
				HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
				for (Map.Entry<String, String> param : mParams.entrySet()) {
					url.addQueryParameter(param.getKey(), param.getValue());
				}
				request.url(url.build());
			}
			return new RequestCall(request.build());
		}
	}

	public static class RequestCall {

		private final Request mRequest;

		RequestCall(Request request) {
			mRequest = request;
		}

		/**
		 * Sends the request on OkHttp's worker thread and parses the reply there; a failed call, a
		 * non-2xx status or a failed parse goes to onError, the parsed reply to onResponse, both on
		 * the main thread.
		 */
		public <T> void execute(final Callback<T> callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			CLIENT.newCall(mRequest).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(() -> callback.onError(call, e));
				}

				@Override
				public void onResponse(final Call call, Response response) {
					try {
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code() + " for " + mRequest.url());
						}
						final T reply = callback.parseNetworkResponse(response);
						main.post(() -> callback.onResponse(reply));
					} catch (final Exception e) {
						main.post(() -> callback.onError(call, e));
					} finally {
						response.close();
					}
				}
			});
		}
	}
}
