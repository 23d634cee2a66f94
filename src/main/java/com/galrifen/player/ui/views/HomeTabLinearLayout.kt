/*
 * A tab container that mirrors a press onto the selected state of its image and label. ACTION_DOWN
 * selects both views. Moving or lifting outside the bounds widened by touch slop, or a cancel,
 * restores the image's selected state from before the press. The views are found once, after
 * inflation, and every event is still passed on to LinearLayout.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView

class HomeTabLinearLayout : LinearLayout {

    var primaryImageView: SkinColorPrimaryImageView? = null

    var textview: TextView? = null

    /**
     * Stays null until the first ACTION_DOWN, or when no image view was found, and restoring then
     * falls back to false.
     */
    var startSelect: Boolean? = null

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(
        context: Context,
        attr: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attr, defStyleAttr)

    /**
     * Depth-first search where break stops only the current level, so a parent's loop continues
     * and a later match can overwrite an earlier one.
     */
    fun findPrimaryImageView(parent: ViewGroup) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            when (child) {
                is SkinColorPrimaryImageView -> {
                    primaryImageView = child
                    break
                }

                is ViewGroup -> {
                    findPrimaryImageView(child)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findPrimaryImageView(this)
        // Only direct children are checked for the label, and the first TextView found is used.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TextView) {
                textview = child
                return
            }
        }
    }

    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                startSelect = primaryImageView?.isSelected
                primaryImageView?.isSelected = true
                textview?.isSelected = true
            }

            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                val slop = touchSlop
                // For example, with width 100 and slop 8, any x from -8 up to but not including
                // 108 counts as inside.
                val inBounds = x >= -slop && y >= -slop &&
                        x < width + slop &&
                        y < height + slop
                // An ACTION_UP inside the bounds leaves both views selected.
                if (!inBounds) {
                    primaryImageView?.isSelected = startSelect ?: false
                    textview?.isSelected = startSelect ?: false
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                primaryImageView?.isSelected = startSelect ?: false
                textview?.isSelected = startSelect ?: false
            }

        }
        // LinearLayout's result decides whether later events of the gesture reach this view, so a
        // non-clickable layout may not receive MOVE or UP.
        return super.onTouchEvent(event)
    }
}
