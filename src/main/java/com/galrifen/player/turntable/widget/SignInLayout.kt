/*
 * Shows a seven-day sign-in strip where each day has a reward view and a day label, matched by
 * index with a fixed reward amount. The view lists are filled in onFinishInflate, so setSignIndex
 * and signWithAnimator only work after inflation. setSignIndex marks earlier days as signed and
 * then either highlights today and centres the animated button over its reward, or detaches and
 * stops the button. signWithAnimator then fades today's reward out, marks it signed, fades it back
 * in and hands the reward amount to the caller.
 */
package com.galrifen.player.turntable.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.SVGAnimationView

class SignInLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Reward amount per day, indexed like rewards and dayViews; for example, index 3 yields 80.
     */
    private val signReward = arrayListOf(50, 100, 150, 80, 100, 150, 200)

    /**
     * The seven entries line up by index with signReward and dayViews.
     */
    private lateinit var rewards: List<View>

    private lateinit var dayViews: List<TextView>

    override fun onFinishInflate() {
        super.onFinishInflate()
        rewards = listOf(
            findViewById<TextView>(R.id.a06),
            findViewById<TextView>(R.id.a07),
            findViewById<TextView>(R.id.a08),
            findViewById<TextView>(R.id.a09),
            findViewById<TextView>(R.id.a0_),
            findViewById<TextView>(R.id.a0a),
            findViewById<TextView>(R.id.a0b)
        )
        dayViews = listOf(
            findViewById(R.id.h4),
            findViewById(R.id.h5),
            findViewById(R.id.h6),
            findViewById(R.id.h7),
            findViewById(R.id.h8),
            findViewById(R.id.h9),
            findViewById(R.id.h_)
        )
    }

    fun setSignIndex(index: Int, disableClick: Boolean, clickSign: () -> Unit) {
        // Every day before index is drawn as signed. Index must lie within 0..6, or the list
        // lookups below throw.
        if (index > 0) {
            // 已签到
            for (i in 0 until index) {
                setSigned(rewards[i], dayViews[i])
            }
        }
        if (!disableClick) {
            // 当前签到
            setSigning(rewards[index], dayViews[index])
            findViewById<SVGAnimationView>(R.id.a2z).setOnSafeClickListener {
                clickSign()
            }
        } else {
            findViewById<SVGAnimationView>(R.id.a2z).setOnClickListener(null)
            findViewById<SVGAnimationView>(R.id.a2z).stopAnimation(true)
            rewards[index].setBackgroundResource(R.drawable.d6)
            dayViews[index].apply {
                isSelected = false
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    private fun setSigning(reward: View, dayView: TextView) {
        reward.background = null
        dayView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        dayView.isSelected = true
        // Posted so the rectangles are read after layout. The translation is reset first so that
        // the button is measured from its untranslated position.
        post {
            findViewById<SVGAnimationView>(R.id.a2z).translationX = 0f
            val vr1 = Rect()
            val vr2 = Rect()
            reward.getGlobalVisibleRect(vr1)
            findViewById<SVGAnimationView>(R.id.a2z).getGlobalVisibleRect(vr2)
            // An empty rectangle means the reward isn't visible, so the button stays unshifted and
            // no animation plays.
            if (!vr1.isEmpty) {
                val dx = vr1.left - vr2.left
                val dx2 = vr1.right - vr2.right
                // Averaging the left and right differences aligns the centres: reward 100..200 and
                // button 40..120 give (60 + 80) / 2 = 70.
                val toX = (dx + dx2) / 2f
                findViewById<SVGAnimationView>(R.id.a2z).translationX = toX
                findViewById<SVGAnimationView>(R.id.a2z).playFile("sign_in.svga")
            }
        }
    }

    /**
     * Disables the reward view and replaces the day text with a left compound drawable.
     */
    fun setSigned(view: View, dayView: TextView) {
        view.isEnabled = false
        dayView.text = ""
        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vs, 0, 0, 0)
    }

    fun signWithAnimator(index: Int, signFinish: (Int) -> Unit) {
        // An index with no view, label or amount returns without changing anything.
        val view = rewards.getOrNull(index) ?: return
        val dayView = dayViews.getOrNull(index) ?: return
        val reward = signReward.getOrNull(index) ?: return
        // The button's animation stops using its own clearsAfterStop setting, and the button is
        // disabled before the reward fades.
        findViewById<SVGAnimationView>(R.id.a2z).stopAnimation(findViewById<SVGAnimationView>(R.id.a2z).clearsAfterStop)
        findViewById<SVGAnimationView>(R.id.a2z).isEnabled = false
        ViewCompat.animate(view)
            .alpha(0f)
            .scaleX(0.80f)
            .scaleY(0.80f)
            .setDuration(150)
            .setUpdateListener {
                // The day label and the button fade in step with the reward's alpha.
                dayView.alpha = it.alpha
                findViewById<SVGAnimationView>(R.id.a2z).alpha = it.alpha
            }
            .withEndAction {
                // Once hidden, the reward gets its signed background and state and grows back over
                // 300 ms. Only after that does the caller receive the amount.
                view.setBackgroundResource(R.drawable.d6)
                setSigned(view, dayView)
                ViewCompat.animate(view)
                    .alpha(1f).scaleX(1f).scaleY(1f)
                    .setDuration(300)
                    .setUpdateListener {
                        dayView.alpha = it.alpha
                    }
                    .withEndAction {
                        signFinish(reward)
                    }
                    .start()

            }
            .start()
    }
}
