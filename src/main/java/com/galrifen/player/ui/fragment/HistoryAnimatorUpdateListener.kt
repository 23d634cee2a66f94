/*
 * On each animation frame, shrinks a scroll container from startHeight by the animated value and
 * slides the right icon and title outward in step. The value is read from the animator field, not
 * from the callback argument.
 */
package com.galrifen.player.ui.fragment

import android.animation.ValueAnimator
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.player.ui.views.HistoryLayout

class HistoryAnimatorUpdateListener(
    val animator: ValueAnimator,
    val startHeight: Int,
    val fragment: VideoHomeFragment
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val curValue = animator.animatedValue as Float
        val dwv: NestedScrollView = fragment.requireView().findViewById(R.id.eo)
        dwv.layoutParams.height = (startHeight - curValue).toInt()
        dwv.requestLayout()
        val historyView: HistoryLayout = fragment.requireView().findViewById(R.id.m8)
        // Progress is the value divided by the history view height. A value of 50 against a height
        // of 200 gives 0.25, so the icon moves right by 0.325 of its width and the title moves
        // left by the same fraction of its own width.
        val percent = curValue / historyView.height
        val rightIcon: SkinColorFilterImageView = fragment.requireView().findViewById(R.id.pi)
        rightIcon.translationX = rightIcon.width * 1.3f * percent
        val title: TextView = fragment.requireView().findViewById(R.id.abo)
        title.translationX = title.width * -1.3f * percent
    }
}
