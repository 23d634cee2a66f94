/*
 * A named list of transfer files whose selection flag follows its members.
 */
package com.galrifen.player.transfer.entity

data class TransferFileGroup(
    val name: String,
    val fileList: List<TransferFile>
) {
    /**
     * Reads true only when every file is selected, so an empty list reads true; setting it copies
     * the value onto each file.
     */
    var isSelected: Boolean = false
        get() = fileList.all { it.isSelected }
        set(value) {
            field = value
            fileList.forEach {
                it.isSelected = field
            }
        }
}
