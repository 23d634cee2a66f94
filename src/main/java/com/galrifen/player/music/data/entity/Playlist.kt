/*
 * Room row for a playlist with a unique name, plus @Ignore fields that hold UI and ad state and
 * are never stored; type gives the list view type.
 */
package com.galrifen.player.music.data.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.player.ad.AdInfo

@Entity(indices = [Index(value = ["name"], unique = true)])
class Playlist : MultiItemEntity {
    /**
     * Left at 0 so that Room assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var name: String = ""
    var cover: String = ""
    var dateAdd: Long = 0
    var description: String = ""

    @Ignore
    var isSelected = false

    @Ignore
    var isPlaying = false

    @Ignore
    var audioCount = 0

    @Ignore
    var adObject: AdInfo? = null

    @Ignore
    var type = 0

    // Cover path without the custom-cover marker and anything after it
    val realCover: String
        get() {
            // For example, a cover of "x.jpgcustom_cover1" yields "x.jpg"; indexOf finds the first
            // occurrence.
            return if (cover.contains("custom_cover")) {
                val index = cover.indexOf("custom_cover")
                cover.substring(0, index)
            } else {
                cover
            }
        }

    override fun getItemType(): Int {
        return type
    }

    companion object {
    }
}
