/*
 * Manages custom skin files in a play_it_custom_skin folder under the SkinDownloader skin
 * directory. It locates those files, seeds skin.json from the bundled custom_skin.json asset and
 * parses it into SkinDetail with Gson. It also copies and deletes file trees and overrides colors
 * by resource name. Each path getter goes through getCustomSkinDir, which creates the folder when
 * it is absent, so callers get a directory that exists.
 */
package com.galrifen.player.helper

import android.content.Context
import androidx.annotation.WorkerThread
import com.galrifen.base.utils.JsonUtils
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinDetail
import com.galrifen.player.manager.SkinDownloader
import com.galrifen.skin.content.res.SkinResourceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object SkinFileHelper {

    fun getOriginImageBackgroundFile(context: Context): File {
        val customSkinDir = getCustomSkinDir(context)
        return File(customSkinDir, "origin_img_page_background.png")
    }

    @WorkerThread
    fun readSkinDetail(file: File): SkinDetail? {
        // A missing file yields null, and malformed JSON is not caught here but propagates from
        // Gson.
        return if (file.exists()) {
            file.inputStream().use { inputStream ->
                InputStreamReader(inputStream).use { reader ->
                    JsonUtils.gson.fromJson(reader, SkinDetail::class.java)
                }
            }
        } else null
    }

    fun getCustomSkinDir(context: Context): File {
        val skinDir = SkinDownloader.getSkinDir(context).absolutePath
        return File(skinDir, "play_it_custom_skin").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    @WorkerThread
    @Throws(IOException::class)
    fun copyRecursively(sourceLocation: File, targetLocation: File) {
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists()) {
                // mkdir creates only one level, so the target's parent must already exist, and
                // list()!! throws when the source cannot be listed.
                targetLocation.mkdir()
            }

            for (name in sourceLocation.list()!!) {
                copyRecursively(File(sourceLocation, name), File(targetLocation, name))
            }
        } else {
            sourceLocation.inputStream().use { input ->
                targetLocation.outputStream().use { out ->
                    input.copyTo(out)
                }
            }
        }
    }

    fun getCustomSkinJsonFile(context: Context): File {
        val customSkinDir = getCustomSkinDir(context)
        return File(customSkinDir, "skin.json")
    }

    @WorkerThread
    fun ensureCustomSkinFile(context: Context, file: File) {
        // An existing file, even an empty one, is left untouched, so only the first call seeds it
        // from the asset.
        if (!file.exists()) {
            file.createNewFile()
            val assetInputStream = context.assets.open("custom_skin.json")
            assetInputStream.copyStreamToFile(file)
        }
    }

    @WorkerThread
    @Throws(IOException::class)
    fun InputStream.copyStreamToFile(file: File) {
        // Also closes the receiver stream, so the asset stream opened above needs no separate
        // close.
        this.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
    }

    fun isCustomSkin(skin: Skin?): Boolean {
        // A null skin or null realName becomes an empty name and so never counts as custom.
        val name = skin?.realName.orEmpty()
        return "custom_skin" == name
    }

    @WorkerThread
    fun deleteRecursively(sourceLocation: File) {
        if (sourceLocation.isDirectory) {
            // Children are deleted first because delete fails on a non-empty directory, and its
            // result is not checked.
            for (name in sourceLocation.list()!!) {
                deleteRecursively(File(sourceLocation, name))
            }
        }
        sourceLocation.delete()
    }

    fun applyColorResource(context: Context, name: String, value: String?) {
        val id = context.resources.getIdentifier(
            name, "color", context.packageName
        )
        // getIdentifier returns 0 for unknown names, so colors missing from the app resources are
        // skipped.
        if (id != 0) {
            SkinResourceManager.instance.setColor(id, value)
        }
    }

}
