/*
 * Wraps one UserProfile as a single-row TransferItem. It copies the profile into the inherited
 * userProfile field, and genViewItems returns the inherited viewItemList whatever profile is
 * passed in.
 */
package com.elvino.file.transfer.protocol.viewmodel

import com.elvino.file.transfer.protocol.BaseTransferTask
import com.elvino.file.transfer.protocol.TransferItem

class UserProfileItem(var userProfile2: UserProfile) : TransferItem() {

    override fun getItemSize(): Int {
        return 1
    }

    init {
        userProfile = userProfile2
    }

    override fun genViewItems(userProfile: UserProfile): List<BaseTransferTask> {
        return viewItemList
    }

    var title: String? = null
        set(value) {
            field = value
        }
}
