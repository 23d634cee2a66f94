/*
 * Lists audio items in a RecyclerView, each with its title, an artist and album line, and a
 * checkbox that mirrors the view model's selection. The row's sort icon is always hidden. Checkbox
 * changes go to NotDisplayedAudioCheckListener, which gets this fragment and the row's item. In
 * display(), the selected items' paths are passed to
 * IgnorePathRegistry.audioFileConfig.deleteIgnorePaths, and the base class's display() then runs.
 */
package com.galrifen.player.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.player.ui.viewmodel.NotDisplayedAudioViewModel
import java.util.ArrayList

class NotDisplayedAudioFragment :
    NotDisplayListFragment<NotDisplayedAudioViewModel, AudioInfo>() {
    override fun onTitleRightViewClick(v: View, btn: Int) {

    }

    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(R.layout.nm,
            null,
            object : RecyclerViewBinder.ItemDataBinder<AudioInfo> {
                override fun bind(
                    rv: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: AudioInfo,
                    position: Int) {

                    val viewHolder = holder as RecyclerViewBinder.BinderViewHolder
                    val sortIcon = viewHolder.getView(R.id.pr) as ImageView
                    val titleView = viewHolder.getView(R.id.ab0) as TextView
                    val artistAlbum = viewHolder.getView(R.id.a85) as TextView
                    val checkBox = viewHolder.getView(R.id.qm) as CheckBox

                    // The album decides the format: with artist "A" and album "B" the line reads
                    // "A-B". With an empty album it is just "A", and if the artist is empty too it
                    // is "".
                    val artist_album = if (!TextUtils.isEmpty(data.album)) {
                        data.artist + "-" + data.album
                    } else if (TextUtils.isEmpty(data.artist)) {
                        ""
                    } else {
                        data.artist.toString()
                    }
                    artistAlbum.text = artist_album
                    titleView.text = data.title
                    sortIcon.visibility = View.GONE
                    // The listener is cleared before isChecked is set, so rebinding a recycled row
                    // doesn't report the old item's listener as a user change.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = vm().isSelect(data)
                    checkBox.setOnCheckedChangeListener(NotDisplayedAudioCheckListener(this@NotDisplayedAudioFragment, data))
                }
            },
            null
        )

    }

    override fun display() {
        val list = ArrayList<String>()
        // Only non-null paths are collected, so items without a path stay out of the list.
        vm().selectObjList.forEach {
            val path = it.path
            if (null != path)
                list.add(path)
        }
        // The paths are removed from the audio ignore list before super.display() runs.
        IgnorePathRegistry.audioFileConfig.deleteIgnorePaths(list)
        super.display()
    }

}
