/*
 * Shows a loading, empty or error placeholder in place of a target view and switches between them
 * by visibility. Callers set the public fields (messages, icons, showAction, click listener) and
 * then call showEmpty, showError or showContent. Each of these records the old state and runs
 * updateView, which reads the fields again on every run. On the first state change, updateView
 * inflates the progress, empty and error views once, stacks them in one transparent FrameLayout
 * and appends that container to the target's parent. It then shows or hides the container's
 * children and the target for the new state.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.VideoPlayerApplication
import com.galrifen.skin.content.res.SkinResources

class PlaceholderStateView(
    private val context: Context,
    val targetView: View?) {

    companion object {
        const val VIEW_STATE_EMPTY = 1
        const val VIEW_STATE_ERROR = 2
        const val VIEW_STATE_NO_NETWORK = 3
        const val VIEW_STATE_CONTENT = 4
    }

    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var progressView: View? = null
    private var contentView: View? = null
    private var emptyView: ViewGroup? = null
    private var errorView: ViewGroup? = null

    private var container: FrameLayout? = null

    private var emptyIcon: ImageView? = null
    private var errorIcon: ImageView? = null

    private var emptyText: TextView? = null
    private var emptyActionText: TextView? = null

    private var errorText: TextView? = null
    private var errorActionText: TextView? = null
    private var errorDivider: View? = null

    private var attached: Boolean = false
    private var clickListener: View.OnClickListener? = null

    /**
     * Both start as CONTENT, so showContent as the first call returns early and inflates nothing
     * until another state is requested.
     */
    var state = VIEW_STATE_CONTENT
    var previousState = VIEW_STATE_CONTENT

    /**
     * Zero means no icon: the empty icon is hidden, while the error view keeps whatever icon it
     * already shows.
     */
    @DrawableRes
    var emptyIconRes: Int = 0
    @DrawableRes
    var errorIconRes: Int = 0
    /**
     * Extra spacing added to the empty text's lines, with the multiplier fixed at 1.
     */
    var lineSpacing = 6.0f

    var emptyMessage: String? = null
    var errorMessage: String? = null
    var actionMessage: String? = null

    var showAction = false

    private var hideTarget = false

    /**
     * 更新状态
     */
    fun updateView() {
        // Property changes between two calls into the same state are not applied; for example,
        // showEmpty, then setEmptyText, then showEmpty again leaves the old text, because state
        // and previousState are both EMPTY.
        if (state == previousState) return

        // Each placeholder is inflated with no parent and only once, then reused, while its text
        // and icon are rewritten on every update that gets past the early return.
        if (progressView == null) {
            progressView = inflater.inflate(R.layout.bv, null)
        }

        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.bt, null) as ViewGroup
            emptyView!!.id = ViewCompat.generateViewId()
            emptyIcon = emptyView!!.findViewById(R.id.re)
            emptyText = emptyView!!.findViewById(R.id.acj)
            emptyActionText = emptyView!!.findViewById(R.id.dr)
            // The listener is attached here only if it was set before inflation; setClickListener
            // handles the case where it is set afterwards.
            if (clickListener != null) {
                emptyIcon!!.setOnClickListener(clickListener)
                emptyText!!.setOnClickListener(clickListener)
            }
        }

        if (this.emptyIconRes != 0) {
            emptyIcon!!.visibility = View.VISIBLE
            emptyIcon!!.setImageResource(emptyIconRes)
        } else {
            emptyIcon!!.visibility = View.GONE
        }

        emptyText!!.text = emptyMessage
        emptyText!!.setLineSpacing(lineSpacing, 1f)

        emptyActionText!!.text = actionMessage

        // The action button takes the same listener as the icon and text, which may still be null
        // at this point.
        if (showAction) {
            emptyActionText!!.visibility = View.VISIBLE
            emptyActionText!!.setOnClickListener(clickListener)
            val radius = b.dpToPx(context, 4F)
            ViewCompat.setElevation(emptyActionText!!, b.dpToPx(VideoPlayerApplication.instance!!, 2F).toFloat())
            // Ripple background in the skin's primary colour, with its corner radius converted
            // from 4dp.
            emptyActionText!!.background = DrawableUtils.createRippleBackground(
                    radius,
                    SkinResources.getColor(VideoPlayerApplication.instance, R.color.colorPrimary),
                    0, 0, 0, 28
            )
        } else {
            emptyActionText!!.visibility = View.GONE
        }

        if (errorView == null) {
            errorView = inflater.inflate(R.layout.bu, null) as ViewGroup
            errorView!!.id = ViewCompat.generateViewId()
            errorIcon = errorView!!.findViewById(R.id.rf)
            errorText = errorView!!.findViewById(R.id.acf)
            errorDivider = errorView!!.findViewById(R.id.dt)
            errorActionText = errorView!!.findViewById(R.id.ds)
        }
        // A zero icon or an empty message leaves the error view's previous content in place rather
        // than clearing it.
        if (errorIconRes != 0)
            errorIcon!!.setImageResource(errorIconRes)

        if (!TextUtils.isEmpty(errorMessage))
            errorText!!.text = errorMessage

        // The error action text and its drawables are cleared, and the divider hidden, on every
        // update.
        errorActionText!!.text = null
        errorActionText!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        errorDivider!!.visibility = View.GONE

        // The container is built once, and its children are added in a fixed order (progress, then
        // content or empty, then error), so later children draw over earlier ones.
        if (!attached) {
            container = FrameLayout(context)
            ViewCompat.setNestedScrollingEnabled(container!!, true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                container!!.apply {
                    @Suppress("ClickableViewAccessibility")
                    setOnTouchListener(NestedScrollTouchListener())
                }
            }
            container!!.id = ViewCompat.generateViewId()

            val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            params.topMargin = 0
            params.gravity = Gravity.CENTER
            container!!.setBackgroundColor(Color.TRANSPARENT)
            container!!.layoutParams = params

            if (progressView != null)
                container!!.addView(progressView)

            if (contentView != null)
                container!!.addView(contentView)
            else if (emptyView != null)
                container!!.addView(emptyView)

            if (errorView != null)
                container!!.addView(errorView)

            attached = true

            // The target must already have a ViewGroup parent at the first update, otherwise this
            // cast throws; the container is appended as that parent's last child.
            if (targetView != null) {
                val parent = targetView.parent as ViewGroup
                parent.addView(container)
            }
        }

        // Without a target the views are built and attached to the container, but no visibility is
        // switched.
        targetView ?: return
        when {
            // Progress is shown and the content or empty view and the error view are hidden; the
            // target is hidden only when showEmpty was passed true, otherwise it is left as it is.
            state == VIEW_STATE_EMPTY -> {

                // 显示loading
                container?.visibility = View.VISIBLE
                if (hideTarget)
                    targetView.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
                setContentVisibility(false)
                errorView?.visibility = View.GONE

            }
            // The content or empty view is shown without progress or the error view, and the
            // target becomes INVISIBLE, so it keeps its layout space.
            state == VIEW_STATE_ERROR -> {

                // 错误的时候显示错误信息
                container?.visibility = View.VISIBLE
                progressView?.visibility = View.GONE
                setContentVisibility(true)
                errorView?.visibility = View.GONE
                targetView.visibility = View.INVISIBLE

            }
            // No show method sets this state; it is reached by assigning state and calling
            // updateView, and the target's visibility is left unchanged.
            state == VIEW_STATE_NO_NETWORK -> {

                // 显示错误页面
                container?.visibility = View.VISIBLE
                progressView?.visibility = View.GONE
                setContentVisibility(false)
                errorView?.visibility = View.VISIBLE

            }
            // The whole container is hidden, and its children keep whatever visibility they had
            // for the next state.
            state == VIEW_STATE_CONTENT -> {
                // 内容的时候显示content
                container?.visibility = View.GONE
                targetView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Also updates views that are already inflated, and returns this so calls can be chained.
     */
    fun setClickListener(emptyClickListener: View.OnClickListener): PlaceholderStateView {
        clickListener = emptyClickListener
        emptyIcon?.setOnClickListener(emptyClickListener)
        emptyText?.setOnClickListener(emptyClickListener)
        return this
    }

    /**
     * Has an effect only after the empty view is inflated, and only if its root is a LinearLayout.
     */
    fun centerContent() {
        (emptyView as? LinearLayout)?.apply {
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Every show method saves the current state as previousState before replacing it, which is
     * what updateView's early-return check compares.
     */
    fun showContent() {
        previousState = state
        state = VIEW_STATE_CONTENT
        updateView()
    }

    fun showError() {
        previousState = state
        state = VIEW_STATE_ERROR
        updateView()
    }

    /**
     * Hides the spinner without changing state; the next update that runs into EMPTY shows it
     * again.
     */
    fun hideProgress() {
        progressView?.visibility = View.GONE
    }

    fun showEmpty(hideTarget: Boolean = false) {
        this.hideTarget = hideTarget
        previousState = state
        state = VIEW_STATE_EMPTY
        updateView()
    }

    fun setEmptyText(emptyStr: String): PlaceholderStateView {
        this.emptyMessage = emptyStr
        return this
    }

    fun setContentVisibility(visible: Boolean) {
        // Acts on contentView when one is set, otherwise on emptyView, and does nothing if neither
        // exists.
        val view: View = contentView ?: emptyView ?: return
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
