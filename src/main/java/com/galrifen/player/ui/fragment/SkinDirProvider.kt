/*
 * Resolves, on first use, one of two skin image files for CustomSkinFragment's lazy properties:
 * kind 0 gives img_page_background.png in the custom skin directory, any other kind the origin
 * background file.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.helper.SkinFileHelper

import java.io.File

internal class SkinDirProvider(
    private val kind: Int,
    private val fragment: CustomSkinFragment
) : Function0<File> {

    override fun invoke(): File = fragment.run {
        when (kind) {
            0 -> {
                val customSkinDir = SkinFileHelper.getCustomSkinDir(requireContext())
                File(customSkinDir, "img_page_background.png")
            }
            else -> SkinFileHelper.getOriginImageBackgroundFile(requireContext())
        }
    }
}
