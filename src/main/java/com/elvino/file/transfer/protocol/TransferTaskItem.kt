/*
 * Groups one task's transfer objects into five category lists and turns them into a flat list of
 * view rows. genViewItems fills the shared viewItemList with a main title, subtitled sections for
 * each non-empty category and a closing bottom row, and getItemSize reports that list's length.
 */
package com.elvino.file.transfer.protocol

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

class TransferTaskItem: TransferItem {
    lateinit var fromSid: String         //发送者的用户标识符
    lateinit var fromDid: String         //发送者的设备标识符
    lateinit var toSid: String           //接收者的用户标识符
    lateinit var toDid: String           //接收者的设备标识符
    var totalSize = 0L
    var isSender = false
    var state = 0     //传输任务总体状态

    /**
     * Category 0 is shown as a grid of image rows, and the other four categories as one row per
     * object.
     */
    var itemList = mutableListOf(   //文件目录信息
        mutableListOf<TransferObject>(),
        mutableListOf<TransferObject>(),
        mutableListOf<TransferObject>(),
        mutableListOf<TransferObject>(),
        mutableListOf<TransferObject>()
    )

    constructor() : super()

    constructor(userProfile2: UserProfile) : this() {
        userProfile = userProfile2
    }

    override fun genViewItems(userProfile: UserProfile): MutableList<BaseTransferTask> {
        // Stays true until the first subtitle is added, so only the first section's SubTitleItem
        // receives true.
        var startSubIsNone = true
        viewItemList.clear()

        viewItemList.add(MainTitleItem(userProfile, isSender, this))

        if (itemList[0].isNotEmpty()) {
            viewItemList.add(SubTitleItem(userProfile, isSender, this, true, 0, itemList[0].size))
            var pre = 0
            // 每次前进4个，最后一组的结束位置截断为最后一个下标
            while (true) {
                // With 10 items, the groups are 0 to 3 and 4 to 7, and then at pre 8, 12 >= 10, so
                // next is cut to 9 and the loop ends.
                val next = if ((pre + 4) >= itemList[0].size)
                    itemList[0].size - 1
                else pre + 3
                viewItemList.add(ImageLayoutItem(userProfile, isSender, this, itemList[0], pre, next))
                if ((pre + 4) >= itemList[0].size) {
                    break
                }
                pre += 4
            }
            startSubIsNone = false
        }

        for (list in itemList.subList(1, itemList.size).filter { it.isNotEmpty() }) {
            // Finds the category number of this list for the subtitle and the rows.
            val index = itemList.indexOf(list)
            viewItemList.add(SubTitleItem(userProfile, isSender, this, startSubIsNone, index, itemList[index].size))
            startSubIsNone = false
            for (o in itemList[index]) {
                viewItemList.add(TransferObjectItem(userProfile, isSender, this, o))
            }
        }

        viewItemList.add(BottomViewItem(userProfile, isSender))

        return viewItemList
    }

    /**
     * Counts only the rows made by the last genViewItems call, and it is zero if that method has
     * never run.
     */
    override fun getItemSize() = viewItemList.size
}
