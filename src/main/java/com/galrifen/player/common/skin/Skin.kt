/*
 * A Room row describing one skin: its ordering, price and VIP flags, preview colours and images,
 * and where its zip is downloaded from. The companion names the skins that ship with the app.
 */
package com.galrifen.player.common.skin

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Keep
@Entity(indices = [(Index(value = ["realName"], unique = true))])
class Skin : Comparable<Skin> {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var local = false
    var position = 0
    var price = 0
    var type = 0
    var vip = false

    var previewStartColor = ""
    var previewEndColor = ""
    var smallPreviewUrl = ""
    var previewUrl = ""
    var remoteSourceUrl = ""
    var remoteSourceMd5 = ""
    var displayName = ""
    // The unique index on this column rejects two rows with the same realName; the loader looks
    // rows up by this value.
    var realName = ""

    // Sorting skins orders them by position, lowest first; two skins with equal position compare
    // as equal whatever their other fields.
    override fun compareTo(other: Skin): Int {
        return position.compareTo(other.position)
    }

    companion object {
        /**
         * SkinPackageLoader always copies a skin whose name is in this array from the app assets
         * and never downloads it.
         */
        @JvmField
        val sLocalDefaultSkinNames = arrayOf("white_light")

        //旧版本有的主题
        @JvmField
        val sOldLocalOtherSkinNames = arrayOf(
            "sapphire_dark",
            "colorful_desert_dark",
            "crystal_purple_dark",
            "starry_sky_dark",
            "nature_green_dark"
        )

    }
}
