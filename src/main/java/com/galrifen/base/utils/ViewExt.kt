package com.galrifen.base.utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/** Clicks closer together than [interval] ms count once. */
fun View.setOnSafeClickListener(listener: View.OnClickListener? = null, interval: Long = 500L, action: ((View) -> Unit)? = null) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= interval) {
            last = now
            listener?.onClick(it)
            action?.invoke(it)
        }
    }
}

fun View.startLoadingRotation() {
    startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1000L
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    })
}

fun Context?.getActivity() = CommonUtils.getActivity(this)

fun showToastText(context: Context?, text: String?) = CommonUtils.showToastText(context, text)
