/*
 * Gives dialog subclasses a shared look and lifecycle on top of AppCompatDialog. onCreate applies
 * the animation, a GradientDrawable background and the navigation bar color, then inflates
 * getLayoutId(). onStart then passes the saved bundle to initView, initData and initEvent, in that
 * order. show() registers the dialog with DialogManager and resizes it. dismiss() removes it again
 * unless customDismiss was used, then shows any pendingDialog.
 */
package com.galrifen.pl.base.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

abstract class BaseDialog @JvmOverloads constructor(context: Context,
                          themeResId: Int = R.style.t_,
                          var priority: Int = 0) :
    AppCompatDialog(context, themeResId) {

    var mContentView: View? = null
    /**
     * Kept from onCreate because onStart gets no bundle but still passes it to initView and
     * initData.
     */
    private var mSavedInstanceState: Bundle? = null

    /**
     * When true, show() sets the window to getWidth() by getHeight() once it is shown; false keeps
     * the size that the theme and content give.
     */
    open val shouldSetLayoutAfterShow = true
    /**
     * In dismiss(), false keeps the dialog in DialogManager.dialogs.
     */
    open val needAddToDialogManager = true
    /**
     * Shown by dismiss() right after this dialog closes; it is not cleared afterwards.
     */
    var pendingDialog: BaseDialog? = null

    abstract fun initView(savedInstanceState: Bundle?)

    // The subclasses read their views as non-null, as AppCompatDialog.findViewById was typed when they were written; a view
    // that is not there still comes back null, as the platform returns it (the nullable bound adds no null check).
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T

    @LayoutRes
    abstract fun getLayoutId(): Int

    init {
        setCanceledOnTouchOutside(true)
    }

    open fun getWindowAnimStyleId() = R.style.tb

    /**
     * 背景色
     */
    open fun getBackgroundColor(): Int {
        return SkinResources.getColor(context, R.color.secondPageBackgroundColor)
    }

    /**
     * 背景圆角
     */
    open fun getBackgroundRoundRadius(): Int {
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f)
    }

    open fun getWidth(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.qh)
    }

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * 设置导航栏的颜色，区分夜间和白天模式
     */
    private fun initNavigationBarColorIfNeed() {
        // Dark skin gets a black bar with the light-bar flag cleared (AND with its inverse);
        // otherwise a white bar with the flag set (OR). This keeps bar icons in contrast and
        // leaves other systemUiVisibility bits alone; the flag needs API 26.
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isDarkSkin()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
            window!!.navigationBarColor = Color.BLACK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window!!.decorView.systemUiVisibility =
                    window!!.decorView.systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
            window!!.navigationBarColor = Color.WHITE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window!!.decorView.systemUiVisibility =
                    window!!.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        var style = getWindowAnimStyleId()
        window?.setWindowAnimations(style)
        window?.decorView?.let {
            var bgColor = getBackgroundColor()
            var bgRoundRadius = getBackgroundRoundRadius()
            val drawable: GradientDrawable = GradientDrawable().apply { setColor(bgColor); shape = GradientDrawable.RECTANGLE }
            // A radius of 0 skips cornerRadius, which leaves square corners.
            if (bgRoundRadius != 0) {
                drawable.cornerRadius = bgRoundRadius.toFloat()
            }
            it.background = drawable
        }
        initNavigationBarColorIfNeed()
        // Layout id 0 sets no content here and also makes onStart skip the init hooks;
        // DialogForFragment relies on both.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
    }

    private var needRemoveFromManager = true

    /**
     * Dismisses but keeps the dialog in DialogManager.dialogs. dismiss() resets the flag, but the
     * early return for a finishing activity leaves it false.
     */
    fun customDismiss() {
        needRemoveFromManager = false
        dismiss()
    }

    override fun dismiss() {
        val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)
        // With a finishing or destroyed host activity nothing happens: no dismiss, no removal and
        // no pendingDialog.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
            return
        }

        // An exception from super.dismiss() is logged and skips both removal and pendingDialog.
        try {
            super.dismiss()
            com.didiglobal.booster.instrument.c.logDebug(javaClass.simpleName, "dismiss")

            if (needRemoveFromManager && needAddToDialogManager) {
                DialogManager.getInstance().dialogs.remove(this)
            } else {
                needRemoveFromManager = true
            }

            pendingDialog?.show()

        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError("BaseDialog", e.message, e)
        }

    }

    /**
     * Runs on every show, so the init hooks run again each time the dialog reappears.
     */
    override fun onStart() {
        super.onStart()
        if (getLayoutId() != 0) {
            initView(mSavedInstanceState)
            initData(mSavedInstanceState)
            initEvent()
        }
    }

    /**
     * If super.show() throws one of the caught types, registration and resizing are skipped.
     */
    override fun show() {
        try {
            super.show()
            com.didiglobal.booster.instrument.c.logDebug(javaClass.simpleName, "show")
            DialogManager.getInstance().addDialog(this)

            if (shouldSetLayoutAfterShow) {
                window!!.setLayout(getWidth(), getHeight())
            }
        } catch (ex: WindowManager.BadTokenException) {
            com.didiglobal.booster.instrument.c.logError("BaseDialog", ex.message, ex)
        } catch (ex: IllegalArgumentException) {
            com.didiglobal.booster.instrument.c.logError("BaseDialog", ex.message, ex)
        } catch (ex: IllegalStateException) {
            com.didiglobal.booster.instrument.c.logError("BaseDialog", ex.message, ex)
        }

    }

    open fun initEvent() {
    }

    open fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * Layout id 0 leaves the content and the init hooks to a DialogFragment such as
     * BaseDialogFragment.
     */
    open class DialogForFragment(context: Context, theme: Int) :
        BaseDialog(context, theme) {
        override fun getLayoutId(): Int = 0
        override fun initView(savedInstanceState: Bundle?) {}
    }

    companion object
}
