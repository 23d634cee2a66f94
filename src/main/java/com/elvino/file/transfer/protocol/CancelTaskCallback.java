/*
 * Response handler for cancelling one task. It runs the optional Kotlin callback only on code 200,
 * then always asks the shared send view model to cancel the task by its profile.
 */
package com.elvino.file.transfer.protocol;

import com.elvino.file.transfer.protocol.tcp.TcpTransferManager;
import com.elvino.file.transfer.protocol.viewmodel.UserProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CancelTaskCallback implements TcpTransferManager.ResponseCallback {

    public final UserProfile task;
    public final Function0<Unit> callback;

    public CancelTaskCallback(UserProfile task, Function0<Unit> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onResponse(int code, byte[] response) {
        if (code == 200) {
            if (callback != null) {
                callback.invoke();
            }
        }
        // This runs for every code, including failures, and runs after the callback when there is
        // one.
        FileTransferManager.sendProfileViewModel.cancelTaskBySid(task);
    }
}
