/*
 * Suspending task that runs ShowMeRedPointCheck on the IO dispatcher and shows the an4 view when
 * it returns true, otherwise sets it GONE so it takes no layout space.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.utils.ShowMeRedPointCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainMeSizeRedVisibilityCoroutine(private val ownerRef: MainFragmentHolder) {
    suspend fun run() {
        // The !! throws if the owner's view is null, so call run only while that view exists.
        val view = ownerRef.owner.view!!.findViewById<View>(R.id.an4)
        val visible = withContext(Dispatchers.IO, ShowMeRedPointCheck())
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
