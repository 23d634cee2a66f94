package com.galrifen.pl.base.utils

import android.content.Context
import android.content.Intent
import android.view.View

object StatusBarUtils {
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Pads the view's top by the status bar height plus topDiff pixels. */
    @JvmStatic
    fun setStatusBarPadding(view: View, topDiff: Float = 0f) {
        val top = getStatusBarHeight(view.context) + topDiff.toInt()
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }

    /** Closes the notification shade. */
    @JvmStatic
    fun collapseStatusBar(context: Context) {
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }
}
