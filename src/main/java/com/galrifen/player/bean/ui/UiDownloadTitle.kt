/*
 * Describes a title row by its text and a count, with value equality over both fields and a hash
 * that combines them by multiplying by 31.
 */
package com.galrifen.player.bean.ui

class UiDownloadTitle(
        val title: String,
        val count: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiDownloadTitle) return false

        return title == other.title && count == other.count
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "UIDownloadTitle(title=$title, count=$count)"
    }

}
