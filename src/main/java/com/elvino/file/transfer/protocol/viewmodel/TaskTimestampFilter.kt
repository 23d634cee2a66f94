/*
 * Predicate matching any transfer task item whose timestamp equals the captured item's, ignoring
 * every other field.
 */
package com.elvino.file.transfer.protocol.viewmodel

import com.elvino.file.transfer.protocol.TransferTaskItem

class TaskTimestampFilter(private val item: TransferTaskItem) :
    Function1<Any?, Boolean> {
    override fun invoke(it: Any?): Boolean {
        val action: TransferTaskItem? = it as TransferTaskItem
        return action?.timestamp == item.timestamp
    }
}
