/*
 * Reports the result of checking a download before it starts: code, message, task key, content
 * length and type, and a suggested file name.
 */
package com.galrifen.dl.publish

data class CheckResult(val resultCode: Int,
                       val resultMsg: Any,
                       val taskKey: String,
                       val contentLength: Long,
                       val contentType: String,
                       val suggestName: String) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var btFileList: List<BtFile>? = null

    override fun toString(): String {
        return "CheckResult(resultCode=$resultCode, resultMsg='$resultMsg', taskKey='$taskKey', " +
                "contentLength=$contentLength, contentType='$contentType', suggestName='$suggestName', " +
                "btFileList=$btFileList)"
    }
}
