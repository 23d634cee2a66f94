/*
 * Draws a row of dot images, one for each page of a ViewPager2, and gives the selected dot its own
 * width and drawable. The constructor reads sizes and drawables from XML attributes, and
 * setViewPager then builds the dots from them. setViewPager also registers an
 * IndicatorPageChangeCallback, which moves the selection through setDotSelected and lastFocus.
 */
package com.galrifen.player.coins.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewpager2.widget.ViewPager2
import com.veltetor.videoplaymd.R

class WormIndicator : FrameLayout {

  lateinit var linearLayout: LinearLayout
  /**
   * Index of the currently selected child of linearLayout; the page callback reads it to find the
   * dot it must deselect.
   */
  var lastFocus = 0
  var unselectedWidth = 0
  var selectedWidth = 0
  var dotSize = 0
  @DrawableRes var selectedDrawable = 0
  @DrawableRes var unselectedDrawable = 0

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    // Without attrs, every size and drawable stays 0.
    if (attrs != null) {
      val array = context.obtainStyledAttributes(attrs,
          intArrayOf(R.attr.dotBackground, R.attr.unselectedWidth, R.attr.dotSize,
              R.attr.selectedDrawable, R.attr.selectedWidth))

      val defaultSize = resources.getDimensionPixelSize(R.dimen.worm_indicator_default_size).toFloat()

      // Each getter's index is the attribute's position in the array above: 0 dotBackground, which
      // supplies the unselected drawable, then 1 unselectedWidth, 2 dotSize, 3 selectedDrawable
      // and 4 selectedWidth.
      unselectedWidth = array.getDimension(1, defaultSize).toInt()
      selectedWidth = array.getDimension(4, defaultSize).toInt()
      dotSize = array.getDimension(2, defaultSize).toInt()

      selectedDrawable = array.getResourceId(3, R.drawable.worm_indicator_selected)
      unselectedDrawable = array.getResourceId(0, R.drawable.worm_indicator_unselected)
      array.recycle()
    }
  }

  fun setDotSelected(view: View, selected: Boolean) {
    // Only the width of the dot's existing layout params changes, so the dotSize height and the
    // margin set in setViewPager are kept.
    val layoutParams = view.layoutParams
    layoutParams.width = if (selected) selectedWidth else unselectedWidth
    view.layoutParams = layoutParams
    if (view is ImageView) {
      if (selected) view.setImageResource(selectedDrawable) else
        view.setImageResource(unselectedDrawable)
    }
  }

  /** One dot a page, the first selected; the pager's page changes move the selection. */
  fun setViewPager(viewPager: ViewPager2, count: Int) {
    removeAllViews()
    linearLayout = LinearLayout(context)
    addView(linearLayout)
    for (i in 0 until count) {
      val dot = ImageView(context)
      // The gap after each dot is half its height; a dotSize of 8 px leaves 4 px gaps.
      linearLayout.addView(dot, LinearLayout.LayoutParams(unselectedWidth, dotSize).apply { marginEnd = dotSize / 2 })
      setDotSelected(dot, i == 0)
    }
    // Matches the first dot, which the loop above selected.
    lastFocus = 0
    viewPager.registerOnPageChangeCallback(IndicatorPageChangeCallback(this, count))
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // Under RTL the layout is forced back to LTR and the view is rotated 180 degrees, so the first
    // dot appears on the right; the direction change keeps this branch from running again.
    if (layoutDirection == LAYOUT_DIRECTION_RTL) {
      layoutDirection = LAYOUT_DIRECTION_LTR
      rotation = 180.0f
      requestLayout()
    }
  }
}
