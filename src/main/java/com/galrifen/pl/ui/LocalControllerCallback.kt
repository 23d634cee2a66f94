package com.galrifen.pl.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.mvp.PlayerPresenter

/** Turns the control view's clicks and gestures into calls on the wrapper and its presenter. */
class LocalControllerCallback(private val view: PlayerControlView, private val wrapper: LocalMediaPlayerWrapper) :
    BaseControllerCallback() {

    private val playerPresenter get() = wrapper.presenter as? PlayerPresenter

    override fun isControllerShowing() = view.showing
    override fun onControllerViewClick(view: View) { playerPresenter?.onClick(view) }
    override fun onBottomViewTouch() = view.show()
    override fun isImeShown() =
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isAcceptingText
    override fun setTitle(title: String?) { view.titleText?.text = title }
    override fun onMessage(event: Int, code: Int) = MediaLog.info("QT_LocalControllerCallback", "onMessage $event $code")
    override fun isFullscreen() = view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    override fun isPlayerReady() = wrapper.isPrepared
    override fun isInMultiWindow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (view.context as? Activity)?.isInMultiWindowMode == true
    override fun onSettingsMessage() = MediaLog.info("QT_LocalControllerCallback", "onSettingsMessage")
    override fun isPreparedPause() = view.isPreparedPause()
    // The seek overlay's names are crossed: its rewind() shows the right-hand hint and seeks forward
    // when the arrows end, its fastForward() the left-hand one that seeks back.
    override fun fastForward() = view.rewind()
    override fun rewind() = view.fastForward()
    override fun onDoubleTapCenter() = wrapper.togglePlay("double_tap")
    override fun onProgressChange(why: Int, seekTo: Long, duration: Long) = wrapper.seekTo(seekTo.toInt(), 1)
    override fun onSingleTap() = if (view.showing) view.hide() else view.show()
    override fun onBrightnessChange(currentBrightness: Int, maxBrightness: Int) {
        playerPresenter?.setBrightness(currentBrightness)
    }
    override fun onVolumeChange(guestureVolume: Float) = view.show()
    override fun onSeekEnd() = view.show()
    override fun isGestureEnabled() = playerPresenter?.isScreenLocked != true
    override fun onLongPress() = false
    override fun onLongPressEnd() {}
    override fun onTouchDown() {}
    override fun onTouchUp(isTurnVolumn: Boolean, isShown: Boolean, isClick: Boolean) {}
    override fun onSwipeStart() {}
    override fun onSwiping() {}
    override fun onExitZoom() = view.resetZoom()
    override fun onPinchZoomEnd() {}
    override fun onZoomGestureEnd() {}
    override fun onZoomChange(distanceSlopX: Float) = view.updateZoomRatio(distanceSlopX)
    override fun onVideoTransform(x: Float, y: Float, rawX: Float, rawY: Float, distanceSlopX: Float, distanceSlopY: Float) =
        view.updateZoomTranslate(x, y, rawX, rawY, distanceSlopX, distanceSlopY)
}
