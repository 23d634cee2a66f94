/*
 * Base for list entries: by default an item yields no view rows and counts as one, and its
 * transient fields are skipped by serialization.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

open class TransferItem {
    var timestamp: Long = 0
    @Transient
    var userProfile: UserProfile? = null

    open fun genViewItems(userProfile: UserProfile): List<BaseTransferTask> = emptyList()

    @Transient
    open var viewItemList: MutableList<BaseTransferTask> = mutableListOf()

    open fun getItemSize(): Int {
        return 1
    }
}
