package com.google.android.material.internal

import android.app.Activity
import android.content.Context
import com.jeremyliao.liveeventbus.core.Observable

// Kotlin forms of members of c.

object EventChannels {
    fun get(key: String): Observable<Any> = c.B(key)
}

object ActivityUtils {
    fun getActivity(context: Context?): Activity? = c.D(context)
}

fun U(key: String, def: Int): Int = c.U(key, def)

fun Context.u0(pkg: String): Boolean = c.u0(this, pkg)
