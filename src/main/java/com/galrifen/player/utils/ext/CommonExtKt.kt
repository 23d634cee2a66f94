/*
 * Collects top-level helpers used across the player UI: delayed and debounced navigation,
 * view-model lookup, coroutine launching that logs failures, statistics reporting, intent extras
 * read without throwing, document, MIME and JSON conversions, status-bar styling and the main-page
 * gate. navigateSafe hands a NavigateRunnable to TaskExecutor, and that runnable reads and writes
 * pageOpenTimeMap to drop repeated opens of the same destination. launchCatch reuses one
 * LoggingExceptionHandler for every call and sets its tag just before each launch. Most helpers
 * catch or log failures and return a default instead of throwing.
 */
package com.galrifen.player.utils.ext

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.gson.reflect.TypeToken
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.JsonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.md.constant.SortType
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.fragment.MainFragment
import com.galrifen.player.utils.EventTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Maps a destination id to the last time, in ms, that NavigateRunnable navigated to it.
 * NavigateRunnable compares against this map to skip repeated opens.
 */
var pageOpenTimeMap = hashMapOf<Int, Long>()

/**
 * This is one shared instance, so its tag is whatever the most recent launchCatch call set.
 */
private val exceptionHandler = LoggingExceptionHandler()

/**
 * Navigation does not happen at once: a NavigateRunnable is posted and runs after delay ms (150 by
 * default). That runnable decides whether to navigate when it runs, not when this is called.
 */
fun NavController.navigateSafe(
    @IdRes destinationId: Int,
    args: Bundle? = null,
    options: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null,
    delay: Long = 150,
) {
    TaskExecutor.postDelayed(
        2,
        NavigateRunnable(
            this,
            destinationId,
            args,
            options,
        ),
        delay
    )
}


/**
 * Codes 0 to 5 map to a sort type. Any other value, such as -1 or 7, falls back to CREATE_TIME,
 * the same type as 0.
 */
fun Int.toSortType(): SortType {
    return when (this) {
        2 -> SortType.SIZE
        0 -> SortType.CREATE_TIME
        3 -> SortType.LENGTH
        1 -> SortType.NAME
        4 -> SortType.HISTORY_TIME
        5 -> SortType.PLAYLIST_TIME
        else -> SortType.CREATE_TIME
    }
}

/**
 * The ViewModel is scoped to the activity, so fragments of the same activity share one instance.
 * Returns null for any activity that is not an AppCompatActivity.
 */
inline fun <T : ViewModel> Activity.getShareVm(clazz: Class<T>, factory: ViewModelProvider.Factory? = null): T? {
    if (this is AppCompatActivity) {
        return (if (factory != null) ViewModelProvider(this, factory) else ViewModelProvider(this))[clazz]
    }
    return null
}

/**
 * Failures in block go to the shared handler and are logged under tag instead of reaching the
 * default handler.
 */
fun CoroutineScope.launchCatch(
    tag: String = "CustomCoroutineExceptionHandler",
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    exceptionHandler.tag = tag
    return launch(context + exceptionHandler, start, block)
}

/**
 * Pairs whose value fails b.isNotNull are dropped; mapOf keeps the last value when keys repeat.
 */
fun reportAction(actionCode: String, vararg pair: Pair<String, String?>) {
    val map = listOf(*pair)
        .filter { b.isNotNull(it.second) }
        .toTypedArray()
    val data = mapOf(*map)
    // Logs first, then sends the same filtered map to EventTracker.
    c.logInfo("reportStatistic", "action:$actionCode, param:$data")
    EventTracker.getInstance().logEventMap(actionCode, data)
}

/**
 * Does nothing outside MainActivity. A non-null intent replaces the activity's intent before it is
 * used. Without a MainFragment, the splash-to-home action is taken at most once, guarded by
 * sHasCallGoMainPage. With one, the current intent is handed to it.
 */
fun Activity.navigateToHomePage(intent: Intent?) {
    if (this is MainActivity) {
        if (intent != null) {
            this.intent = intent
        }

        val mainFragment = getFragment(MainFragment::class.java)
        if (mainFragment == null) {
            if (!MainFragment.sHasCallGoMainPage) {
                MainFragment.sHasCallGoMainPage = true
                this.navController?.navigate(R.id.action_splash_to_home)
            }
        } else {
            mainFragment.handleActivityIntentIfNeed(this.intent)
        }
    }
}

fun <F : Fragment> FragmentActivity.getFragment(fragment: Class<F>): F? {
    // Requires the activity's first fragment to be a NavHostFragment. This line sits outside the
    // try, so an empty list or another type throws to the caller.
    val navHostFragment = supportFragmentManager.fragments.first() as NavHostFragment
    try {
        navHostFragment.childFragmentManager.fragments.forEach {
            // Returns the first child whose class is fragment or a subclass of it.
            if (fragment.isAssignableFrom(it.javaClass)) {
                return it as F
            }
        }
    } catch (e: Exception) {
    }

    return null
}

/**
 * Any exception while reading the extra is swallowed and defaultValue is returned.
 */
fun Intent.getBooleanExtraSafe(name: String, defaultValue: Boolean): Boolean {
    var result = defaultValue
    try {
        result = this.getBooleanExtra(name, defaultValue)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Returns null both when the extra is absent and when reading it throws.
 */
fun Intent.getSerializableExtraSafe(name: String): Serializable? {
    var result: Serializable? = null
    try {
        result = this.getSerializableExtra(name)
    } catch (e: Exception) {
    }
    return result
}

/**
 * Returns any existing entry with displayName. Only when none exists does it create a directory,
 * which may itself be null.
 */
fun DocumentFile.createDirectoryIfNeed(displayName: String): DocumentFile? {
    val dstFile = findFile(displayName)
    if (dstFile == null) {
        return createDirectory(displayName)
    }
    return dstFile
}

/**
 * Returns "" when the extension lookup yields null or MimeTypeMap knows no type for it.
 */
fun String.toMimeType(): String {
    val extension = b.getFileName(this)
    val extensionName = b.getExtension(extension)
    var mimeType = ""
    if (extensionName != null) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName) ?: ""
    }
    return mimeType
}

/**
 * Returns null when the string is not a JSON object of string values; the error is logged.
 */
fun String.toMap(): Map<String, String>? {
    try {
        return JsonUtils.gson.fromJson<Map<String, String>>(
            this,
            object : TypeToken<Map<String, String>>() {}.type
        )
    } catch (e: Throwable) {
        c.logError("CommonExt", "String to map error", e)
    }

    return null
}

/**
 * Returns false when there is no current destination or it is not a fragment destination.
 */
fun NavController.isTopFragment(className: String): Boolean {
    (this.currentDestination as? FragmentNavigator.Destination)?.let {
        return className == it.className

    }

    return false
}

/**
 * On API 21 and above, dark mode leaves the status bar untouched. keep=true clears the light style
 * and keep=false sets it. Below API 21, the window visibility flags are set instead.
 */
fun Fragment.keepLightStatusBar(keep: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (!SkinManager.isDarkMode()) {
            if (keep) {
                StatusBarUtils.clearLightStatusBar(requireActivity())
            } else {
                StatusBarUtils.setLightStatusBar(requireActivity())
            }
        }
    } else {
        b.setStatusBarVisibility(requireActivity().window, if (keep) 4 else 0)
    }
}

fun enableMainPageGate() {
    // Both calls are no-ops when no presenter is current; the flag is set before the callback
    // runs.
    PlayerPresenter.currentPresenter?.isPlayerInited = true
    PlayerPresenter.currentPresenter?.onGateEnabled()
}

fun disableMainPageGate() {
    PlayerPresenter.currentPresenter?.isPlayerInited = false
    PlayerPresenter.currentPresenter?.onGateDisabled()
}

/**
 * The receiver string is the preference key.
 */
fun String.recordCurrent() {
    AudioPreferences.putLong(this, System.currentTimeMillis())
}

/**
 * Removes all elements matching the given [filter].
 *
 * @return `true` if any elements were removed.
 */
fun <T> MutableCollection<T>.removeIfKt(filter: (T) -> Boolean): Boolean {
    var result = false
    val each = iterator()

    while (each.hasNext()) {
        if (filter(each.next())) {
            // Removing through the iterator avoids the ConcurrentModificationException that a
            // direct remove during iteration would throw.
            each.remove()
            result = true
        }
    }
    return result
}

/** Stores the current time in ms under key. */
fun saveCurrentTime(key: String) = AudioPreferences.putLong2(key, System.currentTimeMillis())

/** reportAction with this string as the action code. */
@JvmName("reportActionOf") fun String.reportAction(vararg pair: Pair<String, String?>) = reportAction(this, *pair)
