/*
 * Holds the open-source type string and returns it as the title. launch and createIntent only log
 * a debug line, and createIntent returns null. Subclasses call super first, then add their own
 * work.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.content.Intent

abstract class OpenSourceBase(val openSourceType: String) : OpenSourceItem {

    override fun getTitle(): String {
        return openSourceType
    }

    override fun launch(activity: Activity) {
        com.didiglobal.booster.instrument.c.logDebug(this.javaClass.simpleName, "launch open openSourceType: $openSourceType")
    }

    override fun createIntent(activity: Activity): Intent? {
        com.didiglobal.booster.instrument.c.logDebug(this.javaClass.simpleName, "launch generateNewIntent openSourceType: $openSourceType")
        return null
    }
}
