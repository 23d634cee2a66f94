/*
 * Carries a folder of videos for a multi-type list, with its name, source folders, package names,
 * display settings and selection state. The Selectable methods read and write isSelect.
 * getItemType returns a mutable itemType that starts at 1. The class can be written to and read
 * from a Parcel. writeToParcel and the Parcel constructor must keep the same field order, because
 * fields are read back by position.
 */
package com.galrifen.player.bean.ui

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.PendriveManager

data class UIFolder(
    var videoList: List<VideoInfo> = mutableListOf(),
    var count: Int? = null,
    var name: String? = null,
    var folders: List<String>? = null,
    var pkgNames: List<String>? = null,
    var priority: Int? = null,
    var icon: Int = 0,
    var iconRes: Int? = null,
    var colour: String? = null,
    var isExternalSD: Boolean = false,
    var isSelect: Boolean = false
) : MultiItemEntity, Selectable, Parcelable {
    override fun setSelected(isSelected: Boolean) {
        isSelect = isSelected
    }

    override fun isSelected(): Boolean {
        return isSelect
    }

    /**
     * These fields are declared in the class body, so itemType, isMarked, folderInfos and penDrive
     * stay out of the data class's equals, hashCode and copy, and are not parceled.
     */
    @JvmField var itemType = 1
    override fun getItemType() = itemType
    var isMarked = false

    var folderInfos = mutableListOf<VideoFolderInfo>()

    // The folder's videos under the name the list code uses.
    var videos: List<VideoInfo>
        get() = videoList
        set(value) { videoList = value }

    var penDrive: PendriveManager? = null

    // The video list and the external-SD flag are not parceled.
    constructor(parcel: Parcel) : this(
        mutableListOf(),
        (parcel.readValue(Int::class.java.classLoader) as? Int),
        parcel.readString(),
        parcel.createStringArrayList(),
    ) {
        // Fields after folders are read here, in the order writeToParcel wrote them.
        pkgNames = parcel.createStringArrayList()
        priority = parcel.readValue(Int::class.java.classLoader) as? Int
        // This is a plain cast with no ?, which matches writeValue on the non-null Int icon.
        icon = parcel.readValue(Int::class.java.classLoader) as Int
        // A null iconRes is written as 0, so it comes back as 0 and not as null.
        iconRes = parcel.readInt()
        colour = parcel.readString()
        isSelect = parcel.readByte() != 0.toByte()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(count)
        parcel.writeString(name)
        parcel.writeStringList(folders)
        parcel.writeStringList(pkgNames)
        parcel.writeValue(priority)
        parcel.writeValue(icon)
        parcel.writeInt(iconRes ?: 0)
        parcel.writeString(colour)
        parcel.writeByte(if (isSelect) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UIFolder> {
        override fun createFromParcel(parcel: Parcel): UIFolder {
            return UIFolder(parcel)
        }

        override fun newArray(size: Int): Array<UIFolder?> {
            return arrayOfNulls(size)
        }
    }
}
