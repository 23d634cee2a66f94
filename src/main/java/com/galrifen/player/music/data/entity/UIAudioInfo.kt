/*
 * Wraps a stored audio record with list UI state, or stands alone as an ad row with type 1 and no
 * audio. Equality and hashing follow the audio id when there is one and the ad object otherwise.
 * Parcelling carries only selection, audio, playlist date, type and video path.
 */
package com.galrifen.player.music.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.player.ad.AdInfo

class UIAudioInfo() : Parcelable, MultiItemEntity {

    var isSelected: Boolean = false
    var audioInfo: AudioInfo? = null
    private var addPlaylistDate: Long = 0

    var adObject: AdInfo? = null

    var closeAd = false

    var freshAd = false

    var type = 0

    var videoPath: String? = null

    var isShowPlaying = false

    var order: String = ""

    constructor(parcel: Parcel) : this() {
        isSelected = parcel.readByte() != 0.toByte()
        audioInfo = parcel.readParcelable(AudioInfo::class.java.classLoader)
        addPlaylistDate = parcel.readLong()
        type = parcel.readInt()
        videoPath = parcel.readString()
    }

    /**
     * If either side lacks audioInfo, the comparison falls back to adObject, so two items whose
     * adObjects are both null compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is UIAudioInfo) {
            if (audioInfo != null && other.audioInfo != null) {
                audioInfo?.id == other.audioInfo?.id
            } else adObject == other.adObject
        } else false
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for a null adObject, in step with the adObject branch
        // of equals.
        return audioInfo?.let { it.id.hashCode() } ?: adObject.hashCode()
    }

    /**
     * Reads only the audio's playlist cross-reference and returns 0 when it or its date is
     * missing; the private field set below is not read here.
     */
    fun getAddPlaylistDate(): Long =
        if (audioInfo?.playlistCrossRef != null) {
            audioInfo?.playlistCrossRef?.addDate ?: 0
        } else 0

    fun setAddPlaylistDate(addDate: Long){
        this.addPlaylistDate = addDate
    }

    /**
     * The write order must match the Parcel constructor; closeAd, freshAd, isShowPlaying, order
     * and adObject are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeParcelable(audioInfo, flags)
        parcel.writeLong(getAddPlaylistDate())
        parcel.writeInt(type)
        parcel.writeString(videoPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun getAdItem(): UIAudioInfo {
            return UIAudioInfo().apply {
                type = 1
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UIAudioInfo> {
            override fun createFromParcel(parcel: Parcel): UIAudioInfo {
                return UIAudioInfo(parcel)
            }

            override fun newArray(size: Int): Array<UIAudioInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getItemType(): Int {
        return type
    }
}
