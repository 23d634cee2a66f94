package com.galrifen.pl.base.utils

import android.os.SystemClock
import android.view.View
import kotlin.jvm.internal.Ref

/** Runs [action] for a click unless the last accepted click, kept in [lastClick], is less than [interval] ms ago. */
class SafeClickListener(private val interval: Long, private val lastClick: Ref.LongRef, private val action: Function1<View, *>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick.element >= interval) {
            lastClick.element = now
            action.invoke(v)
        }
    }
}
