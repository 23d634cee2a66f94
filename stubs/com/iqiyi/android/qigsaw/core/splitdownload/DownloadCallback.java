// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served).
package com.iqiyi.android.qigsaw.core.splitdownload;

public interface DownloadCallback {
    void onProgress(long downloaded);

    void onCompleted();

    void onError(int code);

    void onCanceling();

    void onCanceled();
}
