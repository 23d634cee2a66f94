/*
 * Shows a promotional dialog whose image and deep link both come from the "home_dialog_active"
 * entry of the "app_ui" remote config. Callers first call show(fragment), which only preloads the
 * image at the dialog's size and, once Glide reports it ready, passes an ActiveDialogShowTask for
 * this dialog to TaskExecutor. When the dialog builds its view it logs an impression, bumps a
 * per-day counter in AudioPreferences and loads the same image into the banner.
 * ActiveDialogClickListener handles both taps, and only the banner tap passes the deep link to
 * activeClickListener.
 */
package com.galrifen.player.ui.dialog.launch

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import java.util.Calendar

/**
 * The activeClickListener callback receives the configured deeplink_url, which is an empty string
 * when the config has none.
 */
class ActiveDialog(context: Context, var activeClickListener: (String) -> Unit) :
    BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.ca
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rg)
    }

    override fun initEvent() {
        super.initEvent()
        // Index 0 marks the banner image, which logs a click and follows the deep link, and index
        // 1 marks the close icon, which only dismisses.
        findViewById<ImageView>(R.id.mp).setOnClickListener(ActiveDialogClickListener(0, this))
        findViewById<ImageView>(R.id.p0).setOnClickListener(ActiveDialogClickListener(1, this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Remote config must be initialized before it is read
        FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
        // Impression event, tagged with the deep link so it can be matched to the click event that
        // carries the same "type" value of "4".
        AnalyticsHelper.getInstance().recordEvents(
            "OM_manager_action",
            "act", "imp",
            "source_path", RemoteConfig.instance.getConfig("app_ui", "home_dialog_active")
                .getString("deeplink_url", ""),
            "type", "4"
        )

        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val instance = Calendar.getInstance()
        // Year and day-of-year are joined with no separator, so each calendar day gets its own
        // preference key.
        val dialogKey = "home_dialog_" + instance.get(Calendar.YEAR) + instance.get(
            Calendar.DAY_OF_YEAR)
        // Missing keys read as 0, so the first time the dialog opens on a given day it stores 1,
        // and every later open that day adds one more.
        AudioPreferences.putInt2(dialogKey, AudioPreferences.getInt2(dialogKey, 0) + 1)
        FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
        // Width and height match the override used by the preload in show, and Glide's cache key
        // includes the requested size.
        Glide.with(context)
            .load(RemoteConfig.instance.getConfig("app_ui", "home_dialog_active")
                .getString("image_url", ""))
            .override(
                CommonUtils.getDimenPx(R.dimen.rg),
                CommonUtils.getDimenPx(R.dimen.sw)
            )
            .into(findViewById<ImageView>(R.id.mp))

    }

    fun show(fragment: Fragment) {
        FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
        // Fails fast through checkNotNull if RemoteConfig has not been initialised, before any
        // image request is built.
        val requestBuilder = Glide.with(fragment)
            .load(RemoteConfig.instance.getConfig("app_ui", "home_dialog_active")
                .getString("image_url", ""))
        requestBuilder.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves Glide's own failure handling in place, and no show task
                // is queued, so a failed image means nothing follows.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Hands the follow-up work to TaskExecutor only after the image is in Glide's
                // cache.
                TaskExecutor.execute(2, ActiveDialogShowTask(this@ActiveDialog))
                return false
            }

        })
        // preload() fetches into the cache without any view target, so the listener above is the
        // only signal that the load finished.
        requestBuilder.override(
            CommonUtils.getDimenPx(R.dimen.rg),
            CommonUtils.getDimenPx(R.dimen.sw)
        )
            .preload()
    }
}
