/*
 * Lists audio folders in a RecyclerView, showing each folder's last path segment, its full path
 * and a checkbox that mirrors the view model's selection. Checkbox changes go to
 * NotDisplayedAudioFolderCheckListener, which gets this fragment and the row's folder. In
 * display(), the selected folders' paths are handed to AudioDataManager.scanPaths before the base
 * class's display() runs.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.ui.viewmodel.NotDisplayedAudioFolderViewModel
import java.util.ArrayList

class NotDisplayedAudioFolderFragment :
    NotDisplayListFragment<NotDisplayedAudioFolderViewModel, AudioFolderInfo>() {

    override fun onTitleRightViewClick(v: View, btn: Int) {
    }

    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        // The binder is registered for the nk row layout; both null arguments are passed through
        // to the builder unchanged.
        builder.register(
            R.layout.nk,
            null,
            object : RecyclerViewBinder.ItemDataBinder<AudioFolderInfo> {
                override fun bind(
                    rv: RecyclerView?,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: AudioFolderInfo,
                    position: Int
                ) {
                    val folderPath = data.path
                    // The folder name is the part after the last "/"
                    val folderName = if (null != folderPath && "" != folderPath
                        && folderPath.contains("/")
                    ) {
                        // For example, "/storage/music" gives "music", while a path ending in "/"
                        // gives an empty name; a null, empty or slash-free path is shown as it is.
                        folderPath.substring(folderPath.lastIndexOf("/") + 1)
                    } else folderPath
                    (holder as RecyclerViewBinder.BinderViewHolder).setValue(R.id.a_t, folderName)
                    holder.setValue(R.id.a_y, data.path)
                    val checkBox = holder.getView(R.id.qm) as CheckBox
                    // The listener is detached first, so setting isChecked on a recycled row
                    // doesn't fire the listener left over from the row's previous item.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = vm().isSelect(data)
                    checkBox.setOnCheckedChangeListener(NotDisplayedAudioFolderCheckListener(this@NotDisplayedAudioFolderFragment, data))
                }

            },
            null
        )
    }

    override fun display() {
        val list = ArrayList<String>()
        // Folders with a null path are skipped, so the list can be shorter than the selection; an
        // empty selection still calls scanPaths with an empty list.
        vm().selectObjList.forEach {
            val path = it.path
            if (null != path)
                list.add(path)
        }
        AudioDataManager.scanPaths(list)
        // The scan is requested before the base display() runs.
        super.display()
    }

}
