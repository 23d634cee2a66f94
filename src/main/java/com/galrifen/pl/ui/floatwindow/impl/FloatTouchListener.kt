/*
 * Turns touches on a floating video window into moving, corner resizing and release animations. On
 * down it records the finger position and resets shared travel counters on state, then decides
 * between a corner resize and a plain move. Move events apply the change since the previous event.
 * On release it builds the play_action request, snaps the view toward a nearby screen edge, stores
 * the geometry, and animates the window through FloatAnimatorListener depending on the builder
 * mode.
 */
package com.galrifen.pl.ui.floatwindow.impl

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.floatwindow.interfaces.BaseFloatControllerView
import kotlin.math.abs

/**
 * Works on the shared FloatWindowImpl: it reads its view, rects and screen size, and writes its
 * touch-down point, travel counters, last point and animator.
 */
class FloatTouchListener(val state: FloatWindowImpl) : View.OnTouchListener {

    /**
     * Raw screen position of the previous event, reset after every move so each delta covers only
     * one event.
     */
    var startRawX = 0f
    var startRawY = 0f
    /**
     * Change in raw position since the previous event, not since touch down.
     */
    var deltaX = 0f
    var deltaY = 0f
    /**
     * Target position written while moving; handleActionUp uses its own locals of the same names
     * instead.
     */
    var targetX = 0
    var targetY = 0
    /**
     * -1 means a plain move; 0 to 3 name the corner being dragged, as set in handleActionDown.
     */
    var touchArea = -1
    /**
     * dragging marks that a resize moved at least once; moved marks that a plain move happened;
     * both are cleared on release.
     */
    var dragging = false
    var moved = false

    /**
     * Every throwable from the handlers is swallowed, so a failing event is dropped and the next
     * event still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> handleActionDown(event)
                MotionEvent.ACTION_MOVE -> handleActionMove(event)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleActionUp(event, v)
            }
        } catch (e: Throwable) {
            // ignore
        }

        // Returns true for every event, so the view consumes the whole gesture and keeps receiving
        // move and up events.
        return true
    }

    /**
     * Drives the window from animator ticks: types 0, 1 and 3 expect an animator with "x" and "y"
     * int values, and type 2 expects a single int animator that only changes X.
     */
    private class FloatAnimatorListener(
        private val type: Int,
        private val owner: FloatTouchListener
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            when (type) {
                0, 1, 3 -> {
                    val startX = animation.getAnimatedValue("x") as Int
                    val startY = animation.getAnimatedValue("y") as Int
                    owner.state.floatView!!.moveBy(startX, startY)
                }
                2 -> {
                    val startX = animation.animatedValue as Int
                    owner.state.floatView!!.moveX(startX)
                }
            }
        }
    }

    /**
     * Every event is also fed to the shared gesture detector before any local handling.
     */
    fun handleActionDown(event: MotionEvent) {
        state.gestureDetector.onTouchEvent(event)
        // Removes the controller's active runnable while the finger is down; handleActionUp posts
        // it again.
        state.controllerView!!.removeActiveRunnable()
        state.touchDownX = event.rawX
        state.touchDownY = event.rawY
        // start point
        startRawX = event.rawX
        startRawY = event.rawY
        // accumulated offset of the touch event
        state.startX = 0f
        state.startY = 0f
        if (state.topLeftRect != null) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // a touch on a corner starts resizing and leaves a running animation alone
            if (state.topLeftRect!!.contains(x, y)) {
                touchArea = 0
                return
            } else if (state.topRightRect!!.contains(x, y)) {
                touchArea = 2
                return
            } else if (state.bottomLeftRect!!.contains(x, y)) {
                touchArea = 1
                return
            } else if (state.bottomRightRect!!.contains(x, y)) {
                touchArea = 3
                return
            }
        }
        // Only a move touch reaches here, so grabbing the window stops a running snap or edge
        // animation where it is.
        if (state.animator != null && state.animator!!.isRunning) {
            state.animator!!.cancel()
        }
    }

    /**
     * Because startRawX and startRawY are reset at the end of each branch, every delta here is per
     * event.
     */
    fun handleActionMove(event: MotionEvent) {
        state.gestureDetector.onTouchEvent(event)
        deltaX = event.rawX - startRawX
        deltaY = event.rawY - startRawY
        // Sums absolute travel on both axes, so jitter back and forth still counts toward the
        // touch slop.
        state.startX = abs(deltaX) + state.startX
        state.startY = abs(deltaY) + state.startY
        if (touchArea != -1) {
            if (state.floatView != null) {
                // Adds 0.5 before truncating, so a delta of 2.6 is passed as 3.
                state.floatView
                    ?.resizeByDrag(
                        (deltaX + 0.5f).toInt(),
                        (deltaY + 0.5f).toInt(),
                        touchArea
                    )
            }
            // The drag state is reported only after the summed travel passes the slop, which keeps
            // a tap on a corner from showing as a resize.
            if (state.startX > state.touchSlop || state.startY > state.touchSlop) {
                state.controllerView?.onDragSize(BaseFloatControllerView.DragState.DRAGING)
            }
            startRawX = event.rawX
            startRawY = event.rawY
            dragging = true
            return
        }
        moved = true
        // The new position is the current position plus the per event delta, for example 200 plus
        // 15 gives 215.
        targetX = (state.floatView!!.getPosX() + deltaX).toInt()
        targetY = (state.floatView!!.getPosY() + deltaY).toInt()
        state.floatView!!.moveBy(targetX, targetY)
        // start point
        startRawX = event.rawX
        startRawY = event.rawY
    }

    /**
     * The controller runnable is posted again on both the resize and the move path.
     */
    fun handleActionUp(event: MotionEvent, v: View) {
        state.controllerView?.postActiveRunnable()
        state.gestureDetector.onTouchEvent(event)
        if (touchArea != -1) {
            if (dragging) {
                // Touch rects are recomputed only after a real resize, because the corners moved
                // with the view.
                state.updateTouchRects()
                val request: RequestBuilder =
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", "float_play")
                        .put("act", "drag_size")
                // Maps the corner to a state value: top left 0 gives "1", top right 2 gives "2",
                // bottom left 1 gives "3", bottom right 3 gives "4".
                when (touchArea) {
                    0 -> request.put("state", "1")
                        .setMode(5)
                    1 -> request.put("state", "3")
                        .setMode(5)
                    2 -> request.put("state", "2")
                        .setMode(5)
                    3 -> request.put("state", "4")
                        .setMode(5)
                }
            }
            dragging = false
            // end touch
            touchArea = -1
            // Uses the same summed travel test as the DRAGING report, so DRAG_END pairs with it.
            if (state.startX > state.touchSlop || state.startY > state.touchSlop) {
                state.controllerView?.onDragSize(BaseFloatControllerView.DragState.DRAG_END)
            }
            return
        }
        // The drag_pos request is built only when the finger ended more than 3 pixels from where
        // it went down on either axis.
        if (moved) {
            // end move
            if (abs(event.rawX - state.touchDownX) > 3 || abs(event.rawY - state.touchDownY) > 3) {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("type", "video")
                    .put("from", "float_play")
                    .put("act", "drag_pos")
                    .setMode(5)
            }
            moved = false
        }

        // snap to a screen edge when the view is within the edge distance of it
        var targetX: Int
        var targetY: Int
        // edge is the snap distance in pixels, read from a dimension resource.
        val edge: Float =
            CommonEnv.getContext().resources.getDimension(R.dimen.ng)
        // With edge 20, posX 10 snaps to 0; with screen width 1080 and view width 300, posX 770
        // leaves a right gap of 10 and snaps to 780; posX 500 stays.
        targetX = if (abs(state.floatView!!.getPosX()) > edge) {
            if (abs(
                    state.floatView!!.getPosX() + (state.floatView?.layoutParams?.width
                        ?: 0) - state.screenWidth
                ) > edge
            ) {
                state.floatView!!.getPosX()
            } else {
                state.screenWidth - (state.floatView?.layoutParams?.width ?: 0)
            }
        } else {
            0
        }
        // Y uses the same rule with the view height and screen height.
        targetY = if (abs(state.floatView!!.getPosY()) > edge) {
            if (abs(
                    state.floatView!!.getPosY() + (state.floatView?.layoutParams?.height
                        ?: 0) - state.screenHeight
                ) > edge
            ) {
                state.floatView!!.getPosY()
            } else {
                state.screenHeight - (state.floatView?.layoutParams?.height ?: 0)
            }
        } else {
            0
        }
        // Stores the snapped position, not the current one, plus the current size, so the stored
        // geometry is where the view will come to rest.
        AudioPreferences.putInt("x", targetX)
        AudioPreferences.putInt("y", targetY)
        AudioPreferences.putInt("width", state.floatView!!.layoutParams.width)
        AudioPreferences.putInt("height", state.floatView!!.layoutParams.height)
        // The raw finger position at release is kept on state and serves as newY in mode 2.
        state.lastX = event.rawX
        state.lastY = event.rawY
        if (abs(state.lastX - state.touchDownX) > state.touchSlop || abs(state.lastY - state.touchDownY) > state.touchSlop) {
        }
        // position unchanged: animate according to the builder's mode
        if (targetX == state.floatView!!.getPosX() && targetY == state.floatView!!
                .getPosY()
        ) {
            // Reached only when no snap applies; mode 2 docks to a side, mode 3 animates to the
            // builder's fixed target, and other modes leave the view still.
            if (state.mBuilder.mode == 2) {
                // move to the side the view's center is on
                val x: Int = state.floatView!!.getPosX() * 2 + v.width
                // x is twice the view's center, so comparing it with screenWidth tests which half
                // the center is in; with posX 400 and width 300, x is 1100, above 1080, so it
                // docks right.
                val newX =
                    if (x > state.screenWidth) state.screenWidth - v.width - state.mBuilder.rightEdge else state.mBuilder.leftEdge
                val newY = state.lastY
                val FloatAniListener: ValueAnimator.AnimatorUpdateListener
                // Y is animated only when the view is above the top or the finger ended below the
                // screen; otherwise only X animates with a type 2 listener.
                if (state.floatView!!.getPosY() < 0 || newY > state.screenHeight) {
                    var anim_y = 0
                    if (state.floatView!!.getPosY() < 0) {
                        anim_y =
                            abs(state.floatView!!.getPosY() - newY).toInt()
                    } else if (newY > state.screenHeight) {
                        anim_y =
                            (state.screenHeight - v.height - abs(state.screenHeight - newY)).toInt()
                    }
                    val pvhX = PropertyValuesHolder.ofInt(
                        "x",
                        state.floatView!!.getPosX(),
                        newX
                    )
                    val pvhY = PropertyValuesHolder.ofInt(
                        "y",
                        state.floatView!!.getPosY(),
                        anim_y
                    )
                    state.animator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY)
                    FloatAniListener = FloatAnimatorListener(1, this)
                } else {
                    // A single int animator works here because type 2 reads animatedValue instead
                    // of named properties.
                    val start = state.floatView!!.getPosX()
                    state.animator = ObjectAnimator.ofInt(start, newX)
                    FloatAniListener = FloatAnimatorListener(2, this)
                }
                state.animator!!.addUpdateListener(FloatAniListener)
                state.startAnimation()
            } else if (state.mBuilder.mode == 3) {
                // Mode 3 ignores where the view was dropped and always heads for mBuilder.targetX
                // and targetY.
                val pvhX = PropertyValuesHolder.ofInt(
                    "x",
                    state.floatView!!.getPosX(),
                    state.mBuilder.targetX
                )
                val pvhY = PropertyValuesHolder.ofInt(
                    "y",
                    state.floatView!!.getPosY(),
                    state.mBuilder.targetY
                )
                state.animator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY)
                state.animator!!.addUpdateListener(FloatAnimatorListener(3, this))
                state.startAnimation()
            }
            // Resets the start point so a later move does not jump by the release delta.
            startRawX = event.rawX
            startRawY = event.rawY
            return
        }
        // The snap animation runs from the current position to the snapped target; only this path
        // sets a duration, 300 ms.
        val pvhX = PropertyValuesHolder.ofInt("x", state.floatView!!.getPosX(), targetX)
        val pvhY = PropertyValuesHolder.ofInt("y", state.floatView!!.getPosY(), targetY)
        state.animator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY)
        state.animator!!.addUpdateListener(FloatAnimatorListener(0, this))
        state.animator!!.duration = 300
        state.startAnimation()

        startRawX = event.rawX
        startRawY = event.rawY
    }
}
