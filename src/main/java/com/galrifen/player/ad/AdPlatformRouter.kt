/*
 * Builds one ad adapter per ad network the first time this singleton is touched, then routes each
 * createAdapter request to the adapter matching the placement id. Any id it does not recognise,
 * including null, goes to the mediator factory. Initialisation also installs a fill listener on
 * RemoteConfig that reports interstitial fill events, tagged with foreground or background state
 * and the current page. The AppLovin field stays null on Android 8.1 and below, so "applovin"
 * requests return null there.
 */
package com.galrifen.player.ad

import android.app.Activity
import android.os.Build
import com.galrifen.ad.admob.adapter.utils.ActivityProvider
import com.galrifen.ad.applovin_max.adapter.publish.MaxAdapterFactory
import com.galrifen.ad.torrono.adapter.TorroNoAdapter
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.adapter.publish.MediatorAdapterFactory
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory
import com.galrifen.ad.mintegral.adapter.publish.MintegralAdapter
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.ad.vungle.adapter.publish.VunglePublishAdapter
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.AdTask
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.activities.NavigationActivity
import com.galrifen.player.utils.ext.reportAction

object AdPlatformRouter : AdAdapterFactory {

    @JvmField
    var mediatorAdapter: MediatorAdapterFactory? = null
    @JvmField
    var applovinAdapter: MaxAdapterFactory? = null
    @JvmField
    var inmobiAdapter: InMobiSdkManager? = null
    @JvmField
    var mintegralAdapter: MintegralAdapter? = null
    @JvmField
    var vungleAdapter: VunglePublishAdapter? = null

    init {
        // The String argument is ignored, and only successful fills are reported; an unfilled
        // result does nothing.
        RemoteConfig.adFillListener = { _: String, isFill: Boolean ->
            if (isFill) {
                val type = if (QuantumApplication.isInForeground) "app_front" else "app_back"
                val fragmentName = InterstitialOptHelper.getCurrentFragmentName()
                reportAction(
                    "ad_interstitial_fill_action",
                    *arrayOf(
                        "act" to "fill_suc",
                        "type" to type,
                        "page" to fragmentName
                    )
                )
                // A second "can_show_suc" event is sent only while the app is in the foreground,
                // with the page name read again.
                if (QuantumApplication.isInForeground) {
                    val canShowFragmentName = InterstitialOptHelper.getCurrentFragmentName()
                    reportAction(
                        "ad_interstitial_fill_action",
                        *arrayOf(
                            "act" to "can_show_suc",
                            "page" to canShowFragmentName
                        )
                    )
                }
            }
        }

        // The !! throws if the application instance is not yet set, so this object must not be
        // touched before that.
        val application: QuantumApplication = QuantumApplication.instance!!


        // The mediator receives a callback that runs AdTask.pendingAdAction, if one is set, and an
        // activity provider that returns whatever activity is on top of the stack at call time,
        // possibly null.
        mediatorAdapter = MediatorAdapterFactory(
            application,
            {
                AdTask.pendingAdAction?.invoke()
            },
            object : ActivityProvider {
                override fun getActivity(): Activity?
                    {
                        return ActivityStack.getInstance().getTopActivity()
                    }
            })

        // The shared holder adapter is replaced only under this condition; otherwise the existing
        // one is kept and serves the "torrono" route.
        if (AdAdapterHolder.adapter == null || cn.bingoogolapple.qrcode.core.a.appContext == null) {
            AdAdapterHolder.adapter = TorroNoAdapter("YOUR_TORRONO_APP_ID", "YOUR_TORRONO_APP_TOKEN")
        }

        // Greater than O_MR1 means API 28 or newer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            applovinAdapter = MaxAdapterFactory(
                application,
                AudioPreferences.getBoolean2("debug_log_enable", false)
            ) {
                // Prefers MainActivity, falls back to NavigationActivity, and yields null when
                // neither is on the stack.
                var activity: Activity? =
                    ActivityStack.getInstance().findActivity(
                        MainActivity::class.java
                    )
                if (activity == null) {
                    activity =
                        ActivityStack.getInstance().findActivity(
                            NavigationActivity::class.java
                        )
                }
                activity
            }
        }

        inmobiAdapter = InMobiSdkManager(
            application,
            AudioPreferences.getBoolean2("debug_log_enable", false),
            "YOUR_INMOBI_ACCOUNT_ID"
        )

        // Dev mode selects a separate set of Mintegral credentials.
        if (DevModeUtils.isDevMode()) {
            mintegralAdapter =
                MintegralAdapter(application, "YOUR_MINTEGRAL_DEV_APP_ID", "YOUR_MINTEGRAL_DEV_APP_KEY")
        } else {
            mintegralAdapter =
                MintegralAdapter(application, "YOUR_MINTEGRAL_APP_ID", "YOUR_MINTEGRAL_APP_KEY")
        }

        vungleAdapter =
            VunglePublishAdapter(application, "YOUR_VUNGLE_APP_ID", false)


    }


    /**
     * The placement id is passed on unchanged to the chosen factory. For example, "vungle" goes to
     * vungleAdapter, while "foo" or null goes to the mediator. A null result means the target
     * adapter was not created.
     */
    override fun createAdapter(placementId: String?, config: String?): AdAdapter? {
        return when (placementId) {
            "torrono" -> AdAdapterHolder.adapter?.createAdapter(placementId, config)
            "inmobi_sdk" -> inmobiAdapter?.createAdapter(placementId, config)
            "vungle" -> vungleAdapter?.createAdapter(placementId, config)
            "mintegral" -> mintegralAdapter?.createAdapter(placementId, config)
            "applovin" -> applovinAdapter?.createAdapter(placementId, config)
            else -> mediatorAdapter?.createAdapter(placementId, config)
        }
    }
}
