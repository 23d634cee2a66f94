/*
 * Extends WebView so it can act as a child in nested scrolling, and sets up its web settings once
 * at construction. The init block creates a NestedScrollingChildHelper, and every
 * NestedScrollingChild method forwards to it. onTouchEvent drives that helper: on each move it
 * asks the parent to pre-scroll before the WebView sees the event, then reports the leftover
 * distance afterward. The touch state in mLastY and mNestedOffsetY is first set on ACTION_DOWN, so
 * each gesture must begin with a down event. destroyWebview tears the view down, and curUrl reads
 * the current history entry.
 */
package com.galrifen.bwsr.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebBackForwardList
import android.webkit.WebIconDatabase
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import kotlin.properties.Delegates

class PWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(
    if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 < Build.VERSION.SDK_INT) context else context.createConfigurationContext(
        Configuration()
    ), attrs, defStyleAttr
), NestedScrollingChild {
    /**
     * Raw y of the last handled touch, before any nested offset; because of the notNull delegate,
     * a MOVE read before any DOWN throws IllegalStateException.
     */
    private var mLastY: Int by Delegates.notNull()
    private var mChildHelper: NestedScrollingChildHelper by Delegates.notNull()
    /**
     * Filled by the nested scrolling calls with how far this view moved in the window; index 1
     * holds the vertical shift.
     */
    private val mScrollOffset = IntArray(2)

    /**
     * Filled by dispatchNestedPreScroll with the distance the parent consumed; index 1 holds the
     * vertical part.
     */
    private val mScrollConsumed = IntArray(2)
    /**
     * Total vertical shift of the view in the window during the current gesture; it is added to
     * each event so coordinates stay relative to where the gesture began.
     */
    private var mNestedOffsetY: Int by Delegates.notNull()
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        mChildHelper.isNestedScrollingEnabled = enabled
    }

    // Exceptions thrown by the WebView while changing the over-scroll mode are ignored.
    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (ignored: Throwable) {
        }
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return mChildHelper.isNestedScrollingEnabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return mChildHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        mChildHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return mChildHelper.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Works on a copy so the shifted location never reaches the caller's event; the copy is
        // recycled before returning.
        val trackedEvent = MotionEvent.obtain(ev)
        val action = trackedEvent.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0
        }
        val y = trackedEvent.y.toInt()
        trackedEvent.offsetLocation(0f, mNestedOffsetY.toFloat())
        val result: Boolean
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                result = super.onTouchEvent(trackedEvent)
                mLastY = y
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up: mLastY 500 and y 480 give deltaY 20, and if
                // the parent consumes 8, then 12 is left for the page.
                var deltaY = mLastY - y
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1]
                    // Moves the last y by the parent's shift so the next delta does not count the
                    // view's own movement as finger motion.
                    mLastY = y - mScrollOffset[1]
                    trackedEvent.offsetLocation(0f, (-mScrollOffset[1]).toFloat())
                    mNestedOffsetY += mScrollOffset[1]
                }
                result = super.onTouchEvent(trackedEvent)
                // Reports the distance left after the WebView handled the event as unconsumed, so
                // the parent can scroll it.
                if (dispatchNestedScroll(0, mScrollOffset[1], 0, deltaY, mScrollOffset)) {
                    trackedEvent.offsetLocation(0f, mScrollOffset[1].toFloat())
                    mNestedOffsetY += mScrollOffset[1]
                    mLastY -= mScrollOffset[1]
                }
            }
            else -> {
                result = super.onTouchEvent(trackedEvent)
                // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the nested
                // scroll.
                stopNestedScroll()
            }
        }
        trackedEvent.recycle()
        return result
    }

    fun destroyWebview() {
        // Replaces the page with empty HTML and stops loading before detaching and destroying;
        // destroy comes last, and the view must not be used after it.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        stopLoading()
        parent?.let {
            (parent as ViewGroup).removeView(this)
        }
        removeAllViews()
        destroy()
    }

    /**
     * URL of the current back/forward history entry, or null in three cases: the history is empty
     * (index -1), the URL contains data:text/html, or reading the history throws.
     */
    val curUrl: String? get() {
        return try {
            val history: WebBackForwardList = copyBackForwardList()
            val index: Int = history.currentIndex
            var url: String? = null
            if (index >= 0) {
                url = history.getItemAtIndex(index).url
                if (url != null && url.contains("data:text/html")) {
                    url = null
                }
            }
            url

        } catch (e: Exception) {
            null
        }

    }

    init {
        mChildHelper = NestedScrollingChildHelper(this)
        isNestedScrollingEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true
        // Color 0 is fully transparent.
        setBackgroundColor(0)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Opens the favicon store in the app-private icons directory.
        WebIconDatabase.getInstance().open(context.getDir("icons", Context.MODE_PRIVATE).path)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.blockNetworkImage = false
        settings.domStorageEnabled = (true)
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        settings.allowFileAccess = true
        settings.builtInZoomControls = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setDisplayZoomControls(false)
        // Text zoom is fixed at 100 percent.
        settings.textZoom = 100
    }
}
