/*
 * Recursively copies a module's asset tree into the module lib directory from getModuleLibDir,
 * keeping each asset's relative path. copyAssets walks directories and hands each file to
 * writeStream. An existing target is rewritten only when it is shorter than the asset's available
 * byte count.
 */
package com.veltetor.videoplaymd.dynamicloader

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object AssetCopier {

    fun copyAssets(context: Context, filePath: String, moduleName: String) {
        var path = filePath
        try {
            val arrFiles = context.assets.list(path)
            // A non-empty listing means a directory. An empty or null listing is treated as a
            // file, and opening an empty directory throws an IOException that is caught below.
            if (arrFiles != null && arrFiles.isNotEmpty()) {
                val toFileParentDir = getModuleLibDir(context, moduleName) + path
                File(toFileParentDir).mkdirs()
                for (childFilePath in arrFiles) {
                    val newFilePath = path + File.separator + childFilePath
                    // Each recursive call catches its own IOException, so one failing child does
                    // not stop its siblings.
                    copyAssets(context, newFilePath, moduleName)
                    path = newFilePath.substring(0, newFilePath.lastIndexOf(File.separator))
                }
            } else {
                context.assets.open(path).use { inputStream ->
                    val toFile = File(getModuleLibDir(context, moduleName) + path)
                    if (toFile.exists()) {
                        // For example, a 100-byte leftover against 200 available bytes is
                        // replaced, while an equal or longer file is kept.
                        if (toFile.length() < inputStream.available()) {
                            toFile.delete()
                            writeStream(toFile, inputStream)
                        }
                    } else {
                        writeStream(toFile, inputStream)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeStream(toFile: File, inputStream: InputStream) {
        // FileOutputStream truncates the target. The input stream stays open for the caller's use
        // block to close.
        FileOutputStream(toFile).use { outputStream ->
            val buffer = ByteArray(1024)
            var byteCount: Int
            while (inputStream.read(buffer).also { byteCount = it } != -1) {
                outputStream.write(buffer, 0, byteCount)
            }
            outputStream.flush()
        }
    }

}
