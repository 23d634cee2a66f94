/*
 * Tracks which Play Billing purchases the user owns and answers entitlement checks from that set
 * and from saved preferences. init builds the BillingClient on a pool thread, starts a connection
 * and restores purchases saved in AudioPreferences after re-verifying their RSA signatures, while
 * a separate IO coroutine refreshes the redeem-code flag from VipApi. When setup reports OK,
 * subscription details are fetched into skuDetailsMap and queryPurchases pulls in-app and
 * subscription purchases. processPurchases then verifies them, saves them, acknowledges them and
 * publishes them through purchasesLiveData. Checks such as isPremium, hasSubscription and
 * isProductUnlocked read activePurchases, so they reflect whatever the latest processPurchases or
 * init restore left there.
 */
package com.galrifen.player.manager

import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ThreadPoolHolder
import com.galrifen.player.common.net.VipApi
import com.galrifen.player.common.net.bean.RedeemVipResult
import com.galrifen.player.utils.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Billing manager for Google Play subscriptions (monthly and yearly).
 * Manages connection, product queries, and purchase verification.
 */
object BillingManager : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Assigned only inside init's coroutine; connectToPlayBilling, queryPurchases and the
     * disconnect retry read it, so calling them before that coroutine runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    val instance get() = this
    /**
     * The JvmName avoids a JVM signature clash with the getter of instance, which already compiles
     * to getInstance.
     */
    @JvmName("instanceOf") fun getInstance() = this
    /**
     * Only these subscription SKUs are sent in the details query after setup; the no-ads product
     * is never queried for details.
     */
    private val subscriptionSkus = listOf("playit_month_2.99", "playit_year_9.99")
    /**
     * Receives the activePurchases set itself, not a copy, so observers see later changes to that
     * same object.
     */
    val purchasesLiveData: MutableLiveData<Set<Purchase>> = MutableLiveData()
    /**
     * Emptied and refilled by both processPurchases and init's restore; every entitlement check
     * looks only at the first SKU of each entry.
     */
    val activePurchases = HashSet<Purchase>()
    /**
     * Keyed by SKU id, so a repeated response overwrites entries rather than adding duplicates.
     */
    val skuDetailsMap = HashMap<String, SkuDetails>()
    /**
     * Fixed price labels that do not depend on skuDetailsMap, which is why the no-ads product can
     * appear here without a details query.
     */
    val skuPrices = hashMapOf(
        "playit_no_ads_0.99" to "$0.99",
        "playit_month_2.99" to "$2.99",
        "playit_year_9.99" to "$9.99",
    )
    /**
     * Stops connectToPlayBilling from starting a second connection; both the setup and disconnect
     * callbacks reset it.
     */
    private var isConnecting = false
    /**
     * Doubled after each reconnect attempt, so waits run 1000, 2000, 4000 ms and so on.
     */
    private var retryDelayMs = 1000L
    
    var pendingSku: SkuDetails? = null      // product of the purchase flow in progress
    
    @JvmStatic
    fun isPremium(): Boolean {
        // Broader than hasPaidAccess because hasVipAccess also accepts an active "vip" entry in
        // RedeemManager.
        return hasVipAccess() || hasNoAdsPurchase()
    }
    
    fun hasPaidAccess(): Boolean {
        return hasSubscription() || hasNoAdsPurchase()
    }
    
    fun hasNoAdsPurchase(): Boolean {
        // Compares only the first SKU of each purchase, so a bundle listing this product second
        // would not match.
        return activePurchases.map { it.skus.firstOrNull() }.contains("playit_no_ads_0.99")
    }
    
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        isConnecting = false // Connection attempt finished
        when (billingResult.responseCode) {
            // init builds a new client and also starts another redeem-status fetch.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Set up the billing client again
                init()
            }
            
            BillingClient.BillingResponseCode.OK -> {
                // The BillingClient is ready. You can query purchases here.
                val params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(ArrayList(subscriptionSkus)).build()
                // Results arrive in SkuDetailsListener, which fills skuDetailsMap.
                billingClient.querySkuDetailsAsync(params, SkuDetailsListener)
                
                // No callback is passed, so the result is seen only through processPurchases and
                // purchasesLiveData.
                queryPurchases(null)
            }
            
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                c.logInfo(
                    "BillingManager",
                    "unavailable ${billingResult.debugMessage}"
                )
            }
            
            else -> {
                // Other errors.
                c.logInfo(
                    "BillingManager",
                    billingResult.debugMessage
                )
            }
        }
    }
    
    override fun onBillingServiceDisconnected() {
        isConnecting = false // Connection has been lost (disconnected).
        // A retry is scheduled only when the client is not ready.
        if (!billingClient.isReady) {
            GlobalScope.launch(Dispatchers.Main) {
                // retryDelayMs is read when the coroutine runs and doubled after the attempt, so
                // the next disconnect waits twice as long.
                delay(retryDelayMs)
                try {
                    // Any exception from startConnection is swallowed and the delay still doubles.
                    billingClient.startConnection(this@BillingManager)
                } catch (ex: Exception) {
                }
                retryDelayMs *= 2 // Exponential backoff for retry delay
            }
        }
    }
    
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Only response code 6 shows a toast; other outcomes are reported only through the
        // tracking event below.
        if (result.responseCode == 6) {
            CommonUtils.showToastText(AppGlobals.context, "Purchase failed")
        }
        processPurchases(purchases)
        // Tracking happens only while pendingSku is set, and uses its sku and price rather than
        // the purchase's own fields.
        pendingSku?.also {
            // A null or empty list is logged as "fail", whatever the response code was.
            if (purchases.isNullOrEmpty()) {
                EventTracker.getInstance().logEventPairs(
                    "app_subscription_action",
                    "act", "fail",
                    "object", it.sku,
                    "price", it.price
                )
            } else {
                // Only the first purchase's order id is reported.
                EventTracker.getInstance().logEventPairs(
                    "app_subscription_action",
                    "act", "suc",
                    "object", it.sku,
                    "price", it.price,
                    "orderid", purchases.first().orderId
                )
            }
        }
    }
    
    /**
     * The returned Job covers client creation, connection start and the restore, but not the
     * redeem fetch launched separately.
     */
    fun init(): Job {
        val job = GlobalScope.launch(ThreadPoolHolder.getExecutor().asCoroutineDispatcher()) {
            // Create the billing client. Remember to keep only one client instance.
            billingClient = BillingClient.newBuilder(AppGlobals.context)
                .setListener(this@BillingManager)
                .enablePendingPurchases()
                .build()
            
            // Starts the asynchronous connection; the restore below runs without waiting for setup
            // to finish.
            connectToPlayBilling()
            
            activePurchases.clear()
            // Restore the purchases saved by processPurchases()
            val skus = listOf("playit_no_ads_0.99", "subs")
            // Every subscription is saved by processPurchases under the single "subs" slot, so at
            // most one no-ads and one subscription purchase can be restored.
            for (sku in skus) {
                // Obtain the ORIGINAL_JSON + signature string for the specific SKU
                val originalJson = AudioPreferences.getString2("${sku}_originalJson", "")
                // An empty stored string means nothing was saved for that slot.
                if (originalJson.isNotEmpty()) {
                    val signature = AudioPreferences.getString("${sku}_signature")
                    val purchase = Purchase(originalJson, signature)
                    // Stored copies are re-verified, so an entry whose JSON no longer matches its
                    // signature is not restored.
                    if (verifySignature(purchase)) {
                        activePurchases.add(purchase)
                    }
                }
            }
            // Nothing is posted when the restore found no valid entries.
            if (activePurchases.isNotEmpty()) {
                purchasesLiveData.postValue(activePurchases)
            }
        }
        // Runs at the same time as the client setup; its result only updates preferences through
        // handleRedeemCodeResult.
        GlobalScope.launch(Dispatchers.IO) {
            val redeemCodeResult = VipApi.fetchRedeemStatus()
            handleRedeemCodeResult(redeemCodeResult)
        }
        return job
    }
    
    /**
     * Connect to Play Billing service unless it is ready or a connection is already in progress.
     */
    fun connectToPlayBilling() {
        c.logInfo("BillingManager", "connectToPlayBillingService: isReady = ${billingClient.isReady}")
        // isConnecting stays true until a setup or disconnect callback clears it, so repeated
        // calls in between do nothing.
        if (!billingClient.isReady && !isConnecting) {
            billingClient.startConnection(this@BillingManager)
            isConnecting = true
        }
    }
    
    /**
     * Check if the user has an active subscription or an active redeem code.
     * @return True if the user has an active subscription, false otherwise.
     */
    fun hasSubscription(): Boolean {
        // mapNotNull drops purchases with no SKUs before matching.
        val skus = activePurchases.mapNotNull { it.skus.firstOrNull() }
        // A saved redeem-code flag grants a subscription even when no Play purchase exists.
        return skus.contains("playit_month_2.99") || skus.contains("playit_year_9.99") || isRedeemCodeActive()
    }
    
    fun isRedeemCodeActive(): Boolean {
        // Either the server-derived flag or the debug flag is enough.
        return AudioPreferences.getBoolean2("redeem_code_status", false)
                || AudioPreferences.getBoolean2("debug_redeem_code_status", false)
    }
    
    /**
     * Verify the signature of a purchase.
     *
     * This method uses RSA algorithm to verify the signature of a purchase.
     * It checks whether the given purchase is signed with the correct signature and public key.
     *
     * @param purchase The purchase to be verified.
     * @return True if the signature is valid, otherwise false.
     */
    private fun verifySignature(purchase: Purchase): Boolean {
        val signedData = purchase.originalJson
        val signature = purchase.signature
        val publicKeyBase64 = "YOUR_BASE64_PUBLIC_KEY"
        // Empty JSON or signature is rejected before any key work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            c.logWarn("IABUtil/Security", "Purchase verification failed: missing data.")
            return false
        }
        // Key errors are thrown rather than returned as false: NoSuchAlgorithmException becomes a
        // RuntimeException and InvalidKeySpecException an IOException, which propagate to
        // processPurchases and init.
        val key = try {
            val keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            val spec = X509EncodedKeySpec(keyBytes)
            keyFactory.generatePublic(spec)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            throw IOException(msg)
        }
        var sigBytes: ByteArray
        // A malformed signature string returns false instead of throwing.
        sigBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            c.logWarn("IABUtil/Security", "Base64 decoding failed.")
            return false
        }
        val signatureAlgorithm = "SHA1withRSA"
        try {
            val sig = Signature.getInstance(signatureAlgorithm)
            sig.initVerify(key)
            // Kotlin's toByteArray encodes the JSON as UTF-8, so the check covers exactly the
            // stored JSON text.
            sig.update(signedData.toByteArray())
            if (!sig.verify(sigBytes)) {
                c.logWarn("IABUtil/Security", "Signature verification failed...")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            // InvalidKeyException and SignatureException are logged and fall through to the final
            // false.
            c.logWarn(
                "IABUtil/Security", "Invalid key specification."
            )
        } catch (e: SignatureException) {
            c.logWarn("IABUtil/Security", "Signature exception.")
        } 
        return false
    }
    
    fun isProductUnlocked(name: String): Boolean {
        // VIP users unlock every product; others need the name in the saved "redeem_product" list.
        if (!hasVipAccess()) {
            val redeemProducts = AudioPreferences.getStringList("redeem_product")
            // A missing list is treated as empty, so the product stays locked.
            if (!(redeemProducts ?: ArrayList<String>()).contains(name)) {
                return false
            }
        }
        return true
    }
    
    fun hasVipAccess(): Boolean {
        return hasSubscription() || RedeemManager.isActive("vip")
    }
    
    fun queryPurchases(callback: ((Boolean) -> Unit)?) {
        // When the client is not ready, a connection is started and the callback answers at once
        // from the current state, without new data from Play.
        if (!billingClient.isReady) {
            connectToPlayBilling()
            callback?.invoke(hasSubscription() || hasNoAdsPurchase())
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                val purchases = mutableListOf<Purchase>()
                // This call returns its result directly, so it runs on the IO dispatcher.
                val handledPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                handledPurchasesResult.purchasesList?.apply {
                    purchases.addAll(this)
                }
                // Subscriptions are only queried when the device supports them
                val responseCode = withContext(Dispatchers.Main) {
                    billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode ==
                            BillingClient.BillingResponseCode.OK
                }
                if (responseCode) {
                    val subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    subsResult.purchasesList?.apply {
                        purchases.addAll(this)
                    }
                }
                
                // Replaces activePurchases with the combined in-app and subscription list.
                processPurchases(purchases)
                
                // Saved copies are removed only when Play returns no purchases of either type, so
                // the next init restore finds nothing.
                if (purchases.isEmpty()) {
                    clearStoredPurchase("playit_no_ads_0.99")
                    clearStoredPurchase("subs")
                }
                
                withContext(Dispatchers.Main) {
                    // Same test as hasPaidAccess, invoked on the main thread.
                    callback?.invoke(hasSubscription() || hasNoAdsPurchase())
                }
            }
        }
    }
    
    fun processPurchases(purchases: List<Purchase>?) {
        c.logInfo("BillingManager", "processPurchases: ${purchases?.size} purchase(s)")
        // Clearing first means a purchase missing from the list loses its entitlement.
        activePurchases.clear()
        purchases?.forEach { purchase ->
            c.logInfo(
                "BillingManager",
                "processPurchases: $purchase "
            )
            // A missing purchaseState defaults to 1 and passes; only 4 goes to the else branch.
            if (JSONObject(purchase.originalJson).optInt("purchaseState", 1) != 4) {
                if (verifySignature(purchase)) {
                    activePurchases.add(purchase)
                    // The no-ads SKU keeps its own slot; anything else, including a null first
                    // SKU, maps to "subs", so "playit_year_9.99" is saved as "subs_originalJson".
                    val sku = purchase.skus.firstOrNull().takeIf { it == "playit_no_ads_0.99" } ?: "subs"
                    // Save ORIGINAL_JSON + signature string
                    AudioPreferences.putString2(
                        "${sku}_originalJson",
                        purchase.originalJson
                    )
                    AudioPreferences.putString2(
                        "${sku}_signature",
                        purchase.signature
                    )
                    // A missing "acknowledged" field defaults to true, so only an explicit false
                    // triggers acknowledgement.
                    if (!JSONObject(purchase.originalJson).optBoolean("acknowledged", true)) {
                        //检查token字段，不足采用替补字段
                        val token = JSONObject(purchase.originalJson).let { json ->
                            json.optString(
                                "token",
                                json.optString("purchaseToken"))
                        }
                        require(token != null) { "Purchase token must be set" }
                        // The token comes from "token", else from "purchaseToken", else is an
                        // empty string.
                        val params = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(token)
                            .build()
                        // Acknowledge the purchase
                        billingClient.acknowledgePurchase(
                            params, AcknowledgeListener)
                    }
                }
            } else {
                // Purchases with state 4 are neither added, saved nor acknowledged.
                c.logInfo(
                    "BillingManager",
                    "Received a pending purchase of SKU: ${purchase.skus}"
                )
            }
        }
        
        // Posted even when empty, so observers also see entitlements being lost.
        purchasesLiveData.postValue(activePurchases)
    }
    
    private fun clearStoredPurchase(sku: String) {
        // Removes both halves of a slot, so init never reads JSON without its signature.
        AudioPreferences.remove2("${sku}_originalJson")
        AudioPreferences.remove2("${sku}_signature")
    }
    
    fun handleRedeemCodeResult(redeemCodeResult: RedeemVipResult?) {
        if (redeemCodeResult != null) {
            c.logInfo(
                "BillingManager",
                "redeemCodeResult  expireTime:${CommonUtils.formatDateTime(redeemCodeResult.expireTime)}"
            )
            // The server's answer overwrites the flag: result 1 sets it, any other value clears
            // it.
            AudioPreferences.putBoolean("redeem_code_status", redeemCodeResult.result == 1)
            AudioPreferences.putLong("code_expire_time", redeemCodeResult.expireTime)
            // The expiry fallback below applies only when the server returned nothing.
            return
        }
        // No result from the server: rely on the saved expiry time
        AudioPreferences.putBoolean(
            "redeem_code_status",
            AudioPreferences.getLong("code_expire_time") > System.currentTimeMillis()
        )
    }
    
    /**
     * A stateless singleton that can be passed to querySkuDetailsAsync; non-OK responses leave
     * skuDetailsMap as it was, and entries are never removed.
     */
    internal object SkuDetailsListener : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                skuDetailsList?.forEach {
                    skuDetailsMap[it.sku] = it
                }
            }
        }
    }
}
