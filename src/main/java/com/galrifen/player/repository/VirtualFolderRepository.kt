/*
 * Holds the folder state shared across this package: grouped real folders, pen drive devices and
 * raw folder infos, which observers and loaders write to. virtualFolderLiveData merges pen drive
 * folders and real folders into one list. Lookups read folders and regroup from folderInfoLiveData
 * when a folder is missing. Video queries also write their results into the given UIFolder's
 * videos.
 */
package com.galrifen.player.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.manager.VideoFolderClassifier
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 虚拟文件夹：将真实视频文件夹分组，并与U盘文件夹合并
 */
object VirtualFolderRepository {

    var folders: List<UIFolder> = emptyList()
    var pendriveDevices: List<PendriveManager> = emptyList()
    var allVideoInfos: List<VideoFolderInfo>? = null

    // key 为文件夹名 + 是否外置存储
    val folderLiveDataMap by lazy {
        LinkedHashMap<String, MutableLiveData<UIFolder?>>()
    }

    // 真实文件夹与U盘文件夹合并后的列表
    val virtualFolderLiveData: MediatorLiveData<List<UIFolder>> by lazy {
        // Created on first access; that first access also registers both sources and the permanent
        // observer.
        MediatorLiveData<List<UIFolder>>().apply {
            // 聚合真实文件夹 LiveData
            addSource(VideoDataManager.folderInfoLiveData, ListForwardObserver<List<UIFolder>>(this))
            addSource(PenDriveManager.devicesLiveData, PenDriveFoldersObserver(this))
            // 常驻观察，保持数据源处于激活状态
            observeForever {

            }

        }
    }

    /**
     * Creates one UIFolder per device with only penDrive and name set; an empty device list gives
     * an empty result.
     */
    fun buildPendriveFolders(): List<UIFolder> {
        val pendriveFolders: MutableList<UIFolder> = mutableListOf()
        if (pendriveDevices.isNotEmpty()) pendriveDevices.forEach { d ->
            val f = UIFolder()
            f.penDrive = d
            f.name = d.name
            pendriveFolders.add(f)
        }
        return pendriveFolders
    }

    /**
     * A null or empty path gives null. The first grouped folder holding an info with exactly this
     * path wins. Otherwise a cached rule is looked up by the path plus a trailing separator
     * ("/a/b" becomes "/a/b/") and turned into a folder with count 1 and the rule's attributes.
     * With no rule the result is null.
     */
    fun findFolderByPath(path: String?): UIFolder? {
        if (path.isNullOrEmpty()) return null
        val virtualFolder = folders.firstOrNull { f -> f.folderInfos?.any { it.path == path } == true }
        return virtualFolder ?: VideoFolderClassifier.getCachedFolderRule("${path}${File.separator}")?.let { bean->
            UIFolder().apply {
                count = 1
                name = bean.name
                priority = bean.priority
                icon = bean.icon
                iconRes = bean.icon
                colour = bean.colour
                isExternalSD = VideoFolderClassifier.isOnSecondaryStorage(path)
            }
        }

    }

    /** 获取视图数据 */
    fun getVirtualFolders(): MediatorLiveData<List<UIFolder>> {
        return virtualFolderLiveData
    }

    /**
     * Returns null when the folder cannot be found or has no folderInfos.
     */
    fun getMultiVideoFolder(folderName: String, isExternalSD: Boolean): MultiVideoFolder? {
        return getOrLoadFolder(folderName, isExternalSD)?.folderInfos?.let { MultiVideoFolder(it) }
    }

    /**
     * On a miss this regroups on the calling thread, replacing folders and allVideoInfos, and then
     * searches again. When folderInfoLiveData has no value, it returns null and changes nothing.
     */
    fun getOrLoadFolder(folderName: String, isExternalSD: Boolean): UIFolder? {
        var folder = findCachedFolder(folderName, isExternalSD)
        if (folder == null) {
            val allVideos = VideoDataManager.folderInfoLiveData.value ?: return null
            allVideoInfos = allVideos
            folders = allVideos.let { VideoFolderClassifier.groupFolders(it) ?: emptyList() }
            folder = findCachedFolder(folderName, isExternalSD)
        }
        return folder
    }

    fun findCachedFolder(folderName: String, isExternalSD: Boolean): UIFolder? {
        return folders.firstOrNull { it.name == folderName && it.isExternalSD == isExternalSD }
    }

    fun getFolderVideosLive(folder: UIFolder): LiveData<List<VideoInfo>> {
        val liveData = VideoDataManager.getFolderVideoList(MultiVideoFolder(folder.folderInfos))
        return liveData.map {
            val videoList = it ?: mutableListOf()
            folder.videos = videoList.toMutableList()
            // Uses the same key form as folderLiveDataMap: a folder named "Camera" on internal
            // storage gives "Camerafalse", and a null name gives "false". When no entry has this
            // key, nothing is posted.
            val oriKey = "${folder.name ?: ""}${folder.isExternalSD}"
            folderLiveDataMap[oriKey]?.postValue(folder)
            it
        }
    }

    suspend fun queryDetailInfo(folder: UIFolder): List<VideoInfo> = withContext(Dispatchers.IO) {
        // Int.MAX_VALUE lifts the count limit, and folder.videos and the returned list are the
        // same instance.
        val syncFolderVideoList = VideoDataManager.syncFolderVideoList(MultiVideoFolder(folder.folderInfos?:mutableListOf()), false, Int.MAX_VALUE)
        val videoList = syncFolderVideoList.toMutableList()
        folder.videos = videoList
        videoList
    }

}
