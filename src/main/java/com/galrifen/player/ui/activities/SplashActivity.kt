/*
 * Splash screen whose layout and lifetime depend on the "from" string extra. initView reads that
 * extra, swaps which views are visible and, for the two exit cases, starts a spinning animation.
 * Each resume posts a delayed finish on the main looper and each pause removes it, unless the
 * value is "ad_break". The companion object keeps a weak stack of activities fed by
 * updateActivityQueue and a weak handle to the latest SplashActivity. When the stack returns to
 * the splash, that handle is used to schedule its finish, and leaving the splash cancels that
 * finish.
 */
package com.galrifen.player.ui.activities

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.didiglobal.booster.instrument.logInfo
import com.didiglobal.booster.instrument.sharedpreferences.io.show
import com.didiglobal.booster.instrument.sharedpreferences.io.gone
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseActivity
import java.lang.ref.WeakReference
import java.util.LinkedList

class SplashActivity : BaseActivity() {

    private var resume = false

    /**
     * Stays empty when the extra is missing; it decides both the visible views and the finish
     * delay.
     */
    private var from: String = ""

    override fun getToolbarContainer(): ViewGroup? {
        return null
    }

    /**
     * Ignores the passed animation ids and always uses R.anim.a6 and R.anim.a8.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.a6, R.anim.a8)
    }

    override fun getLayoutId(): Int {
        return R.layout.lc
    }

    override fun onTitleRightViewClick(v: View, menuId: Int) {

    }

    override fun initView() {
        intent?.run {
            from = getStringExtra("from") ?: ""
            logInfo("SplashActivity_TAG", "getStringExtra: $from")
            // "enter", an empty string or any other value leaves the inflated layout as it is,
            // with no spinner.
            when (from) {
                "enter" -> {
                }

                "exit_video" -> {
                    findViewById<ImageView>(R.id.ok).gone()
                    findViewById<ConstraintLayout>(R.id.al8).show()
                    findViewById<ImageView>(R.id.qz).show()
                    findViewById<ImageView>(R.id.ajy).show()
                    startLoading()
                }

                "exit_music" -> {
                    findViewById<ImageView>(R.id.ok).gone()
                    findViewById<ConstraintLayout>(R.id.al8).show()
                    findViewById<ImageView>(R.id.ak7).show()
                    findViewById<ImageView>(R.id.ak6).show()
                    startLoading()
                }

                "ad_break" -> {
                    findViewById<ImageView>(R.id.ok).gone()
                    findViewById<ConstraintLayout>(R.id.al_).show()
                }
            }
        }
    }

    private fun startLoading() {
        //开一个旋转动画
        val rotateAnimationView = findViewById<View>(R.id.ams)
        // Both pivots are 0.5 relative to the view itself, so it turns about its own center, one
        // full turn every 1500 ms, forever, at a steady speed.
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.duration = 1500
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimationView.startAnimation(rotateAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held weakly so the companion never keeps a finished activity in memory; a newer splash
        // replaces the older handle.
        instance = WeakReference(this)
    }

    private val finishTask = Runnable {
        finish()
    }

    private val finishHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * For "ad_break" the posted finish is kept, so a pause does not stop it.
     */
    fun cancelDelayFinishJob() {
        if (from != "ad_break") {
            finishHandler.removeCallbacks(finishTask)
        }
    }

    /**
     * For example, with from = "ad_break" the activity finishes 1100 ms after posting, and
     * otherwise after 500 ms.
     */
    fun delayFinish() {
        if (from == "ad_break") {
            finishHandler.postDelayed(finishTask, 1100)
        } else {
            finishHandler.postDelayed(finishTask, 500)
        }
    }

    /**
     * Together with onPause, the non-ad splash closes only after staying resumed for 500 ms
     * without a pause.
     */
    override fun onResume() {
        super.onResume()
        resume = true
        delayFinish()
    }

    override fun onPause() {
        super.onPause()
        resume = false
        cancelDelayFinishJob()
    }

    override fun onStop() {
        super.onStop()
        resume = false
    }

    companion object ActivityTracker {

        fun clearInstance() {
            instance?.get()?.finish()
            instance = null
        }

        val activityQueue = LinkedList<WeakReference<Activity>>()

        /**
         * last is read before the change. For example, with [Splash, Main], Main leaving pops
         * Main, Splash becomes last, and the splash's finish is scheduled. A new activity entering
         * over Splash instead cancels that finish. An activity that is already last is not added
         * twice, and a leaving activity that is not last is not removed.
         */
        fun updateActivityQueue(activity: Activity, enter: Boolean) {
            val last = activityQueue.lastOrNull()?.get()
            if (enter) {
                if (last != activity) {
                    activityQueue.add(WeakReference(activity))
                }
            } else {
                if (last == activity) {
                    activityQueue.removeLast()
                }
            }
            // Logs the stack by simple class name, with an empty name for any cleared reference.
            activityQueue.map { it.get()?.javaClass?.simpleName }
                .joinToString { it ?: "" }.let {
                    logInfo("SplashActivity_TAG", "change: $it")
                }
            if (!enter && activityQueue.lastOrNull()?.get() is SplashActivity) {
                instance?.get()?.delayFinish()
                return
            }
            if (enter && last is SplashActivity) {
                instance?.get()?.cancelDelayFinishJob()
            }
        }

        var instance: WeakReference<SplashActivity>? = null
    }
}
