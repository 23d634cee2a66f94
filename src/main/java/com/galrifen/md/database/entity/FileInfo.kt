/*
 * Abstract base for media file records whose fields map to Room columns and which can also travel
 * through a Parcel or Java serialization. The ext column holds a JSON string-to-string map.
 * getExtMapInfo parses that JSON once into a cached map, and putExtMapInfo replaces both the cache
 * and the JSON. clearExt drops the cache, so the next read parses ext again.
 */
package com.galrifen.md.database.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.galrifen.base.utils.JsonUtils
import java.io.Serializable
import java.lang.reflect.Type

abstract class FileInfo() : Serializable, Parcelable {
    @ColumnInfo(name = "path")
    var path: String? = null
    @ColumnInfo(name = "title")
    var title : String? = null
        // Stored titles may carry a ".playit" suffix that is hidden from callers
        get() {
            if (field?.endsWith(".playit") == true) {
                // For example, "clip.mp4.playit" is returned as "clip.mp4".
                return field?.substring(0, field!!.length - ".playit".length)
            }
            return field
        }
    @ColumnInfo(name = "insert_time")
    var insertTime: Long = System.currentTimeMillis()
    @ColumnInfo(name = "media_id")
    var mediaId: String? = null
    @ColumnInfo(name = "ext")
    var ext: String? = null

    @Ignore
    var playlistCrossRef: PlaylistCrossRef? = null
    @Ignore
    var collectionInfo: PlaylistCrossRef? = null
    @Ignore
    private var extInfoObj: Map<String, String>? = null

    /**
     * Reads the fields in the same order writeToParcel writes them; insertTime is not parceled, so
     * it keeps the current time set at construction.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        title = parcel.readString()
        mediaId = parcel.readString()
        ext = parcel.readString()
    }

    private fun <T> getExtInfoObj(type: Type): T? {
        // Parses only when nothing is cached; after a failed parse the cache stays null, so each
        // later call tries again.
        if (extInfoObj == null && !ext.isNullOrEmpty()) {
            try {
                extInfoObj = JsonUtils.gson.fromJson(ext, type)
            } catch (e: Throwable) {
                c.logError("xmedia", "VideoInfo getExtInfoObj(type) error, $e")
            }
        }
        // The cast is unchecked, so any cached map is returned without checking its type
        // arguments.
        return extInfoObj as? T
    }

    fun clearExt() {
        extInfoObj = null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        // The getter runs here, so a stored ".playit" suffix is not written to the parcel.
        parcel.writeString(title)
        parcel.writeString(mediaId)
        parcel.writeString(ext)
    }

    abstract val realId: String

    fun getExtMapInfo(): MutableMap<String, String> {
        val tmp: Type = object : TypeToken<MutableMap<String, String>>() {}.type
        // Changes made to the returned map change the cache but not ext until putExtMapInfo is
        // called.
        val obj: MutableMap<String, String> = getExtInfoObj(tmp) ?: mutableMapOf()
        extInfoObj = obj
        return obj
    }

    fun putExtMapInfo(value: Map<String, String>?) {
        extInfoObj = value
        // A null or empty map clears ext to null instead of storing "{}".
        ext = if (value.isNullOrEmpty()) null else JsonUtils.gson.toJson(value)
    }
}
