/*
 * Callback that receives a list of TransferItem entries; the wildcard type lets any subtype list
 * fit.
 */
package com.elvino.file.transfer.listener;

import com.elvino.file.transfer.protocol.TransferItem;

import java.util.List;

public interface ProtocolListListener {
    void onProtocolsChanged(List<? extends TransferItem> protocols);
}
