/*
 * Wraps a UserProfile and a sender flag as a BaseTransferTask, and compares items by value over
 * both fields.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

class BottomViewItem(val userProfile2: UserProfile,var isSender:Boolean) : BaseTransferTask(userProfile2){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BottomViewItem) return false
        if (userProfile2 != other.userProfile2) return false
        if (isSender != other.isSender) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userProfile2.hashCode()
        // Adds the flag as 1 or 0, so two items with equal profiles but opposite roles are not
        // equal and usually hash differently.
        result = 31 * result + (if (isSender) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BottomViewItem(userProfile2=$userProfile2, isSender=$isSender)"
    }
}
