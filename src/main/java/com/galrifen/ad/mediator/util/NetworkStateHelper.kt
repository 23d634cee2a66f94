/*
 * Runs a block at once when the network is available. Otherwise it registers a receiver on the
 * given context that runs the block on the first connectivity broadcast finding the network
 * available, then unregisters itself. Broadcasts that arrive while still offline leave the
 * receiver registered and waiting.
 */
package com.galrifen.ad.mediator.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Runs the block right away when the network is connected, otherwise once connectivity comes back.
 */
internal object NetworkStateHelper {

    @JvmStatic
    fun runWhenNetworkAvailable(context: Context, block: Runnable) {
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(context)) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("isNetworkConected")
            block.run()
        } else {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("network error, registerReceiver")
            val networkChangeReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                        // The check uses the captured context, not the ctx argument. Unregistering
                        // must also go through that context, because it is the one that registered
                        // the receiver.
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(context)) {
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onReceive, isConected")
                            block.run()
                            // Unregistering after the run keeps later connectivity changes from
                            // running the block again.
                            context.unregisterReceiver(this)
                        }
                    }
                }
            }
            // No other reference to the receiver is kept, so only its own onReceive can remove it.
            context.registerReceiver(networkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
}
