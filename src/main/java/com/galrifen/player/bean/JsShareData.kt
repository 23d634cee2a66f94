/*
 * A share payload made of required text plus an optional file URL, an optional Base64 file and an
 * optional package.
 */
package com.galrifen.player.bean

import androidx.annotation.Keep

@Keep
data class JsShareData(
        val text: String,
        val fileUrl: String?,
        val fileBase64: String?,
        val pkg: String?
)
