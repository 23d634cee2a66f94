/*
 * Binds audio rows: the title is shown without its extension, with any search key highlighted, and
 * the subtitle shows either size and artist or artist and album. When an item's details are not
 * loaded yet, a query is started in MediaScope. The subtitle is filled in when its callback
 * arrives, but only if the row still shows that item.
 */
package com.galrifen.player.music.ui.adapter

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.coroutines.launch
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.media.MediaScope
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.queryAudioDetailByPath
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.skin.content.res.SkinResources

open class BaseAudioAdapter<T : BaseAudioAdapter.BaseAudioHolder>(layoutResId: Int) :
    BaseMultiItemQuickAdapter<UIAudioInfo, T>(emptyList()) {

    init {
        // Registers type 0 with the layout passed in.
        addItemType(0, layoutResId)
        CommonUtils.setHighlightColor(
            SkinResources.getColor(
                AppGlobals.context,
                R.color.colorPrimary
            )
        )
    }

    /**
     * When true, the subtitle shows the file size and artist instead of artist and album.
     */
    var isShowFieSize = false

    var searchKey: String? = null

    override fun convert(helper: T, item: UIAudioInfo) {
        if (item.audioInfo != null) {
            var title = item.audioInfo?.title ?: ""
            // Cuts from the last dot, so "song.mp3" becomes "song" and "a.b.mp3" becomes "a.b".
            if (title.contains(".")) {
                title = title.substring(0, title.lastIndexOf("."))
            }
            var name: CharSequence = title
            if (!TextUtils.isEmpty(searchKey)) {
                // The title is checked against the key ignoring case, so key "Rain" finds both
                // "rain song" and "Rain song".
                if (name.contains(searchKey!!.lowercase(java.util.Locale.getDefault()), ignoreCase = true)) {
                    name = CommonUtils.highlightKeyword(title, searchKey)
                }
            }
            helper.setText(R.id.ab0, name)
        }

        if (item.audioInfo != null) {
            // A local function, so it can run at once or later from the detail-load callback,
            // using the same helper and item.
            fun setArtist() {
                if (isShowFieSize) {
                    val size = formatSize(item.audioInfo?.size ?: 0)
                    val artist =
                        if (!item.audioInfo?.artist.isNullOrEmpty()) " |  ${item.audioInfo?.artist}" else ""
                    helper.setText(R.id.a85, "$size$artist")
                } else {
                    val text = if (!TextUtils.isEmpty(item.audioInfo?.album))
                        "${item.audioInfo?.artist}-${item.audioInfo?.album}"
                    else {
                        if (!TextUtils.isEmpty(item.audioInfo?.artist))
                            "${item.audioInfo?.artist}"
                        else
                            ""
                    }
                    // An empty text hides the subtitle view instead of leaving a blank line.
                    if (TextUtils.isEmpty(text)) {
                        helper.setGone(R.id.a85, false)
                    } else {
                        helper.setGone(R.id.a85, true)
                        helper.setText(R.id.a85, text)
                    }
                }
            }

            val audioInfo = item.audioInfo!!
            // The row is tagged with the bound item, so the later callback can tell whether the
            // holder has since been rebound.
            helper.itemView.setTag(R.id.a85, item)
            if (audioInfo.isLoadDetail) {
                setArtist()
            } else {
                // Load the audio details in the background, then fill in the subtitle
                MediaScope.getScope().launch {
                    AudioDataManager.queryAudioDetailByPath(audioInfo) {
                        // An identity check: a recycled row that now holds another item is left
                        // alone.
                        if (helper.itemView.getTag(R.id.a85) === item) setArtist()
                    }
                }
            }
        }
    }

    /**
     * Ids follow the row position, not the audio item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open class BaseAudioHolder(itemView: View) : BaseViewHolder(itemView)
}
