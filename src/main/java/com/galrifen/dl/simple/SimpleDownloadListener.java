/*
 * Receives progress counts with the URL and state changes of a SimpleDownloadTask.
 */
package com.galrifen.dl.simple;

public interface SimpleDownloadListener {
   void onProgress(long current, long total, String url);

   void onStateChanged(SimpleDownloadTask task, DownloadState state);
}
