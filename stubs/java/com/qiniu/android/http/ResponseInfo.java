// Stand-in for the Qiniu upload SDK: the HTTP status of an upload (-1 when no reply came).
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
