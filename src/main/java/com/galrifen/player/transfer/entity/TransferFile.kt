/*
 * An item offered for transfer whose identity is its path alone, so equality and hashing ignore
 * type, name, size, length, selection and extras.
 */
package com.galrifen.player.transfer.entity

data class TransferFile(
    val fileType: Int,
    val name: String,
    val path: String,
    val size: Long,
    val length: Long
) {
    var isSelected = false

    var extras: MutableMap<String, Any>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (other !is TransferFile) return false

        return this.path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
