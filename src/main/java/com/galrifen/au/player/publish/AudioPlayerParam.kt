/*
 * Holds an immutable request to play a list of audio items, which is created only through Builder.
 */
package com.galrifen.au.player.publish

import com.galrifen.au.player.entity.AudioInfoBean

class AudioPlayerParam private constructor(
    val audioInfoList: List<AudioInfoBean>,
    val playIndex: Int,
    val isOpenDetail: Boolean,
    val isPlayNext: Boolean,
    val isRestPlay: Boolean,
    val isVideoToAudio: Boolean,
    val isPullUp: Boolean,
    /**
     * 播放音频的来源，1_：默认
     */
    val from: String,
    val referrer: String?
) {
    /**
     * The Builder fields are public vars, except from, whose setter returns the builder so calls
     * can be chained.
     */
    data class Builder(
        var audioList: List<AudioInfoBean>? = null,
        var playIndex: Int = 0,
        var isOpenDetail: Boolean = false,
        var isPlayNext: Boolean = false,
        var isRestPlay: Boolean = false,
        var isVideoToAudio: Boolean = false,
        var isPullUp: Boolean = false,
        private var from: String = "1_",
        var referrer: String? = null
    ) {
        fun build(): AudioPlayerParam {
            // An empty list is rejected as well as a null one, and playIndex is not checked
            // against the list size.
            if (audioList.isNullOrEmpty()) {
                throw IllegalStateException("AudioList must not be null!")
            }
            return AudioPlayerParam(
                audioList!!,
                playIndex,
                isOpenDetail,
                isPlayNext,
                isRestPlay,
                isVideoToAudio,
                isPullUp,
                from,
                referrer
            )
        }

        fun setFrom(from: String) = apply { this.from = from }
    }

    /**
     * Prints only the list size rather than the items, so large queues keep the log line short.
     */
    override fun toString(): String {
        return "AudioPlayerParam(audioInfoList=[${audioInfoList.size}], playIndex=$playIndex, " +
            "isOpenDetail=$isOpenDetail, isPlayNext=$isPlayNext, isRestPlay=$isRestPlay, from='$from', " +
            "referrer=$referrer, isVideoToAudio=$isVideoToAudio, isPullUp=$isPullUp)"
    }
}
