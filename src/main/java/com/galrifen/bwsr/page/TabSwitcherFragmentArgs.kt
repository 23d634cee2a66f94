/*
 * Holds the page's single required navigation argument, "refer", and moves it to and from a Bundle
 * under that key.
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.navigation.NavArgs

data class TabSwitcherFragmentArgs(
        val refer: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("refer", this.refer)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TabSwitcherFragmentArgs {
            bundle.setClassLoader(TabSwitcherFragmentArgs::class.java.classLoader)
            val __refer : String
            if (bundle.containsKey("refer")) {
                __refer = bundle.getString("refer") ?:
                        throw IllegalArgumentException("Argument \"refer\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"refer\" is missing and does not have an android:defaultValue")
            }
            return TabSwitcherFragmentArgs(__refer)
        }
    }
}
