/*
 * Converts the two navigation arguments of the search history screen between this typed object and
 * a Bundle: toBundle writes both keys, and fromBundle reads them back, failing when "refer" is
 * missing or null and letting "content" fall back to null.
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.navigation.NavArgs

data class BrowserSearchHistoryFragmentArgs(
    val refer: String,
    val content: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("refer", this.refer)
        __result.putString("content", this.content)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BrowserSearchHistoryFragmentArgs {
            bundle.classLoader = BrowserSearchHistoryFragmentArgs::class.java.classLoader
            // Absence and a stored null are rejected separately, so each case gets its own error
            // message.
            val __refer : String?
            if (bundle.containsKey("refer")) {
                __refer = bundle.getString("refer")
                if (__refer == null) {
                    throw IllegalArgumentException("Argument \"refer\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"refer\" is missing and does not have an android:defaultValue")
            }
            val __content : String?
            if (bundle.containsKey("content")) {
                // A present key with a null value is accepted here, unlike "refer".
                __content = bundle.getString("content")
            } else {
                __content = null
            }
            return BrowserSearchHistoryFragmentArgs(__refer, __content)
        }
    }
}
