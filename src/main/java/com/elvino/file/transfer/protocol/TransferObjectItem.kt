/*
 * Pairs a user profile with one transferred object and its task for display, and gives it value
 * equality over all five constructor properties.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

class TransferObjectItem (
    val userProfile2: UserProfile,
    var isSender: Boolean,
    var transferTaskItem: TransferTaskItem,
    var transferObject: TransferObject,
    var tag: Any? = null
): BaseTransferTask(userProfile2) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            when(other){
                is TransferObjectItem  -> {
                    userProfile2 == other.userProfile2 && isSender == other.isSender && transferTaskItem == other.transferTaskItem && transferObject == other.transferObject && tag == other.tag
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * Combines the same five fields as equals in steps multiplied by 31, so equal items hash
     * alike; isSender adds 1 or 0 and a null tag adds 0. Mutable fields must not change while the
     * item sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = userProfile2.hashCode()
        result = 31 * result + (if (isSender) 1 else 0)
        result = 31 * result + transferTaskItem.hashCode()
        result = 31 * result + transferObject.hashCode()
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TransferObjectItem(userProfile2=$userProfile2, isSender=$isSender, transferTaskItem=$transferTaskItem, transferObject=$transferObject, tag=$tag)"
    }
}
