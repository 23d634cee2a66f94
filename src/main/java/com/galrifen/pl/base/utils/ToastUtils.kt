package com.galrifen.pl.base.utils

import android.content.Context
import android.widget.Toast
import com.galrifen.bs.CommonEnv

/**
 * Toasts on the application context; string resources are resolved there too.
 */
object ToastUtils {
    @JvmStatic
    val mContext: Context
        get() = CommonEnv.getContext()

    @JvmStatic
    fun showToastWithDuration(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(mContext, text, duration).show()
    }

    // priority is only carried along by callers; the toast shows with the given duration.
    @JvmStatic
    fun showToastWithPriority(text: CharSequence?, duration: Int, priority: Int) = showToastWithDuration(text, duration)

    @JvmStatic
    fun showToast(text: CharSequence?) = showToastWithDuration(text)

    @JvmStatic
    fun showToast(resId: Int) = showToast(mContext.getString(resId))

    @JvmStatic
    fun show(text: CharSequence?) = showToast(text)

    @JvmStatic
    fun show(resId: Int) = showToast(resId)

    @JvmStatic
    fun showResToast(resId: Int) = showToast(resId)

    @JvmStatic
    fun showShort(text: CharSequence?) = showToast(text)

    @JvmStatic
    fun showText(text: CharSequence?) = showToast(text)

    @JvmStatic
    fun showLong(text: CharSequence?) = showToastWithDuration(text, Toast.LENGTH_LONG)
}
