package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Gives the fragment's arguments on each call and throws IllegalStateException when none were set.
 */
internal class FragmentArgumentsGetter(private val fragment: Fragment) : Function0<Bundle> {
    override fun invoke(): Bundle = fragment.arguments
        ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
