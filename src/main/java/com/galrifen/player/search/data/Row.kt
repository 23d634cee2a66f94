/*
 * Describes one search result row as a multi-type list item, so an adapter can pick each row's
 * layout from its numeric type.
 */
package com.galrifen.player.search.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.player.ad.AdInfo

class Row: MultiItemEntity {
    /**
     * Defaults to 0, which getItemType returns for ordinary rows; getAdItem sets it to -1.
     */
    var type: Int = 0
    var author: String = ""
    var channel_count: String = ""
    var duration: String = ""
    var id: String = ""
    var image: String = ""
    var iscc: String = ""
    var item_type: String = ""
    var playlist_count: String = ""
    var url: String = ""
    var view_count: String = ""
    var publishedAt: String = ""
    var title: String = ""
    var viewCount: String = ""
    var adObject: AdInfo? = null

    /**
     * Returns the type field, so changing type after the row is added changes its view type.
     */
    override fun getItemType(): Int {
        return type
    }

    companion object{
        // An ad placeholder row is marked by type -1
        fun getAdItem(): Row{
            return Row().apply{
                type = -1
            }
        }
    }
}
