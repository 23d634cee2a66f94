package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    var noScroll = false
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Interception and the pager's own dragging are turned off, so child views still get touches. Page changes through
        // setCurrentItem still work.
        return if (noScroll) false else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (noScroll) false else super.onTouchEvent(event)
    }
}
