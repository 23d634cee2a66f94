/*
 * Binds an already inflated dialog layout to one H5 game: its name, a banner that is
 * center-cropped with rounded corners, and one of two layouts chosen by mode. Clicks either
 * dismiss the dialog and fire onExit or onDoubleReward, or launch tryShowRewardVideo on the main
 * dispatcher and keep its job in loadJob. The callbacks are read only when a click happens, so
 * they can be set after construction.
 */
package com.galrifen.player.coins.dialog

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.bean.H5GameInfo
import com.galrifen.player.coins.util.CoinsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GameBeforeDialogView(
    val container: View,
    private val mode: Int,
    private val info: H5GameInfo,
    private val reward: String,
) {
    /**
     * Each R.id.alf click replaces this with a new job; tryShowRewardVideo sets it back to null.
     */
    var loadJob: Job? = null
    var animator: Animator? = null
    private val context = container.context

    var onExit: (() -> Unit)? = null
    var onDoubleReward: (() -> Unit)? = null
    var onRewardSuccess: (() -> Unit)? = null

    init {
        // swallow touches so they don't reach the views below
        container.setOnTouchListener { _, _ -> true }

        val title = container.findViewById<TextView>(R.id.aco)
        title.text = info.name

        val radius = context.resources.getDimension(R.dimen.a02).toInt()
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image;
        // radius is the dimension in pixels, truncated to Int.
        val transformation = MultiTransformation(
            CenterCrop(),
            RoundedCorners(radius)
        )

        Glide.with(context).load(info.banner).transform(transformation).into(
            container.findViewById<AppCompatImageView>(
                R.id.akz,
            )
        )

        // Mode 0 keeps the layout defaults and only puts "-1" into R.id.at9. Any other mode hides
        // alj and alo, shows alk and akx, and shows reward in at9. It also reports a coin get
        // action as soon as the view is built, not on a click.
        if (mode == 0) {
            val button = container.findViewById<TextView>(R.id.at9)
            button.text = "-1"
        } else {
            container.findViewById<FrameLayout>(R.id.alj).visibility = View.GONE
            container.findViewById<FrameLayout>(R.id.alo).visibility = View.GONE
            container.findViewById<LinearLayout>(R.id.alk).visibility = View.VISIBLE
            container.findViewById<ImageView>(R.id.akx).visibility = View.VISIBLE
            container.findViewById<TextView>(R.id.ato).setText(R.string.a8k)
            container.findViewById<AppCompatImageView>(R.id.ajk)
                .setImageResource(R.drawable.a0h)
            container.findViewById<TextView>(R.id.at9).text = reward

            CoinsUtils.reportCoinsAction(
                "object" to "coin_action",
                "act" to "get",
                "page" to "h5_game_exit_dialog",
            )
        }

        val actionTitle = container.findViewById<TextView>(R.id.atd)
        actionTitle.setOnSafeClickListener {
            dismiss()
            onExit?.invoke()
        }

        container.findViewById<LinearLayout>(R.id.alf).setOnSafeClickListener {
            // GlobalScope is bound to no lifecycle, so in this code only dismiss cancels this job.
            loadJob = GlobalScope.launch(Dispatchers.Main) {
                tryShowRewardVideo()
            }
        }

        // In non-zero modes this view is set GONE above, so it takes no clicks.
        container.findViewById<FrameLayout>(R.id.alo).setOnSafeClickListener {
            dismiss()
            onDoubleReward?.invoke()
        }

        container.findViewById<ImageView>(R.id.akx).setOnSafeClickListener { dismiss() }
    }

    /**
     * Fires no callback; calling it again only repeats the null-checked cancels.
     */
    fun dismiss() {
        container.visibility = View.GONE
        loadJob?.cancel()
        animator?.cancel()
    }
}
