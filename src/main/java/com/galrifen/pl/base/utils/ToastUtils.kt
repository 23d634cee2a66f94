package com.galrifen.pl.base.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galrifen.bs.AppGlobals

/** Shows toasts on the main thread from any thread, with the application context. */
object ToastUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    val mContext: Context get() = AppGlobals.getContext()

    @JvmStatic
    @JvmOverloads
    fun showToastWithDuration(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        if (message.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(mContext, message, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else handler.post(show)
    }

    @JvmStatic fun showToast(message: CharSequence?) = showToastWithDuration(message)
    @JvmStatic fun showToast(resId: Int) = showResToast(resId)
    @JvmStatic fun showResToast(resId: Int) = showToastWithDuration(mContext.getString(resId))
    @JvmStatic fun show(message: CharSequence?) = showToastWithDuration(message)
    @JvmStatic fun show(resId: Int) = showResToast(resId)
    @JvmStatic fun showText(message: CharSequence?) = showToastWithDuration(message)
    @JvmStatic fun showShort(message: CharSequence?) = showToastWithDuration(message)
    @JvmStatic fun toastShort(resId: Int) = showResToast(resId)
    @JvmStatic fun showLong(message: CharSequence?) = showToastWithDuration(message, Toast.LENGTH_LONG)
    @JvmStatic fun showLongToast(message: CharSequence?) = showToastWithDuration(message, Toast.LENGTH_LONG)
    @JvmStatic fun showToastDetailed(message: CharSequence?) = showToastWithDuration(message)
    @JvmStatic fun showToastWithStyle(message: CharSequence?) = showToastWithDuration(message)

    /** Shows [message] for [duration] (0 short, 1 long); [priority] is not used. */
    @JvmStatic fun showToastWithPriority(message: CharSequence?, duration: Int, priority: Int) =
        showToastWithDuration(message, duration)
}
