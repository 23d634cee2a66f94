/*
 * Finishes a downloaded task on disk and verifies it. Each named attachment, and then the main
 * file, goes through the same steps: a leftover name.tmp becomes name.xdl, or is deleted if an
 * .xdl already exists. The .xdl is then renamed to the final name. Unless the main file is an HLS
 * playlist, its MD5 is compared with the value in the response headers cached by MetadataCache,
 * and a mismatch throws DownloadFileException. As a FileTaskChain resolver, it returns the
 * finished file without calling proceed.
 */
package com.galrifen.dl.processor.file

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.publish.FileResolver
import com.galrifen.feature.base.publish.PublishHostLocator
import java.io.File
import java.util.Locale

internal class FileProcessor : FileResolver {

    override fun resolve(chain: FileTaskChain): File {
        val task = chain.taskInfo

        // Attachments without a file name are skipped.
        task.url.attachmentUrls?.forEach {
            if (it.filename.isNullOrEmpty())
                return@forEach

            // For example, filePath /d and filename a.mp4 give /d/a.mp4.tmp, /d/a.mp4.xdl and the
            // final file /d/a.mp4.
            val finishFile = File(task.filePath, it.filename!!).absolutePath
            val waitRenameFile = File(finishFile + ".tmp")
            val downloadingFile = File(finishFile + ".xdl")

            if (waitRenameFile.exists()) {
                if (!downloadingFile.exists()) {
                    CommonUtils.renameCompat(
                        waitRenameFile, CommonEnv.getContext(), downloadingFile
                    )
                } else {
                    //有可能出现了先生成了一份.tmp文件和一份.xdl文件，也删除.tmp文件
                    CommonUtils.deleteCompat(waitRenameFile, CommonEnv.getContext())
                }
            }
            val targetFile = File(task.filePath, it.filename!!)
            // 附件rename
            if (downloadingFile.exists()) {
                CommonUtils.renameCompat(
                    downloadingFile, CommonEnv.getContext(), targetFile
                )
                CommonUtils.logDownloadInfo(
                    "processDownloadFile attachment file {" +
                            downloadingFile.path + "} rename to {" +
                            targetFile.path + "}, taskKey = " + task.taskKey
                )
            }
        }

        val finishFile = File(task.filePath, task.fileName).absolutePath
        val waitRenameFile = File(finishFile + ".tmp")
        val targetFile = File(finishFile + ".xdl")
        // A .tmp file is promoted only when no .xdl exists, so an existing .xdl takes precedence
        // and the .tmp copy is discarded.
        if (waitRenameFile.exists()) {
            if (!targetFile.exists()) {
                CommonUtils.renameCompat(
                    waitRenameFile, CommonEnv.getContext(), targetFile
                )
            } else {
                //有可能出现了先生成了一份.tmp文件和一份.xdl文件，也删除.tmp文件
                CommonUtils.deleteCompat(waitRenameFile, CommonEnv.getContext())
            }
        }
        var file = File(task.filePath, task.fileName)
        // The old final file is removed first so that the .xdl can take its name.
        if (targetFile.exists() && file.exists()) {
            //.xdl文件与目标文件同时存在时，先删除目标文件
            CommonUtils.deleteCompat(file, CommonEnv.getContext())
            CommonUtils.logDownloadInfo(
                "processDownloadFile delete file {" + file.path + "}" + ", taskKey = " + task.taskKey
            )
        }
        // 主文件rename
        if (targetFile.exists()) {
            CommonUtils.renameCompat(
                targetFile, CommonEnv.getContext(), file
            )
            CommonUtils.logDownloadInfo(
                "processDownloadFile file {" + targetFile.path + "} rename to {" +
                        file.path + "}, taskKey = " + task.taskKey
            )
        }

        //启动合法性校验
        val fileName = task.fileName
        val mimeType = task.mimeType
        // Playlists are recognised by the .m3u8 extension or by a case-insensitive substring match
        // of the task MIME type against HlsTags.playlistMimeTypes.
        val needToCheck =
            !fileName.endsWith(".m3u8") &&
                !HlsTags.playlistMimeTypes.any {
                    mimeType.lowercase(Locale.getDefault())
                        .contains(it.lowercase(Locale.getDefault()))
                }
        if (needToCheck) {
            // This throws IllegalStateException when the database is unset, so MetadataCache must
            // be initialised before any non-playlist file is finished.
            check(MetadataCache.database != null) { "please call init method first" }
            val metadata = MetadataCache.findMetadata(task.url)
            val headerMap = metadata?.ext
            if (headerMap != null && headerMap.containsKey("x-amz-meta-ptag")) {
                val md5Value = headerMap["x-amz-meta-ptag"]
                // A missing or empty header value skips verification entirely.
                if (!md5Value.isNullOrEmpty()) {
                    val realMd5 = CommonUtils.md5OfFile(file)
                    // The comparison is an exact string match, so a case difference between the
                    // header and md5OfFile counts as a mismatch.
                    if (realMd5 != md5Value) {
                        val md5Error =
                            "md5 does not match, request(${md5Value}), found($realMd5), url(${task.url}), request length=(${task.contentLength}), found file length=(${file.length()})"
                        // The mismatch is logged and reported with the URL, the expected and
                        // computed MD5 values and the lengths before the exception is thrown, and
                        // the file is not deleted here.
                        CommonUtils.logDownloadError(
                            "HttpDownloadTaskImpl checkFileMd5 is error, $md5Error", null
                        )

                        //埋点
                        PublishHostLocator.getHostBuilder("download_file_md5_error")
                            .put("item_src", task.url.url)
                            .put("item_name", md5Value)
                            .put("item_fmt", realMd5)
                            .put("ext0", md5Error)
                            .report()

                        throw DownloadFileException(file, md5Error, 1)
                    } else {
                        com.didiglobal.booster.instrument.c.logDebug(
                            "download_sdk",
                            "HttpDownloadTaskImpl checkFileMd5 is correct"
                        )
                    }
                }
            } else {
                com.didiglobal.booster.instrument.c.logDebug(
                    "download_sdk",
                    "HttpDownloadTaskImpl checkFileMd5 not found md5, skip check!!!"
                )
            }
        }
        // The final-name file is returned even when no rename took place.
        return file
    }
}
