/*
 * Three no-argument callbacks for the start, stop and retry events.
 */
package com.elvino.file.transfer.listener;

public interface TransferActionListener {
    void onStart();
    void onStop();
    void  onRetry();
}
