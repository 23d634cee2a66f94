/*
 * Deletes audio entries through the repository and passes the boolean result to the callback on
 * the main dispatcher before any follow-up work. The parent folders are then refreshed in a
 * separately launched coroutine. Change notifications go only to entries whose path no longer
 * resolves. Albums reload only while observed. Finally, a delete event is built with the elapsed
 * time since startTime and the entry count.
 */
package com.galrifen.md.datamanager.impl

import androidx.fragment.app.FragmentActivity
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.media.MediaScope
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.utils.StoragePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun AudioDataManager.runDelete(
    activity: FragmentActivity,
    infos: Array<AudioInfo>,
    callback: ((Boolean) -> Unit)?,
    startTime: Long
) {
    val result = repository.delete(activity, infos)
    withContext(Dispatchers.Main) {
        callback?.invoke(result)
    }

    val set = infos.map {
        // Entries without a parent folder map to the empty string, and duplicate folders collapse
        // in the set.
        it.parentFolder ?: ""
    }.toSet()
    MediaScope.scope.launch { updateFolderList(set) }
    // Only files that are really gone are reported as changed.
    var removed = infos.filter { !StoragePaths.isPathValid(it.path) }.toTypedArray()
    notifyAudioInfoChanged(*removed)

    if (audioVideoLiveData.hasObservers()) {
        reloadAlbums()
    }
    PublishHostLocator.getHostBuilder("xmedia_data_action")
        .put("act", "delete")
        .put("used_time", (System.currentTimeMillis() - startTime).toString())
        .put("count", infos.size.toString())
        .put("type", "audio")
        .setMode(MediaConfig.getReportPercent())
}
