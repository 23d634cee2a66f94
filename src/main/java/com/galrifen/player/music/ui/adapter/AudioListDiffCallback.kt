/*
 * Tells the list differ how to match audio rows: two rows are the same item when their audio ids
 * match, and their content is unchanged when both media id and path match.
 */
package com.galrifen.player.music.ui.adapter

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.galrifen.player.music.data.entity.UIAudioInfo

class AudioListDiffCallback constructor(data: List<UIAudioInfo>) :
    BaseQuickDiffCallback<UIAudioInfo>(data) {
    override fun areItemsTheSame(
        oldItem: UIAudioInfo,
        newItem: UIAudioInfo
    ): Boolean {
        return oldItem.audioInfo?.id == newItem.audioInfo?.id
    }

    override fun areContentsTheSame(
        oldItem: UIAudioInfo,
        newItem: UIAudioInfo
    ): Boolean {
        return oldItem.audioInfo?.mediaId == newItem.audioInfo?.mediaId &&
                oldItem.audioInfo?.path == newItem.audioInfo?.path
    }
}
