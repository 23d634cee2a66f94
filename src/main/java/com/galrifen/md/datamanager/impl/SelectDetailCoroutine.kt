/*
 * Returns a video's details by path, trying the cache first. If that misses, it waits for a load
 * of that path that is still running and reads the cache again. Only then does it select or add
 * the record by path and folder.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoInfo
import com.didiglobal.booster.instrument.c
import kotlin.jvm.internal.Ref

class SelectDetailCoroutine(
    private val path: String,
    private val folder: String?,
    private val startTime: Ref.LongRef
) {

    suspend operator fun invoke(): VideoInfo? {
        // Wait for a load of this path that is still running before querying it directly
        val video = VideoDataManager.videoInfoCache[path] ?: let {
            VideoDataManager.videoJobMap[path]?.join()
            VideoDataManager.videoInfoCache[path]
        } ?: VideoDataManager.selectOrAddVideoInfoByPath(path, folder)
        c.logInfo(
            "xmedia",
            "selectDetailByPathCheckCache usetime  = ${System.currentTimeMillis() - startTime.element}"
        )
        // The cache entry is used up once it is read, so a later call for the same path goes to
        // the job map or the database.
        VideoDataManager.videoInfoCache.remove(path)
        return video
    }
}
