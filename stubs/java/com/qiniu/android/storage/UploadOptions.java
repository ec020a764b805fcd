// Stand-in for the Qiniu upload SDK (PLAN.md says why the served one cannot be used): options of an
// upload (the app passes none).
package com.qiniu.android.storage;

public class UploadOptions {
}
