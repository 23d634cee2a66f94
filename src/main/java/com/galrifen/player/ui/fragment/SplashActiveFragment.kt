/*
 * Shows a full-screen promotional splash image whose URL, deep link and display time come from the
 * remote config section "app_ui"/"splash_active". It records analytics events for impression,
 * click and skip. initView logs the impression, bumps a per-image view counter and starts loading
 * the image. When Glide fails, the fragment reports a skip, and when the image is ready it hands
 * itself and the drawable to SplashCountdownTask. The shared job field holds the countdown
 * coroutine, so both click handlers cancel it before calling onSkipCallback, and the callback does
 * not fire a second time from the timer.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.helper.SplashConfig
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActiveFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.eb
    }

    /**
     * Countdown coroutine started by countdown(); it is cancelled by the image and skip clicks so
     * the timer cannot also invoke onSkipCallback.
     */
    var job: Job? = null

    /**
     * Receives the parsed deep link when the image is tapped, or null on skip, load failure or
     * countdown end.
     */
    var onSkipCallback: ((DeepLinkInfo?) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        AnalyticsHelper.getInstance().recordEvents(
            "OM_manager_action",
            "act", "imp",
            "source_path", SplashConfig.getSplashDeeplinkUrl(),
            "type", "2",
        )
        // The preload time is in seconds, so a value of 5 becomes 5000 ms.
        timeout = SplashConfig.getSplashPreloadTime() * 1000L

        loadImage()
        // The counter is stored per image URL plus cache key; an absent entry reads as 0, so the
        // first display stores 1, and a stored 2 becomes 3.
        var count =
            AudioPreferences.getInt2(SplashConfig.getSplashImageUrl() + SplashConfig.getSplashCacheKey(), 0)
        count += 1
        AudioPreferences.putInt2(SplashConfig.getSplashImageUrl() + SplashConfig.getSplashCacheKey(), count)

        requireView().findViewById<ImageView>(R.id.mp).setOnClickListener {
            Preconditions.check(RemoteConfig.initState, "please call init method first")
            AnalyticsHelper.getInstance().recordEvents(
                "OM_manager_action",
                "act", "click",
                "source_path", RemoteConfig.getSection("app_ui", "splash_active")
                    .getString("deeplink_url" , ""),
                "type", "2",
            )
            // Cancel first so the countdown coroutine cannot invoke the callback after the deep
            // link is delivered.
            job?.cancel()
            onSkipCallback?.let { callback ->
                Preconditions.check(RemoteConfig.initState, "please call init method first")
                // The deep link is parsed from the same remote config URL that was logged, tagged
                // with the source "splash".
                callback.invoke(
                    DeepLinkHelper.parseDeepLink(
                        Uri.parse(
                            RemoteConfig.getSection("app_ui", "splash_active")
                                .getString("deeplink_url" , "")
                        ), "splash"
                    )
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.tz).setOnClickListener {
            Preconditions.check(RemoteConfig.initState, "please call init method first")
            AnalyticsHelper.getInstance().recordEvents(
                "OM_manager_action",
                "act", "skip",
                "source_path", RemoteConfig.getSection("app_ui", "splash_active")
                    .getString("deeplink_url" , ""),
                "type", "2",
            )
            job?.cancel()
            onSkipCallback?.invoke(null)
        }

        requireView().findViewById<TextView>(R.id.aay).text = "Skip"
    }

    private fun loadImage() {
        Preconditions.check(RemoteConfig.initState, "please call init method first")
        // DiskCacheStrategy.DATA caches the fetched source data, so a later splash can reuse the
        // downloaded image.
        val req: RequestBuilder<Drawable> = Glide.with(requireContext())
            .load(
                RemoteConfig.getSection("app_ui", "splash_active")
                    .getString("image_url", "")
            )
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))

        req.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Load failure ends the splash by reporting a skip with no deep link; returning
                // false leaves Glide's normal failure handling in place.
                TaskExecutor.post(2) {
                    onSkipCallback?.invoke(null)
                }
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The drawable is force-unwrapped, so a null resource throws here instead of
                // starting the countdown task.
                TaskExecutor.post(2, SplashCountdownTask(this@SplashActiveFragment, resource!!))
                return false
            }
        }).override(
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(requireContext()),
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(requireContext())
        )
            .into(requireView().findViewById<ImageView>(R.id.mp))
    }

    private var timeout = 3000L

    private var isLoadingFinsh = false

    /**
     * Makes the skip button visible, then counts down from the remote "show_time" (default 3).
     * With 3 the label shows 3, then 2 after one second, then 1 after two seconds, and the
     * callback fires right after the loop. A value of 1 or less skips the loop and invokes the
     * callback at once. The coroutine runs in lifecycleScope, so it is cancelled with the
     * fragment's lifecycle.
     */
    fun countdown() {
        requireView().findViewById<LinearLayout>(R.id.tz).visibility = View.VISIBLE
        job = lifecycleScope.launch {
            Preconditions.check(RemoteConfig.initState, "please call init method first")
            val count = RemoteConfig.getSection("app_ui", "splash_active")
                .getInt("show_time", 3)
            requireView().findViewById<TextView>(R.id.abj)?.text = count.toString()
            repeat(count - 1) {
                delay(1000L)
                // For count 3, iteration 0 shows 2 and iteration 1 shows 1.
                requireView().findViewById<TextView>(R.id.abj)?.text = (count - it - 1).toString()
            }
            onSkipCallback?.invoke(null)
        }
    }

    override fun onTitleRightViewClick(v: View, tabId: Int) {
    }
}
