/*
 * An image list with a starting index that defaults to 0; the list itself may be null.
 */
package com.galrifen.player.bean

import androidx.annotation.Keep

@Keep
data class JsImageDisplayData(
        val image: List<String>?,
        val index: Int = 0
)
