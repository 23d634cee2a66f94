/*
 * Tracks and applies script resource updates. getLastUpdateTime reports the latest known update
 * stamp. updateResourceByRecord fetches fresh content for pending database records, writes it to
 * per-type data files, and removes the records whose files were written. encode XORs the content
 * with a key and Base64-encodes it before save writes it.
 */
package com.galrifen.bwsr.analyze

import android.content.Context
import android.util.Base64
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.bwsr.db.JsDatabase
import com.galrifen.bwsr.db.entity.DBJsUpdateRecord
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.StringReader

object ScriptHelper {
    val instance get() = this
    private val TAG = "ResHelper"
    fun getLastUpdateTime(context: Context): Long {
        val sp = SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "jscript")
        val spTime = sp.getLong("_js_last_update_time", -1)


        // Only a positive stored stamp is used. The default -1 or a stored 0 falls through to the
        // asset value, which becomes 0 when it is missing or non-numeric.
        if (spTime > 0) {
            return spTime
        }

        val config = FileUtil.readAssetProperties(context, "appconf")
        val updateTimeStr = config["js_update_time"] as String?
        return updateTimeStr?.toLongOrNull() ?: 0
    }

    suspend fun updateResourceByRecord(context: Context, iter: List<DBJsUpdateRecord>?) {
        var iter = iter
        val toDelete: MutableList<DBJsUpdateRecord> = ArrayList()
        // A null list means every record in the database is processed.
        if (iter == null) {
            iter = JsDatabase.getDatabase(context).jsDao().allRecords
        }
        for (record in iter) {
            val resource = ApiService.requestUpdateInfo(record.id)
            if (resource != null) {
                val file: File = PdataFileNamer.getDataFile(context, record.type)
                com.didiglobal.booster.instrument.c.logDebug(TAG, "update resource=" + record.type
                        + " file=" + file)
                // Only records whose file was written are queued, so a null response or a failed
                // save leaves the record for a later call.
                if (save(encode(resource.data), file)) {
                    toDelete.add(record)
                }
            }
        }
        // Deletion is batched into one DAO call after the loop.
        if (!toDelete.isEmpty()) {
            JsDatabase.getDatabase(context).jsDao().delete(toDelete)
            com.didiglobal.booster.instrument.c.logDebug(TAG, "del record when update " + toDelete.size)
        }
    }

    // XORs the data with the protected key and Base64-encodes the result
    private fun encode(data: String): String {
        val bytes = data.toByteArray(Charsets.UTF_8)
        val key = com.redefine.stringprog.ext.a.a("tibxowjenbuf").toByteArray(Charsets.UTF_8)
        val out = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // The key repeats cyclically; with a 4-byte key, index 4 uses key[0] and index 5 uses
            // key[1].
            out[i] = (bytes[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        // Base64.DEFAULT wraps long output into lines and ends with a newline; empty input gives
        // an empty string.
        val encoded = Base64.encode(out, Base64.DEFAULT)
        return String(encoded, Charsets.UTF_8)
    }

    // writes the text to the file, creating missing parent folders; false on I/O failure
    private fun save(res: String, file: File): Boolean {
        var reader: BufferedReader? = null
        var writer: BufferedWriter? = null
        try {
            val parentFile = file.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            reader = BufferedReader(StringReader(res))
            // FileWriter replaces any existing contents rather than appending.
            writer = BufferedWriter(FileWriter(file))
            val buffer = CharArray(1024)
            while (true) {
                val read = reader.read(buffer)
                if (read == -1) {
                    break
                }
                writer.write(buffer, 0, read)
            }
            writer.flush()
            // true is returned only after the flush succeeds, and the finally block still closes
            // both streams.
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
            try {
                writer?.close()
            } catch (e: IOException) {
            }
        }
    }
}
