package com.galrifen.pl.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

/** Status bar helpers: height, transparency, light/dark icons, collapsing the notification shade. */
object StatusBarUtils {

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Draws the content under a status bar of the given alpha (0 = fully transparent). */
    @JvmStatic
    fun setTransparentStatusBar(window: Window, alpha: Float) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.argb((alpha * 255).toInt(), 0, 0, 0)
    }

    @JvmStatic
    fun setStatusBarDarkIcon(window: Window, dark: Boolean) {
        val decor = window.decorView
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    @JvmStatic fun setLightStatusBar(activity: Activity) = setStatusBarDarkIcon(activity.window, true)

    @JvmStatic fun clearLightStatusBar(activity: Activity) = setStatusBarDarkIcon(activity.window, false)

    /** Pads the first child of [decorView] by the status bar height plus [topDiff] px. */
    @JvmStatic
    fun setStatusBarPadding(decorView: ViewGroup, topDiff: Float) {
        val content = decorView.getChildAt(0) ?: return
        content.setPadding(content.paddingLeft, getStatusBarHeight(decorView.context) + topDiff.toInt(),
            content.paddingRight, content.paddingBottom)
    }

    /** Closes the notification shade (after a tap on a notification action). */
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun collapseStatusBar(context: Context) {
        try {
            val service = context.getSystemService("statusbar") ?: return
            service.javaClass.getMethod("collapsePanels").invoke(service)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
