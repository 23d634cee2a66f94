/*
 * Opens the home page with no intent, after the base class logs the launch.
 */
package com.galrifen.player.opensource

import android.app.Activity
import com.galrifen.player.utils.ext.navigateToHomePage

class MainActivityOpenSource(type: String) : OpenSourceBase(type) {
    override fun launch(activity: Activity) {
        super.launch(activity)
        activity.navigateToHomePage(null)
    }

}
