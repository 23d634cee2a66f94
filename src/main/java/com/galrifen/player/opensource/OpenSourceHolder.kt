/*
 * Holds one shared, lazily created instance that carries the current deep link info between
 * callers.
 */
package com.galrifen.player.opensource

import com.galrifen.player.bean.DeepLinkInfo

class OpenSourceHolder {
    var deepLinkInfo: DeepLinkInfo? = null

    companion object {
        init {
            com.redefine.stringprog.ext.a.a("wjenbuf")
        }

        val instance by lazy { OpenSourceHolder() }
    }
}
