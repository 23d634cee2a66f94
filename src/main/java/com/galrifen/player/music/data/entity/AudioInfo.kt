/*
 * Stores one audio track as a Room row, passes it between Android components as a Parcelable, and
 * serves as a list row whose view type is its type field. Fields marked @Ignore hold UI and ad
 * state rather than columns, and parcelling carries only some of the fields.
 */
package com.galrifen.player.music.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.bean.MediaBean

/**
 * The unique index on path allows one row per file path; the DAO decides what happens on a
 * clashing insert.
 */
@Entity(indices = [Index(value = ["path"], unique = true)])
class AudioInfo() : MediaBean(), Parcelable, MultiItemEntity {

    /**
     * Left at 0, Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var mediaId: Long = 0
    var size: Long = 0
    var duration: Long = 0
    var album: String? = null
    var albumId: Int = 0
    var albumPic: String? = null
    var artistId: Int = 0
    var artist: String? = null
    var dateAdd: Long = 0
    var dateModify: Long = 0
    var mimeType: String? = null
    @Ignore var isSelected = false
    @Ignore var addPlaylistDate : Long = 0L
    @Ignore var type = 0
    @Ignore var videoPath: String? = null

    @Ignore var adObject: AdInfo? = null

    /**
     * Reads in exactly the order writeToParcel writes; mediaId, albumId, albumPic, artistId,
     * mimeType, type and adObject are not parcelled and come back at their defaults.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        album = parcel.readString()
        artist = parcel.readString()
        path = parcel.readString()
        dateAdd = parcel.readLong()
        dateModify = parcel.readLong()
        title = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
        addPlaylistDate = parcel.readLong()
        videoPath = parcel.readString()
    }

    /**
     * Records are equal only when both id and path match, so an unsaved copy with id 0 never
     * equals its stored row.
     */
    override fun equals(other: Any?): Boolean {
        return (other is AudioInfo) && id == other.id && path == other.path
    }

    /**
     * Hashes the same two fields that equals compares, so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AudioInfo(id=$id, mediaId=$mediaId, size=$size, duration=$duration, album=$album, albumId=$albumId, albumPic=$albumPic, artistId=$artistId, artist=$artist, dateAdd=$dateAdd, dateModify=$dateModify, mimeType=$mimeType, isSelected=$isSelected, addPlaylistDate=$addPlaylistDate, type=$type, adObject=$adObject)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the Parcel constructor, or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeString(album)
        dest.writeString(artist)
        dest.writeString(path)
        dest.writeLong(dateAdd)
        dest.writeLong(dateModify)
        dest.writeString(title)
        dest.writeByte(if (isSelected) 1 else 0)
        dest.writeLong(addPlaylistDate)
        dest.writeString(videoPath)
    }

    companion object {
        /**
         * Type 1 marks an ad placeholder; getItemType passes it to the list adapter to pick a
         * layout.
         */
        fun getAdItem(): AudioInfo {
            return AudioInfo().apply {
                type = 1
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioInfo> {
            override fun createFromParcel(parcel: Parcel): AudioInfo {
                return AudioInfo(parcel)
            }

            override fun newArray(size: Int): Array<AudioInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getItemType(): Int {
        return type
    }
}
