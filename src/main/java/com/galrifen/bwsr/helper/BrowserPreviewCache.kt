/*
 * Keeps small snapshot bitmaps of browser tabs, in memory under the key "browser" plus the tab id
 * and on disk as JPEG files under the app's files directory. saveTabPreview draws a tab's WebView
 * into a reduced bitmap, caches it and then writes it to disk in the shared browser scope.
 * deleteTabPreview removes the memory entry and then deletes the file the same way. All file work
 * runs on one single-thread dispatcher, so file operations never overlap.
 */
package com.galrifen.bwsr.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.pojo.BrowserTab
import java.io.File
import java.io.FileOutputStream
import java.util.WeakHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class BrowserPreviewCache {

    companion object {

        private const val TAG = "BrowserPreviewCache"

        val instance = BrowserPreviewCache()

        /**
         * Keys are held weakly, so an entry could vanish once its key string is no longer strongly
         * referenced; previewKeys supplies that reference.
         */
        val previewCache = WeakHashMap<String, Bitmap?>(10)

        /**
         * Holds the keys of previewCache strongly, so entries stay until deleteTabPreview removes them.
         */
        private val previewKeys = HashSet<String>()

        private val bitmapDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * Time of the last accepted saveTabPreview call, used for the 500 ms throttle.
         */
        private var lastCaptureTime = 0L
    }

    fun deleteTabPreview(tabId: Long) {
        // remove returns the old bitmap, or null when the tab had no entry, and that value is
        // logged as the result.
        c.logDebug(TAG, "delete tab $tabId result=${previewCache.remove("browser$tabId")}")
        previewKeys.remove("browser$tabId")
        BrowserCoroutineScope.instance.launchInScope {
            deletePreviewsForTab(CommonEnv.getContext(), tabId)
        }
    }

    private suspend fun deletePreviewsForTab(context: Context, tabId: Long) {
        withContext(bitmapDispatcher) {
            val file = getPreviewFile(context, tabId)
            Log.i(
                TAG,
                if (file.exists()) {
                    val delete = file.delete()
                    "delete ${file.absolutePath} = $delete"
                } else {
                    "${file.absolutePath} not exists"
                }
            )
        }
    }

    fun saveTabPreview(tab: BrowserTab?) {
        // Calls within 500 ms of the last accepted one are dropped. For example, if the last call
        // was at 1000 ms, a call at 1400 returns and one at 1500 proceeds. The time is recorded
        // before the null tab check, so a null tab still restarts the window.
        if (System.currentTimeMillis() - lastCaptureTime < 500) {
            return
        }
        lastCaptureTime = System.currentTimeMillis()

        val container = tab?.webView ?: return

        val scale = 1 / 3f
        // Width is divided by 3 and height by 5, while the canvas scales both by 1/3. A 1080x1920
        // view gives a 360x384 bitmap showing its top 1152 px from the scroll position.
        val bitmapWidth = (container.width / 3f).toInt()
        val bitmapHeight = (container.height / 5f).toInt()

        // Zero for a view that is not laid out, or one under 3 px wide or 5 px tall.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            val bim = Bitmap.createBitmap(
                bitmapWidth,
                bitmapHeight,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bim)
            canvas.scale(scale, scale)
            // Applied after scale, so the shift is in view pixels and moves the scrolled-to region
            // to the bitmap's origin.
            canvas.translate(-container.scrollX.toFloat(), -container.scrollY.toFloat())
            // RGB_565 has no alpha, so a white fill sits under any transparent parts of the page.
            canvas.drawColor(Color.WHITE)
            container.draw(canvas)

            val key = "browser" + tab.id
            // The strong key is added before the weak map entry, so the entry stays reachable.
            previewKeys.add(key)
            previewCache[key] = bim

            // The disk write runs later and compresses the same bitmap object that is cached.
            BrowserCoroutineScope.instance.launchInScope {
                val id = tab.id
                c.logDebug(TAG, "save $id")
                storeBitmap(CommonEnv.getContext(), bim, id)
            }
        } else {
            c.logWarn(TAG, "save $tab preview but bitmap invalid")
        }
    }

    /**
     * Creates the browser_tab_cache/browser directory if it is missing; the preview file itself is
     * not created here.
     */
    fun getPreviewFile(context: Context, tabId: Long): File {
        val parentDir = File(context.filesDir, "browser_tab_cache")
        File(parentDir, "browser")
            .also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
        return File(parentDir, "browser/preview_$tabId.jpg")
    }

    suspend fun storeBitmap(context: Context, bitmap: Bitmap, tabId: Long): String =
        withContext(bitmapDispatcher) {
            val file = getPreviewFile(context, tabId)
            // Creates or truncates the file, and use closes the stream even on failure. An
            // IOException is not caught here.
            FileOutputStream(file).also {
                it.use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    stream.flush()
                }
            }

            c.logDebug(TAG, "preview save to $file")

            // Returns only the name, e.g. preview_42.jpg for tab 42.
            return@withContext file.name
        }
}
