/*
 * Unpacks the bundled "r_res" 7z asset into the app's pdata folder when the asset appconf has a
 * newer js_update_time than the appconf stored in that folder. invokeSuspend reads the stored
 * appconf with readProperties and the asset appconf through FileUtil. It clears the folder and
 * extracts only when the stored number is lower and the native 7z library is loaded. Both versions
 * fall back to 0 when missing, so a first run with a positive asset version extracts whenever the
 * library is loaded.
 */
package com.galrifen.bwsr.analyze

import android.content.Context
import android.text.TextUtils
import im.amomo.andun7z.AndUn7z
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

class ExtractResCoroutine(private val context: Context, ) {
    private val TAG = "ResHelper"

    fun invokeSuspend() {
            val fileNamer = File(context.filesDir,"pdata")

            //reader old ext version
            var extVer: Long = 0
            val lastVerFile = File(fileNamer, "appconf")
            if (lastVerFile.exists()) {
                // A missing key gives 0, but a non-numeric stored value makes toLong throw, unlike
                // the toLongOrNull used for the asset value below.
                extVer = readProperties(lastVerFile)["js_update_time"]?.toLong() ?: 0L
            }

            //current version
            val config = FileUtil.readAssetProperties(context, "appconf")
            val curVerStr = config["js_update_time"] as String?
            var curVer: Long = 0
            if (curVerStr != null) {
                curVer = curVerStr.toLongOrNull() ?: 0
            }

            com.didiglobal.booster.instrument.c.logDebug(TAG, "curVer=$curVer extVer=$extVer")
            // Example: a stored 100 and an asset 120 extracts. An equal or lower asset value, or
            // an unloaded native library, goes straight to the log in the else branch.
            if (extVer < curVer && AndUn7z.loaded) {
                // Clears the folder first so files from an earlier extraction do not remain beside
                // the new ones.
                FileUtil.deleteFiles(fileNamer, null, null)
                val assets = context.assets
                val dpath = fileNamer.path

                // unpack the bundled "r_res" 7z archive from the assets into the data folder
                if (AndUn7z.loaded) {
                    if (TextUtils.isEmpty("r_res")) {
                        throw IllegalArgumentException("FilePath can NOT be null")
                    }
                    if (assets == null) {
                        throw IllegalArgumentException("AssetManager can NOT be null")
                    }
                    val outDir = if (TextUtils.isEmpty(dpath)) {
                        File("r_res").parentFile
                    } else {
                        File(dpath)
                    }
                    // Creates the target folder when it is absent so the extractor has somewhere
                    // to write.
                    if (!outDir.exists() || !outDir.isDirectory) {
                        outDir.mkdirs()
                    }
                    AndUn7z.un7zipFromAsset(assets, "r_res", dpath)
                }

                com.didiglobal.booster.instrument.c.logDebug(TAG, "extract resource done")
            } else {
                com.didiglobal.booster.instrument.c.logDebug(TAG, "no resource extract")
            }
        }

    // reads "key=value" lines from the file, skipping "#" comments
    private fun readProperties(file: File): HashMap<String, String> {
        val lines: ArrayList<String>? = if (!file.exists()) {
            null
        } else {
            val list = ArrayList<String>()
            var stream: FileInputStream? = null
            var reader: InputStreamReader? = null
            var bufferedReader: BufferedReader? = null
            try {
                stream = FileInputStream(file)
                reader = InputStreamReader(stream)
                bufferedReader = BufferedReader(reader)
                // ready() is the end test, so reading stops as soon as the reader reports no input
                // available without blocking.
                while (bufferedReader.ready()) {
                    val lineStr = bufferedReader.readLine()
                    val line = FileUtil.stripComment(lineStr, "#")
                    if (!TextUtils.isEmpty(line)) {
                        // Empty and comment-only lines are dropped. Kept lines are trimmed of
                        // spaces and of any character at or below a space.
                        list.add(line!!.trim { it <= ' ' })
                    }
                }
            } catch (e: IOException) {
                // On a read error, the lines gathered so far are still parsed and returned.
                e.printStackTrace()
            } finally {
                try {
                    bufferedReader?.close()
                } catch (e: IOException) {
                }
                try {
                    reader?.close()
                } catch (e: IOException) {
                }
                try {
                    stream?.close()
                } catch (e: IOException) {
                }
            }
            list
        }

        val map = HashMap<String, String>()
        if (lines != null && lines.isNotEmpty()) {
            for (line in lines) {
                val pair = FileUtil.splitKeyValue(line, "=")
                if (pair != null && !TextUtils.isEmpty(pair[0])) {
                    // A key that appears twice keeps its last value.
                    map[pair[0]] = pair[1]
                    println("FileUtil, key: " + pair[0] + ", value: " + pair[1])
                }
            }
        }
        return map
    }
}
