/*
 * Callback contract for a file download task: pending, progress and pause report bytes so far and
 * total bytes, plus error and completion.
 */
package cn.evrivo.tianfutv.module.myinterface;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface MyDownloadListener {
    void onPause(BaseDownloadTask task, int soFarBytes, int totalBytes);
    void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes);
    void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes);
    void onError(BaseDownloadTask task);
    void onCompleted(BaseDownloadTask task);
}
