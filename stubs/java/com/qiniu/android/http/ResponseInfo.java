// Stand-in for the Qiniu upload SDK (PLAN.md says why the served one cannot be used): the HTTP
// status of an upload (-1 when no reply came).
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
