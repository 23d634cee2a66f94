/*
 * A title and type pair whose equality and hash depend on both fields.
 */
package com.galrifen.player.bean

class MediaTypeModel(val title: String, val type: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaTypeModel) return false
        if (title != other.title) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, a title hash h and type 2 give h*31+2, and Int overflow wraps silently.
        return title.hashCode() * 31 + type
    }

    override fun toString(): String {
        return "MediaTypeModel(title=$title, type=$type)"
    }
}
