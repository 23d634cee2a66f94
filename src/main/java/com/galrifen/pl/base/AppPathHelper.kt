/*
 * Exposes the ShareAppProvider singleton through the companion's provider field. Its getAuthority
 * appends a fixed suffix to the package name, so com.example.app gives
 * com.example.app.player_base_provider.
 */
package com.galrifen.pl.base

import android.content.Context

interface AppPathHelper {

    companion object {

        private fun beginProvider(): ShareAppProvider {
            com.redefine.stringprog.ext.a.a("3`wjenbuf`")
            return ShareAppProvider
        }

        val provider: ShareAppProvider = beginProvider()
    }

    object ShareAppProvider {

        init {
            com.redefine.stringprog.ext.a.a("wjenbuf`")
            com.redefine.stringprog.ext.a.a("3`wjenbuf`")
        }

        fun getAuthority(context: Context): String {
            return context.packageName + ".player_base_provider"
        }
    }
}
