package com.google.android.material.internal

import android.app.Activity
import android.content.Context
import com.jeremyliao.liveeventbus.core.Observable

// Kotlin forms of members of c.

object EventChannels {
    fun get(key: String): Observable<Any> = c.get(key)
}

object ActivityUtils {
    fun getActivity(context: Context?): Activity? = c.getActivity(context)
}

fun U(key: String, def: Int): Int = c.U(key, def)

fun Context.isAppInstalled(pkg: String): Boolean = c.isAppInstalled(this, pkg)
