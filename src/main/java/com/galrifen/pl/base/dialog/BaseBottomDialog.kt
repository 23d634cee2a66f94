/*
 * A base dialog that shows its content in a BottomSheetBehavior sheet inside a CoordinatorLayout,
 * with a full-screen window and a transparent status bar. Every setContentView overload goes
 * through wrapInBottomSheet. That method inflates the container, attaches the behavior and its
 * hide callback, styles the child with the subclass's color and corner radius, and sets up
 * outside-tap and accessibility dismiss. onStart then sizes the sheet from getHeight and picks its
 * first state. mCancelable is shared by the hide callback, the outside tap, the accessibility
 * dismiss and the behavior's hideable flag.
 */
package com.galrifen.pl.base.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.StatusBarUtils

abstract class BaseBottomDialog @JvmOverloads constructor(
    context: Context,
    mCancelable: Boolean = false,
    themeResId: Int = R.style.t_
) : BaseDialog(context, themeResId) {

    /**
     * Behavior of the sheet, set by wrapInBottomSheet; it stays null until a content view is set.
     */
    private var behavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Governs dismissal by swipe, outside tap and accessibility; the init block leaves it true.
     */
    var mCancelable = false
    private var canceledOnTouchOutside = false
    /**
     * Marks canceledOnTouchOutside as resolved, either by setCanceledOnTouchOutside or by the lazy
     * theme lookup.
     */
    private var canceledOnTouchOutsideSet = false
    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback

    init {
        this.mCancelable = mCancelable
        // Dragging the sheet to hidden, possible only while it is hideable, cancels the dialog.
        bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        }

        this.mCancelable = true
        // Requested in init, before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun wrapInBottomSheet(
        layoutResId: Int = 0,
        view: View? = null,
        params: ViewGroup.LayoutParams? = null
    ): View {
        // The coordinator and sheet ids must exist in this layout, or the casts below throw.
        val container = View.inflate(context, R.layout.bx, null) as FrameLayout
        val coordinator = container.findViewById(R.id.ge) as CoordinatorLayout
        val bottomSheet = coordinator.findViewById(R.id.hk) as FrameLayout

        var childView = view
        // A passed view wins over layoutResId; the layout is inflated only when no view is given.
        if (layoutResId != 0 && childView == null) {
            childView = layoutInflater.inflate(layoutResId, coordinator, false)
        }
        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior!!.setBottomSheetCallback(bottomSheetCallback)
        // The sheet can be swiped away only if the dialog is cancelable at wrap time;
        // setCancelable keeps this in step later.
        behavior!!.isHideable = mCancelable

        // Needs either a view or a nonzero layout id; with neither, this throws.
        val finalChildView = childView!!

        val backgroundColor = getBackgroundColor()
        val backgroundRoundRadius = getBackgroundRoundRadius()
        // Replaces the child's background with a rectangle in the subclass's color, rounded only
        // when the radius is nonzero.
        val contentBg = GradientDrawable().apply { setColor(backgroundColor); shape = GradientDrawable.RECTANGLE }
        if (backgroundRoundRadius != 0) {
            contentBg.cornerRadius = backgroundRoundRadius.toFloat()
        }
        finalChildView.background = contentBg

        // The size applies only when the child already has layout params; a bare view keeps the
        // defaults addView gives it.
        finalChildView.layoutParams?.width = getWidth()
        finalChildView.layoutParams?.height = getHeight()
        if (params == null) {
            bottomSheet.addView(finalChildView)
        } else {
            bottomSheet.addView(finalChildView, params)
        }
        // Taps outside the sheet cancel only when the dialog is cancelable, showing and allowed to
        // close on outside touch.
        val outside = coordinator.findViewById<View>(R.id.a78)
        outside.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mCancelable && isShowing && shouldWindowCloseOnTouchOutside())
                    cancel()
            }
        })
        ViewCompat.setAccessibilityDelegate(
            bottomSheet,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Accessibility services get a dismiss action only while the dialog is
                    // cancelable.
                    val z = if (mCancelable) {
                        info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS)
                        true
                    } else {
                        false
                    }
                    info.isDismissable = z
                }

                override fun performAccessibilityAction(host: View, action: Int, args: Bundle): Boolean {
                    if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && mCancelable) {
                        cancel()
                        return true
                    }
                    return super.performAccessibilityAction(host, action, args)
                }
            })


        // Consumes touches on the sheet itself, so they are not passed to views beneath it, such
        // as the outside view that cancels.
        bottomSheet.setOnTouchListener(TouchConsumer)
        return container
    }

    override fun initView(savedInstanceState: Bundle?) = Unit

    object TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?) = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Lollipop and later, the window draws behind a transparent status bar with full-screen
        // layout flags, then StatusBarUtils pads the decor view with no extra top offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                    val decorView = window.decorView
                    var systemUiVisibility = decorView.systemUiVisibility
                    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    window.decorView.systemUiVisibility = systemUiVisibility
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                val decorView = window.decorView as ViewGroup
                StatusBarUtils.setStatusBarPadding(decorView, topDiff = 0f)
            }
        }


        // A transparent decor and a match-parent window let the coordinator cover the whole screen
        // around the sheet.
        window?.decorView?.background = ColorDrawable(Color.TRANSPARENT)

        //Use full width and height layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        window?.setWindowAnimations(R.style.f2)
    }

    override fun onStart() {
        super.onStart()

        // A dialog shown again after being swiped hidden starts collapsed instead of hidden.
        if (behavior != null && behavior!!.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Without a content view there is no sheet, so sizing is skipped.
        val bottomSheet = delegate.findViewById<FrameLayout>(R.id.hk) ?: return
        val layoutParams = bottomSheet.layoutParams
        val coordinatorParams = layoutParams as CoordinatorLayout.LayoutParams
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // A positive height becomes the peek height; a non-positive one, such as WRAP_CONTENT
        // (-2), just expands the sheet.
        if (getHeight() > 0) {
            behavior.peekHeight = getHeight()
            if (canExpanded()) {
                // halfExpandedRatio must lie strictly between 0 and 1, so height must be smaller
                // than b.getScreenHeight(context). For example, 600 against 1200 gives 0.5.
                val ratio = getHeight().toFloat() / b.getScreenHeight(context)
                behavior.halfExpandedRatio = ratio
                behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                // Without half-expand, the sheet's height is fixed to getHeight and the sheet
                // opens fully expanded.
                coordinatorParams.height = getHeight()
                bottomSheet.layoutParams = coordinatorParams
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        } else {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Defaults to the full screen width.
     */
    override fun getWidth(): Int = b.getScreenWidth(context)
    override val shouldSetLayoutAfterShow: Boolean
        get() = false
    override fun getBackgroundRoundRadius(): Int = 0
    /**
     * Subclasses return true to open at the half-expanded ratio computed in onStart.
     */
    open fun canExpanded() = false

    /**
     * Final so that the hideable flag follows cancelability; the behavior is updated only when the
     * value changes.
     */
    final override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        if (this.mCancelable != flag) {
            this.mCancelable = flag
            if (behavior != null) {
                behavior!!.isHideable = flag
            }
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        // Turning outside-tap cancel on also makes the dialog cancelable, because the outside
        // listener checks mCancelable; turning it off leaves cancelability as it was.
        if (cancel && !mCancelable) {
            mCancelable = true
        }
        canceledOnTouchOutside = cancel
        canceledOnTouchOutsideSet = true
    }

    override fun setContentView(@LayoutRes layoutResId: Int) {
        super.setContentView(wrapInBottomSheet(layoutResId = layoutResId))
    }

    override fun setContentView(view: View) {
        super.setContentView(wrapInBottomSheet(view = view))
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(wrapInBottomSheet(view = view, params = params))
    }

    /**
     * A concrete dialog with layout id 0 and no view setup; BaseBottomDialogFragment subclasses it
     * and forwards its size and background getters.
     */
    open class DialogForFragment(context: Context) : BaseBottomDialog(context) {
        override fun getLayoutId(): Int {
            return 0
        }

        override fun initView(savedInstanceState: Bundle?) = Unit
    }

    /**
     * Reads the theme's windowCloseOnTouchOutside once, defaulting to true, unless
     * setCanceledOnTouchOutside has already chosen a value.
     */
    open fun shouldWindowCloseOnTouchOutside(): Boolean {
        if (!canceledOnTouchOutsideSet) {
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.windowCloseOnTouchOutside))
            canceledOnTouchOutside = attrs.getBoolean(0, true)
            attrs.recycle()
            canceledOnTouchOutsideSet = true
        }
        return canceledOnTouchOutside
    }
}
