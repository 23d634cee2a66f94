/*
 * Turns incoming playit URIs into DeepLinkInfo records and then acts on them by type: downloading,
 * loading a page in a web view or the browser fragment, navigating inside MainActivity, starting
 * video or audio playback, or casting. parseDeepLink reads the scheme, host, first path segment
 * and query parameters, logs a "deeplink_launch" event, and returns null for anything it rejects.
 * handleDeepLink then dispatches on the parsed type. Download and video links record the full link
 * string in originalLinkCache, keyed by media path. Types with no branch show a dialog asking the
 * user to upgrade.
 */
package com.galrifen.player.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.didiglobal.booster.instrument.logError
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.didiglobal.booster.instrument.sharedpreferences.io.getFragmentActivity
import com.didiglobal.booster.instrument.logDebug
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.toPlayerUIEntity
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.model.SiteInfo
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.pl.ui.utils.isLocalPath
import com.galrifen.pl.ui.utils.setHeader
import com.galrifen.pl.ui.utils.setPageUrl
import com.galrifen.pl.ui.utils.setParseFid
import com.galrifen.pl.ui.utils.setReferrer
import com.galrifen.pl.ui.utils.setSiteInfo
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.common.init.openAudioPlayer
import com.galrifen.player.helper.AnalyzeHelper
import com.galrifen.player.helper.DeepLinkAnalyzeCoroutine
import com.galrifen.player.helper.handleDeepLinkTask
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.audiohost.BrowserEventImpl
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.player.ui.fragment.MainFragment
import com.galrifen.player.utils.ext.getFragment
import com.galrifen.player.utils.ext.navigateSafe
import org.json.JSONException
import org.json.JSONObject

object DeepLinkHelper {

    /**
     * Hosts accepted after the playit scheme; any other host makes parseDeepLink return null.
     */
    private val mDeepLinkSchemes = arrayOf("player", "playerv2", "navigation")

    /**
     * Maps a media path to the full deep link string it arrived in; only the ten most recently put
     * entries are kept, and older ones are evicted.
     */
    val originalLinkCache: LruCache<String, String> = LruCache(10)


    /**
     *解析deeplink
     *
     * @param deeplink
     * @param from
     * @return 如果是无效的deeplink则返回null
     */
    fun parseDeepLink(deeplink: Uri, from: String): DeepLinkInfo? {
        // Any exception while reading the URI is logged and swallowed, so the result is null, just
        // as for an unsupported scheme or host.
        try {
            val schemeType = deeplink.scheme
            val host = deeplink.host
            var type =
                if (deeplink.pathSegments != null && deeplink.pathSegments.size > 0)
                    deeplink.pathSegments[0]
                else
                    ""
            // "downloadv2" is folded into "download" so that handleDeepLink's download branch
            // serves both.
            if ("downloadv2" == type) {
                type = "download"
            }
            if ("playit" == schemeType && mDeepLinkSchemes.contains(host)) {
                val deeplinkInfo = DeepLinkInfo()
                deeplinkInfo.pageUrl = deeplink.toString()
                deeplinkInfo.type = type
                val path = deeplink.getQueryParameter("url")
                val title = deeplink.getQueryParameter("title")
                val cover = deeplink.getQueryParameter("cover")
                val audio = deeplink.getQueryParameter("audio")
                val source = deeplink.getQueryParameter("source")
                val referrer = deeplink.getQueryParameter("referrer")
                val extras = deeplink.getQueryParameter("extras")
                deeplinkInfo.path = path
                // A missing title, or the literal text "null", falls back to the url parameter,
                // which may itself be null.
                deeplinkInfo.title = if (!isValidValue(title)) deeplinkInfo.path else title
                if (isValidValue(cover)) {
                    deeplinkInfo.cover = cover
                }
                if (isValidValue(audio)) {
                    deeplinkInfo.audio = audio
                }
                if (!TextUtils.isEmpty(path)) {
                    if (path!!.isLocalPath()) {
                        deeplinkInfo.isNetworkStream = true
                    }
                }
                // extraInfo is filled in place on the DeepLinkInfo, so every field set below
                // travels with the returned object.
                val deeplinkExtraInfo = deeplinkInfo.extraInfo
                if (isValidValue(source)) {
                    deeplinkExtraInfo.source = source
                }
                if (isValidValue(referrer)) {
                    deeplinkExtraInfo.referrer = referrer
                }
                if (isValidValue(extras)) {
                    deeplinkExtraInfo.extras = extras
                }

                // parse_fid is stored in the tag field, which buildVideoInfo later hands to
                // setParseFid.
                deeplink.getQueryParameter("page_url").let {
                    if (isValidValue(it)) {
                        deeplinkExtraInfo.pageUrl = it
                    }
                    deeplink.getQueryParameter("parse_fid").let {
                        if (isValidValue(it)) {
                            deeplinkExtraInfo.tag = it
                        }
                    }
                }
                // site_name is optional and becomes an empty name when absent, but site_url must
                // be valid for any SiteInfo to be set.
                if (isValidValue(deeplink.getQueryParameter("site_url"))) {
                    val siteUrl = deeplink.getQueryParameter("site_url")
                    val siteName = deeplink.getQueryParameter("site_name")
                    SiteInfo(siteName ?: "", siteUrl ?: "").let {
                        deeplinkExtraInfo.siteInfo = it
                    }
                }
                if (isValidValue(deeplink.getQueryParameter("header"))) {
                    val header = deeplink.getQueryParameter("header")
                    deeplinkExtraInfo.header = header
                }
                if (isValidValue(deeplink.getQueryParameter("target"))) {
                    val target = deeplink.getQueryParameter("target")
                    deeplinkInfo.target = target
                }
                // Set on every accepted link, unlike the query fields above, which are only copied
                // when present.
                deeplinkExtraInfo.deepLinkFrom = from
                EventTracker.instance.logEventPairs(
                    "deeplink_launch",
                    "type",
                    deeplinkInfo.type,
                    "title",
                    deeplinkInfo.title,
                    "from",
                    deeplinkExtraInfo.source,
                    "referer", deeplinkExtraInfo.referrer,
                    "object", deeplink.toString(),
                    "action_type", from
                )
                logDebug("DeepLinkHelper", "deeplink from $from | deeplink=$deeplink")
                return deeplinkInfo
            }
        } catch (e: Exception) {
            logError("DeepLinkHelper", e.message, Exception())
        }
        return null
    }

    /**
     * Treats null, empty and the literal string "null" as absent.
     */
    private fun isValidValue(value: String?) = !TextUtils.isEmpty(value) && "null" != value

    /**
     * True only for a javascript scheme, matched without regard to case or surrounding spaces,
     * e.g. " JavaScript:x"; a URL with no scheme gives false.
     */
    private fun isScriptUrl(url: String): Boolean {
        val scheme = Uri.parse(url.trim()).scheme ?: return false
        return scheme.trim().equals("javascript", ignoreCase = true)
    }

    /**
     * Always returns true, including for unknown types after the upgrade dialog is shown. A
     * webView passed in takes priority over other web views for plain webview links.
     */
    fun handleDeepLink(
        activity: FragmentActivity,
        deepLinkInfo: DeepLinkInfo,
        webView: WebView? = null
    ): Boolean {
        val extraInfo = deepLinkInfo.extraInfo
        when (deepLinkInfo.type) {
            "downloadv3",
            "download" -> {
                // The cache entry is written only when both pageUrl and path are non-null; a null
                // path leaves the let without caching.
                deepLinkInfo.pageUrl?.let {
                    originalLinkCache.put(deepLinkInfo.path ?: return@let, it)
                }
                // Nothing runs here when path is null, but the branch still returns true.
                deepLinkInfo.path?.b(
                    activity, deepLinkInfo.title, deepLinkInfo.cover,
                    deepLinkInfo.audio, extraInfo
                )
                return true
            }
            "webview",
            "webviewv2" -> {
                // Targets "anadown" and "anaplay" send the url through analysis instead of loading
                // it; a null or empty path does nothing.
                if (listOf("anadown", "anaplay").contains(deepLinkInfo.target)) {
                    if (!deepLinkInfo.path.isNullOrEmpty()) {
                        logDebug("AnalyzeHelper", "handleDeepLink analyze start, url=${deepLinkInfo.path}")
                        val url = deepLinkInfo.path!!
                        val parseInfo = AnalyzeHelper.getCachedInfo(url)
                        val lifecycleScope = activity.lifecycleScope
                        // A cached analysis result is handled once the activity is resumed;
                        // otherwise analysis starts once it is created. Both coroutines live in
                        // the activity's lifecycleScope and are cancelled when it is destroyed.
                        if (parseInfo != null) {
                            // 已有解析结果，页面可见后再处理
                            lifecycleScope.launchWhenResumed {
                                handleDeepLinkTask(parseInfo, activity, deepLinkInfo, webView)
                            }
                        } else {
                            lifecycleScope.launchWhenCreated {
                                DeepLinkAnalyzeCoroutine(activity, url, deepLinkInfo, webView)(this)
                            }
                        }
                    }
                } else {
                    // Takes the first target available: a javascript URL is dropped, then the
                    // passed webView is used, then BrowserEventImpl.currentWebView, then, only
                    // inside MainActivity, navigation to the browser fragment.
                    deepLinkInfo.path?.let { url ->
                        if (isScriptUrl(url)) {
                            return@let
                        }
                        if (webView != null) {
                            webView.loadUrl(url)
                            return@let
                        }
                        BrowserEventImpl.currentWebView?.also {
                            it.loadUrl(url)
                            return@let
                        }
                        if (activity is MainActivity) {
                            activity.navController?.also {
                                it.navigateSafe(
                                    R.id.action_to_browser,
                                    BrowserContainerFragment.createArgs(
                                        url,
                                        extraInfo.referrer ?: "",
                                        BrowserContainerFragment.isNoNavBar(url)
                                    )
                                )
                            }
                        }
                    }
                }
                return true
            }
            "page" -> {
                // Only MainActivity can navigate. navController is asserted non-null outside the
                // try, while any exception from navigateToDestination, such as malformed extras
                // JSON, is swallowed.
                if (activity is MainActivity) {
                    activity.navController!!.also {
                        try {
                            navigateToDestination(activity, deepLinkInfo, it)
                        } catch (e: Exception) {
                        }
                    }
                }
                return true
            }
            "videov2",
            "video" -> {
                // buildVideoInfo requires a non-null path, so a video link without a url parameter
                // throws here.
                val videoInfo = deepLinkInfo.buildVideoInfo()
                logDebug("DeepLinkHelper", "handleDeepLink $videoInfo")
                deepLinkInfo.pageUrl?.let {
                    originalLinkCache.put(deepLinkInfo.path!!, it)
                }
                // The single video is passed as a one-entry list, starting at index 0.
                PlayerHelper.playVideoSmart(
                    activity, 0, playerVideoInfoList = listOf(videoInfo),
                    source = extraInfo.source ?: "",
                    from = extraInfo.from
                )
                return true
            }
            "audio" -> {
                // Nothing opens when path is null or MediaTypeUtils.findAudioInfo returns null;
                // the referrer, not the source, is passed as the action type.
                val audioInfo = deepLinkInfo.path?.let { MediaTypeUtils.findAudioInfo(it) }
                audioInfo?.let {
                    activity.openAudioPlayer(
                        it,
                        showPlayer = true,
                        actionType = extraInfo.referrer ?: ""
                    )
                }
                return true
            }
            "videocast" -> {
                val videoInfo = deepLinkInfo.buildVideoInfo()
                val castDeviceController = CastPluginLoader
                    .getCastDeviceController(activity)
                // With a connected cast device the video plays on it directly; otherwise the
                // device list is shown with the same one-entry list.
                if (castDeviceController.isConnectedDevice()) {
                    CastPlayHelper.instance.playOnCast(
                        activity, listOf(videoInfo.toPlayerUIEntity()), 0,
                        "deep_link"
                    )
                } else {

                    CastPlayHelper.instance.showCastDeviceList(
                        activity, listOf(videoInfo.toPlayerUIEntity()),
                        from = "deep_link"
                    )
                }
                return true
            }
            else -> {
            }
        }
        // Reached only for types that no branch above matches. The positive button runs
        // RateGuideListener, and the negative one just dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.a11)
            .setMessage("The current APP version does not support the target page jump, please upgrade to the latest version!")
            .setPositiveButton(R.string.a56, RateGuideListener(activity))
            .setNegativeButton(R.string.ej, null)
            .show()
        return true
    }

    /**
     * Copies the link's fields onto a new VideoInfo, and requires path to be non-null. When
     * isLocalPath holds for the path, it also copies the cover, site info, page url, header, parse
     * fid and title, with the title falling back to the path. Otherwise only path, audio and
     * referrer are set.
     */
    fun DeepLinkInfo.buildVideoInfo(): VideoInfo {
        val extraInfo = this.extraInfo
        val videoInfo = VideoInfo("")
        videoInfo.setReferrer(extraInfo.referrer)
        videoInfo.path = this.path
        if (path!!.isLocalPath()) {
            videoInfo.audioPath = this.audio
            videoInfo.isLoadDetail = true
            videoInfo.thumbnailPath = this.cover
            videoInfo.setSiteInfo(extraInfo.siteInfo)
            videoInfo.setPageUrl(extraInfo.pageUrl)
            videoInfo.setHeader(extraInfo.header)
            videoInfo.setParseFid(extraInfo.tag)
            videoInfo.thumbnailPath = this.cover
            videoInfo.title = if (TextUtils.isEmpty(this.title)) this.path
            else this.title
        } else {
            logDebug("DeepLinkHelper", "generatePlayerVideoInfoByDeepLink $this")
            videoInfo.path = path
            videoInfo.audioPath = this.audio
        }
        return videoInfo
    }

    /**
     * A JSONException from malformed extras propagates to the "page" branch of handleDeepLink,
     * which ignores it.
     */
    @Throws(JSONException::class)
    private fun navigateToDestination(
        context: Context,
        deepLinkInfo: DeepLinkInfo,
        navController: NavController
    ) {
        // The path chooses the destination. A path starting with "action_" is looked up as an id
        // resource of that name (0 when none exists) and navigated to with the bundle. "home_page"
        // pops to home and switches MainFragment to the "index" page. Any other path does nothing.
        val params = deepLinkInfo.extraInfo.extras
        // Converts the extras JSON object into a Bundle, typing each value by trying array, then
        // number, then string.
        val bundle = if (TextUtils.isEmpty(params)) Bundle()
        else JSONObject(params!!).let { jsonObject ->
            val bundle = Bundle()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val arrayValue = jsonObject.optJSONArray(key)
                val doubleValue = jsonObject.optDouble(key)
                val stringValue = jsonObject.optString(key)
                when {
                    // Arrays are tested before scalars. For example, {"a":[]} becomes an empty
                    // string array, {"ids":[1,2]} becomes doubles {1.0, 2.0}, and
                    // {"tabs":["x","y"]} fails the numeric test at index 0 and becomes a string
                    // array.
                    arrayValue != null && arrayValue.length() <= 0 -> {
                        // json数组，长度为0
                        bundle.putStringArray(key, arrayOf())
                    }
                    // The element type is decided by index 0 alone: if it reads as a number, the
                    // whole array becomes doubles, and any later non-numeric elements become NaN.
                    arrayValue != null && !arrayValue.optDouble(0).isNaN() -> {
                        // double数组
                        val doubleArray = DoubleArray(arrayValue.length())
                        for (i in 0 until arrayValue.length()) {
                            doubleArray[i] = arrayValue.optDouble(i)
                        }
                        bundle.putDoubleArray(key, doubleArray)
                    }
                    arrayValue != null && arrayValue.optString(0) != null -> {
                        // String数组
                        val stringArray = Array<String>(arrayValue.length()) { "" }
                        for (i in 0 until arrayValue.length()) {
                            stringArray[i] = arrayValue.optString(i)
                        }
                        bundle.putStringArray(key, stringArray)
                    }
                    // Numeric strings count too, because optDouble converts them, so {"index":"2"}
                    // is stored as 2.0 rather than as a string.
                    !doubleValue.isNaN() -> {
                        // double 类型
                        bundle.putDouble(key, doubleValue)
                    }
                    // Only non-numeric text reaches here. "true" and "false" become booleans,
                    // which also covers JSON booleans, because optString renders them as that
                    // text.
                    stringValue != null -> {
                        // String 类型
                        when (stringValue) {
                            "true" -> {
                                bundle.putBoolean(key, true)
                            }
                            "false" -> {
                                bundle.putBoolean(key, false)
                            }
                            else -> {
                                bundle.putString(key, stringValue)
                            }
                        }
                    }
                }
            }
            return@let bundle
        }
        // action
        if (deepLinkInfo.path?.startsWith("action_") == true) {
            // navigateTo方式
            navController.navigateSafe(
                context.resources.getIdentifier(
                    deepLinkInfo.path,
                    "id",
                    context.packageName
                ),
                bundle
            )
        } else if (deepLinkInfo.path == "home_page") {
            // This navigation ignores the bundle; only its "index" is read afterwards.
            navController.navigateSafe(
                R.id.action_pop_to_home
            )
            // The cast accepts a null activity, in which case no page change happens.
            val mainFragment =
                (getFragmentActivity(context) as MainActivity?)?.getFragment(MainFragment::class.java)
            // A missing index gives 0.0 and so page 0; a fractional value is truncated, e.g. 2.7
            // becomes 2.
            val page = bundle.getDouble("index").toInt()
            mainFragment?.changePage(page)
        }
    }

    /**
     * Dialog button listener that calls RateGuideDialog.jumpToGp with the activity captured at
     * construction.
     */
    class RateGuideListener(private val activity: FragmentActivity) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            RateGuideDialog.jumpToGp(activity)
        }
    }
}
