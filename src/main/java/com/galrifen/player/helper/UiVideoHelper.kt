/*
 * Builds and maintains the date-grouped video lists the UI shows, and fills in video details in
 * the background. buildDateGroupedList turns videos into a flat list of date headers (item type
 * -2) followed by their videos. removeDeletedVideos later prunes that same list in place. The two
 * day checks share one calendar rule, and loadVideoDetailAsync uses the view's tag to tell whether
 * a finished load still belongs to that view.
 */
package com.galrifen.player.helper

import android.content.Context
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.common.QuantumApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object UiVideoHelper {

fun loadVideoDetailAsync(
    videoInfo: VideoInfo,
    view: View,
    callback: (result: Boolean) -> Unit
) {
    val path = videoInfo.path ?: return
    // Non-native videos need no detail query, so they are reported as ready at once; a null path
    // returns before any callback.
    if (!videoInfo.isNativeVideo()) {
        callback(true)
        return
    }
    val id = videoInfo.id
    // The tag tells whether the view still shows this video once loading ends
    view.tag = id
    if (videoInfo.isLoadDetail) {
        callback(true)
    } else {
        // The caller gets false first and may get true later, after the background query.
        callback(false)
        GlobalScope.launch(Dispatchers.IO) {
            val video = VideoDataManager.queryVideoInfoByPath(path)
            video?.run {
                // The details are copied into videoInfo on the IO thread even when the view has
                // moved on to another video; only the callback is skipped.
                videoInfo.cloneAttributes(this)
            }
            if (id == view.tag) {
                withContext(Dispatchers.Main) {
                    if (video != null) {
                        callback(true)
                    }
                }
            }
        }
    }
}

fun isSameDay(fileDate: Calendar, today: Calendar): Boolean {
    // A day matches only when both the day of year and the year agree, so the same date in another
    // year does not count.
    return fileDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && fileDate.get(
        Calendar.YEAR
    ) == today.get(Calendar.YEAR)
}

fun isYesterday(fileDate: Calendar, today: Calendar): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = today.timeInMillis
    // Calendar is lenient by default, so on 1 January the day of year becomes 0 and rolls back to
    // 31 December of the previous year.
    calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1)
    return isSameDay(
        fileDate,
        calendar
    )
}

fun removeDeletedVideos(
    deleteList: List<VideoInfo>,
    uiDateVideo: MutableList<VideoListItem>
) {
    val deletePathList = deleteList.map { it.id }
    var i = 0
    while (i < uiDateVideo.size) {
        val videoListItem = uiDateVideo[i]
        val delete = deletePathList.find { s ->
            s == videoListItem.video?.id
        } ?: ""
        // i is not advanced after a removal because the list shifts left. For example, [H, A, H,
        // B] with A deleted becomes [H, B], and i=1 then checks B.
        if (delete.isNotEmpty()) {
            val preIndex = i - 1
            val hasFirstHeader = preIndex >= 0 && uiDateVideo[preIndex].itemType == -2
            val nextIndex = i + 1
            val hasLastHeader =
                nextIndex >= uiDateVideo.size || uiDateVideo[nextIndex].itemType == -2
            // The date header goes too when the removed item was the only one under it
            if (hasFirstHeader && hasLastHeader) {
                uiDateVideo.removeAt(i)
                uiDateVideo.removeAt(preIndex)
            } else {
                uiDateVideo.removeAt(i)
            }
        } else {
            i++
        }
    }
    // Clears any headers left with no videos under them.
    if (uiDateVideo.isNotEmpty() && uiDateVideo.none { it.video != null }) {
        uiDateVideo.clear()
    }
}

fun buildDateGroupedList(
    context: Context,
    videoList: List<VideoInfo>,
    itemType: Int,
    getTime: (video: VideoInfo) -> Long
): List<VideoListItem> {
    val uiVideoList = arrayListOf<VideoListItem>()
    var dateLastVisit = ""
    var size = 0
    var time: Long
    // videoList should be ordered by time. A date that appears again after another date gets a
    // second header.
    videoList.forEach {
        time = getTime(it)
        val dateText = CommonUtils.formatDate(time, "yyyyMMdd")
        if (!StringUtils.isEmpty(dateText)) {
            if (dateText != dateLastVisit) {
                dateLastVisit = dateText
                val dateVisitCal = Calendar.getInstance()
                dateVisitCal.timeInMillis = time
                val todayCal = Calendar.getInstance()
                todayCal.timeInMillis = System.currentTimeMillis()
                val titleDate = when {
                    isSameDay(dateVisitCal, todayCal) -> context.resources.getString(R.string.a17)
                    isYesterday(dateVisitCal, todayCal) -> QuantumApplication.instance!!.resources.getString(
                        R.string.a5m
                    )
                    else -> {
                        val sdf: SimpleDateFormat
                        val date: Date
                        if (todayCal.get(Calendar.YEAR) == dateVisitCal[Calendar.YEAR]) {
                            sdf = SimpleDateFormat("dd MMM", Locale.ENGLISH)
                            date = Date(time)
                        } else {
                            sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                            date = Date(time)
                        }
                        sdf.format(date)
                    }
                }
                // size numbers the videos from 0 within each date group; a header always carries
                // position 0.
                size = 0
                uiVideoList.add(VideoListItem(-2, titleDate, null, false, false, 0, time))
            }
            uiVideoList.add(
                VideoListItem(itemType, "", it, false, false, size, time)
            )
        } else {
            // A video whose date text is empty gets no header of its own and keeps counting in the
            // current group.
            uiVideoList.add(
                VideoListItem(itemType, "", it, false, false, size, time)
            )
        }
        size++
    }
    return uiVideoList
}
}
