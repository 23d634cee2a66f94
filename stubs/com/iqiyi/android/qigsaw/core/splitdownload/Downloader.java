// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served).
package com.iqiyi.android.qigsaw.core.splitdownload;

import java.util.List;

public interface Downloader {
    void startDownload(int taskId, List<DownloadRequest> requests, DownloadCallback callback);

    void deferredDownload(int taskId, List<DownloadRequest> requests, DownloadCallback callback, boolean onlyWhenWifi);

    boolean cancelDownloadSync(int taskId);

    long getDownloadSizeThresholdWhenUsingMobileData();

    boolean isDeferredDownloadOnlyWhenUsingWifiData();
}
