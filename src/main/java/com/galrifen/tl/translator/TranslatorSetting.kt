/*
 * Reads and replaces process-wide token and retry settings. Each update takes effect at once for
 * every caller.
 */
package com.galrifen.tl.translator

object TranslatorSetting {

    fun curTokenKeyList(): List<String> {
        return cur_token_key_list
    }

    fun updateGoogleTokenKey(tokenKeyList: List<String>) {
        cur_token_key_list = tokenKeyList
    }

    fun retryCode(code: Int) {
        RETRY_CODE = code
    }

    fun curRetryCode(): Int = RETRY_CODE

    /**
     * Empty strings and negative numbers are ignored, so a caller can change one value and pass ""
     * or -1 for the others.
     */
    fun fetchGoogleTokenKeySetting(tkk: String, tkkMatcher: String, subStart: Int, subEndOffset: Int) {
        if (tkk.isNotEmpty()) {
            KEY_TKK = tkk
        }
        if (tkkMatcher.isNotEmpty()) {
            KEY_TKK_MATCHER = tkkMatcher
        }
        if (subStart >= 0) {
            SUB_START = subStart
        }
        if (subEndOffset >= 0) {
            SUB_END_OFFSET = subEndOffset
        }
    }

}
