/*
 * Holds the fields shared by every download request. TaskParamBuilder collects them before a
 * subclass builds the final object, and its ensureDir resolves and creates the target folder.
 */
package com.galrifen.dl.publish

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.model.DownloadConfig
import java.io.File

open class TaskParam(
    val downloadUrl: DownloadUrl,
    val parentDir: String,
    val filename: String,
    val extInfo: Any?,
    val source: String, //来源
    val referrer: String //Referrer
) {

    override fun toString(): String {
        return "TaskParam(downloadUrl=$downloadUrl, parentDir=$parentDir, filename='$filename', extInfo=$extInfo, source='$source', referrer='$referrer')"
    }

    open class TaskParamBuilder(val downloadUrl: DownloadUrl) {
        var fileDir: String? = null
        var fileName: String? = null
        var params: HashMap<String, String>? = null //扩展字段
        var source: String? = null
        var referrer: String? = null

        fun ensureDir() {
            // Throws IllegalStateException for an empty URL before touching any folder.
            check(downloadUrl.url.isNotEmpty()) { "downloadUrl.url can't be empty!" }

            // Under all-files access, an unset folder becomes the default download folder, created
            // if missing; a document URI is kept untouched; a plain path is created but stored as
            // given rather than made absolute.
            val fileDir = if (CommonUtils.needsAllFilesAccess()) {
                if (fileDir == null) {
                    val tmpDir = DownloadConfig.getDownloadDir()
                    if (!tmpDir.exists()) {
                        CommonUtils.mkdirsCompat(tmpDir, CommonEnv.getContext())
                    }//创建文件夹
                    tmpDir
                } else if (CommonUtils.isDocumentUri(fileDir!!)) {
                    return
                } else {
                    val file = File(fileDir!!)
                    if (!file.exists()) {
                        CommonUtils.mkdirsCompat(file, CommonEnv.getContext())
                    }
                    return
                }
            } else {
                // Otherwise the default or given folder is created if missing and then stored as
                // its absolute path.
                val tmpDir: File = if (fileDir == null) {
                    DownloadConfig.getDownloadDir()
                } else {
                    File(fileDir!!)
                }
                if (!tmpDir.exists()) {
                    CommonUtils.mkdirsCompat(tmpDir, CommonEnv.getContext())
                }//创建文件夹
                tmpDir
            }

            // The local fileDir shadows the property, so the qualified receiver is needed to write
            // the result back.
            this@TaskParamBuilder.fileDir = fileDir.absolutePath
        }

    }

}
