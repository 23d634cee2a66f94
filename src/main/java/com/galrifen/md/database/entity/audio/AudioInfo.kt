/*
 * Room row for one audio file in audio_info, indexed by path and parent folder, that can also be
 * sent through a Parcel. Equality rests on id alone. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together; noMeida,
 * isLoadDetail and the ignored extras are not parceled.
 */
package com.galrifen.md.database.entity.audio

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.FileInfo

@Entity(
    tableName = "audio_info",
    indices = [
        Index(value = ["path"]),
        Index(value = ["parent_folder"])
    ]
)
/**
 * Id comes from MediaConfig.newUuid() unless one is given; artist and album default to the
 * placeholder text shown, not null.
 */
data class AudioInfo(
    @PrimaryKey
    var id: String = MediaConfig.newUuid(),
    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0,
    @ColumnInfo(name = "parent_folder")
    var parentFolder: String? = null,
    @ColumnInfo(name = "date_modify")
    var dateModify: Long = 0,
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null,
    @ColumnInfo(name = "is_external_sd")
    var isExternalSD: Boolean = false,

    /**
     * 是否是新的
     */
    @ColumnInfo(name = "is_new")
    var isNew: Boolean = true,

    @ColumnInfo(name = "is_hidden")
    var isHidden: Int = 0,

    @ColumnInfo(name = "artist")
    var artist: String? = "<unknow>",

    @ColumnInfo(name = "artist_id")
    var artistId: Long = 0,

    @ColumnInfo(name = "album")
    var album: String? = "<unknow>",

    @ColumnInfo(name = "album_id")
    var albumId: Long = 0,

    @ColumnInfo(name = "no_meida")
    var noMeida: Int = 0,

    @ColumnInfo(name = "is_load_detail")
    var isLoadDetail: Boolean = false
) : FileInfo(), Parcelable {

    /**
     * Kept only in memory: Room skips it and writeToParcel leaves it out, so an unparceled copy
     * has null here.
     */
    @Ignore
    var historyInfo: AudioHistoryInfo? = null

    @Ignore
    var isPenDeviceAudio: Boolean = false

    /**
     * Mirrors writeToParcel's first thirteen writes; a null id becomes an empty string, while
     * noMeida and isLoadDetail keep their defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong()
    ) {
        // Read after the class's own fields because writeToParcel calls super last, so FileInfo's
        // writer must emit path, title, mediaId and ext in this order.
        path = parcel.readString()
        title = parcel.readString()
        mediaId = parcel.readString()
        ext = parcel.readString()
    }

    override val realId: String get() {
        return id
    }

    /**
     * Only id counts, so two rows with the same id but different metadata are equal; hashCode uses
     * id too, keeping the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is AudioInfo) {
            return other.id == this.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "AudioInfo(id=$id, durationTime=$durationTime, parentFolder=$parentFolder, dateModify=$dateModify, size=$size, mimeType=$mimeType, isExternalSD=$isExternalSD, isNew=$isNew, isHidden=$isHidden, artist=$artist, artistId=$artistId, album=$album, albumId=$albumId, noMeida=$noMeida, isLoadDetail=$isLoadDetail)"
    }

    /**
     * This order is the wire format; booleans go out as byte 1 or 0 and are read back as true for
     * any nonzero byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(durationTime)
        parcel.writeString(parentFolder)
        parcel.writeLong(dateModify)
        parcel.writeLong(size)
        parcel.writeString(mimeType)
        parcel.writeByte(if (isExternalSD) 1 else 0)
        parcel.writeByte(if (isNew) 1 else 0)
        parcel.writeInt(isHidden)
        parcel.writeString(artist)
        parcel.writeLong(artistId)
        parcel.writeString(album)
        parcel.writeLong(albumId)
        // Superclass fields come last, matching the four reads at the end of the parcel
        // constructor.
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(parcel: Parcel): AudioInfo {
            return AudioInfo(parcel)
        }

        override fun newArray(size: Int): Array<AudioInfo?> {
            return arrayOfNulls(size)
        }
    }
}
