/*
 * Lists VideoFolderInfo items, each with a checkbox whose state comes from vm().isSelect and whose
 * changes go through NotDisplayedVideoFolderCheckListener. On display, the paths of the checked
 * folders are passed to VideoDataManager.scanPaths before the base display step runs.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.ui.viewmodel.NotDisplayedFolderViewModel

/***
 * 文件夹展示页面
 */
class NotDisplayedVideoFolderFragment : NotDisplayListFragment<NotDisplayedFolderViewModel, VideoFolderInfo>() {
    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(R.layout.nk, null, object : RecyclerViewBinder.ItemDataBinder<VideoFolderInfo> {
            override fun bind(
                parent: RecyclerView,
                itemHolder: RecyclerViewBinder.ItemHolder,
                item: VideoFolderInfo,
                position: Int
            ) {
                val holder = itemHolder as RecyclerViewBinder.BinderViewHolder
                val binView = holder.getView(R.id.qm) as CheckBox
                var name = item.path
                // For a path such as /storage/Movies the label becomes Movies; a path without a
                // leading slash is shown as is, and a null path is passed to setValue as null.
                if (name != null && "" != name) {
                    // 只保留路径最后一段作为文件夹名
                    if (name.startsWith("/")) {
                        name = name.substring(name.lastIndexOf("/") + 1)
                    }
                }
                holder.setValue(R.id.a_t, name)
                holder.setValue(R.id.a_y, item.path)
                // The old listener is cleared before isChecked is set, so restoring a recycled
                // row's state does not fire the listener of the item that row showed before.
                binView.setOnCheckedChangeListener(null)
                binView.isChecked = vm().isSelect(item)
                binView.setOnCheckedChangeListener(NotDisplayedVideoFolderCheckListener(this@NotDisplayedVideoFolderFragment, item))
            }
        }, null)
    }

    override fun onTitleRightViewClick(v: View, key: Int) {

    }

    override fun display() {
        val deletes = arrayListOf<String>()
        // Checked folders with a null path are skipped.
        vm().selectObjList.forEach {
            it.path?.let { path -> deletes.add(path) }
        }
        VideoDataManager.scanPaths(deletes)
        super.display()
    }
}
