/*
 * Holds one text to translate with its languages and owning package name. Two items are equal when
 * their source and package name match.
 */
package com.galrifen.tl.translator.model

class TranslateData(
            val source: String,
            val fromLanguage: String,
            val toLanguage: String,
            private val packageName: String,
) {
    override fun equals(other: Any?): Boolean {
        other as TranslateData
        return if (source == null || packageName == null) {
            false
        } else source == other.source && packageName == other.packageName
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so the two stay consistent.
        var result = packageName.hashCode()
        result = result * 31 + source.hashCode()
        return result
    }
}
