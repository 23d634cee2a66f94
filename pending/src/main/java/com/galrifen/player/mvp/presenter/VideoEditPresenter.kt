package com.galrifen.player.mvp.presenter

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.player.bean.ui.UIDateVideo
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.ui.dialog.CommonImageDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoEditPresenter {

    private fun showOperationDialog(
        info: VideoInfo,
        playlistId: String?,
        source: String,
        statisticsCallback: () -> Unit,
        scope: LifecycleCoroutineScope,
        callback: (UIFolder) -> Unit,
        needDelete: Boolean,
        resultHandler: (UIFolder) -> Unit,
        done: (VideoInfo) -> Unit,
        showToast: (Int) -> Unit
    ) {
        // The MP3 lookup runs in the withContext block before the dialog is built. The convert
        // item's icon and label, and the flag handed to handleConvertMp3, all reflect the state at
        // the moment the dialog opened.
        scope.launch {
            var haveConvertedMp3 = false
            if (info.isNativeVideo()) {
                haveConvertedMp3 = withContext(Dispatchers.IO) {
                    hasConvertedMp3(info)
                }
            }
            // When the activity is not an AppCompatActivity, no dialog is shown and nothing else
            // happens.
            val activity = this@VideoEditPresenter.activity
            if (activity is AppCompatActivity) {
                val items = mutableListOf<BottomListDialog.Item>()
                val addToPlaylist = BottomListDialog.Item(
                    R.drawable.sc,
                    activity.getString(R.string.ad)
                )
                val playAsAudio = BottomListDialog.Item(
                    R.drawable.sg,
                    activity.getString(R.string.qr)
                )
                val muteVideo = BottomListDialog.Item(
                    R.drawable.uj,
                    activity.getString(R.string.nw)
                )
                val convertMp3 = BottomListDialog.Item(
                    if (haveConvertedMp3) R.drawable.up else R.drawable.tv,
                    activity.getString(if (haveConvertedMp3) R.string.pw else R.string.fy)
                )
                val isCollected = isCollection(info)
                val collect = BottomListDialog.Item(
                    if (isCollected) R.drawable.vw else R.drawable.tu,
                    activity.getString(
                        if (isCollected) R.string.ek
                        else R.string.f6
                    )
                )
                // Red points show until the matching preference flag is stored as true. A missing
                // flag counts as false, so the red point appears the first time.
                val transferRed =
                    !AudioPreferences.getBoolean("has_click_transfer", false)
                val transfer = BottomListDialog.Item(
                    R.drawable.a09,
                    activity.getString(R.string.aeb),
                    showRedPoint = transferRed
                )
                val moveBack = BottomListDialog.Item(
                    R.drawable.a27,
                    activity.getString(R.string.a9p)
                )
                val privacyRed =
                    !AudioPreferences.getBoolean("has_click_privacy_folder", false)
                val privacy = BottomListDialog.Item(
                    R.drawable.a29,
                    activity.getString(R.string.a9r),
                    showRedPoint = privacyRed
                )
                val remove = BottomListDialog.Item(
                    R.drawable.si,
                    if (playlistId.isNullOrEmpty()) {
                        activity.getString(R.string.g_)
                    } else {
                        activity.getString(R.string.vw)
                    }
                )
                val hideRed =
                    !AudioPreferences.getBoolean("has_click_not_display", false)
                val hide = BottomListDialog.Item(
                    R.drawable.a3f,
                    activity.getString(R.string.a_5),
                    showRedPoint = hideRed
                )
                val rename = BottomListDialog.Item(
                    R.drawable.v2,
                    activity.getString(R.string.w0)
                )
                val fileInfo = BottomListDialog.Item(
                    R.drawable.sj,
                    activity.getString(R.string.jo)
                )
                val share = BottomListDialog.Item(
                    R.drawable.a2r,
                    activity.getString(R.string.xy)
                )
                // Items appear in the order they are added. For source "pf_homepage" the list is
                // play-as-audio (native only), move back, remove, file info, then mute (native or
                // network only).
                if (info.isNativeVideo() && source != "pf_homepage") {
                    items += convertMp3
                }
                if (info.isNativeVideo()) {
                    items += playAsAudio
                }
                if (source != "pf_homepage") {
                    items += collect
                }
                if (source != "pf_homepage") {
                    // A null path throws here. This line is reached only when the source is not
                    // "pf_homepage".
                    val filePath = info.path!!
                    // For a document URI, transfer stays in the list but is disabled and never
                    // shows a red point.
                    if (CommonUtils.isDocumentUri(filePath)) {
                        transfer.enabled = false
                        transfer.showRedPoint = false
                    }
                    items += transfer
                }
                if (source != "pf_homepage") {
                    items += addToPlaylist
                }
                if (source == "pf_homepage") {
                    items += moveBack
                }
                if (source != "pf_homepage") {
                    items += privacy
                }
                if (info.isNativeVideo() && source != "pf_homepage") {
                    items += rename
                }
                // Remove and file info are added for every source and video kind.
                items += remove
                items += fileInfo
                if (info.isNativeVideo() || info.isNetworkVideo()) {
                    items += muteVideo
                }
                if (source != "pf_homepage") {
                    items += share
                }
                val builder = BottomListDialog.Builder(
                    activity
                ).apply {
                    setItems(items)
                    // The dialog stays open after an item is clicked.
                    dismissOnClick = false
                    expandable = true
                    expandItemCount = 6.8f
                    // The action is chosen by comparing the clicked item with the local items
                    // above. An item that is not in the list, such as hide, cannot be clicked.
                    setOnItemClickListener { item ->
                        when (item) {
                            addToPlaylist -> handleAddToPlaylist(
                                activity,
                                info,
                                source,
                                statisticsCallback,
                                resultHandler
                            )
                            playAsAudio -> handlePlayAsAudio(activity, info, source, callback)
                            muteVideo -> handleMuteVideo(activity, info, source, callback)
                            convertMp3 -> handleConvertMp3(
                                activity,
                                info,
                                haveConvertedMp3,
                                source,
                                callback
                            )
                            collect -> handleCollect(info, source)
                            transfer -> handleTransfer(
                                activity,
                                info,
                                source,
                                statisticsCallback,
                                callback
                            )
                            moveBack -> handleMoveBack(
                                activity,
                                info,
                                statisticsCallback,
                                resultHandler
                            )
                            privacy -> handleMoveToPrivacy(
                                activity,
                                info,
                                statisticsCallback,
                                resultHandler
                            )
                            remove -> handleRemove(
                                info,
                                playlistId,
                                source,
                                needDelete,
                                statisticsCallback,
                                done
                            )
                            rename -> handleRename(
                                activity,
                                info,
                                statisticsCallback,
                                showToast,
                                resultHandler
                            )
                            fileInfo -> handleFileInfo(activity, info)
                            hide -> handleHide(
                                activity,
                                scope,
                                info,
                                statisticsCallback,
                                callback
                            )
                            share -> handleShare(activity, info, source)
                        }
                    }
                }
                BottomListDialog(builder).show()
            }
        }
    }

    // Delivers the collected result to the caller.
    private fun <T> dispatchCollection(onCollected: (T) -> Unit, collected: T) {
        onCollected(collected)
    }

    /**
     * Type 0 keeps a UIFolder only when its folderInfos is not empty. Type 1 maps a UIDateVideo to
     * its videoInfo. An item of any other class gives null.
     */
    class NonEmptyItemFilter(val type: Int) : (Any) -> Any? {
        companion object {
            val folderFilter = NonEmptyItemFilter(0)

            val videoFilter = NonEmptyItemFilter(1)
        }

        override fun invoke(item: Any): Any? {
            return if (this.type != 0) {
                if (this.type != 1) {
                    // Any type other than 0 or 1 throws on every call.
                    throw (NullPointerException())
                } else {
                    (item as? UIDateVideo)?.videoInfo
                }
            } else (item as? UIFolder)?.takeIf { it.folderInfos.isNotEmpty() }
        }
    }

    /**
     * Shows the permission prompt through the fragment's parentFragmentManager and passes the
     * final result to onResult, if one was given.
     */
    class ExtSdcardPermissionCallback(
        onResult: ((Boolean) -> Unit)?,
        activity: ComponentActivity,
        fragment: Fragment
    ) : ExtFileHelper.PermissionListener {
        private val onResult: ((Boolean) -> Unit)?
        private val activity: ComponentActivity
        private val fragment: Fragment

        init {
            this.onResult = onResult
            this.activity = activity
            this.fragment = fragment
        }

        override fun showPermissionDialog(okCaller: () -> Unit, cancelCaller: () -> Unit) {
            val message = activity.resources.getString(R.string.w5)
            CommonImageDialog().setContent(message).setImageResourse(R.drawable.mk)
                .positiveClick {
                    okCaller()
                }
                .negativeClick {
                    cancelCaller()
                }.show(fragment.parentFragmentManager, "tag")
        }

        override fun onPermissionResult(z: Boolean) {
            onResult?.invoke(z)
        }
    }

    /**
     * A shared lambda that does nothing, used where a callback is required.
     */
    object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    private inner class SpanSizeLookup1(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        /**
         * An item with itemType -2 fills the whole row, and every other item takes one cell. With
         * spanCount 3, a -2 item takes 3 and a regular video takes 1.
         */
        override fun getSpanSize(position: Int): Int {
            // A null adapter or null data counts as size 0, so every position then fills the whole
            // row.
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                val item =
                    iSelectAdapter?.getData()?.get(position) as UIDateVideo
                if (item.itemType == -2) manager.spanCount else 1
            } else {
                manager.spanCount
            }
        }
    }

    private inner class SpanSizeLookup2(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        /**
         * Same rule as SpanSizeLookup1: -2 items and positions past the data take the full row,
         * and everything else takes one cell.
         */
        override fun getSpanSize(position: Int): Int {
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                val item =
                    iSelectAdapter?.getData()?.get(position) as UIDateVideo
                if (item.itemType == -2) manager.spanCount else 1
            } else {
                manager.spanCount
            }
        }
    }

    private inner class SpanSizeLookup3(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        /**
         * Every data item takes one cell, whatever its type. Only positions past the end of the
         * data fill the whole row.
         */
        override fun getSpanSize(position: Int): Int {
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                1
            } else {
                manager.spanCount
            }
        }
    }
}
