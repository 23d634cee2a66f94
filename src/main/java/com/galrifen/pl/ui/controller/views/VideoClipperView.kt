/*
 * Drives a clip-range selector laid over a strip of video tiles. buildClipZone reads durations and
 * tile width from a ClipBuilder; once the view has a width, it sizes the tiles and builds a
 * ZoneAdapter that asks the builder to inflate and bind each tile. Two rates convert between
 * duration and strip pixels. Clip times set from code become selection pixels, and dragged pixels
 * become times again, clamped by checkDuration before listeners see them. Setup needs both the
 * builder and a measured width.
 */
package com.galrifen.pl.ui.controller.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

class VideoClipperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ZoneClipView(context, attrs, defStyleAttr) {

    /**
     * Set only in buildClipZone, and read by the adapter whenever a tile is inflated or bound.
     */
    private lateinit var mVideoCliperBuilder: ClipBuilder

    var mItemCount: Int = 0

    //start clip zone duration
    var startDuration: Long = 0L

    //end clip zone duration
    var endDuration: Long = 0L

    var mVideoDuration: Long = 0L

    var mItemWidth: Int = 0

    /**
     * Strip pixels per duration unit, countWidth / mVideoDuration. It stays 0 until performCompute
     * finds tiles, which keeps updateZoneDurtion inactive.
     */
    private var mToWidthRate: Double = 0.0

    /**
     * The inverse rate, used to turn selection pixels back into durations.
     */
    var mToDurationRate: Double = 0.0

    private var mZoneAdapter: ZoneAdapter? = null

    var mItemDuration: Long = 0L

    /**
     * Limits the setup in onMeasure to the first measure pass.
     */
    private var isFirstMeasure = true

    private var mClipMaxVideoDuration: Long = 0L

    fun getItemCount(): Int {
        return mItemCount
    }

    /**
     * Finds a tile count so that one track width of tiles spans the max clip duration. Example: a
     * track of 960 with tiles of 60 fits 16, and a 30000 max gives 1875 per tile. A 61000 video
     * gives 32.53, rounded to 33 tiles; 30000 / (61000 / 33) gives 16.23, so the width becomes 59.
     */
    private fun computeAdapterItemCount(): Int {
        if (mItemWidth > 0) {
            val pl = (measuredWidth - cursorWidth * 2).toFloat() / mItemWidth
            val count = mClipMaxVideoDuration / pl
            var caitem =
                (mVideoDuration / count).roundToInt().toFloat()
            val adr = mVideoDuration / caitem
            //meas max tile duration by item width
            val maxduration = mClipMaxVideoDuration / adr
            // Side effect: mItemWidth is rewritten to fit the rounded tile count.
            mItemWidth = ((measuredWidth - cursorWidth * 2) / maxduration).roundToInt()
            return caitem.toInt()
        }
        return 0
    }

    private fun createAdapter() {
        mZoneAdapter = object : ZoneAdapter() {
            override fun getItemCount(): Int {
                return mItemCount
            }

            override fun getItemWidth(): Int {
                return mItemWidth
            }

            override fun getLayoutId(position: Int): Int {
                return mVideoCliperBuilder.getLayoutId2(position)
            }

            override fun convert(view: View, position: Int, viewType: Int) {
                // Each tile gets its start time, so tile 3 with an mItemDuration of 1848 gets
                // 5544.
                mVideoCliperBuilder.bindItem(view, position, mItemDuration * position)
            }
        }
        adapter = mZoneAdapter
    }

    private fun initAdapter() {
        // Without a width nothing can be computed, and the first onMeasure runs this again.
        if (measuredWidth > 0) {
            performCompute()
            createAdapter()
        }
    }

    private fun performCompute() {
        mItemCount = computeAdapterItemCount()
        if (mItemCount > 0) {
            // This is integer division, so 61000 over 33 tiles gives 1848.
            mItemDuration = mVideoDuration / mItemCount
            computeCountWidth(mItemWidth, mItemCount)

            // Both rates use countWidth as it stands after computeCountWidth.
            mToWidthRate = countWidth.toDouble() / mVideoDuration.toDouble()
            mToDurationRate = mVideoDuration.toDouble() / countWidth.toDouble()
        }
    }

    private fun updateZoneDurtion(): Boolean {
        // Does nothing until the view is measured and the rates exist. It clamps the range to the
        // video, so an end of 70000 on a 61000 video becomes 61000, then returns
        // setSelectClipZone's result.
        if (measuredWidth != 0 && mToWidthRate != 0.0 && mVideoDuration != 0L) {
            if (startDuration < 0) {
                startDuration = 0
            }
            if (endDuration > mVideoDuration) {
                endDuration = mVideoDuration
            }
            return setSelectClipZone(
                (startDuration * mToWidthRate).toInt(),
                (endDuration * mToWidthRate).toInt()
            )
        }
        return false
    }

    /**
     * Caches the builder's values and builds the adapter at once if the view is already measured;
     * otherwise the first onMeasure does it.
     */
    fun buildClipZone(videoCliperBuilder: ClipBuilder) {
        mVideoCliperBuilder = videoCliperBuilder
        mVideoDuration = mVideoCliperBuilder.getVideoDuration()
        mItemWidth = mVideoCliperBuilder.getItemWidth2()
        mClipMaxVideoDuration = videoCliperBuilder.getClipMaxDuration()
        initAdapter()
    }

    fun checkDuration() {
        // Keeps the start no later than 1000 before the video's end, the end within the video, and
        // the end not before the start. On a 61000 video, a start of 60500 and an end of 60000
        // become 60000 and 60000.
        if (startDuration >= mVideoDuration - 1000) {
            startDuration = mVideoDuration - 1000
        }
        if (startDuration < 0) {
            startDuration = 0
        }
        if (endDuration > mVideoDuration) {
            endDuration = mVideoDuration
        }
        if (endDuration < startDuration) {
            endDuration = startDuration
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Runs setup once and pushes any clip zone set before measuring.
        if (isFirstMeasure) {
            isFirstMeasure = false
            initAdapter()
            updateZoneDurtion()
        }
    }

    /**
     * Values set before the first measure are kept and applied in onMeasure.
     */
    fun setClipZone(startDuration: Long, endDuration: Long) {
        this.startDuration = startDuration
        this.endDuration = endDuration
        updateZoneDurtion()
    }

    /**
     * Wraps the callback so pixel positions are converted to durations, clamped, stored and then
     * passed on. The incoming maxDuration is replaced by mVideoDuration.
     */
    fun setVideoClipListener(b: ((startDuration: Long, endDuration: Long, videoDuration: Long, index: Int, isDraging: Boolean) -> Unit)? = null) {
        this.onClipZoneChangeListener = (
            if (b == null) null else ({ startDuration, endDuration, maxDuration, index, isDraging ->
                this.startDuration = (startDuration * mToDurationRate).toLong()
                this.endDuration = (endDuration * mToDurationRate).toLong()
                checkDuration()
                b(this.startDuration, this.endDuration, mVideoDuration, index, isDraging)
            })
        )
    }

    fun setVideoCurProgress(progress: Long) {
        // Converts a playback time into a strip pixel for updatePlayerIndex.
        updatePlayerIndex((progress * mToWidthRate).toFloat())
    }

    /**
     * Converts as in the clip listener, and also turns the current pixel into playDuration, which
     * is not clamped.
     */
    fun setVideoPlayIndexListener(b: ((curProgress: Long, startDuration: Long, endDuration: Long, videoDuration: Long, index: Int) -> Unit)? = null) {
        this.onIndexChangeListener = (
            if (b == null) null else ({ curProgress, startDuration, endDuration, maxDuration, index ->
                val playDuration = (curProgress * mToDurationRate).toLong()
                this.startDuration = (startDuration * mToDurationRate).toLong()
                this.endDuration = (endDuration * mToDurationRate).toLong()
                checkDuration()
                b(playDuration, this.startDuration, this.endDuration, mVideoDuration, index)
            })
        )
    }

    /**
     * Duration, item width and clip max are read once in buildClipZone; getLayoutId2 and bindItem
     * are called for each tile.
     */
    abstract class ClipBuilder {
        abstract fun getItemWidth2(): Int

        abstract fun getLayoutId2(position: Int): Int

        abstract fun bindItem(view: View, position: Int, time: Long)

        abstract fun getVideoDuration(): Long

        abstract fun getClipMaxDuration(): Long
    }

}
