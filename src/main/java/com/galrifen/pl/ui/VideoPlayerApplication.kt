/*
 * Sets up app-wide state when the process starts: in the process passing isMainProcess, it turns
 * PublishFlags.isPublishEnabled on, calling initAppGlobals only when the flag was still off, then
 * initializes TranslateResUtils.
 */
package com.galrifen.pl.ui

import android.app.Application
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.ui.publish.PublishFlags
import com.galrifen.tl.translator.utils.TranslateResUtils

class VideoPlayerApplication : Application() {

    companion object {
        @JvmField
        var instance: Application? = null
    }

    override fun onCreate() {
        super.onCreate()
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isMainProcess(this)) {
            if (!PublishFlags.isPublishEnabled) {
                PublishFlags.isPublishEnabled = true
                com.didiglobal.booster.instrument.sharedpreferences.io.b.initAppGlobals(applicationContext)
            }
            TranslateResUtils.init(this)
        }
        // Assigned after that setup, so code run during those init calls still sees the previous
        // value.
        instance = this
    }

    override fun onTerminate() {
        super.onTerminate()
        // Unregisters only when a date-change receiver is held; null means there is nothing to
        // undo.
        LocalStatisticsHelper.dateChangeReceiver?.let {
            LocalStatisticsHelper.context.unregisterReceiver(it)
        }
    }
}
