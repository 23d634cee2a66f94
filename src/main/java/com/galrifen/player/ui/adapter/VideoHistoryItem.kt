/*
 * Holds one entry for a multi-type list adapter and reports itemType as its view type. Its display
 * text is cachedText, or position, content and extra joined when cachedText is empty.
 */
package com.galrifen.player.ui.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity

class VideoHistoryItem(
    @JvmField var position: Int = 0,
    @JvmField var content: String = "",
    @JvmField var itemType: Int = 0,
    @JvmField var extra: Any? = null
) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }

    @JvmField
    var layoutType = 0

    @JvmField
    var selected = false

    @JvmField
    var cachedText = ""

    fun getDisplayText(): String {
        // With the default null extra, the joined fallback text ends in "null".
        return if (TextUtils.isEmpty(cachedText)) "$position$content$extra" else cachedText
    }
}
