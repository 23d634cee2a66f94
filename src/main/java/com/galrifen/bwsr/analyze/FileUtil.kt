/*
 * Reads whole files into strings, parses key/value lines from app assets into a map, and deletes
 * files in a directory tree filtered by name suffix and by a set of names to keep.
 * readAssetProperties reads each asset line, cuts the comment through stripComment and trims it,
 * then splitKeyValue keeps only lines that split into exactly two parts. Failures are printed
 * rather than thrown, so callers get null or a partial or empty map.
 */
package com.galrifen.bwsr.analyze

import android.content.Context

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.HashMap

object FileUtil {
    /**
     * Reads with the platform default charset in 1024-char chunks and returns null on any
     * exception, including a missing file.
     */
    fun readFile(file: File, filename2: String? = null): String? {
        val sd = StringWriter()
        var isr: InputStreamReader? = null
        try {
            isr = InputStreamReader(FileInputStream(file))
            val datas = CharArray(1024)
            var len: Int
            // read returns -1 at end of input; len holds the count actually read, so only that
            // prefix of the buffer is written.
            while (-1 != isr.read(datas).also { len = it }) {
                sd.write(datas, 0, len)
            }
            return sd.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // A failure while closing is ignored, so it cannot replace the text already returned.
            try {
                isr?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * If the asset cannot be opened, the result is an empty map; a later line with the same key
     * overwrites an earlier one.
     */
    fun readAssetProperties(
        context: Context,
        fileName: String,
        split: String = "=",
        cmtSymbol: String = "#"
    ): MutableMap<String, String> {
        val keyValueList = mutableListOf<String>()
        try {
            BufferedReader(InputStreamReader(context.assets.open(fileName))).use { bufferedReader ->
                while (bufferedReader.ready()) {
                    val keyValueString = bufferedReader.readLine()
                    // With "#", "host = a.b # note" becomes "host = a.b " before trimming, and a
                    // line starting with "#" becomes empty and is skipped.
                    val keyValueTrimJs = stripComment(keyValueString, cmtSymbol)
                    if (keyValueTrimJs.isNotEmpty()) {
                        keyValueList.add(keyValueTrimJs.trim { it <= ' ' })
                    }
                }
            }
        } catch (ignored: IOException) {
            ignored.printStackTrace()
        }
        val keyValueMap = HashMap<String, String>()
        keyValueList.forEach {
            val keyValue = splitKeyValue(it, split)
            // Lines with no separator or more than one, such as "a=b=c", are dropped.
            if (keyValue != null && keyValue.size == 2) {
                keyValueMap[keyValue[0]] = keyValue[1]
                println("FileUtil, key: ${keyValue[0]}, value: ${keyValue[1]}")
            }
        }
        return keyValueMap
    }

    /**
     * delete files
     *
     * @param file          target dir
     * @param suffix        delete file in suffix, if null or empty, delete all files
     * @param whiteFileList white file list
     */
    fun deleteFiles(file: File, suffix: String?, whiteFileList: Set<String>?) {
        // A missing path or a plain file returns without deleting anything.
        if (!file.exists() || !file.isDirectory) {
            return
        }
        val delFile = file.listFiles() ?: return
        for (j in delFile.indices) {
            // Children are handled first; the directory itself is then checked like a file, and
            // its delete only succeeds once it is empty.
            if (delFile[j].isDirectory) {
                deleteFiles(delFile[j], suffix, whiteFileList)
            }
            // With suffix ".tmp", "a.tmp" is deleted and "a.log" kept; names to keep are compared
            // as bare names, so they match at any depth.
            if (!suffix.isNullOrEmpty() && !delFile[j].name.endsWith(suffix)) {
                continue
            }
            if (whiteFileList != null && whiteFileList.contains(delFile[j].name)) {
                continue
            }
            delFile[j].delete()
        }
    }

    /**
     * 去掉内容中的注释部分。
     */
    fun stripComment(keyValueString: String, commentHeader: String): String {
        // Cuts at the first occurrence of the marker, even inside a value; an empty marker leaves
        // the text unchanged.
        var result = keyValueString

        if (commentHeader.isNotEmpty()) {
            val index = keyValueString.indexOf(commentHeader)
            if (index >= 0) {
                result = keyValueString.substring(0, index)
            }
        }

        return result
    }

    fun splitKeyValue(keyValueString: String?, splitKv: String): Array<String>? {
        if (keyValueString == null) return null

        // Splits on the literal separator: "a = b" gives ["a", "b"], "=b" gives an empty key,
        // "a=b=c" gives null.
        if (keyValueString.indexOf(splitKv) >= 0) {
            val temp = keyValueString.split(splitKv).toTypedArray()
            if (temp.size == 2) {
                return arrayOf(temp[0].trim { it <= ' ' }, temp[1].trim { it <= ' ' })
            }
        }

        return null
    }
}
