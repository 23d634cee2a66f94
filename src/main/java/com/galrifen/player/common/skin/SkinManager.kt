/*
 * Coordinates skin changes through a lazily created singleton that wraps
 * SkinCompatManager.loadSkin and relays every load callback to its registered listeners. The
 * companion builds the built-in skins that seed the Room skin table. It also reads the saved skin
 * name from SkinPreference to decide dark mode, the current skin and its display name. At
 * start-up, loadSkin reads the saved name and strategy, seeds an empty table, and applies the skin
 * only if it is not VIP or is unlocked. The download and preview callbacks are bridged into
 * coroutines with suspendCoroutine.
 */
package com.galrifen.player.common.skin

import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.widget.ImageView
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.manager.SkinDownloader
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.content.res.SkinResourceManager
import com.galrifen.skin.utils.SkinPreference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class SkinManager {

    /**
     * Stays null until the first addListener call, and changeSkin's callbacks walk it in insertion
     * order. No method here removes a listener, so one stays registered for the singleton's
     * lifetime.
     */
    var skinLoaderListeners: MutableList<SkinCompatManager.SkinLoaderListener>? = null

    /**
     * Listeners only need to implement onSuccess, because onFailed and onStart default to no-ops.
     */
    abstract class SkinLoaderAdapter : SkinCompatManager.SkinLoaderListener {
        override fun onFailed(errMsg: String) {}
        override fun onStart() {}
    }

    companion object {

        /**
         * The synchronized lazy initialiser gives concurrent first callers the same single
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SkinManager()
        }
        @JvmName("instanceOf") fun getInstance() = instance
        fun applyIconTint(iv: ImageView) = instance.applyIconTint(iv)

        /**
         * Returns three local skins in this order: custom (position -2), dark (-1) and light (0).
         * The dark entry sets no realName, so it keeps Skin's default. startUpLoadSkin inserts
         * this list when the skin table is empty.
         */
        fun defaultSkins(): List<Skin> {
            val skins = ArrayList<Skin>()

            skins.add(createCustomSkin())

            var skin0 = Skin()
            skin0.displayName = "Dark Colour"
            skin0.local = true
            skin0.position = -1
            skin0.previewStartColor = "#878787"
            skin0.previewEndColor = "#232323"
            skins += skin0

            var skin1 = Skin()
            skin1.displayName = "Light Colour"
            skin1.realName = "white_light"
            skin1.local = true
            skin1.previewStartColor = "#A9A9A9"
            skin1.previewEndColor = "#777777"
            skin1.position = 0
            skins += skin1
            return skins
        }

        fun createCustomSkin(): Skin {
            val customSkin = Skin()
            customSkin.displayName = "Customize Theme"
            customSkin.realName = "custom_skin"
            customSkin.local = true
            customSkin.position = -2
            customSkin.previewStartColor = "#878787"
            customSkin.previewEndColor = "#232323"
            return customSkin
        }

        /**
         * If SkinPreference is missing, it is initialised from the app context before being read.
         * Any skin name without "_light" counts as dark: "white_light" is light, while
         * "custom_skin" is dark.
         */
        fun isDarkMode(): Boolean {
            if (SkinPreference.getInstance() == null) {
                com.didiglobal.booster.instrument.c.logError(
                    "SkinManager",
                    "SkinPreference is null",
                    NullPointerException()
                )
                SkinPreference.init(AppGlobals.context)
            }
            val skinName = SkinPreference.getInstance().skinName
            return !skinName.contains("_light")
        }

        /**
         * A stored name of "light" is migrated to "white_light" and written back under "skin-name"
         * with apply, which saves asynchronously. The comparison then uses the migrated name, so a
         * "light" preference matches the built-in Light Colour skin.
         */
        fun isCurrentSkin(skin: Skin): Boolean {
            var skinName = SkinPreference.getInstance().skinName
            if ("light" == skinName) {
                skinName = "white_light"
                val editor = SkinPreference.getInstance().editor
                editor.putString("skin-name", "white_light").apply()
            }
            return skinName == skin.realName
        }

        /**
         * Returns "Dark Colour" on the c.isNullOrEmpty early exit or when no row has that real name.
         */
        suspend fun getCurrentSkinDisplayName(): String {
            val skinDisplayName = "Dark Colour"
            val skinName = SkinPreference.getInstance().skinName
            if (com.didiglobal.booster.instrument.c.isNullOrEmpty(skinName)) {
                return skinDisplayName
            }
            val databaseManager = DatabaseManager.getInstance()
            val skinDao = databaseManager.skinDao
            val skin = skinDao.getSkinByRealName(skinName)
            return skin?.displayName ?: skinDisplayName
        }
    }

    /**
     * The list is created on first use. Duplicates are not checked, so a listener added twice
     * receives each callback twice.
     */
    fun addListener(listener: SkinLoaderAdapter) {
        if (skinLoaderListeners == null) {
            skinLoaderListeners = ArrayList()
        }
        skinLoaderListeners!!.add(listener)
    }

    /**
     * Resumes true at once when isSkinDownloaded reports the url and md5 as present. Otherwise it
     * suspends until the downloader reports success (true) or failure (false), and progress is
     * ignored. The "Fail" toast is shown after resuming. The listener must report only one
     * outcome, because a second resume of the same continuation throws IllegalStateException.
     */
    suspend fun downloadSkin(url: String, md5: String): Boolean {
        return suspendCoroutine { continuation ->
            if (SkinDownloader.isSkinDownloaded(url, md5)) {
                continuation.resume(true)
            } else {
                SkinDownloader.getInstance().download(
                    url,
                    md5,
                    object : SkinDownloader.DownloadListener2 {
                        override fun onProgress(progress: Int) {
                        }

                        override fun onSuccess() {
                            continuation.resume(true)
                        }

                        override fun onFailure2() {
                            continuation.resume(false)
                            ToastUtils.show("Fail")
                        }
                    })
            }
        }
    }

    /**
     * Custom local skins load with strategy 3000 so SkinResourceProvider handles them. Other local
     * skins, and remote skins that are already downloaded, load at once. A remote skin that is
     * missing is downloaded and then applied. True only means changeSkin was called; whether the
     * load succeeded reaches the registered listeners instead.
     */
    suspend fun previewSkin(skin: Skin): Boolean {
        return suspendCoroutine { continuation ->
            if (skin.local) {
                if (SkinFileHelper.isCustomSkin(skin)) {
                    // 3000 is the custom skin loader strategy type
                    changeSkin(skin.realName, 3000, "skin_preview")
                } else {
                    changeSkin(skin.realName, from = "skin_preview")
                }
                continuation.resume(true)
            } else {
                if (SkinDownloader.isSkinDownloaded(
                        skin.remoteSourceUrl,
                        skin.remoteSourceMd5)) {
                    changeSkin(skin.realName, from = "skin_preview")
                    continuation.resume(true)
                } else {
                    SkinDownloader.getInstance().download(
                        skin.remoteSourceUrl,
                        skin.remoteSourceMd5,
                        object : SkinDownloader.DownloadListener2 {
                            override fun onProgress(progress: Int) {
                            }

                            override fun onSuccess() {
                                changeSkin(skin.realName, from = "skin_preview")
                                continuation.resume(true)
                            }

                            override fun onFailure2() {
                                continuation.resume(false)
                                ToastUtils.show("Fail")
                            }
                        })
                }
            }
        }
    }

    /**
     * Every caller except from == "setup" bumps the "change_theme_count" statistic, so start-up
     * loads and reloadSkin("setup") are not counted. position is forwarded as loadSkin's last
     * argument: loadSkin passes the saved "skin-strategy" value and previewSkin passes 3000. Each
     * callback is relayed to every registered listener, and the null checks cover callbacks that
     * arrive before any addListener call.
     */
    fun changeSkin(skinName: String, position: Int = Int.MAX_VALUE - 1, from: String = "setup") {
        if (from != "setup") {
            LocalStatisticsHelper.increment("change_theme_count")
        }
        SkinCompatManager.getInstance().loadSkin(skinName, object : SkinCompatManager.SkinLoaderListener {

            override fun onStart() {
                if (skinLoaderListeners != null) {
                    for (listener in skinLoaderListeners!!) {
                        listener.onStart()
                    }
                }
            }

            override fun onSuccess() {
                if (skinLoaderListeners != null) {
                    for (listener in skinLoaderListeners!!) {
                        listener.onSuccess()
                    }
                }
            }

            override fun onFailed(msg: String) {
                if (skinLoaderListeners != null) {
                    for (listener in skinLoaderListeners!!) {
                        listener.onFailed(msg)
                    }
                }
            }
        }, position)
    }

    /**
     * Clears the colour and drawable overrides held by SkinResourceManager, which include those
     * SkinResourceProvider.loadSkin registers, before loading again. It then calls changeSkin with
     * an empty name and -1, passing from through, so the statistic rule still applies.
     */
    fun reloadSkin(from: String) {
        SkinResourceManager.getInstance().clearColors()
        SkinResourceManager.getInstance().clearDrawables()
        changeSkin("", -1, from)
    }

    /**
     * Only element is read from realNameRef. If the saved name has no row, nothing is applied. A
     * SQLiteException from any DAO call is logged and swallowed, while other exceptions propagate
     * to the caller.
     */
    suspend fun startUpLoadSkin(realNameRef: Ref.ObjectRef<String>, position: Int) {
        try {
            val skinDao = DatabaseManager.getInstance().skinDao
            // Seeds the built-in skins on a first run so that the lookup below can find them.
            if (skinDao.getAll().isEmpty()) {
                skinDao.insertAll(defaultSkins())
            }
            val skin = skinDao.getSkinByRealName(realNameRef.element)
            if (skin != null) {
                // A VIP skin is applied only when BillingManager reports its realName as unlocked.
                // Otherwise reloadSkin("setup") runs instead of the saved skin.
                if (!skin.vip || BillingManager.instance.isProductUnlocked(skin.realName)) {
                    changeSkin(realNameRef.element, position)
                } else {
                    reloadSkin("setup")
                }
            }
        } catch (e: SQLiteException) {
            com.didiglobal.booster.instrument.c.logError("SkinManager", "skin error, $e")
        }
    }

    /** Loads the skin saved in the preferences, through the strategy it was saved with. */
    suspend fun loadSkin() {
        val realNameRef = Ref.ObjectRef<String>()
        realNameRef.element = SkinPreference.getInstance().skinName
        // The strategy is -1 when "skin-strategy" was never saved, and it becomes the position
        // passed to changeSkin.
        startUpLoadSkin(realNameRef, SkinPreference.getInstance().preferences.getInt("skin-strategy", -1))
    }

    /** Deletes the skin's unpacked files, so that the next load unpacks it afresh. */
    fun removeSkin(skinName: String) {
        SkinFileHelper.deleteRecursively(java.io.File(SkinDownloader.getSkinDir(AppGlobals.context), skinName))
    }

    /**
     * Checks dark mode on every call. Light skins tint the icon a fixed dark grey (#212121), and
     * dark skins clear any filter so the icon keeps its own colours.
     */
    fun applyIconTint(iv: ImageView) {
        if (!isDarkMode()) {
            iv.setColorFilter(Color.parseColor("#212121"))
        } else {
            iv.clearColorFilter()
        }
    }
}
