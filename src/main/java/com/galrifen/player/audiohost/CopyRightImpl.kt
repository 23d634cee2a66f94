/*
 * Decides whether a URL may be used by asking a remote link-check service, and caches each verdict
 * in memory and in the "copy_right" preferences file. Entries are stored as "<valid>_<millis>" and
 * expire after a remotely configured number of hours. The default lifetime is shorter for allowed
 * links than for refused ones. launchDownload reads the pruned in-memory cache and calls
 * requestUrlValid only when there is no entry or it has expired. requestUrlValid writes the new
 * verdict back to both stores.
 */
package com.galrifen.player.audiohost

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.pl.ui.publish.AsyncDownloadLauncher
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.ui.dialog.CopyRightDialog
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.http.GET
import retrofit2.http.Query
import java.lang.ref.SoftReference
import java.util.WeakHashMap

class CopyRightImpl :
    AsyncDownloadLauncher {
    /**
     * Holds the last shown dialog softly, so the next launchDownload can dismiss it without
     * keeping it alive.
     */
    private var dialogRef: SoftReference<CopyRightDialog>? = null

    private val preferencesLazy: Lazy<SharedPreferences> = lazy(CopyRightPrefs)

    /**
     * Lazy initializer that opens the private "copy_right" preferences file with the common
     * application context.
     */
    object CopyRightPrefs : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            return c.getSharedPreferences(
                CommonEnv.getContext(),
                "copy_right",
                Context.MODE_PRIVATE
            )
        }
    }

    // Loads the cached results and drops every entry whose cache time has run out
    private val cacheMapLazy by lazy {
        // This runs on first access, which happens in launchDownload, so stored entries are pruned
        // once per instance. After that, expiry is checked again on each lookup.
        val preferences = getPreferences()
        val entries = preferences.all
        val iterator = entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Each value has the form "<valid>_<millis>", as written by requestUrlValid. split[0]
            // is the verdict and split[1] is the time it was stored.
            val value = entry.value as String
            val split = value.split("_")
            val valid = split[0].toBoolean()
            FileUtils.ensureValid(RemoteConfig.appContext, "please call init method first")
            // Lifetimes come from remote config in hours and are converted to milliseconds. The
            // 0.5 default gives 1,800,000 ms and the 72 default gives 259,200,000 ms.
            val validCache =
                RemoteConfig.getFunction("app_ui", "copyright").getDouble("valid_cache", 0.5) * 3600 * 1000
            FileUtils.ensureValid(RemoteConfig.appContext, "please call init method first")
            val invalidCache =
                RemoteConfig.getFunction("app_ui", "copyright").getDouble("invalid_cache", 72.0) * 3600 * 1000
            // Example: "true_1000000" with the default valid lifetime expires at 1,000,000 +
            // 1,800,000 = 2,800,000 ms.
            val cacheInvalidTime = split[1].toLong() + if (valid) validCache else invalidCache
            if (System.currentTimeMillis() >= cacheInvalidTime) {
                c.logInfo(
                    "CopyRightImpl",
                    "remove invalid cache ${entry.key}:${entry.value}"
                )
                // An expired entry is removed both from storage and from the map being built, so
                // it is never reused.
                preferences.edit().remove(entry.key).apply()
                iterator.remove()
            }
        }
        // The surviving entries become the in-memory cache that launchDownload reads and
        // requestUrlValid updates.
        WeakHashMap<String, Any?>(entries)
    }

    /**
     * Resolves to false only when the link is judged invalid. A valid link, or any exception
     * during the check, resolves to true.
     */
    override fun launchDownload(
        context: Context,
        url: String,
        isSmallDialog: Boolean,
        invalidCallback: () -> Unit,
        closeCallback: () -> Unit
    ): Deferred<Boolean> {
        // Closes a dialog left open by an earlier call before a new check can open another.
        dialogRef?.get()?.dismiss()
        FileUtils.ensureValid(RemoteConfig.appContext, "please call init method first")
        // Lifetimes are read again here, so a changed remote value also applies to entries that
        // are already loaded.
        val validCache =
            RemoteConfig.getFunction("app_ui", "copyright").getDouble("valid_cache", 0.5) * 3600 * 1000
        FileUtils.ensureValid(RemoteConfig.appContext, "please call init method first")
        val invalidCache =
            RemoteConfig.getFunction("app_ui", "copyright").getDouble("invalid_cache", 72.0) * 3600 * 1000
        // Read before the coroutine starts. The first call also triggers the pruning in
        // cacheMapLazy.
        val cache = cacheMapLazy[url] as String?
        return MainScope().async {
            try {
                var valid = true
                if (cache == null) {
                    c.logInfo("CopyRightImpl", "no url cache")
                    valid = requestUrlValid(url)
                } else {
                    val split = cache.split("_")
                    valid = split[0].toBoolean()
                    val cacheInvalidTime = split[1].toLong() + if (valid) validCache else invalidCache
                    c.logInfo(
                        "CopyRightImpl",
                        "currentTimeMillis:${System.currentTimeMillis()} urlCacheInvalidTime:$cacheInvalidTime"
                    )
                    if (System.currentTimeMillis() >= cacheInvalidTime) {
                        c.logInfo("CopyRightImpl", "url cache invalid")
                        valid = requestUrlValid(url)
                    } else {
                        c.logInfo("CopyRightImpl", "use url cache, urlValid:$valid")
                    }
                }
                if (!valid) {
                    invalidCallback.invoke()
                    // Small dialogs use type 0 and full ones use type 1.
                    val type = if (isSmallDialog) 0 else 1
                    // Without an Activity no dialog is shown, but invalidCallback has already run
                    // and the result is still false.
                    if (context is Activity) {
                        val dialog = com.galrifen.player.ui.dialog.CopyRightDialog(
                            context,
                            type,
                            CloseCallbackWrapper(closeCallback)
                        )
                        dialog.show()
                        dialogRef = SoftReference(dialog)
                    }
                    return@async false
                }
            } catch (e: Exception) {
                // Network or parsing failures are only logged, and the coroutine falls through to
                // true.
                c.logInfo("CopyRightImpl", e.message)
            }
            true
        }
    }

    fun getPreferences(): SharedPreferences {
        return preferencesLazy.value
    }

    interface CheckLinkApi {
        @GET("check_link/url")
        suspend fun checkUrl(
            @Query("link")
            link: String,
            @Query("type")
            type: String
        ): ResponseBody

        @GET("check_link/deeplink")
        suspend fun checkDeeplink(
            @Query("link")
            link: String,
            @Query("type")
            type: String
        ): ResponseBody
    }

    private suspend fun requestUrlValid(url: String): Boolean {
        // If the URL has a recorded original deep link, that link is checked through the deeplink
        // endpoint. Otherwise the URL itself goes to the url endpoint.
        val deepLink = DeepLinkHelper.originalLinkCache[url] as String?
        c.logDebug("CopyRightImpl", "requestUrlValid ${if (deepLink.isNullOrEmpty()) url else deepLink}")
        // Development channel builds point at a separate host.
        val baseUrl = if (DevModeUtils.isDevChannel()) {
            "http://203.0.113.92:6355/com/"
        } else {
            "https://apise.app-host.example/api/app-api/com/"
        }
        val checkLinkApi = RetrofitClient(baseUrl).create(CheckLinkApi::class.java)
        val body = if (deepLink.isNullOrEmpty()) {
            checkLinkApi.checkUrl(url, "url")
        } else {
            checkLinkApi.checkDeeplink(deepLink, "deeplink")
        }.string()
        c.logDebug("CopyRightImpl", body)
        val status = JSONObject(body)
        // Only a "status" of 1 counts as valid. A missing status makes getInt throw, and
        // launchDownload catches that.
        val valid = status.getInt("status") == 1
        c.logDebug("CopyRightImpl", "requestUrlValid $valid")
        // Stored as "<valid>_<now>", the format that both expiry checks split on.
        val cacheInvalidTime = "${valid}_${System.currentTimeMillis()}"
        cacheMapLazy[url] = cacheInvalidTime
        getPreferences().edit().putString(url, cacheInvalidTime).apply()
        return valid
    }
}
