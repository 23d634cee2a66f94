/*
 * Asks the billing client whether subscriptions are supported, logs the raw response code and
 * message, and maps the code to a Boolean.
 */
package com.galrifen.player.manager

import com.android.billingclient.api.BillingClient
import com.didiglobal.booster.instrument.c

suspend fun BillingManager.isSubscriptionSupported(): Boolean {
    val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
    c.logInfo("BillingManager", "isSubscriptionSupported: code = ${result.responseCode}, msg = ${result.debugMessage}")
    return when (result.responseCode) {
        BillingClient.BillingResponseCode.OK -> true
        // A dropped service starts a reconnect but still answers false, so callers must ask again
        // once the connection is back.
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
            c.logWarn("BillingManager", "isSubscriptionSupported SERVICE_DISCONNECTED")
            connectToPlayBilling()
            false
        }
        else -> {
            c.logWarn("BillingManager", "isSubscriptionSupported ERROR: ${result.debugMessage}")
            false
        }
    }
}
