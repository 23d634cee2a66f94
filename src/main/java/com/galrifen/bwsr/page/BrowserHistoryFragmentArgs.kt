/*
 * Carries the single required "refer" string for the browser history screen through Android
 * navigation, writing it to a Bundle under the key "refer" and reading it back, where a missing or
 * null value makes fromBundle throw.
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.navigation.NavArgs

data class BrowserHistoryFragmentArgs(
    val refer: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("refer", this.refer)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BrowserHistoryFragmentArgs {
            bundle.setClassLoader(BrowserHistoryFragmentArgs::class.java.classLoader)
            // The key is checked first because getString returns null both when the key is absent
            // and when it holds null, and these two cases throw different messages.
            if (bundle.containsKey("refer")) {
                val refer: String? = bundle.getString("refer")
                if (refer != null) {
                    return BrowserHistoryFragmentArgs(refer)
                }
                throw IllegalArgumentException("Argument \"refer\" is marked as non-null but was passed a null value.")
            }
            throw IllegalArgumentException("Required argument \"refer\" is missing and does not have an android:defaultValue")
        }
    }
}
