/*
 * Shows the app's about screen: the installed version name, links to a privacy page and to social
 * and community channels, a share action, an update check and a hidden entry to a debug page.
 * initView fills in the version text and, after layout, moves the bottom bar into the content when
 * the content is taller than its container. initEvent then wires the clickable rows to onClick,
 * which routes by view id to external view intents, in-app browser navigation, sharing or the
 * update manager. Ten quick taps on an image ask the view model to toggle debug mode. Its
 * "toggle_debug_mode" event then flips the stored dev_mode flag and shows or hides the debug row.
 * Several link addresses come from remote config, with built-in defaults.
 */
package com.galrifen.player.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.player.AppConstants
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.viewmodel.AboutViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.up.publish.UpdateManager

class AboutFragment : BaseTitleVMFragment<AboutViewModel>(), View.OnClickListener {

    companion object

    private var mCount = 0

    override fun onTitleRightViewClick(v: View, position: Int) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.ea
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance().logEvent("page_view","page","about")
        toolBar.setTitle(getString(R.string.a4))
        toolBar.setTitleGravity(Gravity.CENTER)

        val c = QuantumApplication.instance!!
        // Holds the versionName of this app's own package, or null if the package manager lookup
        // throws; the error is only logged, so the screen still opens.
        var version: String?
        try {
            val info = c.packageManager.getPackageInfo(c.packageName, 0)
            version = info.versionName
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
            version = null
        }
        // Builds from the dev channel get a suffix on the version text so they can be told apart
        // on screen.
        if (DevModeUtils.isDevChannel()) {
            version += " dev mode"
        }
        view!!.findViewById<TextView>(R.id.ad3).text = version

        // Moves the bottom bar into the content when the content does not fit on screen.
        view!!.findViewById<LinearLayout>(R.id.sx).post {
            // Runs inside post so both heights are compared after layout, once they are measured;
            // the inner content's height is checked against its direct parent's height.
            if (view!!.findViewById<LinearLayout>(R.id.sx).height > view!!.findViewById<LinearLayout>(R.id.sx).parent.let {
                    (it as View).height
                }) {
                // The bar is looked up once: once removed, findViewById no longer finds it.
                val bottomBar = view!!.findViewById<LinearLayout>(R.id.sr)
                (bottomBar.parent as ViewGroup).removeView(bottomBar)
                view!!.findViewById<LinearLayout>(R.id.sx).addView(bottomBar)
            }
        }
    }

    override fun initEvent() {
        view!!.findViewById<TextView>(R.id.ys)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.a2u)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ta)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ek)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.rk)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.sz)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.uf)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.uj)
            .setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.u6)
            .setOnClickListener(this)

        // Uses the default of 10 taps within 3000 ms; the view model decides whether the toggle
        // goes ahead and replies through the event below.
        setEasterEggsClickListener(view!!.findViewById<ImageView>(R.id.oc)) {
            vm().requestToggleDebugMode()
        }

        // Only a true payload flips dev_mode, and it flips relative to the current value, so each
        // confirmed gesture alternates the mode; the debug row's visibility is then recomputed
        // from the new state.
        vm().bindVmEventHandler<Boolean?>(this, "toggle_debug_mode") { b ->
            if (b!!) {
                AudioPreferences.putBoolean("dev_mode", !DevModeUtils.isDevMode())
                view!!.findViewById<LinearLayout>(R.id.sz)
                    .visibility = if (DevModeUtils.isDevMode()) View.VISIBLE else View.GONE
            }
        }
        // Sets the debug row's starting visibility from the stored mode, before any toggle
        // happens.
        view!!.findViewById<LinearLayout>(R.id.sz)
            .visibility = if (DevModeUtils.isDevMode()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        // Each branch matches one of the ids wired in initEvent; catch blocks turn a missing
        // handler for a view intent into a "No browser" toast instead of a crash.
        when (v!!.id) {
            R.id.ys -> {
                try {
                    val servicePolicyURL = Uri.parse("http://www.app-site.example/privacy.html")
                    val intent = Intent(Intent.ACTION_VIEW, servicePolicyURL)
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showToast("No browser")
                }
            }
            R.id.uj -> {
                AnalyticsHelper.getInstance().recordEvent("youtube_channel", "act", "click")
                val navController = findNavController()
                val remoteConfig = RemoteConfig.instance
                Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                // Opens the link inside the app's browser screen, using the youtube_url entry of
                // the app_ui/official_website config and falling back to the built-in channel link
                // when that entry is absent.
                navController.navigateSafe(
                    R.id.action_to_browser, BrowserContainerFragment.createArgs(
                        remoteConfig.getFunctionConfig("app_ui", "official_website")
                            .getString("youtube_url", AppConstants.AppSettings.youtubeChannelLink)
                    )
                )
            }
            R.id.u6 -> {
                findNavController().navigateSafe(
                    R.id.action_to_browser, BrowserContainerFragment.createArgs(
                        " https://thanks.app-site.example/", "about"
                    )
                )
            }
            R.id.ta -> {
                AnalyticsHelper.getInstance().recordEvent("like_ins", "act", "click")
                val remoteConfig = RemoteConfig.instance
                Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                val url =
                    Uri.parse(
                        remoteConfig.getFunctionConfig("app_ui", "official_website").getString(
                            "ins_url",
                            "https://www.instagram.com/example_account/"
                        )
                    )
                // Prefer the Instagram app, fall back to a browser.
                val intent = Intent(Intent.ACTION_VIEW, url)
                // Pinning the package makes the intent resolve only to the Instagram app;
                // resolveActivity returning null means it is not installed, so the unpinned intent
                // is tried next.
                intent.setPackage("com.instagram.android")
                try {
                    if (requireContext().packageManager.resolveActivity(
                            intent,
                            0
                        ) != null
                    ) {
                        startActivity(intent)
                    } else {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, url))
                        } catch (e: Exception) {
                            ToastUtils.showToast("No browser")
                        }
                    }
                } catch (e: Exception) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (e: Exception) {
                        ToastUtils.showToast("No browser")
                    }
                }
            }
            R.id.uf -> {
                try {
                    val remoteConfig = RemoteConfig.instance
                    Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                    // The address comes from the website_url entry of the app_ui/official_website
                    // config, with the built-in group link as the default.
                    val telegramGroupLink =
                        Uri.parse(
                            remoteConfig.getFunctionConfig("app_ui", "official_website").getString(
                                "website_url",
                                AppConstants.AppSettings.telegramGroupLink
                            )
                        )
                    val intent = Intent(Intent.ACTION_VIEW, telegramGroupLink)
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showToast("No browser")
                }
            }
            R.id.rk -> {
                AnalyticsHelper.getInstance().recordEvent("gruopchat_whatsapp", "act", "click")
                try {
                    val remoteConfig = RemoteConfig.instance
                    Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                    // This link is read from a different config section (app_ui/group, key
                    // what_app_group) than the other rows.
                    val telegramChatLink = Uri.parse(
                        remoteConfig.getFunctionConfig("app_ui", "group").getString(
                            "what_app_group",
                            AppConstants.AppSettings.telegramChatLink
                        )
                    )
                    val intent = Intent(Intent.ACTION_VIEW, telegramChatLink)
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showToast("No browser")
                }
            }
            R.id.a2u -> {
                AnalyticsHelper.getInstance()
                    .recordEvent("page_view", "page", "share")
                // The shared text is the formatted R.string.xw template filled with R.string.ap,
                // followed by a store link built from this app's package name plus fixed referrer
                // query parameters.
                ShareUtils.shareText(
                    QuantumApplication.instance!!, resources.getString(R.string.xy),
                    String.format(
                        resources.getString(R.string.xw),
                        resources.getString(R.string.ap)
                    ) + "https://play.google.com/store/apps/details?id=" + QuantumApplication.instance!!.packageName +
                            "&referrer=utm_source%3DGP_share%26utm_medium%3Dguidedial%26utm_campaign%3Dsampleapp"
                )
            }
            R.id.ek -> {
                // requireActivity in the callback would throw on a detached fragment, so the check
                // is skipped unless an activity is attached at click time.
                if (activity != null) {
                    UpdateManager.checkUpdate {
                        // True starts the update flow directly; otherwise a dialog appears only if
                        // shouldShowUpdate allows it, and when it does not, a resource toast is
                        // shown.
                        if (it) {
                            UpdateManager.startUpdate(requireActivity())
                        } else {
                            if (UpdateManager.shouldShowUpdate(requireActivity())) {
                                UpdateManager.showUpdateDialog(requireActivity())
                            } else {
                                ToastUtils.showResToast(R.string.a2g)
                            }
                        }
                    }
                }
            }
            R.id.sz -> findNavController().navigate(R.id.action_debug_page)
        }
    }

    override fun onStop() {
        super.onStop()
        mCount = 0
    }

    // Invokes the listener once `count` clicks land within `delayInMs` milliseconds.
    private fun setEasterEggsClickListener(
        targetView: View,
        count: Int = 10,
        delayInMs: Int = 3000,
        listener: ((view: View) -> Unit)?
    ) {
        var mHits = LongArray(count)
        targetView.setOnClickListener {
            // Keeps the last count tap times in a sliding window: shift out the oldest, append
            // now, then fire when the oldest is within delayInMs. With 10 and 3000, taps at 0,
            // 300, …, 2700 ms fire on the tenth, since 2700 − 0 ≤ 3000. The zero slots of a fresh
            // array keep the check far from the window until ten real taps have been recorded.
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            if (SystemClock.uptimeMillis() - mHits[0] <= delayInMs) {
                // Clearing the window after firing means the next toggle needs a full new run of
                // count taps, not just one more.
                mHits = LongArray(count)
                listener?.invoke(it)
            }
        }
    }
}
