/*
 * Wraps a window's existing callback so that key events can be intercepted.
 * ForwardingWindowCallback offers each key event to keyListener first, and it hands every other
 * event, plus any key event the listener does not consume, to the callback that the window had
 * when the interceptor was built. Nothing is intercepted until callbackWrapper is set as the
 * window's callback. As an inner class, the wrapper reads keyListener and delegate on every call,
 * so reassigning either takes effect at once.
 */
package com.galrifen.pl.ui.utils

import android.os.Build
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

class WindowCallbackInterceptor(
    val window: Window,
    var keyListener: ((KeyEvent?) -> Boolean)?
) {
    /**
     * Read once, at construction, from whatever callback the window has at that moment.
     */
    var delegate: Window.Callback = window.callback

    var callbackWrapper = ForwardingWindowCallback()

    inner class ForwardingWindowCallback : Window.Callback {
        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            // A key event consumed by the listener is not forwarded
            if (keyListener?.invoke(event) == true) {
                return true
            }
            return delegate.dispatchKeyEvent(event)
        }
        
        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
            return delegate.onWindowStartingActionMode(callback)
        }

        override fun onWindowStartingActionMode(
            callback: ActionMode.Callback?,
            type: Int
        ): ActionMode? {
            // This overload and the SearchEvent overload of onSearchRequested exist only from API
            // 23, so older versions return null or false instead of calling the delegate.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                delegate.onWindowStartingActionMode(callback, type)
            } else null
        }

        // The remaining callbacks forward unchanged and return the delegate's result.
        override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
            return delegate.dispatchKeyShortcutEvent(event)
        }

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            return delegate.dispatchTouchEvent(event)
        }

        override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
            return delegate.dispatchTrackballEvent(event)
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
            return delegate.dispatchGenericMotionEvent(event)
        }

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
            return delegate.dispatchPopulateAccessibilityEvent(event)
        }

        override fun onCreatePanelView(featureId: Int): View? {
            return delegate.onCreatePanelView(featureId)
        }

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
            return delegate.onCreatePanelMenu(featureId, menu)
        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
            return delegate.onPreparePanel(featureId, view, menu)
        }

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
            return delegate.onMenuOpened(featureId, menu)
        }

        override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
            return delegate.onMenuItemSelected(featureId, item)
        }

        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
            delegate.onWindowAttributesChanged(attrs)
        }

        override fun onContentChanged() {
            delegate.onContentChanged()
        }

        // Focus and attach changes pass straight through, so the wrapped callback still gets these
        // notices.
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            delegate.onWindowFocusChanged(hasFocus)
        }

        override fun onAttachedToWindow() {
            delegate.onAttachedToWindow()
        }

        override fun onDetachedFromWindow() {
            delegate.onDetachedFromWindow()
        }

        override fun onPanelClosed(featureId: Int, menu: Menu) {
            delegate.onPanelClosed(featureId, menu)
        }

        override fun onSearchRequested(): Boolean {
            return delegate.onSearchRequested()
        }

        override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
            // Below API 23 it returns false without forwarding.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                delegate.onSearchRequested(searchEvent)
            } else false
        }

        override fun onActionModeStarted(mode: ActionMode?) {
            delegate.onActionModeStarted(mode)
        }

        override fun onActionModeFinished(mode: ActionMode?) {
            delegate.onActionModeFinished(mode)
        }

    }
}
