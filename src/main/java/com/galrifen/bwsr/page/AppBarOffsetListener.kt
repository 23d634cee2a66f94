/*
 * Hides the app bar once it has scrolled fully away, when its height plus the negative offset is
 * zero, and shows it otherwise.
 */
package com.galrifen.bwsr.page

import android.view.View
import com.google.android.material.appbar.AppBarLayout

internal object AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout!!.visibility = if (appBarLayout.height + verticalOffset == 0) View.INVISIBLE else View.VISIBLE
    }
}
