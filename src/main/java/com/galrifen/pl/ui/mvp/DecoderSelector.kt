/*
 * Process-wide singleton that picks the decoder type for the current video from its stored history
 * and stores a new choice back. setCurrentEntity must be called first. With no current video,
 * getDecoderType returns 2, and setDecoderType only fires onDecoderChanged.
 */
package com.galrifen.pl.ui.mvp

import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.history.PlayerVideoHelper
import com.galrifen.pl.ui.publish.PublishPanel
import io.github.prototypez.appjoint.AppJoint

class DecoderSelector private constructor() {

    private var currentVideo: PlayerUIEntity? = null

    private fun getHistoryDecoderType() =
            currentVideo?.videoInfo?.historyInfo?.decoderType

    /**
     * A stored 0 with the service present gives 2 if hardware decoding is the default, otherwise
     * 1. A stored 0 with no service falls through and returns 0. No history returns 2.
     */
    fun getDecoderType(): Int {
        var decoderType = getHistoryDecoderType()
        // A stored type of 0 is resolved through the publish service.
        if (decoderType != null && decoderType == 0) {
            AppJoint.service(PublishPanel::class.java)?.run {
                return if (this.isHardwareDecodeDefault()) {
                    2
                } else {
                    1
                }
            }
        }
        decoderType = getHistoryDecoderType()
        if (decoderType != null) {
            return decoderType
        }
        return 2
    }

    fun setDecoderType(decoderType: Int) {
        currentVideo?.videoInfo?.historyInfo?.decoderType = decoderType
        currentVideo?.let {
            PlayerVideoHelper.updatePlayerVideo(it)
        }
        // The listener runs after the entity has been written to PlayerVideoHelper, and it
        // receives the requested value.
        onDecoderChanged?.invoke(decoderType)
    }

    var onDecoderChanged: ((Int) -> Unit)? = null

    fun setCurrentEntity(currentVideo: PlayerUIEntity?) {
        this.currentVideo = currentVideo
    }

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DecoderSelector() }
        val instance by instanceLazy
    }
}
