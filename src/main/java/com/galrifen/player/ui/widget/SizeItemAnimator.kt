/*
 * Extends the default item animator so items that persist across a layout change also animate
 * their size. animatePersistence queues one scale record per holder. runPendingAnimations drains
 * the queue at once or, if a removal was queued, after the remove duration, with each record
 * driving a 0-to-1 float animator over the move duration.
 */
package com.galrifen.player.ui.widget

import android.animation.ValueAnimator
import android.util.Log
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class SizeItemAnimator : DefaultItemAnimator() {

    /**
     * Toggled after every runPendingAnimations pass; starting at 540, the first pass targets 1080
     * and the next targets 540.
     */
    private var lastWidth = 540

    /**
     * Nonzero only when a removal was queued since the last pass; runPendingAnimations resets it
     * to zero.
     */
    private var mAnimationDelay: Long = 0

    val mPendingScaleInfos: MutableList<PendingScaleInfo> = ArrayList()


    override fun animatePersistence(
        viewHolder: RecyclerView.ViewHolder,
        preInfo: ItemHolderInfo,
        postInfo: ItemHolderInfo
    ): Boolean {
        val animatePersistence = super.animatePersistence(viewHolder, preInfo, postInfo)
        Log.e("Test", "animatePersistence")
        val preRange: Int = preInfo.right - preInfo.left
        val preHeight = preInfo.bottom - preInfo.top
        val postHeight = postInfo.bottom - postInfo.top
        // End width alternates with lastWidth, while end height comes from the post-layout bounds.
        val pendingScaleInfo = PendingScaleInfo(
            viewHolder, preRange, preHeight,
            if (lastWidth == 540) 1080 else 540, postHeight
        )
        mPendingScaleInfos.add(pendingScaleInfo)
        return animatePersistence
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Lets the scale animations start after removals finish.
        mAnimationDelay = removeDuration
        return super.animateRemove(holder)
    }

    fun animateScaleImpl(pendingScaleInfo: PendingScaleInfo) {
        Log.e("Test", "animateScaleImpl")
        val itemView = pendingScaleInfo.holder.itemView
        val va = ValueAnimator.ofFloat(0f, 1f).setDuration(moveDuration)
        va.addUpdateListener(ScaleUpdateListener(itemView, pendingScaleInfo))
        va.addListener(ScaleEndListener())
        va.start()
    }

    override fun runPendingAnimations() {
        if (mPendingScaleInfos.isNotEmpty()) {
            val scaleRunnable: Runnable = Runnable {
                for (scaleInfo in mPendingScaleInfos) {
                    animateScaleImpl(scaleInfo)
                }
                mPendingScaleInfos.clear()
            }
            if (mAnimationDelay == 0L) {
                scaleRunnable.run()
            } else {
                // Scaling waits for the remove duration, posted on the first queued item's view.
                ViewCompat.postOnAnimationDelayed(
                    mPendingScaleInfos[0].holder.itemView, scaleRunnable, removeDuration
                )
            }
        }
        mAnimationDelay = 0
        lastWidth = if (lastWidth == 540) 1080 else 540
        super.runPendingAnimations()
    }

    inner class PendingScaleInfo(
        var holder: RecyclerView.ViewHolder,
        var startWidth: Int,
        var startHeight: Int,
        var endWidth: Int,
        var endHeight: Int
    )
}
