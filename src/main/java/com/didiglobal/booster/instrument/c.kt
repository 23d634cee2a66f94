package com.didiglobal.booster.instrument

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import com.galrifen.feature.base.publish.log.impl.LogcatListener
import com.galrifen.recg.publish.ConfigFunction
import io.github.prototypez.appjoint.AppJoint
import java.io.File
import java.util.Collections
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Type

/**
 * R8-merged helpers: logging, the AppJoint service lookup, outlined Kotlin stdlib and coroutines
 * functions, process and network info, and the install-referrer preferences. An object rather than
 * a file facade, because Kotlin callers write `c.logDebug(...)` and Kotlin can't name a file facade.
 */
object c {
    /** The application, cached once found. */
    @JvmField var application: Application? = null

    /** The log printer that the log task installs. */
    @JvmField var logPrinter: Any? = null

    /** The install-referrer preferences, loaded by [loadInstallReferrerPrefs]. */
    @JvmField var installReferrerPrefs: SharedPreferences? = null

    @JvmStatic fun logDebug(tag: String?, msg: String?) { log(2, tag, "$msg") }
    /** Debug log of a format string; with no arguments (Kotlin picks this form for a plain non-null text) the text is logged as is. */
    @JvmStatic fun logDebug(tag: String?, format: String, vararg args: Any?) { log(2, tag, if (args.isEmpty()) format else String.format(format, *args)) }
    @JvmStatic fun logInfo(tag: String?, msg: String?) { log(3, tag, "$msg") }
    @JvmStatic fun logInfo(tag: String?, msg: String?, t: Throwable?) { log(3, tag, "$msg", t) }
    @JvmStatic fun logError(tag: String?, msg: String?, t: Throwable?) { log(5, tag, "$msg", t) }
    @JvmStatic fun logError(tag: String?, msg: String?) { log(5, tag, "$msg") }
    @JvmStatic @JvmOverloads fun logWarn(tag: String?, msg: String?, t: Throwable? = null) { log(4, tag, "$msg", t) }
    /** Warn log of a format string with its argument array. */
    @JvmStatic fun logWarn(tag: String?, format: String, args: Array<Any?>) { log(4, tag, String.format(format, *args)) }
    @JvmStatic fun logVerbose(tag: String?, msg: String?) { log(1, tag, "$msg") }

    /** Level 1 verbose to 5 error, through the printer in [logPrinter]; to logcat until the log task installs one. */
    @Suppress("UNCHECKED_CAST")
    private fun log(level: Int, tag: String?, msg: String, t: Throwable? = null) {
        val printer = logPrinter as? (Int, String, String, Throwable?) -> Unit
        if (printer != null) printer(level, tag ?: "", msg, t)
        else LogcatListener().onLog(level, tag ?: "", msg, t)
    }

    @JvmStatic fun <T> r0(cls: Class<T>): T = AppJoint.service(cls)

    @JvmStatic fun isNullOrEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

    // kotlinx.coroutines
    /** `withContext` called with its continuation. */
    @JvmStatic fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T, cont: Continuation<T>): Any? =
        (suspend { kotlinx.coroutines.withContext(context, block) }).startCoroutineUninterceptedOrReturn(cont)

    // kotlin stdlib
    @JvmStatic fun <T : Comparable<T>> d1(list: List<T>) { if (list.size > 1) Collections.sort(list) }

    // process and device
    @JvmStatic fun getAppContext(): Context {
        if (application == null) {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
        }
        return application!!
    }

    @JvmStatic fun getProcessName(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
        else File("/proc/self/cmdline").readText().trim('\u0000')

    @JvmStatic fun F0(): Boolean = getProcessName() == getAppContext().packageName

    @JvmStatic fun getNetworkTypeName(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return if (info == null || !info.isConnected) "no_net" else info.typeName.lowercase()
    }

    @JvmStatic fun createSslSocketFactory(trustManager: X509TrustManager): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory

    @JvmStatic fun getSharedPreferences(context: Context, name: String, mode: Int): SharedPreferences = context.getSharedPreferences(name, mode)

    // install-referrer preferences
    @JvmStatic fun loadInstallReferrerPrefs() { if (installReferrerPrefs == null) installReferrerPrefs = getSharedPreferences(getAppContext(), "install_referrer", 0) }
    @JvmStatic fun getInstallReferrerString(key: String, def: String?): String? { loadInstallReferrerPrefs(); return installReferrerPrefs!!.getString(key, def) }
    @JvmStatic fun putInstallReferrerString(key: String, value: String?) { loadInstallReferrerPrefs(); installReferrerPrefs!!.edit().putString(key, value).apply() }
    @JvmStatic fun getInstallReferrerLong(key: String): Long = getInstallReferrerLong(key, 0L)
    @JvmStatic fun getInstallReferrerLong(key: String, def: Long): Long { loadInstallReferrerPrefs(); return installReferrerPrefs!!.getLong(key, def) }
    @JvmStatic fun putInstallReferrerLong(key: String, value: Long) { loadInstallReferrerPrefs(); installReferrerPrefs!!.edit().putLong(key, value).apply() }
    @JvmStatic fun putInstallReferrerInt(key: String, value: Int) { loadInstallReferrerPrefs(); installReferrerPrefs!!.edit().putInt(key, value).apply() }

    // remote config and hosts
    @JvmStatic fun <T> readConfigObject(cfg: ConfigFunction, key: String, type: Type, def: T?, mask: Int, marker: Any?): T? =
        cfg.getObjectOfType(key, type, def)
    @JvmStatic fun readConfigString(cfg: ConfigFunction, key: String, def: String?, mask: Int, marker: Any?): String = cfg.getString(key, def ?: "")

    /** The API server; the system property `api.host` points it elsewhere (a local server in tests). */
    @JvmStatic fun V(): String = System.getProperty("api.host") ?: "http://api.app.example"
}
