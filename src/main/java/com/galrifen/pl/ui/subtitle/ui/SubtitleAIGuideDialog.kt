/*
 * Guides the user towards AI subtitles. Showing it logs an event and sets isWaitingForStart on the
 * session's presenter. The confirm button stores "en" as the subtitle language and opens
 * SubtitleOnlineDialog preset to English. Back logs a close event.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.subt.language.SubLanguage

class SubtitleAIGuideDialog(context: Context, @JvmField val sessionTag: String) :
    BaseDialog(context) {
    /**
     * Looked up by sessionTag on first use, which is in initView.
     */
    private val mPresenter: PlayerPresenter by lazy {
        PlayerPresenter.getPresenter(sessionTag)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun getLayoutId(): Int {
        return R.layout.jq
    }

    override fun initView(savedInstanceState: Bundle?) {
        PublishHostLocator.getHostBuilder("subtitle_action").put("act", "ai_guide_show").build()
        mPresenter.isWaitingForStart = true
        findViewById<ImageView>(R.id.p0).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.aap).setOnClickListener {
            dismiss()
            // The guide is dismissed first, then the online dialog is created with the "ai_guide"
            // source tag.
            SubtitleOnlineDialog(
                context,
                false,
                sessionTag,
                "ai_guide"
            ).also {
                // The saved preference and curSubLanguage are both set to English before show is
                // called.
                AudioPreferences.putString2(
                    "subtitle_language",
                    "en"
                )
                it.curSubLanguage = SubLanguage("eng", "en", "English", true, true)
                it.show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after the base back handling has run.
        PublishHostLocator.getHostBuilder("subtitle_action").put("act", "ai_guide_close").build()
    }
}
