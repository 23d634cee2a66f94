/*
 * Records two publish events for a folder, then passes the folder's path to
 * AudioDataManager.importPaths. run suspends because the second event's count is computed on
 * Dispatchers.IO before that event is built.
 */
package com.galrifen.player.music.ui.fragment

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.helper.FolderAudioCountCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotDisplayFolderCoroutine(
    private val fragment: FolderListFragment,
    private val folder: FileInfo
) {
    suspend fun run() {
        // piccount is the audio folder config list size plus one, e.g. 4 entries give "5". The
        // config value must be an ArrayList or the cast throws.
        PublishHostLocator.getHostBuilder("audio_display_status")
            .put("page_from", "folder_detail")
            .put("act", "not_display")
            .put("item_name", folder.path)
            .put("count", "1")
            .put("piccount", ((IgnorePathRegistry.getAudioFolderConfig().value as ArrayList<*>).size + 1).toString())
            .build()

        PublishHostLocator.getHostBuilder("not_display_action")
            .put("page_from", fragment.page)
            .put("item_name", folder.path)
            .put("item_src", "music_folder")
            .put("count", withContext(Dispatchers.IO) { FolderAudioCountCoroutine(listOf(folder)).run() }.toString())
            .build()

        // folder.path must be non-null; both events above already use it.
        AudioDataManager.importPaths(listOf(folder.path!!))
    }
}
