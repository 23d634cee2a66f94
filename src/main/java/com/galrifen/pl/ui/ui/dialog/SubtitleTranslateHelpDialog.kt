/*
 * Shows a help panel for subtitle translation. Its layout, size and translucent rounded background
 * come from the BaseDialog overrides, and initView tints text view ls with the skin's primary
 * color, loads drawable m0 into image view uu, and makes ls close the dialog.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.skin.content.res.SkinResources

/**
 * Description: 字幕翻译帮助Dialog
 */
class SubtitleTranslateHelpDialog(context: Context, private val sessionTag: String = "") : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.hf
    }

    override fun getWidth(): Int {
        return b.dpToPx(context, 320f)
    }

    override fun getHeight(): Int {
        // This box is taller than SubtitleTranslateDialog's 320f by 15f, while the width stays
        // 320f.
        return b.dpToPx(context, 335f)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun getBackgroundRoundRadius(): Int {
        return b.dpToPx(context, 4f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.ls).setTextColor(SkinResources.getColor(context, R.color.player_ui_colorPrimary))

        // SubtitleTranslateDialog preloads the same m0 drawable, so this load can be served from
        // Glide's cache when help is opened from there.
        Glide.with(context)
            .load(R.drawable.m0)
            .into(findViewById<ImageView>(R.id.uu))
        findViewById<TextView>(R.id.ls).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    private fun showSubtitleSettingDialog() {
    }
}
