/*
 * Pairs a transfer task with a sender flag, handing the profile to BaseTransferTask.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

data class MainTitleItem(
    val userProfile2: UserProfile,
    var isSender: Boolean,
    var transferTaskItem: TransferTaskItem): BaseTransferTask(userProfile2)
