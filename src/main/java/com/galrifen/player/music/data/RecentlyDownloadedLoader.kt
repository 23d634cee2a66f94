/*
 * Posts the given audio records, converted to UI items, through the source's owner; a null list
 * posts an empty list.
 */
package com.galrifen.player.music.data

import com.galrifen.md.database.entity.audio.AudioInfo

class RecentlyDownloadedLoader(
    private val source: RecentlyDownloadedListObserver<*>,
    private val items: List<AudioInfo>?
) {
    fun load() {
        source.owner.postValue(items?.let {
            UIAudioRepository.instance.toUIAudioInfoList(it)
        } ?: arrayListOf())
    }
}
