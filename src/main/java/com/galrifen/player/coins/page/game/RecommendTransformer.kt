/*
 * Scales and shifts ViewPager2 pages so the current page is largest and its neighbours are smaller
 * and drawn in toward it. Scale falls linearly from `maxScale` at position 0 to `minScale` at ±1.
 * The horizontal shift direction follows the mirrored-layout flag. The offset and the direction
 * are read from resources the first time a page is transformed.
 */
package com.galrifen.player.coins.page.game

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils

class RecommendTransformer : ViewPager2.PageTransformer {
    private var offset = 0f
    private var direct = if (CommonEnv.getContext().resources.getInteger(R.integer.c) == 180)
        1  // RTL 1, LTR -1
    else
        -1

    override fun transformPage(page: View, position: Float) {
        // Lazy initialisation. It reruns on every call if the `a44` dimension resolves to 0.
        if (this.offset == 0f) {
            offset = page.context.resources.getDimension(R.dimen.a44)
            direct = CommonUtils.getActivity(page.context)!!.let {
                if (it.resources.getInteger(R.integer.c) == 180) 1 else -1
            }
        }

        // Gives 1 − |position|. For example, position −0.5 gives 0.5, and the scale becomes 0.5 ×
        // 0.065 + 0.685 = 0.7175.
        val realPosition = if (position < 0) {
            1 + position
        } else {
            1 - position
        }
        // scale goes from minScale at the sides to maxScale at the centre
        val scale = (realPosition * (maxScale - minScale) / 1 + minScale)
        page.scaleX = scale
        page.scaleY = scale

        // In LTR, direct is −1, so the page at position 1 moves left by `offset`, toward the
        // centre page. RTL mirrors this.
        page.translationX = direct * position * offset
        // The same upward shift applies to every page regardless of its position.
        page.translationY =
            -page.context.resources.getDimension(R.dimen.ld) / maxScale
    }

    private val maxScale = 0.75f
    private val minScale = 0.685f
}
