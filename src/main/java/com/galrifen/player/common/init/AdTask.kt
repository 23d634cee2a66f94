/*
 * Holds ad start-up state shared with AdInitAction and AdIdleHandler, plus the connectivity
 * receiver that AdIdleHandler registers. adEnabled decides whether AdIdleHandler prepares unready
 * ads or keeps gate requests waiting. On each connectivity broadcast, the receiver checks whether
 * a Wi-Fi or mobile network is connected and available. If one is, it loads the exit interstitial;
 * either way it publishes a net_change event marked connect or disconnect.
 */
package com.galrifen.player.common.init

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Parcelable
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.utils.AdUtils

object AdTask {

    var initialized = false

    var adEnabled = false

    var pendingAdAction: (() -> Unit)? = null

    val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                // A failing extra lookup is treated like a missing one, which counts as
                // disconnected.
                val parcelable: Parcelable? = try {
                    intent.getParcelableExtra<Parcelable>(ConnectivityManager.EXTRA_NETWORK_INFO)
                } catch (e: Exception) {
                    null
                }
                val networkInfoParcelable = parcelable as NetworkInfo?
                var connected = networkInfoParcelable != null && NetworkInfo.State.CONNECTED == networkInfoParcelable.state &&
                        networkInfoParcelable.isAvailable &&
                        (networkInfoParcelable.type == ConnectivityManager.TYPE_WIFI ||
                                networkInfoParcelable.type == ConnectivityManager.TYPE_MOBILE)

                // Any other network type, or a state other than CONNECTED, takes the disconnect
                // branch.
                if (connected) {
                    AdUtils.loadAd("invideo_exit_interstitial")
                    PublishHostLocator.getHostBuilder("net_change").put("obj", "connect").setMode(1)
                } else {
                    PublishHostLocator.getHostBuilder("net_change").put("obj", "disconnect").setMode(1)
                }
            }
        }
    }

}
