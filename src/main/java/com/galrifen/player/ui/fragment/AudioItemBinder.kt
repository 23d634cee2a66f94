/*
 * Binds one audio row of a pen-drive file list. It fills a description line from artist and album,
 * writes a row number whose offset depends on the fragment's filterType, and attaches a listener
 * that opens the USB file menu for the row.
 */
package com.galrifen.player.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.player.bean.ui.PenDriveFile
import com.galrifen.player.ui.viewmodel.PenDriveFileListVM

internal class AudioItemBinder(
    val fragmentHolder: PenDriveFragment.Companion.AudioHolder,
    val viewHolder: RecyclerViewBinder.ItemHolder,
    val audioInfo: AudioInfo,
    val position: Int,
    val itemData: PenDriveFile
) : () -> Unit {
    override fun invoke() {
        val tvDesc = (viewHolder as RecyclerViewBinder.BinderViewHolder).getView<TextView>(R.id.a85)

        // When an album is present the text is artist, a dash, then album; without an album the
        // artist alone is used, and with neither the text is empty.
        val desc = if (!TextUtils.isEmpty(audioInfo.album)) {
            audioInfo.artist + "-" + audioInfo.album
        } else if (!TextUtils.isEmpty(audioInfo.artist)) {
            audioInfo.artist
        } else {
            ""
        }

        // An empty description sets the view to GONE, so the row takes no space for it.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.visibility = View.VISIBLE
            tvDesc.text = desc
        } else {
            tvDesc.visibility = View.GONE
        }

        val fragment = fragmentHolder.fragment
        // filterType 2 shows the raw adapter position.
        if (fragment.filterType == 2) {
            viewHolder.setValue(R.id.aa5, position.toString())
        } else if (fragment.filterType == 1) {
            viewHolder.setValue(
                R.id.aa5,
                (position - (fragment.vm() as PenDriveFileListVM).curFolder!!.listFolders.size + 1).toString()
            )
        } else if (fragment.filterType == 0) {
            viewHolder.setValue(
                R.id.aa5,
                (position - (fragment.vm() as PenDriveFileListVM).curFolder!!.listFolders.size - (fragmentHolder.fragment.vm() as PenDriveFileListVM).curFolder!!.videoInfo.size + 1).toString()
            )
        }

        // The listener keeps this binder to reach the fragment and the row's file on click.
        viewHolder.getView<View>(R.id.pp).setOnClickListener(SongListClickListener(this))
    }
}
