/*
 * Handles the billing library's reply to a purchase acknowledgement by logging it. The object
 * holds no state, so one instance can serve every acknowledge call.
 */
package com.galrifen.player.manager

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.didiglobal.booster.instrument.c

object AcknowledgeListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        // Only OK counts as success. Every other code is logged with its debug message, and
        // nothing is retried.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            c.logInfo("BillingManager", "acknowledgePurchase: success")
        } else {
            c.logInfo("BillingManager", "acknowledgePurchase: $responseCode $debugMessage")
        }
    }
}
