/*
 * Holds the outcome of one translation: the channel and language pair are fixed when it is
 * created, and translators and parsers fill in statusCode, result and word later. statusCode
 * starts at -1, so an untouched result counts as neither a success nor a network error.
 */
package com.galrifen.tl.translator

data class TransResult(
    val channel: Int,
    var sourceLan: String,
    val targetLan: String
) {
    var statusCode = -1
    var word: WordDict? = null
    var result: String? = null

    constructor(
        channel: Int, sourceLan: String, targetLan: String,
        statusCode: Int, result: String?
    ) : this(channel, sourceLan, targetLan) {
        this.statusCode = statusCode
        this.result = result
    }

    fun isNetworkErr(): Boolean {
        return statusCode == CUSTOM_ERR_CODE_NETWORK
    }

    /**
     * Needs status 200 and some text; for example, 200 with a null result is not a success.
     */
    fun isTranslateSuc(): Boolean {
        return isStatusCodeSuc()
                && !result.isNullOrEmpty()
    }

    fun isStatusCodeSuc(): Boolean {
        return statusCode == 200
    }

    /**
     * True only when a word is present and it has at least one definition entry.
     */
    fun isWord(): Boolean {
        return word != null && (word?.mWordDef?.isNotEmpty() == true)
    }

    /**
     * Equality and the hash use only the channel and the two languages, so results that differ in
     * status or text still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val result = other as? TransResult ?: return false

        if (channel != result.channel) return false
        if (sourceLan != result.sourceLan) return false
        if (targetLan != result.targetLan) return false

        return true
    }

    override fun hashCode(): Int {
        var result = channel
        result = 31 * result + sourceLan.hashCode()
        result = 31 * result + targetLan.hashCode()
        return result
    }


    companion object {
        const val CUSTOM_ERR_CODE_NETWORK = -100
    }

}
