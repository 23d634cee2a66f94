/*
 * Pairs a search term with a hot flag; @Keep retains the class under code shrinking.
 */
package com.galrifen.player.search.data

import androidx.annotation.Keep

@Keep
data class HotSearchInfo(
        val hot: Boolean,
        val searchKey:String
)
