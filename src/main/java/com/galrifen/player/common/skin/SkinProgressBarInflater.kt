/*
 * Replaces only tags named exactly "ProgressBar" with CatchSkinCompatProgressBar during skin
 * inflation, and returns null for every other name so other inflaters handle them.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.galrifen.skin.app.SkinLayoutInflater

class SkinProgressBarInflater : SkinLayoutInflater {
    override fun createView(
        context: Context,
        name: String?,
        attrs: AttributeSet
    ): View? {
        if (name != "ProgressBar") {
            return null
        }
        return CatchSkinCompatProgressBar.create(context, attrs)
    }

}
