package com.galrifen.player.coins.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

/**
 * Layout to wrap a scrollable component inside a ViewPager2. Provided as a solution to the problem
 * where pages of ViewPager2 have nested scrollable elements that scroll in the same direction as
 * ViewPager2. The scrollable element needs to be the immediate and only child of this host layout.
 */
class NestedScrollableHost : FrameLayout {
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  private var touchSlop = 0
  private var orientation: Int? = null
  private var startX = 0f
  private var startY = 0f
  var disallowIntercept = false
  private var horizontalScale: Float = 1F
  private  var verticalScale: Float = 1F

  init {
    touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  }

  private val child: View? get() = if (childCount > 0) getChildAt(0) else null

  private val parentViewPager: ViewPager2?
    get() {
      var v = parent
      while (v != null) {
        if (v is ViewPager2) return v
        v = v.parent
      }
      return null
    }

  fun configure(
      orientation: Int,
      horizontalScale: Float,
      verticalScale: Float
  ) {
    this.orientation = orientation
    this.horizontalScale = horizontalScale
    this.verticalScale = verticalScale
  }


  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Nothing to handle when neither a parent ViewPager2 nor a configured orientation is known
    val intParentViewPager = parentViewPager?.orientation ?: this.orientation ?: return super.onInterceptTouchEvent(ev)

      if (ev.action == MotionEvent.ACTION_DOWN) {
          startX = ev.x
          startY = ev.y

          parent.requestDisallowInterceptTouchEvent(true)
      } else if (ev.action == MotionEvent.ACTION_MOVE) {
          val dx = ev.x - startX
          val dy = ev.y - startY
          // get the horizontal diff and vertical diff
          // times 0.5 is to lower the sensitivity
          val isVpHorizontal = intParentViewPager == ViewPager2.ORIENTATION_HORIZONTAL
          val scaledDx = abs(dx) * if (isVpHorizontal) .5f else 1f
          val scaledDy = abs(dy) * if (isVpHorizontal) 1f else .5f
          if (scaledDx > touchSlop * horizontalScale || scaledDy > touchSlop * verticalScale) {
              if (isVpHorizontal == (scaledDy * verticalScale > scaledDx * horizontalScale)) {
                  parent.requestDisallowInterceptTouchEvent(disallowIntercept)
              } else {
                  val orientation = -(if (isVpHorizontal) dx else dy).sign.toInt()
                  // check whether the first child can be scrolled in that direction
                  var canChildScroll = when (intParentViewPager) {
                      ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(orientation) == true
                      ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(orientation) == true
                      else -> throw IllegalArgumentException()
                  }
                  // tell the parent whether the child can be scrolled
                  if (!canChildScroll) {
                      parent.requestDisallowInterceptTouchEvent(false)
                  } else {
                      parent.requestDisallowInterceptTouchEvent(true)
                  }
              }
          }
      }

    return super.onInterceptTouchEvent(ev)
  }
}
