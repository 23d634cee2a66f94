/*
 * Holds the display data of one video and passes it across a Parcel. Every field is nullable and
 * defaults to null. writeToParcel writes all 26 fields in declaration order, and the Parcel
 * constructor reads them back by position in that same order, so adding, removing or reordering a
 * field means changing both in step. Numbers and flags go through writeValue/readValue, which keep
 * a null as null, and strings go through writeString/readString. Because this is a data class,
 * equals and hashCode compare all 26 fields.
 */
package com.galrifen.player.bean.ui

import android.os.Parcel
import android.os.Parcelable

data class UIVideoInfo(
    var size: Long? = null,
    var durationTime: Long? = null,
    var resolution: String? = null,
    var thumbnailPath: String? = null,
    var format: String? = null,
    var dateAdd: Long? = null,
    var dateModify: Long? = null,
    var width: Int? = null,
    var height: Int? = null,
    var mediaId: Long? = null,
    var isMediaVideo: Boolean? = null,
    var isExternalSD: Boolean? = null,
    var mimTeype: String? = null,
    var currentPosition: Long? = null,
    var folder: String? = null,
    var type: Int? = null,
    var isCollection: Boolean? = null,
    var path: String? = null,
    var title: String? = null,
    var id: String? = null,
    var rotationDegrees: Int? = null,
    var folderIcon: String? = null,
    var playTime: Long? = null,
    var collectionTime: Long? = null,
    var isEncrypted: Boolean? = null,
    var hasLoad: Boolean? = null
) : Parcelable {
    /**
     * Each readValue result is cast with as?, so a null that was written comes back as null. For
     * example, size = null is written by writeValue, read back as null, and passed as the first
     * argument.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    /**
     * The order here is the read order of the Parcel constructor. writeValue is used for the boxed
     * types because writeLong or writeInt could not carry a null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(size)
        parcel.writeValue(durationTime)
        parcel.writeString(resolution)
        parcel.writeString(thumbnailPath)
        parcel.writeString(format)
        parcel.writeValue(dateAdd)
        parcel.writeValue(dateModify)
        parcel.writeValue(width)
        parcel.writeValue(height)
        parcel.writeValue(mediaId)
        parcel.writeValue(isMediaVideo)
        parcel.writeValue(isExternalSD)
        parcel.writeString(mimTeype)
        parcel.writeValue(currentPosition)
        parcel.writeString(folder)
        parcel.writeValue(type)
        parcel.writeValue(isCollection)
        parcel.writeString(path)
        parcel.writeString(title)
        parcel.writeString(id)
        parcel.writeValue(rotationDegrees)
        parcel.writeString(folderIcon)
        parcel.writeValue(playTime)
        parcel.writeValue(collectionTime)
        parcel.writeValue(isEncrypted)
        parcel.writeValue(hasLoad)
    }

    /**
     * The Parcel holds no file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is the Parcelable.Creator that Android uses to rebuild UIVideoInfo objects from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UIVideoInfo> {
        override fun createFromParcel(parcel: Parcel): UIVideoInfo {
            return UIVideoInfo(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, which the Parcel fills when reading
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<UIVideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
