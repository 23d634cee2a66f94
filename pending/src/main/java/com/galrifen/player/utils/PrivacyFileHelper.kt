package com.galrifen.player.utils

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.ScopedStorageManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ui.dialog.CommonImageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class PrivacyFileHelper {

    companion object {
        val instance = PrivacyFileHelper()

        var privacyVideoFolder: String? = null
    }

    private fun requestExtPermission(
        activity: AppCompatActivity,
        path: String,
        callback: ((Boolean) -> Unit)?
    ) {
        ExtFileHelper.instance.requestPermission(
            activity,
            path,
            ExtPermissionDialogListener(activity, callback)
        )
    }

    private inner class ExtPermissionDialogListener(
        private val activity: AppCompatActivity,
        private val callback: ((Boolean) -> Unit)?
    ) : ExtFileHelper.PermissionCallback {
        override fun showRequestDialog(okCaller: () -> Unit, cancelCaller: () -> Unit) {
            CommonImageDialog()
                .setContent(activity.resources.getString(R.string.w5))
                .setImageResourse(R.drawable.mk)
                .positiveClick { okCaller() }
                .negativeClick { cancelCaller() }
                .show(activity.supportFragmentManager, "tag")
        }

        override fun onResult(granted: Boolean) {
            // A null callback drops the result.
            callback?.invoke(granted)
        }
    }

    object InitPrivacyHelperAction : (() -> Unit) {
        override fun invoke() {
            // The result is cached in the companion field for later reads.
            privacyVideoFolder = PrivacyFileHelper.instance.getPrivacyVideoFolders()
        }
    }

    private class ParentDirHandler(
        private val file: java.io.File,
        private val context: Context
    ) : (() -> Any) {
        override fun invoke(): Any {
            val parent = file.parentFile
            return ExtFileHelper.instance.checkDirPermission(
                parent,
                context,
                true
            )
        }
    }

    // Reads the destination when invoked, so a later reassignment of the ref is seen.
    private class RealDestParentDirHandler(
        private val realDest: Ref.ObjectRef<java.io.File>,
        private val context: Context
    ) : (() -> Any) {
        override fun invoke(): Any {
            val parent = realDest.element.parentFile
            return ExtFileHelper.instance.checkDirPermission(
                parent,
                context,
                true
            )
        }
    }

    private fun reloadVideoPaths(
        holder: List<Any>,
        paths: List<Pair<String, String>>
    ): Any {
        val videoDataManager = VideoDataManager.INSTANCE
        CommonUtils.saveVideoListDefault(videoDataManager, holder)
        // Only the second path of each pair is looked up, after the holder list is saved.
        return videoDataManager.selectVideoInfosByPaths(paths.map { it.second }, false, null)
    }

    private suspend fun showXScopedPublish(paths: List<Pair<String, String>>) {
        // Without all-files access, each file is moved straight from its second path back to its
        // first path.
        if (!CommonUtils.needsAllFilesAccess()) {
            paths.forEach {
                instance.moveFile(
                    java.io.File(it.second),
                    java.io.File(it.first)
                )
            }
            return
        }

        val activity = ActivityStack.getInstance().currentActivity
        // The delete only runs when the current activity is a FragmentActivity; otherwise nothing
        // is removed.
        if (activity is androidx.fragment.app.FragmentActivity) {
            val originalPaths = paths.map { it.second }
            ScopedStorageManager.instance.delete(
                activity,
                PublishType.VIDEO,
                originalPaths
            )
        }
    }

    // Progress is only stored while it stays below 100%.
    private class ProgressUpdater(
        private val base: kotlin.jvm.internal.Ref.LongRef,
        private val total: kotlin.jvm.internal.Ref.LongRef,
        private val progress: kotlin.jvm.internal.Ref.FloatRef,
        private val callback: ((Float, Int, Boolean) -> kotlin.Unit?)?,
        private val indexedItem: IndexedValue<*>
    ) : ((Long, Long) -> kotlin.Unit) {
        /**
         * The fraction is (base + current) / total. For example, base 200, current 50 and total
         * 1000 give 0.25. Only the field total is read here; the parameter of the same name is
         * ignored.
         */
        override fun invoke(current: Long, total: Long) {
            val progressValue =
                (base.element + current).toFloat() / this.total.element.toFloat()
            val percent = progressValue * 100f
            // At or above 100%, the last stored value is reported again. A zero total gives NaN or
            // infinity, which fails this test, so nothing is stored.
            if (percent < 100f) {
                progress.element = progressValue
            }
            callback?.invoke(
                progress.element,
                indexedItem.index + 1,
                false
            )
        }
    }

    private class LoseEventObserver(
        private val callback: (Boolean) -> Unit
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            // The cast is unchecked, so a value that is not a Pair throws ClassCastException.
            val pair = t as Pair<String, Boolean>
            if (pair.first == "lose") {
                callback(pair.second)
            }
        }
    }

    private class KeyedEventObserver(
        private val key: String,
        private val callback: (Boolean) -> Unit
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val pair = t as Pair<String, Boolean>
            if (pair.first == key) {
                callback(pair.second)
            }
        }
    }

    private suspend fun removePrivacyFilesInternal(
        videos: List<Pair<String, String>>,
        files: List<Pair<String, String>>
    ) {
        // Only the second element of each pair is used, with videos listed before files.
        val paths = videos.map { it.second } + files.map { it.second }
        if (CommonUtils.needsAllFilesAccess()) {
            c.w0("x_scoped", "XScopedStorageManager fileApi")
            // Files are deleted only when all-files access is needed, but the video list is always
            // saved afterwards on the IO dispatcher.
            FileCompatAPI.instance.deleteFiles(paths)
        }
        withContext(Dispatchers.IO) {
            CommonUtils.saveVideoListDefault(VideoDataManager.INSTANCE, paths)
        }
    }

    private suspend fun removeMediaStoreFiles(
        mediaStorePairs: List<Pair<Uri, String>>,
        files: List<Pair<String, String>>
    ) {
        // This moves files from the first path to the second, the opposite direction from
        // showXScopedPublish.
        if (!CommonUtils.needsAllFilesAccess()) {
            files.forEach {
                instance.moveFile(
                    java.io.File(it.first),
                    java.io.File(it.second)
                )
            }
            return
        }

        val mediaDataList = ArrayList<MediaStoreData>()
        mediaStorePairs.forEach { (uri, _) ->
            c.w0("x_scoped", "XScopedStorageManager mediaStoreApi")
            // URIs whose query returns null are skipped, so they are never deleted.
            MediaStoreCompat.instance.queryMediaDataByUri(uri)?.let { mediaData ->
                mediaDataList.add(mediaData)
            }
        }

        val activity = ActivityStack.getInstance().currentActivity
        if (activity is androidx.fragment.app.FragmentActivity) {
            c.w0("x_scoped", "XScopedStorageManager mediaStoreApi")
            withContext(Dispatchers.IO) {
                MediaStoreCompat.instance.deleteForMediaStore(
                    mediaDataList,
                    PublishType.VIDEO,
                    activity
                )
            }
        }
    }
}
