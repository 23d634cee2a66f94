/*
 * Brings up the torrono SDK inside the constructor and then serves as the factory that builds its
 * adapters. The init block sets the app context, id and token on a, and points CommonUtils and
 * AdReporter at their endpoints. It then sends the SDK config request, registers a package
 * receiver, submits the GAID fetch carrying TorroNoInitCallback, and finally records this instance
 * as a.startedAdapter. Each construction repeats all of it.
 */
package com.galrifen.ad.torrono.adapter

import app.ads.loader.SdkConfigCallback
import adsdk.shared.core.net.config.global.NetConfig
import ad.sdk.core.net.request.AdRequestBuilder
import app.net.request.BaseRequest
import app.download.PackageInstallReceiver
import ad.util.AdReporter
import ad.util.GaidFetchTask
import ad.util.ThreadPools
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import cn.bingoogolapple.qrcode.core.a
import com.torrono.sdk.b
import com.galrifen.ad.torrono.adapter.adnative.FlatNativeAdapter
import com.galrifen.ad.torrono.adapter.interstitial.TorroNoInterstitialAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory
import com.galrifen.bs.AppGlobals
import com.galrifen.player.common.init.CommonUtils

class TorroNoAdapter(appId: String, token: String): AdAdapterFactory {

    init {
        val context = AppGlobals.application as Application
        val initCallback = TorroNoInitCallback()

        // Created only when missing, so an existing config and its field a are left as they are.
        if (a.config == null) {
            a.config = com.torrono.sdk.config.a()
            a.config!!.a = false
        }
        a.appContext = context.applicationContext

        // Below Android N on oppo or vivo devices, the finalizer watchdog daemon is stopped by
        // reflection through its INSTANCE, so slow finalize() calls no longer hit its timeout. Any
        // reflection failure is only printed, and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val brand = Build.BRAND
            if ((brand.equals("oppo", ignoreCase = true) || brand.equals("vivo", ignoreCase = true))) {
                try {
                    val classType = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
                    val method = classType.superclass.getDeclaredMethod("stop")
                    method.isAccessible = true
                    val filed = classType.getDeclaredField("INSTANCE")
                    filed.isAccessible = true
                    method.invoke(filed[null])
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }

        a.appId = appId
        a.token = token
        CommonUtils.getAndroidId(a.appContext)

        CommonUtils.configUrl = "https://api.flat-ads-com/api/tracker/config/sdk_conf"
        CommonUtils.adInfoUrl = "https://api.flat-ads-com/api/adx/adx/adr_info"
        CommonUtils.userBehaviorUrl = "https://api.flat-ads-com/api/tracker/tracking/user_behavior"
        AdReporter.reportBaseUrl = ("https://l.flat-ads-com/tracking/sdk_log")

        val url = CommonUtils.configUrl
        val request = AdRequestBuilder<Any>(url)
        val params = HashMap<String, String>()
        CommonUtils.fillDeviceParams(params, a.appContext)
        // lastupdatetime is sent only when a last_update_time preference has been stored;
        // otherwise the request carries the device parameters alone.
        if (CommonUtils.getPrefString("last_update_time", "") != "") {
            params["lastupdatetime"] = CommonUtils.getPrefString("last_update_time", "")
        }
        request.addParams(params)
        request.execute(SdkConfigCallback())

        NetConfig.application = context
        a.installReceiver = PackageInstallReceiver()
        val intent = IntentFilter()
        intent.addAction(Intent.ACTION_PACKAGE_ADDED)
        intent.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of the three actions.
        intent.addDataScheme("package")
        a.appContext.registerReceiver(a.installReceiver, intent)
        // initCallback is handed over here, wrapped by b, together with the application context
        // for the GAID fetch on the shared pool.
        ThreadPools.threadPool.submit(GaidFetchTask(a.appContext, b(initCallback)))
        // the SDK has started
        a.startedAdapter = this
    }

    /**
     * null means this factory does not handle the platform and format pair. Only "torrono" native
     * and interstitial are built.
     */
    override fun createAdapter(platform: String?, format: String?) : AdAdapter? {
        if ("torrono" != platform) {
            return null
        }
        // For platform "torrono" a new adapter is built on each call, e.g. ("torrono", "native")
        // gives a new FlatNativeAdapter while ("torrono", "banner") gives null.
        return when(format) {
            "native" -> FlatNativeAdapter()
            "interstitial" -> TorroNoInterstitialAdapter()
            else -> null
        }
    }
}
