// Stand-in for the Qiniu upload SDK: options of an upload (the app passes none).
package com.qiniu.android.storage;

public class UploadOptions {
}
