/*
 * A mutable description of one media item to cast: its URL, MIME type and text labels, playback
 * position and duration, two artwork URLs and a list of CastTrackModel tracks. Equality, hashing
 * and toString all cover every one of the ten fields. Comparing tracks relies on CastTrackModel's
 * own equals.
 */
package com.galrifen.tv.model

class CastModel(
        var url: String = "",
        var mimeType: String = "",
        var title: String = "",
        var subTitle: String = "",
        var description: String = "",
        var currentTime:Long = 0,
        var duration:Long = 0,
        var imgUrl: String = "",
        var bigImageUrl: String = "",

        var tracks: ArrayList<CastTrackModel> = ArrayList()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CastModel) return false

        if (url != other.url) return false
        if (mimeType != other.mimeType) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (description != other.description) return false
        if (currentTime != other.currentTime) return false
        if (duration != other.duration) return false
        if (imgUrl != other.imgUrl) return false
        if (bigImageUrl != other.bigImageUrl) return false
        // List equality needs the same size and pairwise-equal tracks in the same order, so the
        // same tracks in a different order make the two models unequal.
        if (tracks != other.tracks) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + description.hashCode()
        // Long.hashCode folds the high and low 32 bits together before they are mixed into the Int
        // result.
        result = 31 * result + currentTime.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + imgUrl.hashCode()
        result = 31 * result + bigImageUrl.hashCode()
        result = 31 * result + tracks.hashCode()
        return result
    }

    /**
     * Tracks print through each CastTrackModel.toString.
     */
    override fun toString(): String {
        return "CastModel(url=$url, mimeType=$mimeType, title=$title, subTitle=$subTitle, description=$description, currentTime=$currentTime, duration=$duration, imgUrl=$imgUrl, bigImageUrl=$bigImageUrl, tracks=$tracks)"
    }
}
