/*
 * Shows a dialog with a message, a progress bar with a percentage label, and two buttons wired
 * through ButtonClickListener with indexes 0 and 1. The caller pushes progress through
 * setProgress, which updates whichever of the views are found and always stores the value in
 * mCurrentProgress. initView reads that stored value, so the bar and label start from the last
 * progress that was set.
 */
package com.galrifen.player.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.skin.content.res.SkinResources

class PluginDownloadDialog(context: Context, private val contentText: String) :
    BaseDialog(context) {

    private var mCurrentProgress = 0
    override fun getLayoutId(): Int = R.layout.de

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // Neither back presses nor outside touches dismiss this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.abn).text = contentText
        // The track color depends on the skin's dark mode, while the fill always uses the skin's
        // accent color.
        val trackColor = if (SkinManager.isDarkMode()) {
            Color.parseColor("#88d6d6d6")
        } else {
            Color.parseColor("#44FFFFFF")
        }
        val progressBarDrawable = DrawableUtils.createProgressDrawable(
            trackColor, 0, 0, 0,
            SkinResources.getColor(context, R.color.colorAccent), 0,
        )

        findViewById<ProgressBar>(R.id.yx).apply {
            progressDrawable = progressBarDrawable
            // With max at 100, the progress value reads directly as a percentage: setProgress(42)
            // fills the bar to 42 of 100 and shows "42%".
            max = 100
            progress = mCurrentProgress
        }
        findViewById<TextView>(R.id.aai)?.apply {
            text = mCurrentProgress.toString() + "%"
        }
        findViewById<TextView>(R.id.aad).apply {
            text = context.getString(R.string.wc)
        }
        findViewById<TextView>(R.id.aad).setOnClickListener(ButtonClickListener(0, this))

        findViewById<TextView>(R.id.a_u).apply {
            text = context.getString(R.string.ej)
        }
        findViewById<TextView>(R.id.a_u).setOnClickListener(ButtonClickListener(1, this))
    }

    var positiveClickCallback: ((Dialog) -> Unit)? = null
    var negativeClickCallback: ((Dialog) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    fun setProgress(progress: Int) {
        // The null-safe lookups skip any view that is not found, but the value is still stored
        // below.
        findViewById<ProgressBar>(R.id.yx)?.apply {
            this.progress = progress
        }
        findViewById<TextView>(R.id.aai)?.apply {
            text = progress.toString() + "%"
        }
        mCurrentProgress = progress
    }
}
