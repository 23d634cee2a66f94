/*
 * Copies SKU details and prices from a billing reply into BillingManager's shared maps, keyed by
 * SKU, then logs both maps.
 */
package com.galrifen.player.manager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.didiglobal.booster.instrument.c

object SkuDetailsListener : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        // A non-OK reply or a null list leaves the maps unchanged. A repeated SKU overwrites its
        // earlier entry.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            skuDetails.forEach {
                BillingManager.skuDetailsMap[it.sku] = it
                BillingManager.skuPrices[it.sku] = it.price
            }
            c.logInfo("BillingManager", "skuPrice: ${BillingManager.skuPrices}, skuDetail: ${BillingManager.skuDetailsMap}")
        }
    }
}
