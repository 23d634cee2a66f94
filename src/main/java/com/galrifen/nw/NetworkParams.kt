/*
 * Builds the common key/value parameters attached to network requests and serves them as a
 * RequestConfig singleton. setConfig stores the PublishRequest, gets the user session, host info
 * and application context from service lookups, then runs initBaseParams to fill commonParams once
 * with app, locale, OS, device, operator, package and bucket entries. Each buildParams or f call
 * copies that base map and adds per-call values: a new uuid, the login uid, host identifiers and
 * network type, then either a debug channel or the locale language and provider extras. The bucket
 * computed at init also drives getPriority and getRetryCount, so setConfig must run before any of
 * these readers.
 */
package com.galrifen.nw

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.DeviceInfo
import com.galrifen.base.utils.OsInfo
import com.galrifen.feature.base.host.HostEnvironment
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.feature.base.host.HostModule
import com.galrifen.feature.base.host.UserSession
import com.galrifen.network.okhttp.Listener
import com.galrifen.network.okhttp.RequestSigner
import com.galrifen.nw.okhttp.chache.CacheManager
import com.galrifen.nw.publish.RequestConfig
import com.galrifen.nw.publish.RequestConfig.Priority
import com.galrifen.nw.publish.config.CommonParamProvider
import com.galrifen.nw.publish.config.ErrorCallback
import com.galrifen.nw.publish.config.PublishRequest
import com.galrifen.pl.base.utils.AudioPreferences
import java.util.Locale
import java.util.UUID

object NetworkParams : RequestConfig {
    /**
     * Application context used for system services and device info; setConfig assigns it from the
     * HostEnvironment service, so reading it earlier throws.
     */
    lateinit var appContext: Context

    /**
     * Traffic bucket in 0..99 once initBaseParams derives it, and -1 until then; getPriority and
     * getRetryCount both read it.
     */
    var bucket: Int = -1

    /**
     * Set only by setConfig; requireConfig and buildParams check that it is initialized, while
     * initBaseParams and f read it directly.
     */
    private lateinit var config: PublishRequest

    /**
     * Base parameters built by initBaseParams; callers only get copies, from getDeviceInfo and f,
     * never this map itself.
     */
    private lateinit var commonParams: MutableMap<String, String>

    var userService: UserSession? = null

    var hostInfo: HostInfo? = null

    /**
     * setConfig copies config.enabled into both debug flags.
     */
    @JvmField var debugMode = false

    @JvmField var debug = false

    @JvmField var hostModule: HostModule? = null

    @JvmField var errorCallback: ErrorCallback? = null

    /**
     * Returns the same object as hostModule.
     */
    val cryptoHandler: HostModule? get() = hostModule

    @JvmStatic
    fun getInstance() = this

    /**
     * Returns a new mutable map on each call, since every path through buildParams starts from a
     * fresh copy made by f.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getCommonParams(): MutableMap<String, String> = buildParams() as MutableMap<String, String>

    @JvmStatic
    fun getPublicParams(): MutableMap<String, String> = getCommonParams()

    @JvmStatic
    fun getAllPublicParams(): Map<String, String> = buildParams()

    /**
     * Copies only the base entries, without uuid, uid, host or language values; throws if
     * initBaseParams has not run.
     */
    @JvmStatic
    fun getDeviceInfo(): Map<String, String> = HashMap(commonParams)

    @JvmStatic
    fun requireConfig(): PublishRequest {
        if (!::config.isInitialized) {
            throw IllegalStateException("Need Call NetworkManager initNetwork first")
        }
        return config
    }

    @JvmStatic
    fun initBaseParams() {
        // Makes a new map each time, so calling this again drops every earlier entry before
        // rebuilding.
        commonParams = HashMap()

        // Reads config and appContext, so setConfig must have assigned both first.
        commonParams["anm"] = config.tag
        commonParams["ver"] = DeviceInfo.getVersionName(appContext)
        commonParams["verc"] = DeviceInfo.getVersionCode(appContext).toString()

        // Country of the SIM card, else of the network, else of the system locale
        var simTelephonyManager: TelephonyManager? = null
        try {
            simTelephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null TelephonyManager yields no SIM or network country, so the locale is used.
        commonParams["cou"] = try {
            var countryIso = simTelephonyManager?.simCountryIso
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = simTelephonyManager?.networkCountryIso
                if (TextUtils.isEmpty(countryIso)) {
                    countryIso = Locale.getDefault().country
                }
            }
            // Country becomes an empty string rather than null when every source is empty or any
            // lookup throws.
            if (TextUtils.isEmpty(countryIso)) "" else countryIso!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        System.currentTimeMillis()
        // Joins language and country with an underscore, for example en_US, or en_ when the locale
        // has no country.
        commonParams["slan"] = Locale.getDefault().language + "_" + Locale.getDefault().country

        // osex is added only on HarmonyOS; on Android the key stays absent.
        if (OsInfo.isHarmonyOs()) {
            commonParams["pf"] = "harmony"
            commonParams["osex"] = OsInfo.getPlatformVersion()
        } else {
            commonParams["pf"] = "android"
        }
        commonParams["os"] = Build.VERSION.SDK_INT.toString()
        commonParams["brd"] = DeviceInfo.getBrand()
        commonParams["mod"] = DeviceInfo.getModel()

        var telephonyManager: TelephonyManager? = null
        try {
            telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // isp stays null when the service is missing or networkOperator throws.
        var isp: String? = null
        if (telephonyManager != null) {
            try {
                isp = telephonyManager.networkOperator
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The operator entry is kept even when it is unknown (null)
        @Suppress("UNCHECKED_CAST")
        val nullableParams = commonParams as MutableMap<String, String?>
        nullableParams["isp"] = isp
        commonParams["pkg"] = appContext.packageName
        // A maxRetries other than -1 sets the bucket directly: -257 % 100 is -57, and abs gives
        // 57.
        if (config.maxRetries != -1) {
            bucket = config.maxRetries % 100
            bucket = Math.abs(bucket)
        } else {
            // Otherwise the session id hash picks the bucket, also reduced to 0..99; with no
            // hostInfo the bucket keeps its prior value, which is -1 on the first run.
            hostInfo?.let {
                bucket = it.sessionId.hashCode() % 100
                bucket = Math.abs(bucket)
            }
        }
        // The bucket key is left out while no bucket has been derived.
        if (bucket != -1) {
            commonParams["bucket"] = bucket.toString()
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun buildParams(): Map<String, String> {
        var params: MutableMap<String, String>? = null
        // Without config or a callback, this goes straight to the plain copy from f.
        if (::config.isInitialized && config.callback != null) {
            // The callback must be a CommonParamProvider, otherwise the cast throws.
            val commonConfig = config.callback as CommonParamProvider
            val debugChannel = AudioPreferences.getString2("debug_channel")
            // A non-empty debug channel replaces cha on a fresh copy from f, and that map is
            // returned without the language and extra params added below.
            if (!TextUtils.isEmpty(debugChannel)) {
                try {
                    // Fresh copy of the base params with the debug channel
                    (NetworkParams::class.java.getDeclaredMethod("f")).apply {
                        isAccessible = true
                    }.invoke(null).apply {
                        params = this as MutableMap<String, String>
                        params?.put("cha", debugChannel)
                    }
                } catch (e: Exception) {
                    // Any failure clears params, so the normal path below builds the map.
                    e.printStackTrace()
                    params = null
                }
            }
            if (params != null && !params!!.isEmpty()) {
                return params as MutableMap<String, String>
            } else {
                val params2 = f()
                // lan is added only when the provider returns a non-empty language.
                val language = commonConfig.getLocaleLanguage()
                if (!TextUtils.isEmpty(language)) {
                    params2["lan"] = language
                }
                val style: String? = null
                if (!TextUtils.isEmpty(style)) {
                    params2["sty"] = style!!
                }
                val region: String? = null
                if (!TextUtils.isEmpty(region)) {
                    params2["reg"] = region!!
                }
                // Extra params go in last, so they overwrite any base or host entry with the same
                // key.
                val extraParams = commonConfig.params
                if (extraParams != null) {
                    params2.putAll(extraParams)
                }
                return params2
            }
        }
        val params2 = f()
        return params2
    }

    @JvmStatic
    fun f(): MutableMap<String, String> {
        // Works on a copy so the per-call values below never reach commonParams.
        val params = HashMap<String, String>(commonParams)
        // Adds a new random uuid on each call, so two maps built one after another differ in this
        // key.
        params["uuid"] = UUID.randomUUID().toString()
        val userService = userService
        // uid is set only for a logged-in user with a non-empty uid.
        if (userService != null && userService.isLogin) {
            val user = userService.user
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                params["uid"] = user.uid
            }
        }
        val hostInfo = hostInfo
        // Host entries need hostInfo; without it the map holds only the base entries, the uuid and
        // possibly uid.
        if (hostInfo != null) {
            params["sid"] = hostInfo.sessionId
            params["did"] = hostInfo.did
            params["aid"] = hostInfo.androidId
            params["gaid"] = hostInfo.gaid
            params["cha"] = hostInfo.channel
            params["sub"] = hostInfo.subChannel
            params["abslot"] = hostInfo.abSlot
            // This cou replaces the country found at init: config.cacheKey when it is non-empty,
            // otherwise hostInfo.systemInfo.
            params["cou"] =
                if (!TextUtils.isEmpty(config.cacheKey)) config.cacheKey else hostInfo.systemInfo
            params["net"] = c.getNetworkTypeName(appContext)
        }
        return params
    }

    /**
     * Maps bucket to a Priority index. Below 10 it is used as is, so 7 gives index 7. From 10 on,
     * each ten shares one index, so 37 gives 37 / 10 + 9 = 12. A negative bucket gives null.
     */
    override fun getPriority(): Priority? {
            if (bucket < 0) return null
            if (bucket < 10) return Priority.values()[bucket]
            return Priority.values()[bucket / 10 + 9]
        }

    /**
     * Reports the bucket itself, or -1 when none was derived.
     */
    override fun getRetryCount(): Int = bucket

    override fun getParams(): Map<String, String> = buildParams()


    /**
     * Order matters: config, appContext and hostInfo must be set before initBaseParams reads them.
     */
    override fun setConfig(config: PublishRequest) {
        this.config = config
        debugMode = config.enabled
        debug = config.enabled
        hostModule = config.host
        errorCallback = config.errorCallback
        userService =
            io.github.prototypez.appjoint.AppJoint.service(UserSession::class.java)
        appContext = c.r0(HostEnvironment::class.java).context
        hostInfo =
            io.github.prototypez.appjoint.AppJoint.service(HostInfo::class.java)
        initBaseParams()
        RequestSigner.setSecret("YOUR_SECRET_KEY")
        CacheManager.getInstance().init()
        RequestSigner.setListener(object : Listener {

        })
    }

}
