package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import com.nightonke.wowoviewpager.WoWoViewPager

/** A WoWoViewPager that keys (tab, arrows) never page, whose swipes can be switched off, and whose page scroll lasts a set time. */
class NotKeyTabWoWoViewPaper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WoWoViewPager(context, attrs) {
    var pageSwitchEnabled = true

    fun setScrollDuration(duration: Int) {
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(this, object : Scroller(context) {
            override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, d: Int) =
                super.startScroll(startX, startY, dx, dy, duration)
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = pageSwitchEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent) = pageSwitchEnabled && super.onTouchEvent(ev)

    override fun executeKeyEvent(event: KeyEvent) = false
}
