/*
 * Serves images from a resource bundle unpacked on disk. readyResource must run first. It waits
 * for the unzip job, scans localPath (or a subfolder of it) and fills a name-to-path map. Until
 * then isReady is false, and every loader does nothing or reports failure. The loaders look names
 * up in that map and load the file through Glide into a background, an image, a pressed/normal
 * selector or a sized preload.
 */
package com.galrifen.player.remoteres

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
class RemoteResource(val url: String, val md5: String) {

    companion object {
    }

    /**
     * Maps file name to absolute path. It stays null until readyResource finds localPath on disk.
     */
    var localResource: HashMap<String, String>? = null
    var localPath: String = ""
    /**
     * readyResource joins this job before scanning, so the scan starts only after the job
     * finishes.
     */
    var zipJob: Job? = null

    val isReady: Boolean
        get() = localResource != null


    /**
     * Returns null for an unknown name, or before readyResource has filled the map.
     */
    fun resourcePath(resourceName: String): String? {
        return localResource?.get(resourceName)
    }


    fun loadBackground(fragment: Fragment, view: View, resourceName: String) {
        resourcePath(resourceName)?.also { path ->
            loadDrawable(fragment, path, view) {
                view.background = it
            }
        }
    }

    /**
     * The two images load independently, and each callback tries to build the selector. The
     * selector is therefore set by whichever load finishes second. If either name is missing, the
     * whole call is skipped.
     */
    fun loadSelectorDrawable(fragment: Fragment, imageView: ImageView, normalName: String, pressedName: String) {
        val normalPath = resourcePath(normalName) ?: return
        val pressedPath = resourcePath(pressedName) ?: return

        var normalDrawable: Drawable? = null
        var pressedDrawable: Drawable? = null
        loadDrawable(fragment, normalPath, imageView) {
            normalDrawable = it
            setSelectorDrawable(normalDrawable, pressedDrawable, imageView)
        }
        loadDrawable(fragment, pressedPath, imageView) {
            pressedDrawable = it
            setSelectorDrawable(normalDrawable, pressedDrawable, imageView)
        }
    }

    fun setSelectorDrawable(normalDrawable: Drawable?, pressedDrawable: Drawable?, view: ImageView) {
        if (normalDrawable == null || pressedDrawable == null) {
            return
        }
        StateListDrawable().apply {
            // Pressed goes first because StateListDrawable picks the first matching state, and the
            // empty state set matches everything.
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), normalDrawable)
            view.setImageDrawable(this)
        }
    }

    private fun loadDrawable(fragment: Fragment, path: String, view: View, onLoaded: (Drawable) -> Unit) {
        // A view that is not laid out yet has zero size, so the image is requested at its original
        // size instead.
        val width = if (view.width > 0) view.width else Target.SIZE_ORIGINAL
        val height = if (view.height > 0) view.height else Target.SIZE_ORIGINAL
        // Glide targets must be started on the main thread, so callers on other threads post the
        // request to the view's queue.
        postIfNeed(view) {
            Glide
                    .with(fragment)
                    .load(path)
                    .into(DrawableTarget(onLoaded, width, height))
        }
    }

    private fun postIfNeed(view: View, action: () -> Unit) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            action()
        } else {
            view.post(action)
        }
    }

    /**
     * Memory caching stays on and disk caching is off. The load is tied to the image view's
     * lifecycle.
     */
    fun loadImage(imageView: ImageView, resourceName: String) {
        resourcePath(resourceName)?.also { path ->
            Glide
                    .with(imageView)
                    .asDrawable()
                    .load(path)
                    .apply(RequestOptions().apply(RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)))
                    .into(imageView)
        }
    }

    /**
     * Same as the other loadImage, but the request follows the fragment's lifecycle.
     */
    fun loadImage(fragment: Fragment, imageView: ImageView, resourceName: String) {
        resourcePath(resourceName)?.also { path ->
            Glide
                    .with(fragment)
                    .asDrawable()
                    .load(path)
                    .apply(RequestOptions().apply(RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)))
                    .into(imageView)
        }
    }

    /**
     * Does nothing once the map exists; otherwise it scans on the IO dispatcher. If localPath does
     * not exist, the map stays null, and a later call scans again.
     */
    suspend fun readyResource() {
        com.didiglobal.booster.instrument.c.logDebug("RemoteResource",
                "readyResource is null =  ${localResource == null}  || url = $url")
        if (localResource == null) {
            withContext(Dispatchers.IO) {
                zipJob?.join()
                var webpDir = File(localPath)
                if (webpDir.exists()) {
                    val resource = HashMap<String, String>()
                    val listFiles = webpDir.listFiles()
                    if (listFiles != null && listFiles.isNotEmpty()) {
                        // The archive may unpack into a sub folder; use the first one not starting with "_"
                        if (listFiles[0].isDirectory) {
                            // The subfolder check runs only when the first entry is a directory.
                            // For example, with entries "_meta" then "icons", "icons" is used. If
                            // no subfolder qualifies, the top folder is kept.
                            listFiles.firstOrNull { it.isDirectory && !it.name.startsWith("_") }
                                    ?.also { webpDir = it }
                        }
                    }
                    // Only direct children are mapped, keyed by file name. Subfolders therefore
                    // become entries too, and files nested deeper are not reached.
                    webpDir.listFiles()?.forEach {
                        resource.put(it.name, it.absolutePath)
                    }
                    localResource = resource
                }
            }
        }
    }

    fun preloadImage(
            context: Context,
            width: Int,
            height: Int,
            resourceName: String,
            callback: ((Boolean) -> Unit)? = null
    ) {
        val path = resourcePath(resourceName)
        // Reports false at once when the name is unknown or the map is not filled.
        if (path.isNullOrEmpty()) {
            callback?.invoke(false)
            return
        }

        // Loads with no view through submit, at the size given by override. Glide's listener
        // reports the outcome.
        Glide
                .with(context)
                .load(path)
                .apply(RequestOptions().apply(RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)))
                .addListener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        callback?.invoke(false)
                        // Returning false lets Glide continue its normal failure handling; the
                        // callback only observes the result.
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // Success is reported only for a non-null drawable.
                        callback?.invoke(resource != null)
                        return false
                    }
                })
                .override(width, height)
                .submit()
    }
}
