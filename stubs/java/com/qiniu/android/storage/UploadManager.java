// Stand-in for the Qiniu upload SDK: posts the file with its key and token as multipart/form-data
// to the upload host, which the backend stand-in answers.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

	private static final String UPLOAD_URL = "http://upload.qiniu.example/";

	private final OkHttpClient mClient = new OkHttpClient();

	/**
	 * Uploads on a worker thread; the handler is called on the main thread.
	 */
	public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
			UploadOptions options) {
		File file = new File(filePath);
		RequestBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("token", token)
				.addFormDataPart("key", key)
				.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		final Handler main = new Handler(Looper.getMainLooper());
		mClient.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.post(() -> handler.complete(key, new ResponseInfo(-1), null));
			}

			@Override
			public void onResponse(Call call, Response response) {
				final int code = response.code();
				JSONObject json = null;
				try {
					if (code == 200) {
						json = new JSONObject(response.body().string());
					}
				} catch (IOException | JSONException e) {
					// No JSON reply: the handler gets a null response.
				} finally {
					response.close();
				}
				final JSONObject reply = json;
				main.post(() -> handler.complete(key, new ResponseInfo(code), reply));
			}
		});
	}
}
