/*
 * Asks a peer for a thumbnail over TCP, using request code 1004 with the params as JSON. On status
 * 200 it parses the reply into a Thumbnail, writes its blob to targetFile, attaches that file to
 * the matching transfer object and refreshes the UI. The fromPath entry in pendingThumbnails is
 * removed after a successful parse or on any exception.
 */
package com.elvino.file.transfer.protocol

import com.galrifen.base.utils.GsonUtils
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.model.Thumbnail
import com.elvino.file.transfer.protocol.udp.model.ThumbnailTaskParams
import java.io.File
import java.io.FileOutputStream

class ThumbnailLoadTask(
    private val data: ByteArray,
    private val params: ThumbnailTaskParams,
    private val targetFile: File
) {
    suspend fun run(){
        val json = GsonUtils.toJson(params)
        val triple = TcpTransferManager.sendRequestToAddress(data, 1004, json)
        // Any other status returns quietly and leaves the pendingThumbnails entry in place.
        if (triple.first == 200) {
            try {
                val thumbnail = GsonUtils.fromJson(String(triple.second!!), Thumbnail::class.java)
                val taskParams = ThumbnailTaskParams(
                    thumbnail.fromUser,
                    thumbnail.toUser,
                    thumbnail.fromPath,
                    thumbnail.displayName,
                    thumbnail.timestamp
                )
                // A reply without a blob returns here and also keeps the pending entry.
                val blob = thumbnail.blob ?: return
                // The removal key comes from the reply's fromPath, not from the request params.
                ThumbnailRepository.pendingThumbnails.remove(taskParams.fromPath)

                // Missing parent directories and the file are created; an existing file is
                // overwritten by the stream below.
                if (!targetFile.exists()) {
                    targetFile.parentFile.mkdirs()
                    targetFile.createNewFile()
                }
                FileOutputStream(targetFile).use { fos ->
                    fos.write(blob)
                    fos.flush()
                }
                val sendProfileViewModel = FileTransferManager.sendProfileViewModel
                val transferObject = sendProfileViewModel.getTransferObject(
                    thumbnail.fromUser,
                    thumbnail.toUser,
                    thumbnail.fromPath,
                    thumbnail.timestamp
                )
                // When no transfer object matches, the file is written but attached to nothing.
                transferObject?.thumbnailFile = targetFile
                sendProfileViewModel.freshUI()
            } catch (e: java.lang.Exception) {
                // Catches a null body from the !! above or a JSON parse error, removing the entry
                // by the request's fromPath.
                ThumbnailRepository.pendingThumbnails.remove(params.fromPath)
                e.printStackTrace()
            }
        }
    }
}
