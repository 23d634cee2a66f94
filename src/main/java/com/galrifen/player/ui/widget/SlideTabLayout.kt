/*
 * Turns a row of tab child views into a pager-driven tab strip with a sliding underline. The
 * listener's onPageScrolled stores the page position and fraction and passes them to
 * updateIndicator, which slides the thumb view between neighbouring tab centres and grows or
 * shrinks the two tab texts. onPageSelected calls selectTab to fix selection, colour and full
 * scale. onMeasure sizes the thumb and works out its vertical position, and onLayout reapplies the
 * stored scroll state. applySkin recolours tab texts according to each one's selected flag, and
 * recolours the thumb too.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.widget.SkinCompatSupportable

class SlideTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
    /**
     * Indicator view, moved by hand in updateIndicator; while null, only the tab texts change.
     */
    var thumb: View? = null
    /**
     * Nothing in this class attaches it; it only has an effect once added to a ViewPager.
     */
    val onPageOnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // Kept in fields so onLayout can redraw the same in-between state after a relayout.
            curPosition = position
            curPositionOffset = positionOffset
            updateIndicator(curPosition, curPositionOffset)
        }

        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }
    var curPosition = 0
    var curPositionOffset = 0F
    var thumbY = 0
    private var viewCache: HashMap<Int, View>? = null
    var maxTextSize = 16f
    var minTextSize = 14f
    /**
     * Computed once at construction, so later changes to maxTextSize or minTextSize do not update
     * it; with 14 and 16 it is 0.875, and offsetTextSize is 0.125.
     */
    var baseSize = minTextSize / maxTextSize
    var offsetTextSize = 1 - baseSize

    /**
     * Only children holding a TextView with id a5w are touched; any other children are skipped.
     */
    fun selectTab(position: Int) {
        (0 until childCount).forEach {
            val tab = getChildAt(it)
            tab?.findViewById<TextView>(R.id.a5w)?.let { tab_text ->
                if (it == position) {
                    tab_text.isSelected = true
                    tab_text.setTextColor(SkinResources.getColor(context, R.color.colorPrimary))
                    // baseSize plus offsetTextSize is always 1, so the selected tab text is shown
                    // at full size and the others at 0.875.
                    val offsetSize = baseSize + offsetTextSize
                    tab_text.scaleX = offsetSize
                    tab_text.scaleY = offsetSize
                } else {
                    tab_text.isSelected = false
                    tab_text.setTextColor(SkinResources.getColor(context, R.color.textColorPrimary))
                    tab_text.scaleX = baseSize
                    tab_text.scaleY = baseSize
                }
            }
        }
    }

    override fun applySkin() {
        (0 until childCount).forEach {
            val tab = getChildAt(it)
            tab?.findViewById<TextView>(R.id.a5w)?.let { tab_text ->
                tab_text.setTextColor(
                    if (tab_text.isSelected)
                        SkinResources.getColor(context, R.color.colorPrimary)
                    else
                        SkinResources.getColor(context, R.color.textColorPrimary)
                )
            }
        }
        thumb?.setBackgroundColor(SkinResources.getColor(context, R.color.colorPrimary))
    }

    fun updateIndicator(position: Int, positionOffset: Float) {
        // Guards against a scroll position reported before its tab has been added.
        if (position >= childCount || position < 0) {
            return
        }
        getChildAt(position)?.let { currentTab ->
            val currentCenter = (currentTab.left + currentTab.right) / 2f
            val currentTabTextView = currentTab.findViewById<TextView>(R.id.a5w)
            var nextTabTextView: TextView? = null
            var offsetToNextCenter = 0f
            // The last tab has no neighbour, so the thumb stays centred under it and no second
            // text is scaled.
            if (position < childCount - 1) {
                val nextTab = getChildAt(position + 1)
                offsetToNextCenter =
                    (nextTab.left + nextTab.right) / 2f - currentCenter
                nextTabTextView = nextTab.findViewById(R.id.a5w)
            }
            thumb?.apply {
                // Left edge of the thumb, centered under the tab and moved toward the next one
                val thumbLeft = offsetToNextCenter * positionOffset + (currentCenter - measuredWidth / 2)
                layout(
                    thumbLeft.toInt(),
                    thumbY,
                    (thumbLeft + measuredWidth).toInt(),
                    (thumbY + measuredHeight)
                )
            }

            currentTabTextView.apply {
                (baseSize + (1 - positionOffset) * offsetTextSize).let {
                    scaleX = it
                    scaleY = it
                }
            }

            nextTabTextView?.apply {
                (baseSize + offsetTextSize * positionOffset).let {
                    scaleX = it
                    scaleY = it
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A normal layout pass would put the thumb back where its parent placed it, so the
        // indicator position is applied again right after.
        updateIndicator(curPosition, curPositionOffset)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        thumb?.apply {
            layoutParams?.apply {
                // The thumb is measured at exactly its layout-param width and height, so those
                // must be real pixel sizes.
                measure(
                    MeasureSpec.makeMeasureSpec(
                        layoutParams.width,
                        MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(
                        layoutParams.height,
                        MeasureSpec.EXACTLY
                    )
                )
            }
        }
        var maxH = 0
        (0 until childCount).forEach {
            getChildAt(it).findViewById<TextView>(R.id.a5w)?.apply {
                if (measuredHeight > maxH) {
                    if (viewCache == null) {
                        viewCache = HashMap()
                    }
                    maxH = measuredHeight
                }
            }
        }
        // Halfway between the strip height and the tallest tab text, plus the dv offset; for
        // example, a height of 48 and text of 20 gives 34 plus dv.
        thumbY = ((measuredHeight + maxH) / 2f + resources.getDimensionPixelOffset(R.dimen.dv)).toInt()
    }
}
