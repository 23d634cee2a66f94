/*
 * Provides the custom-skin loader strategy, registered under type 3000. loadSkin reads files from
 * the custom skin directory, registers a background image as a drawable override and each JSON
 * colour as a colour override in SkinResourceManager, and copies colorPrimary and colorAccent into
 * fixed resource names. The parsed SkinDetail is kept so that later entry-name lookups can add the
 * "_light" suffix. The three direct resource getters return null, so this strategy supplies
 * nothing through them.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.content.res.SkinResourceManager
import java.io.File

class SkinResourceProvider: SkinCompatManager.SkinLoaderStrategy {

    /**
     * Reassigned on every custom-skin load. It is null before the first load, or whenever reading
     * the JSON yields null, and in those cases entry names get no suffix.
     */
    private var skinDetail: SkinDetail? = null

    override fun getColorStateList(
        context: Context?,
        name: String?,
        resId: Int
    ): ColorStateList? {
        return null
    }

    override fun getDrawable(context: Context?, name: String, resId: Int): Drawable? {
        return null
    }

    override fun getColor(context: Context?, name: String, resId: Int): ColorStateList? {
        return null
    }

    /**
     * Looks up resId's entry name in the app's own resources, so an entry named X becomes X_light
     * under a type-1 skin. A null context gives null.
     */
    override fun getTargetResourceEntryName(context: Context?, name: String, resId: Int): String? {
        if (context != null) {
            // type 1 marks a light skin, whose resources carry the "_light" suffix
            if (skinDetail != null && skinDetail!!.type == 1) {
                return context.resources.getResourceEntryName(resId) + "_light"
            }
            return context.resources.getResourceEntryName(resId)
        }
        return null
    }

    override fun getType(): Int {
        return 3000
    }

    /**
     * Acts only when context is non-null and assetsName is "custom_skin". Any other name is
     * returned unchanged with nothing registered, and the name passed in is always what comes
     * back.
     */
    override fun loadSkin(context: Context?, assetsName: String?): String? {
        if (context != null && "custom_skin" == assetsName) {
            val skinDir = SkinFileHelper.getCustomSkinDir(context)
            val backgroundPath = File(skinDir, "img_page_background.png")
            if (backgroundPath.exists()) {
                if (backgroundPath.exists() && backgroundPath.length() > 0) {
                    // The drawable name is the file name before its first dot:
                    // "img_page_background.png" becomes "img_page_background", looked up in the
                    // app package. The image is registered only when the file is non-empty.
                    val resIdBg = context.resources.getIdentifier(
                        backgroundPath.name.split("\\.".toRegex(), 0).toTypedArray()[0],
                        "drawable",
                        context.packageName)
                    SkinResourceManager.getInstance().addDrawable(resIdBg, backgroundPath.absolutePath)
                }
            }
            val mainColorFile = SkinFileHelper.getCustomSkinJsonFile(context)
            SkinFileHelper.ensureCustomSkinFile(context, mainColorFile)
            skinDetail = SkinFileHelper.readSkinDetail(mainColorFile)
            if (skinDetail != null) {
                // A colour whose name matches a color resource in the app package (non-zero id)
                // overrides that id. A colour with no matching resource gets no override but is
                // still checked by name. colorPrimary is copied into seven named resources and
                // colorAccent into four.
                for (skinColor in skinDetail!!.colors) {
                    val resIdColor =
                            context.resources.getIdentifier(skinColor.name, "color", context.packageName)
                    if (resIdColor != 0) {
                        SkinResourceManager.getInstance().addColor(resIdColor, skinColor.color)
                    }
                    if ("colorPrimary" == skinColor.name) {
                        SkinFileHelper.applyColorResource(context, "player_base_colorPrimary", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "player_ui_colorPrimary", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "audio_player_colorPrimary", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "browserPrimary", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "browserWebButton", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "basePrimary", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "feedback_colorPrimary", skinColor.color)
                    }
                    if ("colorAccent" == skinColor.name) {
                        SkinFileHelper.applyColorResource(context, "player_base_colorAccent", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "player_ui_colorAccent", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "audio_player_colorAccent", skinColor.color)
                        SkinFileHelper.applyColorResource(context, "browserAccent", skinColor.color)
                    }
                }
            }
        }
        return assetsName
    }

}
