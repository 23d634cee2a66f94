/*
 * Puts a named skin on disk and makes it active. It reuses an existing zip, or downloads one from
 * the URL stored in the database, or copies one from the app assets. It unzips the skin into its
 * own folder, registering the extracted png/webp files and the colours from skin.json with
 * SkinResourceManager. It then hands control to SkinResources.setupSkin. The skin.json parsed last
 * is kept in skinDetail, which getTargetResourceEntryName reads afterwards.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.galrifen.base.utils.GsonUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.manager.SkinDownloader
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.content.res.SkinResourceManager
import com.galrifen.skin.content.res.SkinResources
import okhttp3.Request
import okhttp3.internal.Util
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class SkinPackageLoader : SkinCompatManager.SkinLoaderStrategy {
    /**
     * This is replaced each time a skin.json is unzipped and stays null until then. While it is
     * null, getTargetResourceEntryName returns null.
     */
    var skinDetail: SkinDetail? = null

    /**
     * It returns the name it was given. A null skinName is not matched as a default, and the
     * non-null assertion on the return throws once setup has run.
     */
    override fun loadSkin(context: Context, skinName: String?): String? {
        val realSkinName: String?
        if (skinName in Skin.sLocalDefaultSkinNames) {
            copyAndUnzip(context, skinName)
            realSkinName = skinName
        } else {
            realSkinName = skinName

            // Move skins from the old directory into the current skin directory
            val oldSkinDir = File(CommonUtils.getSkinsDir(context))
            // Skins in the old directory are copied and the directory is deleted, so this
            // migration runs only on the first load that finds it.
            if (oldSkinDir.exists()) {
                SkinFileHelper.copyRecursively(
                    oldSkinDir,
                    SkinDownloader.getSkinDir(context)
                )
                SkinFileHelper.deleteRecursively(oldSkinDir)
            }

            val skinFileName = "$skinName.zip"
            val destPath = SkinDownloader.getSkinDir(context).absolutePath
            val skinFile = File(destPath, skinFileName)

            // A zip already present is unzipped as is, with no download and no MD5 check.
            if (skinFile.exists()) {
                unzip(context, skinFile, destPath + File.separator + skinName)
            } else {
                val name = skinName ?: ""
                // A blank name skips the database lookup and falls back to the assets copy below.
                val isDownloaded = if (!name.isBlank()) {
                    val targetSkin = DatabaseManager.getInstance().skinDao.findSkinByRealName(name)
                    // white_light is never downloaded, even if the database has a row for it;
                    // without a row there is nothing to download either.
                    if (targetSkin != null && targetSkin.realName != "white_light") {
                        val remoteSourceUrl = targetSkin.remoteSourceUrl
                        val remoteSourceMd5 = targetSkin.remoteSourceMd5
                        val downloader = SkinDownloader.getInstance()
                        val request = Request.Builder().url(remoteSourceUrl).build()
                        // Cancel any download still running before starting a new one
                        downloader.currentCall?.cancel()
                        val call = downloader.client.newCall(request)
                        downloader.currentCall = call
                        // execute() blocks until the response arrives, so loadSkin must not run on
                        // the main thread. An IOException from it counts as a failed download.
                        val response = try {
                            call.execute()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            null
                        }
                        // The unzip here reads skinFile in the skin directory. isDownloaded
                        // becomes true once writeResponse returns true, whatever unzip returns, so
                        // the assets fallback is then skipped.
                        if (response != null && downloader.writeResponse(remoteSourceUrl, remoteSourceMd5, null, response)) {
                            unzip(context, skinFile, destPath + File.separator + name)
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }

                // Any failure falls back to an assets zip of the same name: no row, white_light,
                // an IOException, or writeResponse returning false. If that asset is missing,
                // copyAndUnzip catches the IOException and nothing is extracted.
                if (!isDownloaded) {
                    copyAndUnzip(context, skinName)
                }
            }
        }

        // This runs only after the files are in place and skinDetail and the colour and drawable
        // maps have been filled. It passes this loader in as the strategy.
        SkinResources.getInstance().setupSkin(context.resources, context.packageName, realSkinName, this)
        return realSkinName!!
    }

    /**
     * Copies assets/<name>.zip into the skin directory in 1024-byte chunks, replacing any file
     * already there, and then unzips it into a folder of the same name. An IOException, such as a
     * missing asset, is printed and swallowed, so callers cannot tell it failed.
     */
    private fun copyAndUnzip(context: Context, realSkinName: String?) {
        val skinFileName = "$realSkinName.zip"
        try {
            val skin = context.assets.open(skinFileName)
            val destPath = SkinDownloader.getSkinDir(context).absolutePath
            val skinFile = File(destPath, skinFileName)
            // Both use blocks close their stream even when a read or write throws.
            skin.use {
                FileOutputStream(skinFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val read = skin.read(buffer)
                        if (read == -1) {
                            break
                        }
                        outputStream.write(buffer, 0, read)
                    }
                }
            }
            val s = destPath + File.separator + realSkinName
            unzip(context, skinFile, s)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false when the zip cannot be opened or any entry fails. Entries written before a
     * failure stay on disk, and skinDetail may already hold the new values.
     */
    private fun unzip(context: Context, skinFile: File, destPath: String): Boolean {
        val skinDir = File(destPath)
        // mkdir creates only the last path level, so the skin directory itself must already exist.
        if (!skinDir.exists()) {
            skinDir.mkdir()
        }
        val zipFile = try {
            ZipFile(skinFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        try {
            var zipEntry: ZipEntry? = null
            val entries = zipFile.entries()
            val buffer = ByteArray(1024)
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement() as ZipEntry
                // Entries whose path resolves outside destPath are skipped and not written.
                if (!isInsideDir(destPath, zipEntry.name)) {
                    continue
                }
                if (zipEntry.isDirectory) {
                    val name: String = destPath + File.separator + zipEntry.name
                    // Characters up to and including space are trimmed from both ends of the path
                    // before the folder is created.
                    File(name.trim { it <= ' ' }).mkdir()
                } else {
                    val relativePath = zipEntry.name
                    // For a nested entry, resolveFile creates the parent folders.
                    val file = resolveFile(destPath, relativePath)
                    var outputStream: BufferedOutputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    var inputStream: BufferedInputStream? = null
                    try {
                        fileOutputStream = FileOutputStream(file)
                        outputStream = BufferedOutputStream(fileOutputStream)
                        inputStream = BufferedInputStream(zipFile.getInputStream(zipEntry))
                        val name = file.name
                        // The output file was already created by FileOutputStream above, so an
                        // entry whose name starts with a dot is left as an empty file.
                        if (!name.startsWith(".")) {
                            while (true) {
                                val read = inputStream.read(buffer, 0, 1024)
                                if (read == -1) {
                                    break
                                }
                                outputStream.write(buffer, 0, read)
                            }
                            // The drawable name is the text before the first dot, so
                            // "bg_main.9.png" is looked up as "bg_main". getIdentifier returns 0
                            // when the app has no drawable of that name.
                            if (name.endsWith(".png") || name.endsWith(".webp")) {
                                val mResourcesId: Int = context.resources.getIdentifier(
                                    file.name.split("\\.".toRegex()).toTypedArray()[0],
                                    "drawable", context.packageName
                                )
                                SkinResourceManager.instance.putDrawable(
                                    mResourcesId,
                                    file.absolutePath
                                )
                            } else if (name == "skin.json") { //文件名固定
                                val `is` = zipFile.getInputStream(zipEntry)
                                val reader = InputStreamReader(`is`)
                                val skin: SkinDetail =
                                    GsonUtils.gson.fromJson(reader, SkinDetail::class.java)
                                Util.closeQuietly(reader)
                                skinDetail = skin
                                applyColors(skin.colors, context)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    } finally {
                        // Every stream is closed quietly, in the finally block, whether the entry
                        // was copied, skipped or failed.
                        Util.closeQuietly(outputStream)
                        Util.closeQuietly(fileOutputStream)
                        Util.closeQuietly(inputStream)
                    }
                }
            }
            return true
        } finally {
            // The zip is closed on every path out, and an error while closing is ignored.
            try {
                zipFile.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Each colour entry whose name matches an app colour resource is put into SkinResourceManager;
     * names with no match are skipped. A colorPrimary or colorAccent entry is also copied onto the
     * module-specific primary and accent resources listed below.
     */
    private fun applyColors(
        colors: List<SkinDetail.ColorsBean>,
        context: Context
    ) {
        for (item in colors) {
            val resourceId: Int = context.resources.getIdentifier(
                item.name,
                "color", context.packageName
            )
            if (resourceId != 0) {
                SkinResourceManager.instance.putColor(resourceId, item.color)
            }
            if ("colorPrimary" == item.name) {
                overrideColor(context, "player_base_colorPrimary", item.color)
                overrideColor(context, "player_ui_colorPrimary", item.color)
                overrideColor(context, "audio_player_colorPrimary", item.color)
                overrideColor(context, "browserPrimary", item.color)
                overrideColor(context, "browserWebButton", item.color)
                overrideColor(context, "basePrimary", item.color)
                overrideColor(context, "feedback_colorPrimary", item.color)
            }
            if ("colorAccent" == item.name) {
                overrideColor(context, "player_base_colorAccent", item.color)
                overrideColor(context, "player_ui_colorAccent", item.color)
                overrideColor(context, "audio_player_colorAccent", item.color)
                overrideColor(context, "browserAccent", item.color)
            }
        }
    }

    /**
     * Does nothing when this app has no colour resource named resName, because getIdentifier then
     * returns 0.
     */
    private fun overrideColor(
        context: Context,
        resName: String,
        skinColorText: String?
    ) {
        val resColorId: Int = context.resources.getIdentifier(
            resName,
            "color", context.packageName
        )
        if (resColorId != 0) {
            SkinResourceManager.instance.putColor(
                resColorId,
                skinColorText
            )
        }
    }

    /**
     * Canonical paths resolve "..", so the base /d/skins/red with entry "../blue/a.png" gives
     * /d/skins/blue/a.png and is rejected. The trailing separator stops /d/skins/red2 from
     * counting as inside red, and an entry that resolves to the base itself is rejected too.
     */
    private fun isInsideDir(baseDir: String, fileName: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(base, fileName).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Splits on "/" and creates the missing parent folders. For example, "drawable/xhdpi/bg.png"
     * creates baseDir/drawable/xhdpi and returns its bg.png. A name with no slash maps straight
     * into baseDir.
     */
    private fun resolveFile(baseDir: String, fileName: String): File {
        var file: File
        val fileNameArray = fileName.split("/".toRegex()).toTypedArray()
        if (fileNameArray.size > 1) {
            file = File(baseDir)
            for (i in 0 until fileNameArray.size - 1) {
                file = File(file, fileNameArray[i])
            }
            if (!file.exists()) file.mkdirs()
            file = File(file, fileNameArray[fileNameArray.size - 1])
        } else {
            file = File(baseDir, fileName)
        }

        return file
    }

    /**
     * The lookup methods by id (getDrawable, getColor and getColorStateList) return null here. The
     * values this loader supplies are the ones put into SkinResourceManager during unzip.
     */
    override fun getDrawable(context: Context?, skinName: String?, resId: Int): Drawable? {
        return null
    }

    /**
     * For a skin of type 1, the entry name gets a suffix, so "bg_main" becomes "bg_main_light";
     * other types return the name unchanged. context must be non-null whenever a skin.json has
     * been loaded.
     */
    override fun getTargetResourceEntryName(context: Context?, skinName: String?, resId: Int): String? {
        val skin = skinDetail ?: return null
        return if (skin.type == 1) context!!.resources.getResourceEntryName(resId) + "_light" else context!!.resources.getResourceEntryName(
            resId
        )
    }

    override fun getColor(context: Context?, skinName: String?, resId: Int): ColorStateList? {
        return null
    }

    override fun getColorStateList(context: Context?, skinName: String?, resId: Int): ColorStateList? {
        return null
    }

    override fun getType(): Int {
        return 2147483646
    }
}
