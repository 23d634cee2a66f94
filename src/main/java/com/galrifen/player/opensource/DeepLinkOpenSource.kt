/*
 * Opens the home page for a deep link. launch logs through the base class, then hands
 * navigateToHomePage the MainActivity intent that createIntent builds from deepLinkInfo.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.content.Intent
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.ext.navigateToHomePage

open class DeepLinkOpenSource(
    type: String,
    val deepLinkInfo: DeepLinkInfo
) : OpenSourceBase(type) {
    override fun launch(activity: Activity) {
        super.launch(activity)
        activity.navigateToHomePage(createIntent(activity))
    }

    override fun createIntent(activity: Activity): Intent? {
        // The base call only logs; the null it returns is dropped.
        super.createIntent(activity)
        return MainActivity.newIntent(activity, deepLinkInfo)
    }
}
