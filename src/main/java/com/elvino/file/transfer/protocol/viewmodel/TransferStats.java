/*
 * Mutable holder of public counters, timestamps, byte sizes, a state and an error code, with no
 * logic or validation.
 */
package com.elvino.file.transfer.protocol.viewmodel;

public final class TransferStats {
    public int retryCount;
    public int progress;
    public long startTime;
    public long endTime;
    public int state;
    public long timeout;
    public long lastUpdate;
    public long totalBytes;
    public boolean finished;
    public long sentBytes;
    public int errorCode;
    public long elapsedTime;
}
