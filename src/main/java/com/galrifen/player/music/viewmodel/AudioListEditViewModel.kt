/*
 * Carries out edits on audio lists: playlist changes, reordering, file deletion, hiding files from
 * listings and handing them to the transfer screen. Results reach the view as fired events such as
 * delete_file_success and delete_file_fail, plus toasts. Deletion runs in two stages. First,
 * deleteFiles drops items that are playing and, if any file is not writable, asks for external
 * storage access. Then deleteInternal calls AudioDataManager. Hiding records paths with
 * IgnorePathRegistry after the user confirms a dialog, and it reuses the delete_file_success
 * event.
 */
package com.galrifen.player.music.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.transfer.entity.toTransferFile
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.ui.dialog.CommonImageDialog
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.ext.getShareVm
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import kotlinx.coroutines.launch
import java.io.File

open class AudioListEditViewModel(context: Context) : AndroidViewModel(context) {
    companion object

    fun removeAudioFromPlaylist(playlistId: String, audioList: List<UIAudioInfo>) {
        AudioDataManager.addVideosToPlaylist(playlistId, *audioList.map { it.audioInfo!!.id }.toTypedArray())
        // The event name depends on whether playlistId equals the collection literal, and the
        // given list rides along as payload.
        fireEvent(if (playlistId == "collection_audio_palylist_id") "remove_from_collection" else "remove_from_playlist", audioList)
    }

    @SuppressLint("CheckResult")
    fun addAudioToPlaylist(playlistId: String, audioList: List<UIAudioInfo>) {
        AudioDataManager.addFilesToPlaylist(playlistId, *audioList.map { it.audioInfo!!.id }.toTypedArray())
        // No toast is shown when adding to the collection playlist, only for other playlists.
        if (playlistId != "collection_audio_palylist_id") {
            ToastUtils.showToast(context.getString(R.string.zt))
        }
    }

    fun updateAudioOrderInPlaylist(playlist: Playlist, playlistCrossRefList: List<PlaylistCrossRef>) {
        AudioDataManager.updateAudioOrderInPlaylist(playlist, playlistCrossRefList)
    }

    @SuppressLint("CheckResult")
    fun deleteFile(audioInfo: UIAudioInfo, fragment: Fragment) {
        deleteFiles(listOf(audioInfo), fragment)
    }

    @SuppressLint("CheckResult")
    fun  deleteFiles(audioListArgs: List<UIAudioInfo>, fragment: Fragment) {
        // Holds the last unwritable path seen, so one permission request covers the whole batch.
        var path: String? = null
        val audioList = audioListArgs.toMutableList()
        audioList.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val uiAudioInfo = iterator.next()
                // The writability check runs before the playing check, so a playing file that is
                // unwritable still sets path even though it is removed from the batch.
                if (!ExtFileHelper.canWriteFile(context, File(uiAudioInfo.audioInfo!!.path))) {
                    path = uiAudioInfo.audioInfo!!.path
                }
                // Playing items are dropped rather than deleted. For example, with three items
                // where the second is playing and the third is unwritable, two items remain and
                // access is requested for the third's path.
                if (CommonUtils.isUiAudioPlaying(uiAudioInfo)) {
                    iterator.remove()
                }
            }
        }
        // An empty input leaves path null and passes an empty list straight to deleteInternal.
        if (path == null) {
            deleteInternal(audioList)
        } else {
            requestExtPermission(fragment, path) {
                if (it) {
                    deleteInternal(audioList)
                } else {
                    fireEvent("delete_file_fail")
                }
            }
        }
    }

    fun requestExtPermission(
        fragment: Fragment, path: String?, callback: ((result: Boolean) -> Unit)?
    ) {
        // If the fragment is detached, activity is null, so nothing is requested and the callback
        // is never invoked.
        fragment.activity?.apply {
            ExtFileHelper.ensureWritable(this, path,
                ExtPermissionCallback(callback, this))
        }
    }

    /**
     * Bridges ExtFileHelper's permission flow to the caller's Boolean callback, using the activity
     * to host the explanation dialog.
     */
    private class ExtPermissionCallback(
        private val callback: ((result: Boolean) -> Unit)?,
        private val activity: FragmentActivity
    ) : ExtFileHelper.ActionListener {
        override fun onAction(
            okCaller: () -> Unit,
            cancelCaller: () -> Unit
        ) {
            // The positive and negative buttons hand control back to ExtFileHelper through
            // okCaller and cancelCaller.
            CommonImageDialog()
                .setContent(activity.resources.getString(R.string.w5))
                .setImageResourse(R.drawable.mk)
                .positiveClick {
                    okCaller()
                }
                .negativeClick {
                    cancelCaller()
                }.show(activity.supportFragmentManager, "tag")
        }

        override fun onResult(result: Boolean) {
            callback?.invoke(result)
        }
    }

    fun deleteInternal(audioList: List<UIAudioInfo>) {
        // Deletion needs a FragmentActivity from ActivityStack; otherwise the method returns
        // without any event or toast.
        val activity = ActivityStack.instance.currentActivity
        if (activity is FragmentActivity) {
            AudioDataManager.deleteAudioFiles(activity, object : (Boolean) -> Unit {
                override fun invoke(result: Boolean) {
                    var msg: String
                    if (result) {
                        fireEvent("delete_file_success", audioList)
                        // A single item uses a fixed message, while more items format the count
                        // into the string, so 3 deleted files yields the text with 3.
                        msg = if (audioList.size == 1) {
                            context.getString(R.string.gh)
                        } else {
                            String.format(context.getString(R.string.gi), audioList.size)
                        }
                    } else {
                        fireEvent("delete_file_fail")
                        msg = context.getString(R.string.gd)
                    }
                    ToastUtils.showToast(msg)
                    viewModelScope.launch {
                    }
                }
            }, *audioList.map { it.audioInfo!! }.toTypedArray())
        }
    }

    fun loadCollectionAudioList(owner: LifecycleOwner) {
        val liveData = AudioDataManager.getPlaylistVideoList(AudioDataManager.collectionPlaylistId)
        // Loading is triggered only while the LiveData holds no value yet, so later calls just
        // observe the cached list.
        if (liveData.value == null) {
            AudioDataManager.loadPlaylistVideoList(AudioDataManager.collectionPlaylistId)
        }
        liveData.observe(owner) {
            // Each AudioInfo is converted to UIAudioInfo, and a null emission fires no event.
            val list = it?.map { UIAudioRepository.instance.toUIAudioInfo(it) }
            list?.let { fireEvent("collection_list", list) }
        }
    }

    fun notDisplayFiles(
        audioListArgs: List<UIAudioInfo>,
        page: String,
        callback: (Boolean) -> Unit
    ) {
        val context = context
        // Reports that the confirmation dialog was shown, before the dialog is built.
        PublishHostLocator.getHostBuilder("not_display_confirm").put("act", "show")
            .put("source_type", "audio").report()
        val title = context.getString(R.string.a_5)
        val content = context.getString(R.string.adm)
        val confirmCallback = object : NormalTipDialog.NormalClickCallback {
            override fun onConfirm() {
                PublishHostLocator.getHostBuilder("not_display_confirm").put("act", "yes")
                    .put("source_type", "audio").report()

                val audioList = audioListArgs.toMutableList()
                val strBuilder = StringBuilder()
                // Joins paths with a bar between entries and none trailing, and a null path
                // contributes an empty segment, so paths a, null, c give a||c.
                audioList.forEachIndexed { index, item ->
                    strBuilder.append(item.audioInfo?.path ?: "")
                    if (index != audioList.size - 1) {
                        strBuilder.append("|")
                    }
                }
                PublishHostLocator.getHostBuilder("not_display_action")
                    .put("page_from", page)
                    .put("item_name", strBuilder.toString())
                    .put("item_src", "audio").put("count", audioList.size.toString())
                    .report()
                // Null paths are skipped when registering ignored paths, unlike in the report
                // string above.
                IgnorePathRegistry.audioFileConfig.addIgnorePaths(audioList.mapNotNull { it.audioInfo?.path })
                // Fires the same event and payload as a successful deletion.
                fireEvent("delete_file_success", audioList)
                callback(true)
            }

            override fun onCancel() {
                PublishHostLocator.getHostBuilder("not_display_confirm").put("act", "no")
                    .put("source_type", "audio").report()
                callback(false)
            }
        }
        val dialog = NormalTipDialog(
            context,
            title,
            content,
            confirmCallback,
            context.getString(R.string.a5k),
            context.getString(R.string.oc)
        )
        dialog.show()
    }

    fun transferFiles(audioInfoList: List<AudioInfo>, page: String) {
        // Nothing happens when no FragmentActivity is obtained from context.
        b.getFragmentActivity(context)?.let { activity ->
            TransferHelper.apply {
                // The shared FilePickViewModel receives the page and the converted files before
                // navigation, and if it is not found, navigateToTransfer still runs.
                activity.getShareVm(FilePickViewModel::class.java)?.pageFrom = page
                activity.getShareVm(FilePickViewModel::class.java)?.addFiles(audioInfoList.map { audioInfo ->
                    audioInfo.toTransferFile()
                })
                navigateToTransfer(activity, page)
            }
        }
    }
}
