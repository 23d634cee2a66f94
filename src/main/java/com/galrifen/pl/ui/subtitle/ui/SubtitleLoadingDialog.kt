/*
 * Compact loading dialog with a status line and a `SubtitleLoadingView`, stepped through search,
 * downloading and success states by `updateState`. Texts come from `setContentText`, and any blank
 * ones are filled with resource strings in `initView`. If `updateState` is called before the views
 * exist, it only records the state, and `initView` replays it once the layout is in place. On
 * success the view switches to animation state 0, and its callbacks fade the text, shrink the
 * container to a fixed height, and dismiss the dialog when the end animation finishes.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.loadingstate.SubtitleLoadingView
import com.galrifen.pl.base.dialog.BaseDialog

class SubtitleLoadingDialog(context: Context) : BaseDialog(context) {
    /**
     * Remembered so that a state set before the views exist can be applied by `initView`.
     */
    private var curState = STATE_SEARCH
    private var searchText = ""
    private var downloadingText = ""
    private var successText = ""

    companion object {
        const val STATE_SEARCH = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_SUCCESSFUL = 2
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int {
        return R.layout.k2
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#E6404040")
    }

    override fun getBackgroundRoundRadius(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.a02)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initData()
        updateState(curState)
        setCanceledOnTouchOutside(false)
    }

    private fun initData() {
        // Blank checks let `setContentText` defaults of "" fall back to resources; e.g.
        // `setContentText(searchText = "x")` keeps "x" and loads the other two from resources.
        if (searchText.isBlank()) {
            searchText = context.resources.getString(R.string.t8)
        }
        if (downloadingText.isBlank()) {
            downloadingText = context.resources.getString(R.string.sj)
        }
        if (successText.isBlank()) {
            successText = context.resources.getString(R.string.tg)
        }
    }

    private fun searchState() {
        findViewById<TextView>(R.id.ab8).text = searchText
        // Searching and downloading share animation state 1 and differ only in text.
        findViewById<SubtitleLoadingView>(R.id.a3y).setAnimationState(1)
    }

    private fun downloadingState() {
        findViewById<TextView>(R.id.ab8).text = downloadingText
        findViewById<SubtitleLoadingView>(R.id.a3y).setAnimationState(1)
    }

    private fun successful() {
        val tvState = findViewById<TextView>(R.id.ab8)
        val loadingView = findViewById<SubtitleLoadingView>(R.id.a3y)
        tvState.text = successText
        loadingView.setAnimationState(0)
        // The dialog closes itself once the loading view reports its end animation; callers need
        // not dismiss it.
        loadingView.onFinishEndAnimatorListener = {
            dismiss()
        }
        // Fades the text out over 400 ms, then back in after a 400 ms delay, re-applying
        // `successText` when the fade-in starts.
        loadingView.onFinishStartAnimatorListener = {
            tvState.animate().alpha(0f).setDuration(400L).start()
            tvState.animate().alpha(1f).setStartDelay(400).setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    tvState.text = successText
                }
            }).setDuration(400L).start()
            val llDialogParent = findViewById<LinearLayout>(R.id.t2)
            val va =
                ValueAnimator.ofInt(llDialogParent.height, context.resources.getDimensionPixelSize(R.dimen.mn))
            va.duration = 500
            //注册动画更新监听
            va.addUpdateListener {
                // Each frame writes the interpolated height back through `layoutParams`, animating
                // from the current measured height down to `R.dimen.mn` over 500 ms.
                val currentValue = it.animatedValue as Int
                val layoutParams = llDialogParent.layoutParams
                layoutParams.height = currentValue
                llDialogParent.layoutParams = layoutParams
            }
            va.start()
        }
    }

    fun addSubtitleLoadingCancelListener(listener: DialogInterface.OnCancelListener?): SubtitleLoadingDialog {
        // `initView` calls `setCanceledOnTouchOutside(false)`, so if it runs after this call,
        // outside-touch cancelling is turned off again.
        setCanceledOnTouchOutside(true)
        setOnCancelListener{
            listener?.onCancel(it)
        }
        // Returns the dialog so that calls can be chained.
        return this
    }

    fun setContentText(
        searchText: String = "",
        downloadingText: String = "",
        successText: String = ""
    ) {
        // Texts are only read when a state is applied, so changes made after the views are shown
        // appear on the next `updateState`.
        this.searchText = searchText
        this.downloadingText = downloadingText
        this.successText = successText
    }

    fun updateState(curState: Int) {
        this.curState = curState
        // Before the content view exists, the state is only stored and the method returns.
        if (findViewById<TextView>(R.id.ab8) == null || findViewById<SubtitleLoadingView>(R.id.a3y) == null){
            return
        }

        // Values other than the three constants are stored but change nothing on screen.
        when (curState) {
            STATE_SEARCH -> {
                searchState()
            }
            STATE_DOWNLOADING -> {
                downloadingState()
            }
            STATE_SUCCESSFUL -> {
                successful()
            }
        }
    }


}
