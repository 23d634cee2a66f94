/*
 * Turns video folder paths into display groups, using a static table of folder-name and
 * package-name rules and a path-keyed cache. groupFolders sends each path through
 * getCachedFolderRule, which tries a rule for the path's top folder, then DCIM and Android
 * sub-paths, then a bare bean named after the top folder. Folders whose rules share a name merge
 * into one UIFolder, kept apart for secondary storage. Groups with a positive priority come first,
 * highest first, then the rest by name. The companion init needs AppGlobals to hold a context,
 * because one rule reads the app label.
 */
package com.galrifen.player.manager

import android.os.Environment
import android.text.TextUtils
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.recg.FileUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.utils.StoragePaths
import com.galrifen.player.bean.MatchFolderBean
import com.galrifen.player.bean.ui.UIFolder
import com.redefine.stringprog.ext.StringExt
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet
import java.util.Locale

class VideoFolderClassifier {

    companion object {
        /**
         * Keys are lower-cased folder or package names. Alias keys point at the same
         * MatchFolderBean instance, so a folder found under any of these names resolves to one
         * group name. getRuleByPath lower-cases with the same default locale, so keys and lookups
         * stay in step.
         */
        @JvmField
        var folderRules = HashMap<String, MatchFolderBean>(33)

        /**
         * Maps the exact path string, including the trailing separator groupFolders adds, to its
         * resolved rule. An entry is added only when the rule has a non-empty name, and nothing in
         * this class removes entries. Cached values can be the shared objects from folderRules.
         */
        @JvmField
        var folderCache = HashMap<String, MatchFolderBean>()

        /**
         * Every rule registered here gets a priority of at least 1, so groups matched through this
         * table always land in the priority-sorted part of groupFolders' output.
         */
        init {
            StringExt.decode("WjeNbuf")
            folderRules["movies".lowercase(Locale.getDefault())] =
                MatchFolderBean().apply {
                    name = "Movies"
                    folders = arrayOf("movies")
                    icon = R.drawable.m7
                    colour = "#4DFD8320"
                    priority = 1
                }
            folderRules["videos".lowercase(Locale.getDefault())] =
                MatchFolderBean().apply {
                    name = "Videos"
                    icon = R.drawable.me
                    colour = "#4D01C8FB"
                    folders = arrayOf("videos")
                    priority = 1
                }
            // The key becomes "download" while folders keeps the capital D. Matching goes through
            // the lower-cased key, so a top folder named Download or download both hit this rule.
            folderRules["Download".lowercase(Locale.getDefault())] =
                MatchFolderBean().apply {
                    name = "Download"
                    icon = R.drawable.m3
                    colour = "#4D01C8FB"
                    folders = arrayOf("Download")
                    priority = 5
                }
            folderRules["bluetooth".lowercase(Locale.getDefault())] =
                MatchFolderBean().apply {
                    name = "Bluetooth"
                    icon = R.drawable.m1
                    colour = "#4D01C8FB"
                    folders = arrayOf("bluetooth")
                    priority = 1
                }
            folderRules["camera".lowercase(Locale.getDefault())] =
                MatchFolderBean().apply {
                    name = "Camera"
                    folders = arrayOf("camera")
                    icon = R.drawable.m2
                    colour = "#4DDBDBDB"
                    priority = 4
                }
            val encodedFolderKey = StringExt.decode("wjeNbuf").lowercase(Locale.getDefault())
            folderRules[encodedFolderKey] = MatchFolderBean().apply {
                name = StringExt.decode("WjeNbuf")
                folders = arrayOf(StringExt.decode("wjeNbuf"))
                pkgNames = arrayOf(StringExt.decode("dpn/ofnp/wjenbuf"))
                icon = R.drawable.mc
                priority = 1
                colour = "#4DFF6D66"
            }
            // The package-name key aliases the same object as the folder-name key above, as the
            // package keys further down do.
            folderRules[StringExt.decode("dpn/ofnp/wjenbuf").lowercase(Locale.getDefault())] =
                folderRules[encodedFolderKey]!!


            val whatsAppPkgName = "whatsapp".lowercase(Locale.getDefault())
            folderRules[whatsAppPkgName] = MatchFolderBean().apply {
                name = "WhatsApp"
                folders =
                    arrayOf(
                        "whatsapp",
                        "gbwhatsapp"
                    )
                pkgNames = arrayOf("com.whatsapp")
                icon = R.drawable.mg
                priority = 2
                colour = "#4D31CD46"
            }
            // Both folder names and the package name map to one object, so folders found under any
            // of them merge into a single group in groupFolders.
            folderRules["gbwhatsapp".lowercase(Locale.getDefault())] =
                folderRules[whatsAppPkgName]!!
            folderRules["com.whatsapp".lowercase(Locale.getDefault())] =
                folderRules[whatsAppPkgName]!!

            // Keys can contain a space. getTopFolderName returns the whole segment between
            // separators, so a folder named "Status Saver" still matches.
            val statusSaverPkgName = "Status Saver".lowercase(Locale.getDefault())
            folderRules[statusSaverPkgName] = MatchFolderBean().apply {
                name = "Status Saver"
                folders = arrayOf("Status Saver")
                icon = R.drawable.ma
                priority = 6
                colour = "#4D31CD46"
            }

            val wba = "whatsApp busines".lowercase(Locale.getDefault())
            folderRules[wba] = MatchFolderBean().apply {
                name = "WhatsApp Business"
                folders = arrayOf("whatsApp busines")
                pkgNames = arrayOf("com.whatsapp.w4b")
                icon = R.drawable.ma
                priority = 3
                colour = "#4D31CD46"
            }
            folderRules["com.whatsapp.w4b".lowercase(Locale.getDefault())] =
                folderRules[wba]!!

            val shareItPkgName = "shareit".lowercase(Locale.getDefault())
            folderRules[shareItPkgName] = MatchFolderBean().apply {
                name = "SHAREit"
                icon = R.drawable.m8
                colour = "#4D01C8FB"
                folders = arrayOf("shareit")
                pkgNames = arrayOf("com.lenovo.anyshare.gps")
                priority = 1
            }
            folderRules["com.lenovo.anyshare.gps".lowercase(Locale.getDefault())] =
                folderRules[shareItPkgName]!!

            val xenPkgName = "xender".lowercase(Locale.getDefault())
            folderRules[xenPkgName] = MatchFolderBean().apply {
                name = "Xender"
                icon = R.drawable.mh
                colour = "#4DFD8320"
                folders = arrayOf("xender")
                pkgNames = arrayOf("cn.xender")
                priority = 1
            }
            folderRules["cn.xender".lowercase(Locale.getDefault())] = folderRules[xenPkgName]!!

            val imoPkgName = "imo".lowercase(Locale.getDefault())
            folderRules[imoPkgName] = MatchFolderBean().apply {
                name = "imo"
                icon = R.drawable.m6
                colour = "#4DFFFFFF"
                folders = arrayOf("imo")
                pkgNames = arrayOf("com.imo.android.imoim")
                priority = 1
            }
            folderRules["com.imo.android.imoim".lowercase(Locale.getDefault())] =
                folderRules[imoPkgName]!!

            val ucPkgName = "ucdownloads".lowercase(Locale.getDefault())
            folderRules[ucPkgName] = MatchFolderBean().apply {
                name = "UC Browser"
                icon = R.drawable.mb
                colour = "#4DFD8320"
                folders = arrayOf("ucdownloads")
                pkgNames = arrayOf("com.ucmobile.intl", "com.uc.browser.en")
                priority = 1
            }
            folderRules["com.ucmobile.intl".lowercase(Locale.getDefault())] =
                folderRules[ucPkgName]!!
            folderRules["com.uc.browser.en".lowercase(Locale.getDefault())] =
                folderRules[ucPkgName]!!

            val snaptubePkgName = "snaptube".lowercase(Locale.getDefault())
            folderRules[snaptubePkgName] = MatchFolderBean().apply {
                name = "Snaptube"
                icon = R.drawable.m_
                colour = "#4DFD8320"
                folders = arrayOf("snaptube")
                pkgNames = arrayOf("com.snaptube.premium")
                priority = 1
            }
            folderRules["com.snaptube.premium".lowercase(Locale.getDefault())] =
                folderRules[snaptubePkgName]!!

            val snapchatPkgName = "snapchat".lowercase(Locale.getDefault())
            folderRules[snapchatPkgName] = MatchFolderBean().apply {
                name = "Snapchat"
                icon = R.drawable.m9
                colour = "#4DFFF900"
                folders = arrayOf("snapchat")
                pkgNames = arrayOf("com.snapchat.android")
                priority = 1
            }
            folderRules["com.snapchat.android".lowercase(Locale.getDefault())] =
                folderRules[snapchatPkgName]!!

            val wechatPkgName = "wechat".lowercase(Locale.getDefault())
            folderRules[wechatPkgName] = MatchFolderBean().apply {
                name = "WeChat"
                icon = R.drawable.mf
                colour = "#4D31CD46"
                folders = arrayOf("wechat")
                pkgNames = arrayOf("com.tencent.mm")
                priority = 1
            }
            folderRules["com.tencent.mm".lowercase(Locale.getDefault())] =
                folderRules[wechatPkgName]!!

            val fbPkgName = "facebook".lowercase(Locale.getDefault())
            folderRules[fbPkgName] = MatchFolderBean().apply {
                name = "Facebook"
                icon = R.drawable.m4
                colour = "#4D01C8FB"
                folders = arrayOf("facebook")
                pkgNames = arrayOf("com.facebook.katana")
                priority = 1
            }
            folderRules["com.facebook.katana".lowercase(Locale.getDefault())] =
                folderRules[fbPkgName]!!

            val videoderPkgName = "videoder".lowercase(Locale.getDefault())
            folderRules[videoderPkgName] = MatchFolderBean().apply {
                name = "Videoder"
                icon = R.drawable.md
                colour = "#4DFFF900"
                folders = arrayOf("videoder")
                pkgNames = arrayOf("com.rahul.videoderbeta")
                priority = 1
            }
            folderRules["com.rahul.videoderbeta".lowercase(Locale.getDefault())] =
                folderRules[videoderPkgName]!!
            val playItPkgName = "PLAYit".lowercase(Locale.getDefault())
            folderRules[playItPkgName] = MatchFolderBean().apply {
                name = "PLAYit"
                icon = R.drawable.mi
                colour = "#4DDBDBDB"
                // The app's own label is used as its folder name
                folders = arrayOf(AppGlobals.getContext().let {
                    it.applicationInfo.loadLabel(it.packageManager).toString()
                })
                pkgNames = arrayOf("com.veltetor.videoplaymd")
                priority = 4
            }
            folderRules["com.veltetor.videoplaymd".lowercase(Locale.getDefault())] =
                folderRules[playItPkgName]!!

            val telegramPkgName = "Telegram".lowercase(Locale.getDefault())
            folderRules[telegramPkgName] = MatchFolderBean().apply {
                name = "Telegram"
                icon = R.drawable.a3j
                colour = "#4D01C8FB"
                folders = arrayOf("telegram")
                pkgNames = arrayOf("org.telegram.messenger")
                priority = 1
            }
            folderRules["org.telegram.messenger".lowercase(Locale.getDefault())] =
                folderRules[telegramPkgName]!!
        }

        /**
         * Returns null, not an empty list, for a null or empty input. Each path gets a trailing
         * separator so the segment after the storage root is closed off. With root
         * /storage/emulated/0, ".../0/Movies" becomes ".../0/Movies/" and resolves to "Movies";
         * without the slash, getSubFolderName would answer "Root".
         */
        @JvmStatic
        fun groupFolders(folderList: List<VideoFolderInfo?>?): List<UIFolder>? {

            if (folderList == null || folderList.isEmpty()) {
                return null
            }

            val groupFolder = HashMap<String, UIFolder>()

            val externalGroupFolder = HashMap<String, UIFolder>()
            for (folderEntity in folderList) {

                if (null == folderEntity || TextUtils.isEmpty(folderEntity.path)) {
                    continue
                }
                var path = folderEntity.path + File.separator
                var bean =
                    getCachedFolderRule(path)
                // Entries with no path, and entries whose rule has no name, are dropped silently
                // and never appear in the result.
                if (null == bean || TextUtils.isEmpty(bean.name)) {
                    continue
                }
                val name = bean.name!!
                // Secondary-storage folders go to their own map, so a group name found on both
                // storages yields two UIFolder entries, one flagged isExternalSD.
                // isOnSecondaryStorage needs the path to exist on disk; a missing one is grouped
                // as primary.
                val isExternalSD = isOnSecondaryStorage(path)
                val targetGroup = if (isExternalSD) externalGroupFolder else groupFolder
                if (!targetGroup.containsKey(name)) {
                    // The first folder with a given name seeds the group's count, priority, icon
                    // and colour from its rule. Later folders with that name only add their entry
                    // and video count.
                    targetGroup[name] = UIFolder().apply {
                        this.folderInfos = ArrayList<VideoFolderInfo>().apply {
                            add(
                                folderEntity
                            )
                        }
                        this.count = folderEntity.videoCount
                        this.name = name
                        this.priority = bean.priority
                        this.icon = bean.icon
                        this.iconRes = this.icon
                        this.colour = bean.colour
                        this.isExternalSD = isExternalSD
                    }
                } else {
                    var folder = targetGroup[name]!!
                    folder.folderInfos.add(folderEntity)
                    // A null running count is taken as 0, so folders with 3 and 4 videos give a
                    // group count of 7.
                    folder.count = folderEntity.videoCount + (folder.count ?: 0)
                    targetGroup[name] = folder
                }
            }

            var folders = ArrayList<UIFolder>().apply {
                this.addAll(groupFolder.values)
                this.addAll(externalGroupFolder.values)
            }

            val megerFolder = ArrayList<UIFolder>()
            val othersFolder = ArrayList<UIFolder>()
            for (folder in folders) {
                val bean =
                    folder
                val priority = bean.priority
                // Rules from folderRules all have a priority of at least 1. Beans built by the
                // DCIM, Android or top-folder fallbacks keep whatever priority MatchFolderBean
                // starts with, and a null or non-positive priority sends the group to the
                // name-sorted part.
                if (priority != null && priority > 0) {
                    megerFolder.add(folder)
                } else {
                    othersFolder.add(folder)
                }
            }
            Collections.sort(megerFolder, object : Comparator<UIFolder> {
                // Higher priority first
                override fun compare(o1: UIFolder?, o2: UIFolder?): Int {
                    // Comparing o2 against o1 sorts in descending order, with a null priority
                    // counted as -1. Example: Status Saver (6), Download (5), Camera (4), then
                    // lower priorities. Collections.sort is stable, so equal priorities keep the
                    // hash-map iteration order, which is not defined.
                    return (if (o2!!.priority == null) -1 else o2.priority!!).compareTo(if (o1!!.priority == null) -1 else o1.priority!!)
                }
            })
            Collections.sort(othersFolder, object : Comparator<UIFolder> {
                override fun compare(o1: UIFolder?, o2: UIFolder?): Int {
                    // String.compareTo is case-sensitive, so uppercase initials sort before
                    // lowercase ones ("Zoom" before "alpha"). A null name sorts as the empty
                    // string, so it comes first.
                    return (if (o1!!.name == null) "" else o1.name!!).compareTo(if (o2!!.name == null) "" else o2.name!!)
                }
            })
            // The same list is refilled in place: prioritised groups first, then the rest.
            folders.clear()
            folders.addAll(megerFolder)
            folders.addAll(othersFolder)
            return folders
        }

        /**
         * Returns the union of the roots from ExtFileHelper and StoragePaths.storagePaths. The
         * HashSet drops duplicates and has no defined order. The set is rebuilt on every call, and
         * both getTopFolderName and isOnSecondaryStorage call this once per path.
         */
        @JvmStatic
        fun getStorageRoots(): Set<String> {
            var allStoragePaths = HashSet<String>()
            allStoragePaths.addAll(
                ExtFileHelper.instance.getExternalRoots(AppGlobals.getContext())
            )
            allStoragePaths.addAll(StoragePaths.storagePaths)
            return allStoragePaths
        }

        @JvmStatic
        fun getAndroidFolderRule(path: String): MatchFolderBean? {
            if (path.startsWith("content://")) return null
            // For ".../Android/<segment>/<rest>", the first segment after Android is skipped and
            // the result is the rule for <rest>'s top folder, but only when <rest> contains a "/".
            // That lookup can miss, and then null is returned rather than the generic bean. Paths
            // that stop earlier get a bean named "Android" with no icon, colour or priority set.
            return if (path.contains("/Android/")) {
                var bean = MatchFolderBean()
                var split =
                    path.split("/Android/")
                if (split.size > 1) {
                    val temp = split[1]
                    if (temp.contains("/")) {
                        // Example: ".../Android/media/pkg.name/Sub/" gives temp
                        // "media/pkg.name/Sub/" and temp2 "pkg.name/Sub/". If getTopFolderName
                        // keeps this relative name as given, "pkg.name" is looked up as a rule
                        // key.
                        val temp2 = temp.substring(temp.indexOf("/") + 1)
                        if (temp2.contains("/")) return getRuleByPath(temp2)
                    }
                }
                bean.name = "Android"
                bean.folders = arrayOf("android")
                bean
            } else null

        }

        /**
         * Works like getAndroidFolderRule but skips no segment: "/storage/emulated/0/DCIM/Camera/"
         * gives "Camera/", which reaches the camera rule. When the segment after DCIM has no rule,
         * null is returned and the caller moves on to the Android check. Only paths with no
         * further "/" after "/DCIM/" get the plain DCIM bean.
         */
        @JvmStatic
        fun getDcimFolderRule(path: String): MatchFolderBean? {
            return if (path.contains("/DCIM/")) {
                val bean = MatchFolderBean()
                val split = path.split("/DCIM/")
                if (split.size > 1) {
                    val temp = split[1]
                    if (temp.contains("/")) return getRuleByPath(temp)
                }
                bean.name = "DCIM"
                bean.folders = arrayOf("dcim")
                bean
            } else null
        }

        /**
         * Returns null when no top folder can be named, and also when the lower-cased name is not
         * a key in folderRules.
         */
        @JvmStatic
        fun getRuleByPath(path: String): MatchFolderBean? {
            val folderName = getTopFolderName(path)
            if (folderName.isNullOrEmpty()) {
                return null
            }
            return folderRules?.get(folderName.lowercase(Locale.getDefault()))
        }

        @JvmStatic
        fun getTopFolderName(name: String): String? {
            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            // Starts as "", and that is the result for an absolute path under no known root,
            // because its leading "/" sits at index 0 and fails the dirIndex > 0 test below.
            var folderName: String? = ""
            // The path first goes through FileCompatAPI.resolvePath, falling back to the given
            // string when that yields null. All matching below works on the resulting string.
            val file = FileCompatAPI.resolvePath(name) ?: name
            val rootPath = Environment.getExternalStorageDirectory().toString()
            val secondPaths = getStorageRoots()
            // Plain string prefix tests decide which root a path belongs to, and the primary root
            // is checked before any secondary root. The bare root, with or without a trailing "/",
            // is named "Root"; a file directly in it also comes back as "Root" from
            // getSubFolderName.
            if (file.startsWith(rootPath)) {
                folderName = if (file.contains("$rootPath/") && file != "$rootPath/") {
                    getSubFolderName(file, rootPath)
                } else {
                    "Root"
                }
            } else {
                // The first secondary root that prefixes the path wins. Because the set has no
                // defined order, overlapping roots give no fixed choice.
                for (item in secondPaths) {
                    if (file.startsWith(item)) {
                        folderName = if (file.contains("$item/") && file != "$item/") {
                            getSubFolderName(file, item)
                        } else {
                            // Only the bare secondary root, with or without a trailing "/", is
                            // named after the root's last path segment.
                            File(item).name
                        }
                        break
                    }
                }
                if (TextUtils.isEmpty(folderName)) {
                    // A path under no known root is treated as relative: "Camera/x/" gives
                    // "Camera", and a name with no "/" keeps "".
                    val dirIndex = file.indexOf("/")
                    if (dirIndex > 0) {
                        folderName = file.substring(0, dirIndex)
                    }
                }
            }
            return folderName
        }

        @JvmStatic
        fun getSubFolderName(file: String, rootPath: String): String? {
            if (TextUtils.isEmpty(file)) return null

            var split: List<String?> =
                file.split("$rootPath/")
            var folderName: String? = null
            if (split.size > 1) {
                val temp = split[1]
                if (!TextUtils.isEmpty(temp) && temp!!.contains("/")) {
                    val dirIndex = temp.indexOf("/")
                    if (dirIndex > 0) {
                        return temp.substring(0, dirIndex)
                    }
                }
                folderName = "Root"
            }
            return folderName
        }

        /**
         * Runs the same resolution chain as getCachedFolderRule, but without caching and returning
         * only the name. The result is "" when the name has no "/" or no step yields a name.
         */
        @JvmStatic
        fun getFolderName(name: String): String {
            if (!name.contains("/")) return ""

            var rule: MatchFolderBean? = getRuleByPath(name)
            if (null == rule) {
                rule = getDcimFolderRule(name)
            }
            if (null == rule) {
                rule = getAndroidFolderRule(name)
            }
            if (null == rule) {
                rule = MatchFolderBean().apply {
                    this.name = getTopFolderName(name)
                }
            }
            return if (rule.name.isNullOrEmpty()) {
                ""
            } else {
                rule.name!!
            }
        }

        @JvmStatic
        fun getCachedFolderRule(path: String): MatchFolderBean? {
            // A hit returns the stored rule without resolving again, so a path keeps its first
            // resolution while the entry stays in folderCache, even if storage roots change.
            var rule = folderCache[path]
            if (null != rule) return rule

            // A path with no "/" is never cached and resolves to null on every call.
            if (!path.contains("/")) return null

            // The order matters: a rule for the top folder wins, then DCIM and Android sub-paths,
            // then a bare bean. Example: "/storage/emulated/0/DCIM/Camera/" has top folder "DCIM",
            // which has no rule, so the DCIM step resolves it to the camera rule.
            rule = getRuleByPath(path)
            if (null == rule) {
                rule = getDcimFolderRule(path)
            }
            if (null == rule) {
                rule = getAndroidFolderRule(path)
            }
            // From here rule is never null, so the method returns null only in the no-"/" case
            // above. The fallback bean can still carry a null or empty name.
            if (null == rule) {
                rule = MatchFolderBean().apply {
                    this.name = getTopFolderName(path)
                }
            }
            // Rules with empty names are not cached, so those paths are resolved again on every
            // call.
            if (!TextUtils.isEmpty(rule.name)) {
                folderCache[path] = rule
            }
            return rule
        }

        @JvmStatic
        fun isOnSecondaryStorage(path: String?): Boolean {
            if (TextUtils.isEmpty(path)) return false

            val file = File(path)
            // A path that does not exist, or is neither a regular file nor a directory, never
            // counts as secondary.
            if (!FileUtils.isRegularFile(file) && !file.isDirectory) return false

            val rootPath = Environment.getExternalStorageDirectory().toString()
            // Anything under the primary root counts as primary, even when the storage-root set
            // also lists that root.
            if (path!!.startsWith(rootPath)) return false


            val secondPaths = getStorageRoots()
            for (item in secondPaths) {
                // The match uses the absolute path from File, which drops the trailing separator
                // that groupFolders adds.
                if (file.absolutePath.startsWith(item)) return true
            }
            return false
        }
    }
}
