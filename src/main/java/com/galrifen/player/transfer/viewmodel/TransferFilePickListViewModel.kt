/*
 * Builds the groups of video or audio files that a transfer picker shows, and keeps each file's
 * selected flag in step with a shared selection list. loadTransferFiles resets the groups, starts
 * watching the shared selection, then fills fileGroupList in one of two ways: by observing the
 * media live data (file mode) or by a one-off folder query in a coroutine (folder mode). In file
 * mode each item passes through group, which puts it in a bucket under a day label. After each
 * fill or selection change, refreshSelectedState runs before the list is sent as EVENT_FILE_GROUP.
 * fileGroupMap and fileGroupList are shared state and are cleared together.
 */
package com.galrifen.player.transfer.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.transfer.entity.TransferFile
import com.galrifen.player.transfer.entity.TransferFileGroup
import com.galrifen.player.transfer.entity.toTransferFile
import com.galrifen.player.transfer.entity.toTransferFileGroup
import com.galrifen.player.utils.ext.getShareVm
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class TransferFilePickListViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
        const val EVENT_FILE_GROUP = "file_group"

        const val PICK_FILE = 0
        const val PICK_FOLDER = 1

        const val TYPE_VIDEO = 0
        const val TYPE_AUDIO = 1
    }

    /**
     * Both non-null assertions throw if a lookup returns null, so this view model must be built
     * from a context that leads to an activity holding the shared FilePickViewModel.
     */
    private val filePickViewModel = b.getFragmentActivity(context)!!.getShareVm(FilePickViewModel::class.java)!!

    /**
     * Indexes groups by label so each label gets exactly one group, while fileGroupList keeps the
     * groups in the order their first file arrived.
     */
    private val fileGroupMap = HashMap<String, TransferFileGroup>()
    val fileGroupList = mutableListOf<TransferFileGroup>()

    // Puts a video or audio file into the group for its modification day
    fun <T> group(info: T) {
        // Any type other than VideoInfo or AudioInfo gets time 0 and still gets a label, which may
        // create an empty group, but no file is added for it.
        val time = when (info) {
            is VideoInfo -> {
                info.dateModify
            }
            is AudioInfo -> {
                info.dateModify
            }
            else -> {
                0L
            }
        }
        val fileDate = Calendar.getInstance().also {
            it.timeInMillis = time
        }
        val today = Calendar.getInstance().also {
            it.timeInMillis = System.currentTimeMillis()
        }
        // A day that is neither today nor yesterday is shown as day and short month name in
        // English. A day from another year also carries the four-digit year, so the same day and
        // month in two years land in separate groups.
        val dateText =
            if (UiVideoHelper.isSameDay(fileDate, today))
                context.resources.getString(R.string.a17)
            else if (UiVideoHelper.isYesterday(fileDate, today))
                QuantumApplication.instance!!.resources.getString(R.string.a5m)
            else if (fileDate[Calendar.YEAR] == today[Calendar.YEAR])
                SimpleDateFormat("dd MMM", Locale.ENGLISH).format(Date(time))
            else
                SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date(time))
        // The group is created and registered on first sight, so later files with the same label
        // join it.
        var group = fileGroupMap[dateText]
        if (group == null) {
            group = TransferFileGroup(dateText, mutableListOf())
            fileGroupMap[dateText] = group
            fileGroupList.add(group)
        }
        when (info) {
            is VideoInfo -> {
                (group.fileList as MutableList<TransferFile>).add(info.toTransferFile())
            }
            is AudioInfo -> {
                (group.fileList as MutableList<TransferFile>).add(info.toTransferFile())
            }
            else -> {
            }
        }
    }

    fun loadTransferFiles(lifecycleOwner: LifecycleOwner, pickMode: Int, cateType: Int) {
        fileGroupList.clear()
        fileGroupMap.clear()
        // Each change to the shared selection re-marks the files and sends the current groups
        // again, so the list follows selections made elsewhere.
        filePickViewModel.liveSelectedList.observe(lifecycleOwner, Observer { files ->
            refreshSelectedState(files)
            fireEvent(EVENT_FILE_GROUP, fileGroupList)
        })
        when (pickMode) {
            PICK_FILE -> loadForFileMode(lifecycleOwner, cateType)
            PICK_FOLDER -> loadForFolderMode(cateType)
            else -> {
            }
        }
    }

    private fun loadForFileMode(owner: LifecycleOwner, cateType: Int) {
        when (cateType) {
            TYPE_VIDEO -> {
                VideoDataManager.videoListLiveData.observe(owner, Observer { videos ->
                    fileGroupList.clear()
                    fileGroupMap.clear()
                    videos?.forEach { group(it) }
                    refreshSelectedState(filePickViewModel.liveSelectedList.value)
                    fireEvent(EVENT_FILE_GROUP, fileGroupList)
                })
            }
            TYPE_AUDIO -> {
                AudioDataManager.allAudioLiveData.observe(owner, Observer { audios ->
                    fileGroupList.clear()
                    fileGroupMap.clear()
                    // Audio items whose mediaId is null are left out of the groups.
                    audios?.filter { it.mediaId != null }?.forEach { group(it) }
                    refreshSelectedState(filePickViewModel.liveSelectedList.value)
                    fireEvent(EVENT_FILE_GROUP, fileGroupList)
                })
            }
            else -> {
            }
        }
    }

    private fun loadForFolderMode(cateType: Int) {
        when (cateType) {
            TYPE_VIDEO -> {
                viewModelScope.launch {
                    val folders = VideoDataManager.queryFolders(true)
                    // Folder mode skips group and fileGroupMap: each folder becomes one group, and
                    // folders whose conversion gives null are dropped. The work runs in
                    // viewModelScope and stops when the view model is cleared.
                    fileGroupList.addAll(folders.mapNotNull { it.toTransferFileGroup() })
                    refreshSelectedState(filePickViewModel.liveSelectedList.value)
                    fireEvent(EVENT_FILE_GROUP, fileGroupList)
                }
            }
            TYPE_AUDIO -> {
                viewModelScope.launch {
                    val folders = AudioDataManager.loadAudioFolders(true)
                    fileGroupList.addAll(folders.mapNotNull { it.toTransferFileGroup() })
                    refreshSelectedState(filePickViewModel.liveSelectedList.value)
                    fireEvent(EVENT_FILE_GROUP, fileGroupList)
                }
            }
            else -> {
            }
        }
    }

    fun refreshSelectedState(selectedList: List<TransferFile>?) {
        // A null selection returns early, so the existing selected flags stay as they
        // were.
        if (selectedList == null) return
        // A file counts as selected when the list contains it by TransferFile equality. The cost
        // grows with the number of files times the size of the selection.
        fileGroupList.forEach { fileGroup ->
            fileGroup.fileList.forEach { file ->
                file.isSelected = selectedList.contains(file)
            }
        }
    }
}
