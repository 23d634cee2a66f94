/*
 * Declares one method that starts a transfer session and reports events through a
 * TransferActionListener.
 */
package com.elvino.file.transfer.controller;

public interface TransferController {
    void startSession(boolean hotspotStart, String ip, boolean show, com.elvino.file.transfer.listener.TransferActionListener listener);
}
