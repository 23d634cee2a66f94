/*
 * Keeps the ignored paths of one ListItemType in MediaDatabase, with an in-memory copy and a
 * LiveData view. Each write runs in a MediaScope coroutine and ends with refresh. Refresh reloads
 * all rows of that type, so the cache and the observed list follow the table.
 */
package com.galrifen.md.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.base.utils.splitListCopy
import com.galrifen.media.MediaScope
import com.galrifen.md.constant.ListItemType
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.IgnorePath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class IgnorePathConfig(
    val pathType: ListItemType
) {
    private var cachedPaths: List<String>? = null

    private var cachedEntities: List<IgnorePath>? = null

    private val ignorePathDao = MediaDatabase.databaseInstance.ignorePathDao()

    private val liveData = MutableLiveData<List<IgnorePath>>()

    /**
     * Inserts go in chunks of 20 within one coroutine, and the returned Job completes only after
     * the cache is refreshed.
     */
    fun addIgnorePaths(paths: List<String>): Job {
        val pathList = paths.map { IgnorePath(it, pathType.code) }
        return MediaScope.getScope().launch {
            pathList.splitListCopy(20).forEach {
                ignorePathDao.insertIgnorePaths(it)
            }
            refresh()
        }
    }

    fun deleteIgnorePaths(paths: List<String>) {
        MediaScope.getScope().launch {
            paths.splitListCopy(20).forEach { chunk ->
                ignorePathDao.deleteIgnorePaths(chunk.map { it.lowercase(Locale.ENGLISH) })
            }
            refresh()
        }
    }

    /**
     * The first call queries the database on the caller's thread, and later calls reuse the cache
     * until a write refreshes it.
     */
    fun getPaths(): List<String> {
        if (cachedPaths == null) {
            refresh()
        }
        return cachedPaths!!
    }

    /**
     * Both sides are lowercased, so "/Sdcard/A" matches a stored "/sdcard/a".
     */
    fun isIgnored(path: String): Boolean {
        val lowerPath = path.lowercase(Locale.ENGLISH)
        return getPaths().any { lowerPath == it.lowercase(Locale.ENGLISH) }
    }

    /**
     * A background load starts only while no value has been set, and later refreshes reach
     * observers through postValue.
     */
    fun getLiveData(): LiveData<List<IgnorePath>> {
        if (liveData.value == null) {
            MediaScope.getScope().launch {
                refresh()
            }
        }
        return liveData
    }

    fun getEntities() = ignorePathDao.findByPathType(pathType.code)

    private fun refresh() {
        val entities = ignorePathDao.findByPathType(pathType.code)
        cachedPaths = entities.map { it.path }
        liveData.postValue(entities)
        cachedEntities = entities
    }

}
