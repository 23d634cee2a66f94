/*
 * Task built with a null UserProfile passed to the base constructor.
 */
package com.elvino.file.transfer.protocol;

public final class DefaultTransferTask extends BaseTransferTask {

    public DefaultTransferTask() {
        super(null);
    }
}
