/*
 * Binds a list of VideoInfo entries to a RecyclerView, using the regular item layout at every
 * position except the sixth, which gets an end layout that shows only a cover. Item holders pass a
 * tap to the listener's onVideoMore and a long press to onVideoPlay. The end holder's tap calls
 * onClose. Binding a regular item sets its margins, badge and cover, then asks UiVideoHelper which
 * row form to use and fills it through setVideoInfoDetail or setVideoInfoSimple. notifyData
 * replaces the list and redraws every row.
 */
package com.galrifen.player.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.utils.getYouTubeId
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.listener.VideoActionListener
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.skin.content.res.SkinResources

class VideoHistoryAdapter(mList: List<VideoInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_END = 1
    }

    /**
     * Set directly or through setOnVideoFileListener. Holders read it when a click happens, so a
     * listener set after binding still receives events.
     */
    @JvmField
    var mOnVideoFileListener: VideoActionListener? = null

    /**
     * Nullable, so getItemCount reports zero when it is unset. Holders and binding re-check bounds
     * against it because notifyData can replace it.
     */
    @JvmField
    var mList: List<VideoInfo>? = mList

    inner class VideoFileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImageView: ImageView = itemView.findViewById(R.id.ni)
        var mDuration: TextView = itemView.findViewById(R.id.ad_)
        var mProgressBar: ProgressBar = itemView.findViewById(R.id.ada)
        var mVideoFileView: ViewGroup = itemView.findViewById(R.id.a0q)
        var ivYouTube: ImageView = itemView.findViewById(R.id.r9)
        var ivCollect: ImageView = itemView.findViewById(R.id.p2)
        var llDuration: LinearLayout = itemView.findViewById(R.id.t7)

        init {
            // The position is read at click time, not captured at bind time. The bounds check
            // ignores clicks when the holder is detached (adapterPosition is NO_POSITION, -1) or
            // when the list has shrunk.
            itemView.setOnClickListener {
                val position = adapterPosition
                c.logDebug(
                    "VideoHistoryAdapter",
                    "VideoFileHolder position = $position" + "mList = $mList"
                )
                if (mList != null && mList!!.size > position && mList!!.isNotEmpty() && position >= 0) {
                    val info = mList!![position]
                    mOnVideoFileListener?.onVideoMore(info, it)
                }
            }

            // Consumes the long press only when a listener exists and the position is valid.
            // Otherwise it returns false, so the view's normal long-click handling continues.
            itemView.setOnLongClickListener {
                val position = adapterPosition
                if (mList != null && mList!!.size > position && mList!!.isNotEmpty() && position >= 0) {
                    val info = mList!![position]
                    val listener = mOnVideoFileListener
                    if (listener != null) {
                        listener.onVideoPlay(info)
                        return@setOnLongClickListener true
                    }
                }
                false
            }
        }
    }

    inner class VideoFileEndHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImageView: ImageView = itemView.findViewById(R.id.ni)

        init {
            itemView.setOnClickListener {
                mOnVideoFileListener?.onClose()
            }
        }
    }

    /**
     * YouTube entries load their thumbnail by the extracted id. All other entries go through the
     * generic loader with a null third argument.
     */
    private fun showCover(imageView: ImageView, info: VideoInfo) {
        if (info.isYouTube()) {
            VideoThumbnailLoader.loadYoutubeThumbnail(
                info.getYouTubeId(),
                imageView
            )
        } else {
            VideoThumbnailLoader.loadThumbnail(info, imageView, null)
        }
    }

    fun getDatas(): List<VideoInfo>? {
        return mList
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    // The sixth entry is shown with the end layout
    override fun getItemViewType(position: Int): Int {
        // Only index 5 gets the end type. A list shorter than six has no end holder, and in a
        // longer list the positions after it are regular items again.
        if (position + 1 == 6) {
            return VIEW_TYPE_END
        }
        return VIEW_TYPE_ITEM
    }

    fun notifyData(list: List<VideoInfo>) {
        mList = list
        // Full refresh with no per-item diff, so every visible holder is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == VIEW_TYPE_ITEM) {
            val videofileHolder = holder as VideoFileHolder
            // The progress drawable is rebuilt on every bind from the skin's accent colour, so
            // rebound rows pick up the current skin.
            videofileHolder.mProgressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                0, 0, 0, 0,
                SkinResources.getColor(holder.itemView.context, R.color.colorAccent), 0
            )
            val param = videofileHolder.mVideoFileView.layoutParams as ViewGroup.MarginLayoutParams
            var marginR = videofileHolder.mVideoFileView.resources.getDimension(R.dimen.a3x).toInt()
            // Only the first row gets a leading margin. Other rows reset it to zero because a
            // recycled holder may still carry the first row's value.
            if (position == 0) {
                param.marginStart = videofileHolder.mVideoFileView.resources.getDimension(R.dimen.mv).toInt()
            } else {
                param.marginStart = 0
            }
            param.marginEnd = marginR

            if (mList != null && mList!!.size > position && mList!!.isNotEmpty() && position >= 0) {
                val info = mList!![position]

                // The callback's flag picks the detailed row, with duration and progress, or the
                // simple row.
                UiVideoHelper.loadVideoDetailAsync(info, videofileHolder.mVideoFileView) { isDetail ->
                    if (isDetail) {
                        setVideoInfoDetail(videofileHolder, info)
                    } else {
                        setVideoInfoSimple(videofileHolder, info)
                    }
                }
                showCover(videofileHolder.mImageView, info)
                // Network videos are checked before YouTube, so an entry matching both gets the
                // network badge. Every other entry hides the badge so recycled rows don't keep an
                // old one.
                if (info.isNetworkVideo()) {
                    videofileHolder.ivYouTube.setImageResource(R.drawable.xt)
                    videofileHolder.ivYouTube.visibility = View.VISIBLE
                } else if (info.isYouTube()) {
                    videofileHolder.ivYouTube.setImageResource(R.drawable.q7)
                    videofileHolder.ivYouTube.visibility = View.VISIBLE
                } else {
                    videofileHolder.ivYouTube.visibility = View.GONE
                }
            }
        } else if (type == VIEW_TYPE_END) {
            // The end holder shows only a cover, with no duration, progress or badge.
            val info: VideoInfo? = mList!![position]
            if (info != null) {
                val videoFileHolder = holder as VideoFileEndHolder
                showCover(videoFileHolder.mImageView, info)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout follows the view type from getItemViewType, and onBindViewHolder casts the
        // holder to the matching class.
        return if (viewType == VIEW_TYPE_END) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fy, parent, false)
            VideoFileEndHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gc, parent, false)
            VideoFileHolder(view)
        }
    }

    fun setOnVideoFileListener(mOnVideoFileListener: VideoActionListener?) {
        this.mOnVideoFileListener = mOnVideoFileListener
    }

    /**
     * Shows the duration, a watched-progress bar and the collection mark. It is called from the
     * detail callback in onBindViewHolder.
     */
    fun setVideoInfoDetail(holder: VideoFileHolder, info: VideoInfo) {
        // Without history info the holder is shown as a simple item.
        val historyInfo = info.historyInfo ?: return setVideoInfoSimple(holder, info)
        val progressBar = holder.mProgressBar
        progressBar.visibility = View.VISIBLE
        val duration = CommonUtils.formatDuration(info.durationTime)
        // An empty formatted duration hides the whole duration container instead of showing a
        // blank label.
        if (TextUtils.isEmpty(duration)) {
            holder.llDuration.visibility = View.GONE
        } else {
            holder.llDuration.visibility = View.VISIBLE
            holder.mDuration.text = duration
        }
        // Progress is the saved position as a truncated whole percentage of the duration. For
        // example, currentPos 45000 with durationTime 90000 gives 0.5, which becomes 50.
        var position = historyInfo.currentPos.toInt().toFloat() / info.durationTime.toInt()
        position = (position * 100).toInt().toFloat()
        // The bar is shown only for 1 to 100 percent. A result of 0 or above 100 hides it, though
        // the progress value is still assigned.
        if (position <= 0 || position > 100) {
            holder.mProgressBar.visibility = View.GONE
        } else {
            holder.mProgressBar.visibility = View.VISIBLE
        }
        holder.mProgressBar.progress = position.toInt()
        holder.ivCollect.visibility = if (info.isCollection()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Hides progress and duration and keeps only the collection mark, so a recycled row loses any
     * detail left from an earlier binding.
     */
    fun setVideoInfoSimple(holder: VideoFileHolder, info: VideoInfo) {
        holder.ivCollect.visibility = if (info.isCollection()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.mProgressBar.visibility = View.GONE
        holder.llDuration.visibility = View.GONE
    }
}
