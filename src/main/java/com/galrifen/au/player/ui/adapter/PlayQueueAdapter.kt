/*
 * Binds each entry of a play queue to a row, showing its title without the extension, an
 * artist-album line and its one-based position. After the text is set, the row's path is compared
 * with the track AudioClientManager reports as current. The matching row shows the
 * AudioPlayingView, animated only when the play state is 2, and accent-colored text, then returns
 * early. Every other row is put back to the numbered, default-colored look.
 */
package com.galrifen.au.player.ui.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.ui.widget.AudioPlayingView
import com.galrifen.au.player.utils.BlurTransformation
import com.galrifen.skin.content.res.SkinCompatResources

class PlayQueueAdapter(mList: MutableList<AudioInfoBean>) :
    BaseQuickAdapter<AudioInfoBean, PlayQueueAdapter.Holder>(R.layout.g1, mList) {

    var option: RequestOptions = RequestOptions().transform(
        BlurTransformation(mContext)
    ).placeholder(R.drawable.kx).error(R.drawable.kx).centerCrop()

    @SuppressLint("CheckResult")
    override fun convert(holder: Holder?, bean: AudioInfoBean?) {
        holder?.let {
            // Joins artist and album with a dash, so artist "Ann" and album "Live" give
            // "Ann-Live", and an empty album leaves the artist alone; bean!! throws if the item is
            // null.
            val descr =
                if (!TextUtils.isEmpty(bean!!.album)) bean.artist + "-" + bean.album else bean.artist
            // Cuts the title at its last dot, so "a.b.mp3" becomes "a.b"; a title with no dot is
            // kept as is, and a null title stays null.
            val fileName = bean.title?.let { name ->
                if (name != "" && name.contains(".")) {
                    name.substring(0, name.lastIndexOf("."))
                } else {
                    name
                }
            }
            holder.setText(R.id.ab0, fileName)
            if (!descr.isNullOrEmpty()) {
                // In this adapter library the flag means visible, so true shows the artist line
                // and false sets it to GONE.
                holder.setGone(R.id.a85, true)
                holder.setText(R.id.a85, descr)
            } else {
                holder.setGone(R.id.a85, false)
            }
            // One-based queue number taken from the holder's current adapter position.
            holder.setText(R.id.aa5, (holder.adapterPosition + 1).toString())
            holder.addOnClickListener(R.id.p6)
            holder.itemView.setPadding(
                b.dpToPx(mContext, 16f),
                b.dpToPx(mContext, 8f),
                b.dpToPx(mContext, 12f),
                b.dpToPx(mContext, 8f)
            )
        }

        val currentAudioInfo = AudioClientManager.getInstance().currentAudioInfo
        currentAudioInfo?.let {
            // Rows match the current track by equal file path strings.
            if (bean!!.path == currentAudioInfo.path) {
                holder!!.playingView.visibility = View.VISIBLE
                if (AudioClientManager.getInstance().getPlayState() == 2) {
                    holder.playingView.start2()
                } else {
                    holder.playingView.stop()
                }
                holder.setGone(R.id.aa5, false)
                holder.tvSongName.setTextColor(
                    SkinCompatResources.getColorStateList(
                        mContext,
                        R.color.audio_player_colorAccent
                    ).defaultColor
                )
                holder.tvArtistAndAlbum.setTextColor(
                    SkinCompatResources.getColorStateList(
                        mContext,
                        R.color.audio_player_colorAccent
                    ).defaultColor
                )
                // Returning skips the reset below, which would otherwise undo this row's
                // highlight.
                return
            }
        }

        // Holders are recycled, so a row that once showed the playing track must be reset here:
        // number shown, indicator hidden, default colors back.
        holder!!.setGone(R.id.aa5, true)
        holder.playingView.visibility = View.GONE
        holder.tvSongName.setTextColor(
            SkinCompatResources.getColorStateList(
                mContext,
                R.color.textColorPrimary
            ).defaultColor
        )
        holder.tvArtistAndAlbum.setTextColor(
            SkinCompatResources.getColorStateList(
                mContext,
                R.color.textColorPrimaryDark
            ).defaultColor
        )

    }

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        var tvSongName: TextView = itemView.findViewById(R.id.ab0)
        var tvArtistAndAlbum: TextView = itemView.findViewById(R.id.a85)
        var playingView: AudioPlayingView = itemView.findViewById(R.id.ye)
    }
}
