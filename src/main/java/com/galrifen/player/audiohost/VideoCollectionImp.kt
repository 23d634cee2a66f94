package com.galrifen.player.audiohost

import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.updateCollection
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.publish.PublishCallback

/**
 * The player's favourite button: the caller sets or clears the video's collectionInfo, and this
 * stores that state in the favourites playlist.
 */
class VideoCollectionImp : PublishCallback {
    override fun onResult(allBind: String?, localUrl: Boolean, entity: PlayerUIEntity?) {
        entity?.let { VideoDataManager.updateCollection(listOf(it.videoInfo)) }
    }
}
