package com.galrifen.md.config

import androidx.lifecycle.MutableLiveData
import com.galrifen.base.utils.JsonUtils
import com.galrifen.md.constant.ListItemType

object IgnorePathRegistry {

    val videoFolderConfig = IgnorePathConfig(ListItemType.VIDEO_FOLDER)

    val videoFileConfig = IgnorePathConfig(ListItemType.VIDEO_FILE)

    val whitelistVideoFolderConfig = IgnorePathConfig(ListItemType.WHITELIST_VIDEO_FOLDER)

    val audioFolderConfig = IgnorePathConfig(ListItemType.AUDIO_FOLDER)

    val audioFileConfig = IgnorePathConfig(ListItemType.AUDIO_FILE)

    val whitelistAudioFolderConfig = IgnorePathConfig(ListItemType.WHITELIST_AUDIO_FOLDER)

    val videoPathsLiveData = MutableLiveData<List<String>>()

    val audioPathsLiveData = MutableLiveData<List<String>>()

    val defaultVideoIgnorePaths =
        PathListCache("default_video_ignore_paths")

    val defaultAudioIgnorePaths =
        PathListCache("default_audio_ignore_paths")

    /**
     * Default roots with matching folders are replaced by those folders in folderConfig, and roots
     * with no match stay. E.g. defaults [/a, /b] and folders [/a/x, /c] add /a/x and leave [/b].
     */
    fun applyDefaultIgnorePaths(
        defaultIgnorePaths: PathListCache,
        folderConfig: IgnorePathConfig,
        allFolderPaths: List<String>
    ) {
        //最终需要从黑名单删除的条目
        val pathsToBeAddToWhiteList = mutableSetOf<String>()
        //最终需要添加到文件夹忽略列表的子文件夹
        val allSubFolderPath = mutableSetOf<String>()

        val originDefaultPaths = defaultIgnorePaths.getPaths()

        if (originDefaultPaths.isNotEmpty()) {
            originDefaultPaths.forEach { rootPath ->
                val subFolders = allFolderPaths.filter { folderPath ->
                    folderPath.startsWith(rootPath, true)
                }
                if (subFolders.isNotEmpty()) {
                    allSubFolderPath.addAll(subFolders)
                    pathsToBeAddToWhiteList.add(rootPath)
                }
            }
        }

        // Stop if the default list changed while scanning, so this write never overwrites it.
        if (defaultIgnorePaths.getPaths() != originDefaultPaths) return


        val pathsToBeRemoveFromWhiteList = originDefaultPaths.filterNot {
            pathsToBeAddToWhiteList.contains(it)
        }

        // Only new folders are added: each add posts the config, whose observer starts the scan that calls this again.
        if (allSubFolderPath.isNotEmpty()) folderConfig.addIgnorePaths(allSubFolderPath.toList())


        // Writes key only; originKey keeps the list from the last savePaths.
        synchronized(defaultIgnorePaths) {
            defaultIgnorePaths.cachedPaths = pathsToBeRemoveFromWhiteList
            MediaConfig.getEditor().putString(
                defaultIgnorePaths.key,
                JsonUtils.toJson(pathsToBeRemoveFromWhiteList)
            )
                .apply()
        }
    }

}
