/*
 * Pairs a URL check result with an optional task and compares and hashes both. A missing task
 * counts as 0 in the hash, and two results without tasks match when their check results are equal.
 */
package com.galrifen.player.bean.ui

import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.TaskInfo

class UrlCheckedResult(val result: CheckResult, val taskInfo: TaskInfo?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlCheckedResult) return false

        return result == other.result && taskInfo == other.taskInfo
    }

    override fun hashCode(): Int {
        var hash = result.hashCode()
        hash = 31 * hash + (taskInfo?.hashCode() ?: 0)
        return hash
    }

    override fun toString(): String {
        return "UrlCheckedResult(result=$result, taskInfo=$taskInfo)"
    }

}
