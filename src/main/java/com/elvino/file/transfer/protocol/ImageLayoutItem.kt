/*
 * Holds a transfer task, sender flag and image objects with start and end indexes; the profile
 * goes to BaseTransferTask.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

data class ImageLayoutItem(
    val userProfile2: UserProfile,
    var isSender: Boolean,
    var transferTaskItem: TransferTaskItem,
    var imageTransferObjectList: List<TransferObject>,
    var startIndex: Int,
    var endIndex: Int): BaseTransferTask(userProfile2)
