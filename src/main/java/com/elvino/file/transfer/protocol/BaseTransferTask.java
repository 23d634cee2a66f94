/*
 * Base task type; its constructor takes a UserProfile and keeps no state.
 */
package com.elvino.file.transfer.protocol;

import com.elvino.file.transfer.protocol.viewmodel.UserProfile;

public class BaseTransferTask {
    public BaseTransferTask(UserProfile task) {

    }
}
