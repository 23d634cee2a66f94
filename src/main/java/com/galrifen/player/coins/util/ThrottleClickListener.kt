/*
 * Click listener that runs its action only when more than `intervalMillis` have passed since the
 * time held in the shared `Ref.LongRef`. Several listeners that share one ref throttle one
 * another.
 */
package com.galrifen.player.coins.util

import android.os.SystemClock
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 防抖动点击监听器（使用 Ref.LongRef）
 *
 * @param intervalMillis 最小点击间隔（毫秒）
 * @param lastClickTime Kotlin 的 Ref.LongRef 对象，用于存储上一次点击时间
 * @param clickAction 点击时执行的操作
 */
class ThrottleClickListener(
    private val intervalMillis: Int,
    private val lastClickTime: Ref.LongRef,
    private val clickAction: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = SystemClock.elapsedRealtime()
        val timeDiff = currentTime - lastClickTime.element

        // The check is strict, so a click exactly `intervalMillis` later is ignored.
        if (timeDiff > intervalMillis) {
            clickAction.invoke(v)
            // The time is taken after the action returns, so a slow action pushes the next allowed
            // click further out.
            lastClickTime.element = SystemClock.elapsedRealtime()
        }
    }
}
