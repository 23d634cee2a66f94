/*
 * Supplies a fragment's arguments bundle when asked, throwing IllegalStateException if the
 * fragment has none.
 */
package com.galrifen.bwsr.page

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsGetter(
  private val fragment: Fragment
) : Function0<Bundle> {

  override fun invoke() = fragment.arguments ?: throw IllegalStateException(
      "Fragment $fragment has null arguments"
  )

}
