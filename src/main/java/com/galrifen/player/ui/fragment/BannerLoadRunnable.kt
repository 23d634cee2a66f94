/*
 * Runnable that marks the home fragment's banner as loaded, then uses Glide to load the image_url
 * from RemoteConfig's app_ui / home_banner_active section into the od ImageView, with the given
 * options and size.
 */
package com.galrifen.player.ui.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.veltetor.videoplaymd.R
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

class BannerLoadRunnable(
    private val owner: VideoHomeFragment,
    private val requestOptions: com.bumptech.glide.request.RequestOptions,
    private val width: Int,
    private val height: Int
) : Runnable {
    override fun run() {
        owner.apply {
            // The flag is set before the request starts, so it records that loading was started,
            // not that the image arrived.
            isBannerLoadFinish = true

            val requestManager = Glide.with(this)
            // RemoteConfig.context must be non-null here, so RemoteConfig's init has to run before
            // this runnable.
            Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
            // If image_url is absent, the fallback is an empty string. requestOptions is applied
            // before override, so the width and height passed in set the final size, and view!!
            // throws if the fragment has no view.
            requestManager.load(
                RemoteConfig.getSection(
                    "app_ui",
                    "home_banner_active"
                ).getString(
                    "image_url",
                    ""
                )
            )
                .apply(
                    this@BannerLoadRunnable.requestOptions
                ).override(this@BannerLoadRunnable.width, this@BannerLoadRunnable.height)
                .into(
                    view!!.findViewById<ImageView>(R.id.od)
                )

        }
    }

}
