/*
 * Receives the InMobi initialization result and logs its error message. When there is no error, it
 * logs the text "null".
 */
package com.galrifen.ad.inmobi.adapter.publish

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.inmobi.sdk.SdkInitializationListener

object SdkInitHolder : SdkInitializationListener {
    override fun onInitializationComplete(error: Error?) {
        b.logDebug(error?.message.toString())
    }
}
