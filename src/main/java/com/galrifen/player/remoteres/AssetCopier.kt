/*
 * Copies a bundled asset to the zip path for a relative path, then unpacks it into that path's
 * resource directory through the remote resource manager.
 */
package com.galrifen.player.remoteres

import com.galrifen.bs.CommonEnv
import java.io.FileOutputStream
import java.io.IOException

class AssetCopier(private val assetsFileName: String, private val relativePath: String) {
    fun copyAsset() {
        try {

            val assetInputStream = CommonEnv.getContext().assets.open(assetsFileName)


            val resourceDir = RemoteResManager.getResourceDir(relativePath)
            val zipFilePath = RemoteResManager.getZipPath(relativePath)

            assetInputStream.use {
                FileOutputStream(zipFilePath).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var read: Int
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while (assetInputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                }
            }


            RemoteResManager.unZipResource(relativePath, zipFilePath, resourceDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
