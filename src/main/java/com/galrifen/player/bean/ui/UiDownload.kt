/*
 * Holds one row of a download list, either a title row or a task row chosen by type, plus
 * selection, edit, ad and deeplink fields. Equality and hashing look only at the title's text and
 * count or at a fixed set of task fields, so the flags and attached data never decide whether two
 * rows match.
 */
package com.galrifen.player.bean.ui

import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.utils.ext.DeeplinkBean

class UiDownload(
        var type: Int,
        uiDownloadTitle: UiDownloadTitle? = null,
        var taskInfo: TaskInfo? = null
) {
    var title: UiDownloadTitle? = uiDownloadTitle
    var isSelect: Boolean? = null
    var isEdit: Boolean? = null
    var adData: AdInfo? = null
    var extHelper: DeeplinkBean? = null

    /**
     * A type 1 row falls back to identity through super.equals when either side has no task, and
     * so does any type other than 0 or 1.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is UiDownload) {
            return false
        }
        // Type 0 compares title rows, type 1 compares download tasks
        return if (type == 0) {
            title?.title == other.title?.title && title?.count == other.title?.count
        } else if (type == 1 && taskInfo != null && other.taskInfo != null) {
            // Compares ten task fields one by one instead of the task objects, so two rows holding
            // distinct task instances match when all ten fields, including progress and speed,
            // agree.
            taskInfo?.taskKey == other.taskInfo?.taskKey && taskInfo?.contentLength == other.taskInfo?.contentLength
                    && taskInfo?.state == other.taskInfo?.state && taskInfo?.filePath == other.taskInfo?.filePath
                    && taskInfo?.speed == other.taskInfo?.speed && taskInfo?.mimeType == other.taskInfo?.mimeType
                    && taskInfo?.createTime == other.taskInfo?.createTime && taskInfo?.fileName == other.taskInfo?.fileName
                    && taskInfo?.progress == other.taskInfo?.progress && taskInfo?.fileDir == other.taskInfo?.fileDir
        } else {
            return super.equals(other)
        }
    }

    /**
     * Hashes the fields that equals compares by wrapping them in a list; for example, a title row
     * with title "A" and count 3 hashes as listOf("A", 3).hashCode().
     */
    override fun hashCode(): Int {
        return if (type == 0) {
            listOf(title?.title, title?.count).hashCode()
        } else if (type == 1 && taskInfo != null) {
            val t = taskInfo!!
            listOf(t.taskKey, t.contentLength, t.state, t.filePath, t.speed, t.mimeType,
                    t.createTime, t.fileName, t.progress, t.fileDir).hashCode()
        } else {
            // The identity hash pairs with the identity fallback in equals.
            super.hashCode()
        }
    }

    override fun toString(): String {
        return "UIDownload(type=$type, title=$title, taskInfo=$taskInfo, isSelect=$isSelect, isEdit=$isEdit)"
    }

}
