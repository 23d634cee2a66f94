/*
 * Opens the per-task "more" dialog for a download row after logging the click. The dialog is built
 * from the row's task and shown anchored at the clicked view inside a container of the fragment's
 * layout. It is then stored on the fragment as downloadMoreWindow, so the fragment holds a
 * reference to the open dialog.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.bean.ui.UiDownload
import com.galrifen.player.ui.dialog.DownloadMoreDialog
import com.galrifen.player.ui.widget.CoverView
import com.galrifen.player.utils.EventTracker

class MoreClickListener(private val task: TaskInfo,
                        private val fragment: DownloadsFragment,

                        checkBox: CheckBox,
                        item: UiDownload,
                        titleView: ImageView,
                        descView: TextView,
                        coverImageView: ImageView,
                        holder: RecyclerViewBinder.ItemHolder,
                        coverView: CoverView) : View.OnClickListener {
    override fun onClick(v: View) {
        EventTracker.instance.logEventPairs("download_manager_action", "from", "download_manager", "act", "more")
        val dialog = DownloadMoreDialog(fragment.requireContext(), task, null, null)
        // view!! throws if the fragment's view is gone when the click arrives.
        dialog.showAt(v, fragment.view!!.findViewById<FrameLayout>(R.id.ks))
        // Each click overwrites the stored reference with the newest dialog, and the previous one
        // is not dismissed here.
        fragment.downloadMoreWindow = dialog
    }
}
