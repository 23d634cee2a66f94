/*
 * Maps one video file to a row of the video_info table and lets it travel between Android
 * components as a Parcelable. writeToParcel writes every column in constructor order, then the
 * pen-device flag, then the inherited fields. The Parcel constructor reads them back in that same
 * order, so a field added to one side must go at the same position in the other. The @Ignore
 * fields hold in-memory data that Room does not store. Equality compares id, path, history,
 * collection, playlist link and the detail flag, while the hash uses id alone.
 */
package com.galrifen.md.database.entity.video

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.audio.AudioInfo

/**
 * Indexes path and parent_folder so that queries filtering on either column can use an index.
 */
@Entity(
    tableName = "video_info",
    indices = [Index(value = ["path"]), Index(value = ["parent_folder"])]
)
data class VideoInfo(
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0,
    @ColumnInfo(name = "parent_folder")
    var parentFolder: String? = null,
    @ColumnInfo(name = "date_modify")
    var dateModify: Long = 0,
    @ColumnInfo(name = "resolution")
    var resolution: String? = null,
    @ColumnInfo(name = "width")
    var width: Int = 0,
    @ColumnInfo(name = "height")
    var height: Int = 0,
    @ColumnInfo(name = "rotation_degrees")
    var rotationDegrees: Int = 0,
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null,
    @ColumnInfo(name = "is_external_sd")
    var isExternalSD: Boolean = false,
    @ColumnInfo(name = "is_encrpypted")
    var isEncrpypted: Boolean? = null,
    @ColumnInfo(name = "is_new")
    var isNew: Boolean = false,
    @ColumnInfo(name = "is_load_detail")
    var isLoadDetail: Boolean = false,
    @ColumnInfo(name = "audio_path")
    var audioPath: String? = null,

    @ColumnInfo(name = "thumbnail_path")
    var thumbnailPath: String? = null,

    @ColumnInfo(name = "is_hidden")
    var isHidden: Int = 0,
    @ColumnInfo(name = "no_meida")
    var noMeida: Int = 0
) : FileInfo(), Parcelable {
    /**
     * Room does not store this, and writeToParcel does not write it, so a parceled copy arrives
     * with null here.
     */
    @Ignore
    var historyInfo: VideoHistoryInfo? = null

    @Ignore
    var videoToAudio: AudioInfo? = null

    /**
     * Written to the parcel but not stored by Room, so a row loaded from the database starts with
     * false.
     */
    @Ignore
    var isPenDeviceVideo: Boolean = false

    /**
     * The reads must mirror the writes in writeToParcel one for one. A null id becomes an empty
     * string. isEncrpypted goes through readValue so that null stays apart from false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        // Written after every column value, then the file fields, so both are read here in that order.
        isPenDeviceVideo = parcel.readByte() != 0.toByte()
        path = parcel.readString()
        title = parcel.readString()
        mediaId = parcel.readString()
        ext = parcel.readString()
    }

    /**
     * Copies the fields from another instance onto this one, including history and collection.
     * path, isEncrpypted, thumbnailPath, isHidden, noMeida, videoToAudio and isPenDeviceVideo are
     * left as they were.
     */
    fun cloneAttributes(newVideoInfo: VideoInfo) {
        id = newVideoInfo.id
        this.mediaId = newVideoInfo.mediaId
        durationTime = newVideoInfo.durationTime
        parentFolder = newVideoInfo.parentFolder
        dateModify = newVideoInfo.dateModify
        resolution = newVideoInfo.resolution
        title = newVideoInfo.title
        width = newVideoInfo.width
        height = newVideoInfo.height
        rotationDegrees = newVideoInfo.rotationDegrees
        size = newVideoInfo.size
        mimeType = newVideoInfo.mimeType
        isExternalSD = newVideoInfo.isExternalSD
        isNew = newVideoInfo.isNew
        isLoadDetail = newVideoInfo.isLoadDetail
        audioPath = newVideoInfo.audioPath
        ext = newVideoInfo.ext
        historyInfo = newVideoInfo.historyInfo
        collectionInfo = newVideoInfo.collectionInfo

        // Runs after ext has been taken from the source.
        clearExt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two objects with the same id but different paths are unequal yet hash alike, which the hash
     * contract allows.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is VideoInfo) return false
        return this.id == other.id
                && path == other.path
                && historyInfo == other.historyInfo
                && collectionInfo == other.collectionInfo
                && playlistCrossRef == other.playlistCrossRef
                && isLoadDetail == other.isLoadDetail
    }

    /**
     * The primary key serves as the id for the file-level API.
     */
    override val realId: String
        get() = id

    /**
     * Only id is hashed, and equals also requires matching ids, so equal objects always share a
     * hash.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "VideoInfo(id=$id, durationTime=$durationTime, parentFolder=$parentFolder, dateModify=$dateModify, resolution=$resolution, width=$width, height=$height, rotationDegrees=$rotationDegrees, size=$size, mimeType=$mimeType, isExternalSD=$isExternalSD, isEncrpypted=$isEncrpypted, isNew=$isNew, isLoadDetail=$isLoadDetail, audioPath=$audioPath, thumbnailPath=$thumbnailPath, isHidden=$isHidden, noMeida=$noMeida)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(durationTime)
        parcel.writeString(parentFolder)
        parcel.writeLong(dateModify)
        parcel.writeString(resolution)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(rotationDegrees)
        parcel.writeLong(size)
        parcel.writeString(mimeType)
        parcel.writeByte(if (isExternalSD) 1 else 0)
        // writeValue records null apart from true and false, which the constructor's readValue
        // relies on.
        parcel.writeValue(isEncrpypted)
        parcel.writeByte(if (isNew) 1 else 0)
        parcel.writeByte(if (isLoadDetail) 1 else 0)
        parcel.writeString(audioPath)
        parcel.writeString(thumbnailPath)
        parcel.writeInt(isHidden)
        parcel.writeInt(noMeida)
        // Goes before the super call, so the constructor reads it right after noMeida and before
        // the inherited fields.
        parcel.writeByte(if (isPenDeviceVideo) 1 else 0)
        super.writeToParcel(parcel, flags)
    }

    /**
     * Android looks up the creator of a Parcelable through the static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<VideoInfo> {
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
