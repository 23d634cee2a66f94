/*
 * A mutable snapshot of playback status: content position and duration, a timestamp, a
 * playback-state code and an extras Bundle, with equality and hashing over all five.
 */
package com.galrifen.tv.model

import android.os.Bundle

class CastStatusModel(
        var contentPosition: Long = 0,
        var contentDuration: Long = 0,
        var timestamp: Long = 0,
        var playbackState: Int = 0,
        var extras:Bundle = Bundle()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CastStatusModel) return false

        if (contentPosition != other.contentPosition) return false
        if (contentDuration != other.contentDuration) return false
        if (timestamp != other.timestamp) return false
        if (playbackState != other.playbackState) return false
        // Bundle does not override equals, so extras match only when both models hold the same
        // Bundle instance. Separately built Bundles with identical contents compare unequal.
        if (extras != other.extras) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contentPosition.hashCode()
        result = 31 * result + contentDuration.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + playbackState
        // Bundle's hashCode is identity-based, which keeps it consistent with the identity
        // comparison in equals.
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "CastStatusModel(contentPosition=$contentPosition, contentDuration=$contentDuration, timestamp=$timestamp, playbackState=$playbackState, extras=$extras)"
    }
}
