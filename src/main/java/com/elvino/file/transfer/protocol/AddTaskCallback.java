/*
 * Response handler tied to one TransferTaskItem: it logs the end of the send for every response
 * and hands the item to the shared send view model only when the code is 200.
 */
package com.elvino.file.transfer.protocol;

import com.elvino.file.transfer.protocol.tcp.TcpTransferManager;

public final class AddTaskCallback implements TcpTransferManager.ResponseCallback {

    public final TransferTaskItem item;

    public AddTaskCallback(TransferTaskItem item) {
        this.item = item;
    }

    @Override
    public void onResponse(int code, byte[] response) {
        com.didiglobal.booster.instrument.c.logInfo(FileTransferManager.TAG, "sendSendFiles end");
        // Any other code leaves the view model untouched.
        if (code == 200) {
            FileTransferManager.sendProfileViewModel.addTransferTaskItem(item);
        }
    }
}
