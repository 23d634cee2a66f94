/*
 * Declares the abstract contract for a control overlay on a floating window. Subclasses supply the
 * click and double-tap actions, one touch rectangle for each control, a size-drag hook, an active
 * flag with a runnable they can post or remove, and an init step. No behaviour is defined here.
 */
package com.galrifen.pl.ui.floatwindow.interfaces

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseFloatControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * States passed to onDragSize, while a drag is in progress and when it ends.
     */
    enum class DragState {
        DRAGING, DRAG_END
    }

    abstract fun toggleActive()
    abstract fun onDragSize(dragState: DragState)

    abstract var isActive: Boolean

    abstract fun performFastBackward()
    abstract fun performFastForward()
    abstract fun performVolumeClick()
    abstract fun performZoomClick()
    abstract fun performCloseClick()
    abstract fun performFullScreenClick()
    abstract fun performDoubleTap()

    /**
     * One rectangle per control, pairing with the perform methods above for fast backward, fast
     * forward, volume, zoom, close and full screen.
     */
    abstract val fastBackwardRect: Rect
    abstract val fastForwardRect: Rect
    abstract val muteRect: Rect
    abstract val zoomTouchRect: Rect
    abstract val closeTouchRect: Rect
    abstract val fullScreenTouchRect: Rect

    abstract fun removeActiveRunnable()
    abstract fun postActiveRunnable()
    abstract fun initController()

}
