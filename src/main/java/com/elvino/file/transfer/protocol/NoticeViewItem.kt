/*
 * Carries optional notice text for a profile, passed to BaseTransferTask.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

data class NoticeViewItem(
    val userProfile2: UserProfile,
    var text: String?
): BaseTransferTask(userProfile2)
