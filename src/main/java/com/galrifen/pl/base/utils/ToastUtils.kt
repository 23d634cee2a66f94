package com.galrifen.pl.base.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galrifen.bs.CommonEnv

/** Short toasts from any thread, shown on the main thread. */
object ToastUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun show(text: String?) {
        mainHandler.post { Toast.makeText(CommonEnv.getContext(), text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showResToast(resId: Int) {
        show(CommonEnv.getContext().getString(resId))
    }
}
