/*
 * Binds PlayerUIEntity rows of a video list: the title, a meta line with quality and size, the
 * duration, a watch-progress bar and a thumbnail. The row at currentPlayingPosition is tinted with
 * the skin's primary color. When details are already loaded, convert fills the fields directly
 * through initEncryptedData. Otherwise it blanks them, and asyncInitEncryptedData queries the full
 * record on the IO dispatcher, stores it back into data and fills the row on the main thread.
 */
package com.galrifen.pl.ui.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.formatDuration
import com.galrifen.base.utils.toPlayerUIEntity
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.DrawableUtils.createProgressDrawable
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.pl.ui.utils.ThumbnailLoader.loadThumbnail
import com.galrifen.skin.content.res.SkinResources
import java.text.DecimalFormat
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetTextI18n")
class VideoListAdapter :
    BaseQuickAdapter<PlayerUIEntity, VideoListAdapter.Holder>(R.layout.jf) {

    /**
     * Caches the duration, progress and cover views and gives the duration label a dark
     * translucent rectangle background, rounded only when the computed radius is non-zero.
     */
    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val tvDuration: TextView = itemView.findViewById(R.id.a9h)
        val progressBar: ProgressBar = itemView.findViewById(R.id.yx)
        val ivCover: ImageView = itemView.findViewById(R.id.p5)

        init {
            tvDuration.background =
                GradientDrawable().apply { setColor(Color.parseColor("#AA000000")); shape = GradientDrawable.RECTANGLE }.apply {
                    val radius = b.dpToPx(itemView.context, 2f)
                    if (radius != 0) {
                        cornerRadius = radius.toFloat()
                    }
                }
        }
    }

    /**
     * This is compared with each holder's adapterPosition in convert, so a row changes color only
     * after it is rebound.
     */
    var currentPlayingPosition = 0

    @SuppressLint("CheckResult")
    private fun asyncInitEncryptedData(holder: Holder, info: VideoInfo) {
        // Tag the item view so a recycled holder ignores a stale result
        val tag = UUID.randomUUID().toString()
        holder.itemView.tag = tag
        GlobalScope.launch(Dispatchers.IO) {
            val video = (
                VideoDataManager.queryAndDetailVideoInfoByPath(info.path!!) ?: return@launch
            ).toPlayerUIEntity()
            withContext(Dispatchers.Main) {
                // The position checks also drop results for rows removed in the meantime, so
                // data.set cannot write outside the list.
                if (tag == holder.itemView.tag && holder.adapterPosition >= 0 && holder.adapterPosition < data.size) {
                    // This replaces the row's item with the detailed entity, so later binds of
                    // this row receive that entity instead of the original.
                    data.set(holder.adapterPosition, video)
                    initEncryptedData(holder, video.videoInfo)
                }
            }
        }
    }

    override fun convert(holder: Holder?, item: PlayerUIEntity?) {
        // A null item or videoInfo leaves the row unbound.
        val info = item?.videoInfo ?: return
        holder?.run {
            setText(R.id.abn, info.title)
            setTextColor(
                R.id.a_7,
                if (currentPlayingPosition == adapterPosition) SkinResources.skinResColor(
                    mContext,
                    R.color.player_ui_colorPrimary
                ) else Color.parseColor("#77FFFFFF")
            )
            setTextColor(
                R.id.abn,
                if (currentPlayingPosition == adapterPosition) SkinResources.skinResColor(
                    mContext,
                    R.color.player_ui_colorPrimary
                ) else mContext.resources.getColor(R.color.textColorPrimary)
            )
            // The progress drawable is set again on every bind with the current skin accent color.
            getView<ProgressBar>(R.id.yx)?.apply {
                progressDrawable = createProgressDrawable(
                    0x66FFFFFF,
                    0,
                    0,
                    0,
                    SkinResources.skinResColor(mContext, R.color.player_ui_colorAccent),
                    0
                )
            }
            if (info.isLoadDetail) {
                initEncryptedData(this, info)
            } else {
                // Clearing these first stops a recycled row from showing the previous video's
                // values until the query returns.
                setText(R.id.a_7, "")
                setText(R.id.a9h, "")
                progressBar.progress = 0
                asyncInitEncryptedData(this, info)
            }
            loadThumbnail(ivCover, info, null)
        }
    }

    /**
     * Both sides must exceed each threshold: 1920x1080 gives 1080p, 1280x720 gives 720p because
     * 720 is not above 720, and 640x360 gives 360p.
     */
    fun getVideoQuality(width: Int, height: Int): String {
        return if (width > 360 && height > 360) {
            if (width > 720 && height > 720) {
                "1080p"
            } else {
                "720p"
            }
        } else {
            "360p"
        }
    }

    fun initEncryptedData(holder: Holder?, info: VideoInfo?) {
        holder?.run {
            // The bar's max is the duration and its progress is the saved history position, or 0
            // when there is no history.
            progressBar.max = info!!.durationTime.toInt()
            progressBar.progress = info.historyInfo?.currentPos?.toInt() ?: 0
            if (info.isYouTube() || info.isNetworkVideo()) {
                setText(R.id.a_7, "——— | ———")
            } else {
                val quality = getVideoQuality(info.width, info.height)
                val size = info.size
                val df = DecimalFormat("#.00")
                val mSize = when {
                    // Zero has its own case because the #.00 pattern has no required integer digit
                    // and would print .00B. Otherwise 512 bytes gives 512.00B and 1536 bytes gives
                    // 1.50KB.
                    size == 0L -> "0B"
                    size < 1024 -> {
                        df.format(size.toDouble()) + "B"
                    }
                    size < 1048576 -> {
                        df.format(size / 1024.toDouble()) + "KB"
                    }
                    size < 1073741824 -> {
                        df.format(size / 1048576.toDouble()) + "MB"
                    }
                    else -> {
                        df.format(size / 1073741824.toDouble()) + "GB"
                    }
                }
                setText(R.id.a_7, "$quality | $mSize")
            }
            setText(R.id.a9h, formatDuration(info.durationTime))
        }
    }
}
