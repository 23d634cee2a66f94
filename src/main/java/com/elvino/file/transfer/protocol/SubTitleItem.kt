package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

/**
 * Subheading row holding a transfer type and its item count.
 */
data class SubTitleItem(
    val userProfile2: UserProfile,
    var isSender: Boolean,
    var transferTaskItem: TransferTaskItem,
    var nearMainTitle: Boolean,
    var transferType: Int,
    var count: Int,
): BaseTransferTask(userProfile2)
