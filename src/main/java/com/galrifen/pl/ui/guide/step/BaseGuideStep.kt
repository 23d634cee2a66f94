/*
 * Shared base for player tutorial steps, holding a PlayerPresenter resolved from the session tag
 * and helpers that subclasses call on the player's content view. setupTouchGuide inflates a
 * gesture overlay and forwards its touches to the player's touch view with clicks turned off. It
 * also fades the overlay around gestures and reports each finished gesture as a new_user_guide
 * event, while resetTouch detaches that forwarding. showSkipDialog lets the guide be skipped after
 * confirmation.
 */
package com.galrifen.pl.ui.guide.step

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.PreferenceUtils
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.ui.controller.views.PlayerTouchView
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.guide.GuideStep
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.utils.PlayerUICommonDialog

abstract class BaseGuideStep(
    var sessionTag: String,
    var autoHide: Boolean
) : GuideStep {

    /**
     * Resolved once at construction, so assigning sessionTag later does not change which presenter
     * this step uses.
     */
    val playerPresenter: PlayerPresenter = PlayerPresenter.getPresenter(sessionTag)

    fun clearGuideLayer(contentView: ViewGroup) {
        contentView.findViewById<FrameLayout>(R.id.k9)?.removeAllViews()
    }

    override fun release(contentView: ViewGroup?) {
        // Only disables the listener; the reference stays set in GuideManager.
        GuideManager.orientationListener?.disable()
    }

    fun inflateGestureLayer(
        contentView: ViewGroup,
    ): FrameLayout? {
        // A ViewStub leaves the hierarchy once inflated, so on later calls this lookup returns
        // null and the layer is not inflated twice.
        contentView.findViewById<ViewStub>(R.id.adw)?.inflate()
        return contentView.findViewById<FrameLayout>(R.id.y9)
    }

    override fun onEnter(contentView: ViewGroup) {
    }

    override fun resetTouch(contentView: ViewGroup) {
        // Removes the listener installed by setupTouchGuide, which stops both touch forwarding and
        // event reporting.
        contentView.findViewById<View>(R.id.y9)?.apply {
            setOnTouchListener(null)
        }
    }

    fun getPageSource(): String {
        // The prefix-three check runs first, so a playFrom matching both checks gets its label;
        // anything else yields an empty string.
        return when {
            PrefixChecks.isPrefixThree(playerPresenter.playFrom) -> {
                com.redefine.stringprog.ext.a.a("wjenbuf")
            }
            PrefixChecks.isPrefixOne(playerPresenter.playFrom) -> {
                "launch"
            }
            else -> ""
        }
    }

    fun getDimenOffset(@DimenRes id: Int): Int {
        return AppGlobals.context.resources.getDimensionPixelOffset(id)
    }

    fun getRelativeRect(
        targetView: View,
        sourceView: View
    ): Rect {
        // Gives targetView's visible area in sourceView's coordinates by shifting it by the
        // source's global top-left. Example: a target at (100,200,300,260) and a source starting
        // at (20,50) give offset (80,150) and result (80,150,280,210).
        val contentRect = Rect()
        targetView.getGlobalVisibleRect(contentRect)
        val rect = Rect()
        sourceView.getGlobalVisibleRect(rect)

        val offsetX = contentRect.left - rect.left
        val offsetY = contentRect.top - rect.top
        return Rect(
            offsetX,
            offsetY,
            offsetX + contentRect.right - contentRect.left,
            offsetY + contentRect.bottom - contentRect.top
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchGuide(
        contentView: ViewGroup,
        fromPage: String,
        onDoubleClick: (() -> Unit)?,
        onGestureEnd: (() -> Unit)?
    ) {
        val guideLayout = inflateGestureLayer(contentView)
        guideLayout?.apply {
            val touchView = contentView.findViewById<PlayerTouchView>(R.id.cy)
            // Clicks stay off while the guide takes the input; the confirmed skip turns them back
            // on.
            touchView?.setCanClick(false)
            // Change time of the last reported gesture, kept across events by the listener, so
            // repeated UP or CANCEL events for one gesture are reported once.
            var lastAction: Long? = null
            setOnTouchListener { _, e ->
                var r = touchView.onTouchEvent(e)
                // A double tap wins over the DOWN/UP fades. animate().cancel() stops any running
                // fade so alpha 0 sticks, and then the overlay fades back in over 300 ms after a
                // 600 ms delay.
                if (touchView.isDoubleClick()) {
                    onDoubleClick?.invoke()
                    animate().cancel()
                    alpha = 0f
                    postDelayed({
                        animate().alpha(1f).setDuration(300).start()
                    }, 600)
                } else when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        animate().alpha(0f).setDuration(300).start()
                    }
                    // Only action_bri, action_geszoom and action_vol as the last action trigger
                    // onGestureEnd.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        animate().alpha(1f).setDuration(300).start()
                        if (touchView.lastAction == "action_bri"
                            || touchView.lastAction == "action_geszoom"
                            || touchView.lastAction == "action_vol"
                        ) {
                            onGestureEnd?.invoke()
                        }
                    }
                }
                // This check sits outside the when, so double taps are reported too. It needs a
                // finished touch, a recorded last action and a change time not yet reported.
                if ((e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) && lastAction != touchView.lastChangeActionTime && touchView.lastAction != null) {
                    lastAction = touchView.lastChangeActionTime
                    PublishHostLocator.getHostBuilder("new_user_guide")
                        .put("from", getPageSource())
                        .put("page", fromPage)
                        .put(
                            "act", when (touchView.lastAction) {
                                "action_geszoom" -> "geszoom"
                                "action_doube_center" -> {
                                    // action_doube_center reports play or pause from isPlaying at
                                    // the moment the event is sent; unmapped actions send an empty
                                    // act.
                                    if (playerPresenter.isPlaying())
                                        "play"
                                    else "pause"
                                }
                                "action_fast_forward" -> "Fast forward"
                                "action_rewind" -> "rewind"
                                "action_bri" -> "gesbri"
                                "action_vol" -> "gesvol"
                                else -> ""
                            }
                        ).setMode(newUserGuideTimes)

                }
                r
            }
        }
    }

    fun getStringById(context: Context, id: Int) =
        context.resources.getString(id)

    fun hideChildren(mGestureGuideLayout: FrameLayout) {
        (0 until mGestureGuideLayout.childCount).forEach {
            mGestureGuideLayout.getChildAt(it).visibility = View.GONE
        }
    }

    /**
     * No-op passed as the dialog's first callback, so that choice changes no guide state.
     */
    private object EmptyAction : () -> Unit {
        override fun invoke() {}
    }

    fun showSkipDialog(
        contentView: ViewGroup,
        fromPage: String
    ) {
        // Nothing is shown or reported unless getActivity returns non-null for the view's context.
        b.getActivity(contentView.context)?.apply {
            PlayerUICommonDialog(
                this,
                getStringById(contentView.context, R.string.a4q),
                getStringById(contentView.context, R.string.tb),
                getStringById(contentView.context, R.string.a2l),
                getStringById(contentView.context, R.string.ta),
                EmptyAction,
                {
                    // Confirming resumes playback, hides the gesture layer, stores 1 under
                    // sp_key_cur_guide_step and advances GuideManager by one step. It then
                    // re-enables clicks, hides the control view and reports skip_sure.
                    playerPresenter.start()
                    contentView.findViewById<View>(R.id.y9).visibility = View.GONE
                    PreferenceUtils.putInt("sp_key_cur_guide_step", 1)
                    GuideManager.advanceStep(
                        sessionTag,
                        contentView,
                        1
                    )
                    contentView.findViewById<PlayerTouchView>(R.id.cy)?.setCanClick(true)
                    (playerPresenter.controllerViews as? com.galrifen.pl.ui.controller.views.PlayerControlView)?.hide()
                    PublishHostLocator.getHostBuilder("new_user_guide")
                        .put("from", getPageSource())
                        .put("page", fromPage)
                        .put("act", "skip_sure")
                        .setMode(newUserGuideTimes)
                }
            ).show()
            // Sent when the dialog opens, separate from the skip_sure event sent on confirmation.
            PublishHostLocator.getHostBuilder("new_user_guide")
                .put("from", getPageSource())
                .put("page", "skip_tips")
                .setMode(newUserGuideTimes)
        }
    }

    // Shows the second child of each SVG view's parent in landscape and hides it in portrait.
    fun updateSvgVisibility(svgViewList: List<View>) {
        val isLand = !GuideManager.isPortrait()
        svgViewList.forEach { view ->
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).apply {
                    getChildAt(1).visibility = if (isLand) View.VISIBLE else View.GONE
                    getChildAt(0)
                }
            }
        }
    }
}
