package com.galrifen.dl.simple;

public interface DownloadListener2 {
   void onProgress(long current, long total, String url);

   void onStateChanged(SimpleDownloadTask task, DownloadState state);
}
