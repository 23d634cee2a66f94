/*
 * Passes one required, non-null string named "refer" to a navigation destination: toBundle packs
 * it into a Bundle and fromBundle rebuilds it.
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.navigation.NavArgs

data class BrowserBookmarkFragmentArgs(
    val refer: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key must match the one fromBundle checks and reads.
        result.putString("refer", this.refer)
        return result
    }


    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BrowserBookmarkFragmentArgs {
            // The class loader is set before any key is read.
            bundle.classLoader = BrowserBookmarkFragmentArgs::class.java.classLoader
            // A missing key or a null value throws IllegalArgumentException, so refer is never
            // null.
            if (bundle.containsKey("refer")) {
                val refer: String? = bundle.getString("refer")
                if (refer != null) {
                    return BrowserBookmarkFragmentArgs(refer)
                } else {
                    throw IllegalArgumentException("Argument \"refer\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"refer\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
