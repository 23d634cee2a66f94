/*
 * Assertion helpers and UTF-8 text file I/O for the config code. The four check functions all
 * delegate to ensureValid. readText and writeText never pass I/O errors on. They log any failure
 * under the "config" tag and build a config_file_io_exception event with the operation and the
 * reason. They close their stream in finally and log any error from closing too.
 */
package com.galrifen.recg

import android.os.Handler
import android.os.Looper
import com.didiglobal.booster.instrument.c
import com.galrifen.feature.base.publish.PublishHostLocator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object FileUtils {
    /**
     * Bound to the main looper and created when FileUtils is first accessed.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    // Throws when the input is null, true or an empty string.
    fun ensureValid(input: Any?, message: String) {
        // Types other than Boolean and String count as valid. So ensureValid(false, m) and
        // ensureValid(42, m) pass, while ensureValid("", m) throws.
        val isValid = when (input) {
            is Boolean -> !input
            is String -> !input.isEmpty()
            else -> true
        }
        if (input == null || !isValid) {
            throw AssertionError(message)
        }
    }

    fun check(input: Any?, message: String) = ensureValid(input, message)
    fun checkInit(input: Any?, message: String) = ensureValid(input, message)
    fun checkNotNull(input: Any?, message: String) = ensureValid(input, message)
    fun checkState(input: Any?, message: String) = ensureValid(input, message)
    fun isRegularFile(file: File) = file.isFile

    fun readText(file: File): String {
        // Starts empty, so a failed read returns "" and callers see the same result as for an
        // empty file.
        var resultStr = ""
        var reader: InputStreamReader? = null
        try {
            reader = InputStreamReader(FileInputStream(file), "UTF-8")
            resultStr = reader.readText()
        } catch (e: Exception) {
            c.logError(
                "config",
                "read text from file error！" + file.absoluteFile, e
            )
            // Builds an event that records the read operation and the exception text.
            PublishHostLocator.getHostBuilder("config_file_io_exception").put("item_type", "read_file").put("reason", e.toString()).build()
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                c.logError("config", "close file reader error！", e)
            }
        }
        return resultStr
    }

    fun writeText(resultContent: String, file: File) {
        var writer: OutputStreamWriter? = null
        try {
            // FileOutputStream opened without append replaces any existing contents. If write then
            // fails, the file keeps only what was written before the failure.
            writer = OutputStreamWriter(FileOutputStream(file), "UTF-8")
            writer.write(resultContent)
        } catch (e: Exception) {
            c.logError(
                "config",
                "write text to file error！" + file.absoluteFile, e
            )
            // Same event as readText, but with item_type set to write_file.
            PublishHostLocator.getHostBuilder("config_file_io_exception").put("item_type", "write_file").put("reason", e.toString()).build()
        } finally {
            try {
                writer?.close()
            } catch (e: Exception) {
                c.logError("config", "close file reader error！", e)
            }
        }
    }
}
