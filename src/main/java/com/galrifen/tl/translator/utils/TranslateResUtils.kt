/*
 * Holds one process-wide Context set by init; getContext throws a NullPointerException until init
 * has run.
 */
package com.galrifen.tl.translator.utils

import android.content.Context

object TranslateResUtils {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    fun getContext(): Context {
        return context!!
    }
}
