// Stand-in for the Qiniu upload SDK: what an upload reports.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	/**
	 * response is the reply's JSON on HTTP 200, else null.
	 */
	void complete(String key, ResponseInfo info, JSONObject response);
}
