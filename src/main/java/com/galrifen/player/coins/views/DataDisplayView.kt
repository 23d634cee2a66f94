/*
 * Panel that shows two live counts from `CoinManager` and opens a reward dialog when either of two
 * areas is tapped. The counts animate from the value currently shown. `bindData` must run before
 * any tap, because both click handlers read the lateinit `fragment`; a tap before that throws
 * `UninitializedPropertyAccessException`.
 */
package com.galrifen.player.coins.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.dialog.CollectRewardDialog
import com.galrifen.player.coins.manager.CoinManager

class DataDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var fragment: Fragment
    private val coinsValue = 100
    private val vitalityValue = 5

    fun bindData(fragment: Fragment, owner: LifecycleOwner) {
        this.fragment = fragment
        // The pair's first value goes to one text view and its second to the other, on every
        // emission while `owner` is active.
        CoinManager.getCoinsLiveData().observe(owner) { pair ->
            animateNumber(findViewById<TextView>(R.id.atj), pair.first)
            animateNumber(findViewById<TextView>(R.id.at7), pair.second)
        }
    }

    /**
     * The start value is parsed from the current text. For example, "80" with a target of 100
     * counts up over 400 ms, while empty text, non-numeric text or an equal value sets the text at
     * once.
     */
    fun animateNumber(view: TextView, targetValue: Int) {
        val startValue = view.text.toString().toIntOrNull()
        val needNumberAnim = startValue?.let {
            // 只有当数值不同时才执行动画
            if (it != targetValue) it else null
        }

        if (needNumberAnim != null) {
            ValueAnimator.ofInt(needNumberAnim, targetValue).apply {
                addUpdateListener { animator ->
                    view.text = animator.animatedValue.toString()
                }
                duration = 400L
                start()
            }
        } else {
            view.text = targetValue.toString()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.nx, this)
        findViewById<ConstraintLayout>(R.id.ali).setOnSafeClickListener {
            // The two areas open the dialog with fixed amounts: 5 for vitality and 100 for coins.
            CollectRewardDialog(context).setVitalityValue(
                fragment, vitalityValue
            ).show()
        }
        findViewById<ConstraintLayout>(R.id.alc).setOnSafeClickListener {
            CollectRewardDialog(context).setCoinsValue(
                fragment, coinsValue
            ).show()
        }
    }
}
