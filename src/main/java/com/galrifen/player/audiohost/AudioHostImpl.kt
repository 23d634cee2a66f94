/*
 * Implements the audio player host hooks. attachViews reveals the cover and visualizer views for a
 * native banner on the playing page, but only when remote config enables it and the user is not
 * premium. The reveal happens once an ad loads and no sooner than a configured minimum wait. The
 * class also shows metadata dialogs, adds an audio item to a playlist, toggles favorites through
 * AudioDataManager, and shows a back-press interstitial in handleBack. attachViews writes
 * weakViews and lastPlayStartMillis, and its ad callback reads both later. RemoteConfig must be
 * initialized before any config-backed lazy field is first read.
 */
package com.galrifen.player.audiohost

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galrifen.ad.remote.config.publish.RemoteConfig as AdRemoteConfig
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.publish.AudioHost
import com.galrifen.au.player.publish.PlayerLayoutController
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.base.utils.PluginState
import com.galrifen.player.plugin.PluginPresenter
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.ad.InterstitialOptHelper
import com.galrifen.player.ad.OpenAdManager
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.dialog.AddToPlaylistDialog
import com.galrifen.player.music.ui.dialog.AudioInfoDialog
import com.galrifen.player.ui.activities.SplashActivity
import com.galrifen.player.ui.dialog.FileInformationDialog
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.EAC3SupportUtils
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioHostImpl : AudioHost, PlayerLayoutController {
    /**
     * Computed on first access and cached for this instance. It requires RemoteConfig.initialized,
     * and show_status defaults to 1, so the banner counts as enabled unless the config sets
     * another value.
     */
    private val showEnabled by lazy {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        RemoteConfig.getFunctionConfig("app_ad_control", "music_playing_page_native_banner").getInt("show_status", 1) == 1
    }
    private val maxWaitMillis by lazy {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        RemoteConfig.getFunctionConfig("app_ad_control", "music_playing_page_native_banner").getInt("ad_show_max_wait_time", 10) * 1000
    }
    /**
     * Config value is in seconds and is multiplied into milliseconds; the default of 5 gives 5000.
     */
    private val minWaitMillis by lazy {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        RemoteConfig.getFunctionConfig("app_ad_control", "music_playing_page_native_banner").getInt("ad_show_min_wait_time", 5) * 1000
    }
    private val countdownSeconds by lazy {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        RemoteConfig.getFunctionConfig("app_ad_control", "music_playing_page_native_banner").getInt("ad_countdown_time", 5)
    }
    /**
     * Holds the views only weakly. It is cleared and refilled on every qualifying attachViews
     * call, so only the latest pair is faded.
     */
    private val weakViews = mutableListOf<WeakReference<View>>()
    /**
     * Time of the latest qualifying attach, used to measure how long the ad took to load.
     */
    private var lastPlayStartMillis: Long = 0L

    override fun getPlayMode(): Int {
        return com.veltetor.videoplaymd.R.drawable.uo
    }

    override fun attachViews(container: ViewGroup, cover: View, visualizer: View) {
        if (showEnabled && !BillingManager.isPremium()) {
            weakViews.clear()
            weakViews.add(WeakReference(cover))
            weakViews.add(WeakReference(visualizer))
            // Set before preloading so that the callback measures elapsed time from this attach.
            lastPlayStartMillis = System.currentTimeMillis()
            // only react to the first successful load
            var firstLoad = true
            BannerPlacementHelper.preloadAd("music_playing_page_native_banner") { loaded: Boolean ->
                if (loaded) {
                    if (firstLoad) {
                        firstLoad = false
                        val showAd: () -> Unit = { setViewsAlpha(true) }
                        val elapsed = System.currentTimeMillis() - lastPlayStartMillis
                        // Worked case: with a minimum of 5000 and a load 2000 ms after attach,
                        // 2000 is not above 5000, so the show is delayed by 3000 ms. An elapsed
                        // time of exactly 5000 takes the delayed path with a zero delay.
                        if (elapsed > minWaitMillis) {
                            // 正常显示
                            showAd()
                        } else {
                            val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(container.context)
                            // For any other context, nothing is shown for this attach, because
                            // firstLoad is already false and later loads are ignored.
                            if (activity is AudioPlayerDetailActivity) {
                                // The coroutine runs only while the activity is resumed and is
                                // cancelled when its lifecycle is destroyed.
                                activity.lifecycleScope.launchWhenResumed {
                                    // 延迟到最短等待时间再显示
                                    delay(minWaitMillis - elapsed)
                                    showAd()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the back-press interstitial placement; the weakly held views are left as they are.
     */
    override fun detachViews() {
        AdUtils.clearAd("music_play_back_interstitial")
    }

    override fun setBottomOffset(offset: Int) {
        InterstitialOptHelper.onSwitchPage(0)
    }

    /**
     * Animates to alpha 1 or 0 over 100 ms. References whose views were already collected are
     * skipped.
     */
    private fun setViewsAlpha(show: Boolean) {
        val alpha = if (show) 1f else 0f
        weakViews.forEach { ref ->
            ref.get()?.animate()?.alpha(alpha)?.setDuration(100)?.start()
        }
    }

    @SuppressLint("CheckResult")
    override fun startPlayback(activity: AppCompatActivity, audioInfoBean: AudioInfoBean) {
        activity.lifecycleScope.launch {
            val audioInfo = withContext(Dispatchers.IO) {
                AudioDataManager.getAudioInfoByPath(audioInfoBean.path)
            }
            if (audioInfo != null) {
                val builder = AudioInfoDialog.Builder(activity)
                builder.album = audioInfo.album
                builder.artist = audioInfo.artist
                builder.date = CommonUtils.formatDate(audioInfo.dateModify)
                builder.duration = CommonUtils.formatDuration(audioInfo.durationTime)
                builder.title = audioInfo.title
                builder.path = audioInfo.path
                builder.size = FileUtils.formatSize(audioInfo.size)
                builder.format = audioInfo.mimeType
                builder.setPage("audio_detail")
                builder.build().show()
                // Returning here skips the video lookup once audio metadata has been shown.
                return@launch
            }
            val videoInfo = withContext(Dispatchers.IO) {
                CommonUtils.getVideoInfo(VideoDataManager, audioInfoBean.path)
            } ?: return@launch
            FileInformationDialog(activity, videoInfo, "audio_detail").show()
        }
    }

    @SuppressLint("CheckResult")
    override fun openAudioFile(path: String, activity: AppCompatActivity) {
        activity.lifecycleScope.launch {
            val audioInfo = withContext(Dispatchers.IO) {
                AudioDataManager.getAudioInfoByPath(path)
            } ?: return@launch
            // The single audio entry is converted and wrapped in a one-element list for the
            // dialog; an unknown path shows nothing.
            val playlist = listOf(UIAudioRepository.toUIAudioInfo(audioInfo))
            addToPlaylist(activity, playlist)
        }
    }

    /**
     * Tied to the activity's lifecycleScope, so the dialog is not shown after the activity is
     * destroyed.
     */
    private fun addToPlaylist(activity: AppCompatActivity, list: List<UIAudioInfo>) {
        activity.lifecycleScope.launch {
            AddToPlaylistDialog(activity, list).show()
        }
    }

    /**
     * Result comes only from EAC3SupportUtils.canDecodeEac3; no state kept by this class is read.
     */
    override fun isPlaying(): Boolean {
        return EAC3SupportUtils.canDecodeEac3()
    }

    override fun observePlayState(callback: (Boolean) -> Unit) {
        // With no top activity, nothing is shown and the callback is never invoked.
        ActivityStack.getInstance().getTopActivity()?.let { activity ->
            PluginPresenter.getInstance(activity, "ffmpeg").showTipDialog(
                "audio_play_error",
                PlayErrorCallback(activity, callback)
            )
        }
    }

    /**
     * Emits one value: true only when the path resolves to audio that has collection info, and
     * false for an unknown path.
     */
    override fun observeAudioExists(path: String): Flow<Boolean> = flow {
        val info = withContext(Dispatchers.IO) {
            AudioDataManager.getAudioInfoByPath(path)
        }
        emit(info?.collectionInfo != null)
    }.flowOn(Dispatchers.IO)

    /**
     * Adds or removes the collection entry by audio id. Emits true whenever the path resolves,
     * whichever way it toggled, and false when it does not.
     */
    override fun checkFavorite(path: String, collect: Boolean): Flow<Boolean> = flow {
        val audioInfo = AudioDataManager.getAudioInfoByPath(path)
        if (audioInfo != null) {
            if (collect) {
                AudioDataManager.addCollection(audioInfo.id)
            } else {
                AudioDataManager.removeCollection(audioInfo.id)
            }
            emit(true)
        } else {
            emit(false)
        }
    }.flowOn(Dispatchers.IO)

    override fun handleBack(exit: Boolean): Boolean {
        // Resolves the back interstitial once, so the same object and sid are used for both the
        // network check and the show call below.
        val (adObject, sid) = AdRemoteConfig.resolveAd("music_play_back_interstitial", false)
        val config = adObject?.getNetworkName()
        if (AdRemoteConfig.isReady("music_play_back_interstitial") && exit && config != null) {
            var exitConfig = false
            // The rule is split on "/". For example, with the rule "all" or "A/B" and the network
            // name "B", the splash screen is launched. Any other rule and name leave exitConfig
            // false.
            OpenAdManager.exitSplashRule.split("/").forEach { item ->
                when (item) {
                    "all", config -> exitConfig = true
                }
            }
            if (exitConfig) {
                val activity = ActivityStack.getInstance().getTopActivity()
                activity?.startActivity(Intent(activity, SplashActivity::class.java).apply {
                    putExtra("from", "exit_music")
                })
            }
        }
        // Falls back to the application context when no activity is on the stack.
        val context = ActivityStack.getInstance().getTopActivity() ?: AppGlobals.context
        // Shown whether or not the splash screen was launched; the outcome is recorded and also
        // returned as the handled flag.
        val handled = AdRemoteConfig.showResolvedAd(adObject, "music_play_back_interstitial", context, adResult = sid)
        InterstitialOptHelper.recordInterstitial(handled)
        if (!handled) {
            // The splash instance is cleared only when the ad was not shown.
            SplashActivity.clearInstance()
        }
        return handled
    }

    private class PlayErrorCallback(
        private val activity: Activity,
        private val callback: (Boolean) -> Unit,
    ) : (Int) -> Unit {
        /**
         * Only code 0 acts. It calls back true when the app is not in the background and the
         * ffmpeg plugin is installed; every other case ends with no callback at all.
         */
        override fun invoke(code: Int) {
            when (code) {
                0 -> {
                    if (!PluginState.getInstance().inBackground && PluginPresenter.getInstance(activity, "ffmpeg").isInstalled()) {
                        callback(true)
                    }
                }
            }
        }
    }
}
