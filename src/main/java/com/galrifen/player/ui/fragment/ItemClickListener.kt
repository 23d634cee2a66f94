/*
 * Click handler for a download row. In edit mode the click goes to the view model's task
 * selection. Otherwise it may pass the row's task info to b.openDownload, together with the
 * fragment's context, view-model scope, the cover image view and the fragment's from value.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.bean.ui.UiDownload
import com.galrifen.player.ui.widget.CoverView
import com.didiglobal.booster.instrument.sharedpreferences.io.b

class ItemClickListener(private val task: TaskInfo,
                        private val select: Boolean,
                        private val fragment: DownloadsFragment,
                        checkBox: CheckBox,
                        private val item: UiDownload,
                        titleView: ImageView,
                        descView: TextView,
                        coverImageView: ImageView,
                        holder: RecyclerViewBinder.ItemHolder,
                        private val coverView: CoverView,
                        ) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.vm().isEdit) {
            // Edit mode is checked first, so a click in edit mode never reaches the second branch.
            // A null task info passes a null key.
            fragment.vm().selectTask(item.taskInfo?.taskKey)
        } else if (task.state == "SUCCESS" || !select) {
            // Nothing happens when item.taskInfo is null, even if the state check passed.
            item.taskInfo?.let {
                b.openDownload(it, fragment.requireContext(), fragment.vm().viewModelScope,  fragment, coverView.coverImageView, fragment.from)
            }
        }
    }

}
