/*
 * Carries the browser page's navigation arguments (an optional URL, a referrer tag and an integer
 * config) and converts them to and from a Bundle under the keys "url", "refer" and "config".
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.navigation.NavArgs

data class BrowserFragmentArgs(
    val url: String? = null,
    val refer: String = "not_set",
    val config: Int = 0
) : NavArgs {

    /**
     * All three keys are always written, so fromBundle on the result returns an equal object,
     * including when url is null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", url)
        result.putString("refer", refer)
        result.putInt("config", config)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): BrowserFragmentArgs {
            val argurl: String?
            var argrefer: String
            val argconfig: Int

            bundle.classLoader = BrowserFragmentArgs::class.java.classLoader
            argurl = if (bundle.containsKey("url")) {
                bundle.getString("url")
            } else {
                null
            }
            // A present but null "refer" is rejected, while an absent one falls back to "not_set";
            // only url may end up null.
            argrefer = if (bundle.containsKey("refer")) {
                bundle.getString("refer") ?: throw IllegalArgumentException("Argument \"refer\" is marked as non-null but was passed a null value.")
            } else {
                "not_set"
            }
            argconfig = if (bundle.containsKey("config")) {
                bundle.getInt("config")
            } else {
                0
            }

            return BrowserFragmentArgs(argurl, argrefer, argconfig)
        }
    }
}
