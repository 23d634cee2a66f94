/*
 * Hosts a BaseDialog inside a DialogFragment. onCreateDialog takes getCustomDialog() or else
 * builds a DialogForFragment whose look, size and DialogManager flag forward to this fragment's
 * getters. onCreateView inflates getLayoutId(), and onActivityCreated then runs initView, initData
 * and initEvent when a view exists. useEventBus() ties EventBus registration to onCreate and
 * onDestroy.
 */
package com.galrifen.pl.base.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment() {

    var mContentView: View? = null
    /**
     * Set in onCreateDialog; subclasses read it to reach the dialog.
     */
    var mDialog: Dialog? = null
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    var TAG: String = javaClass.simpleName

    abstract fun initView(savedInstanceState: Bundle?)

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun getWindowAnimStyleId() = R.style.tb

    open fun getDialogStyleResId(): Int {
        return R.style.t_
    }

    /**
     * 背景色
     */
    open fun getBackgroundColor(): Int {
        return SkinResources.getColor(context, R.color.secondPageBackgroundColor)
    }

    open fun getBackgroundRoundRadius(): Int {
        // requireContext() throws IllegalStateException if the fragment is not attached when the
        // dialog asks.
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(requireContext(), 4.0f)
    }

    open fun getWidth(): Int {
        return requireContext().resources.getDimensionPixelSize(R.dimen.qh)
    }

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Forwarded to the default dialog's needAddToDialogManager; a custom dialog ignores it.
     */
    open fun getNeedAddToDialogManager(): Boolean {
        return true
    }

    /**
     * Runs after onCreateView, so a null mContentView (layout id 0) skips the hooks; the default
     * dialog's own onStart skips them as well.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mContentView != null) {
            initView(savedInstanceState)
            initData(savedInstanceState)
            initEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check keeps a second onCreate from registering twice, which EventBus
        // rejects.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * A non-null result is used as is, so none of this fragment's getters shape it.
     */
    open fun getCustomDialog(): Dialog? {
        return null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = getCustomDialog()
        if (mDialog == null) {
            // requireActivity() throws if the fragment is not attached. The anonymous dialog keeps
            // layout id 0, so its content comes from onCreateView.
            mDialog = object : BaseDialog.DialogForFragment(requireActivity(), getDialogStyleResId()) {
                override fun getBackgroundColor(): Int = this@BaseDialogFragment.getBackgroundColor()

                override fun getBackgroundRoundRadius(): Int = this@BaseDialogFragment.getBackgroundRoundRadius()

                override fun getWindowAnimStyleId(): Int = this@BaseDialogFragment.getWindowAnimStyleId()

                override fun getWidth(): Int = this@BaseDialogFragment.getWidth()

                override fun getHeight(): Int = this@BaseDialogFragment.getHeight()

                override val needAddToDialogManager: Boolean
                    get() = this@BaseDialogFragment.getNeedAddToDialogManager()
            }
        }
        return mDialog!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        mContentView = super.onCreateView(inflater, container, savedInstanceState)
        if (mContentView == null) {
            mContentView = super.onCreateView(inflater, container, savedInstanceState)
            // Layout id 0 leaves the view null, so there is no content view and no init hooks.
            if (getLayoutId() != 0) {
                mContentView = inflater.inflate(getLayoutId(), container, false)
            }
        }
        return mContentView
    }

    /**
     * 是都使用EventBus
     */
    open fun useEventBus(): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if useEventBus() still returns true.
        if (useEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun initEvent() {
    }

    open fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * The listener runs after DialogFragment's own dismiss handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (null != mOnDismissListener) {
            mOnDismissListener?.onDismiss(dialog)
        }
    }

    /**
     * Holds one listener only: a new one replaces the old, and null clears it.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = listener
    }

}
