/*
 * Hosts a PlayerView (R.id.xy) inside a navigation graph and drives it through the fragment
 * lifecycle and back navigation. onActivityCreated hands the view the params parked in
 * PlayerNavigationHelper, starts playback and registers this fragment as its PlayerUiListener.
 * System back presses and "browser_back" fragment results both go through onBackPressed, which
 * lets open panels consume the event before the player's onBackEvent calls back into back().
 * Hiding the fragment releases the player, and showing it again restarts or recreates playback.
 * Every resume after the first re-binds the presenter to the view, and the view is looked up by id
 * in each callback rather than kept in a field.
 */
package com.galrifen.player.ui.fragment

import android.app.Activity
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.AsyncLayoutInflaterHelper
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.interfaces.PlayerUiListener
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PlayerView
import com.galrifen.pl.ui.ui.VideoPlayerService
import com.galrifen.pl.ui.utils.OverlayPermission
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.PlayerNavigationHelper
import com.galrifen.player.utils.PullUpReporter

import kotlinx.coroutines.launch
class PlayerFragment : Fragment(), PlayerUiListener {

    /**
     * Returns a new empty Bundle on each call; the player's parameters reach this fragment through
     * PlayerNavigationHelper.pendingParams in onActivityCreated, not through fragment arguments.
     */
    companion object {
        @JvmStatic
        fun getNavigationArgs(): Bundle {
            return Bundle()
        }
    }

    /**
     * True until the first onResume, so that the first resume skips the restart work;
     * onDestroyView sets it back to true, so a recreated view skips that work again.
     */
    private var firstVisit = true

    /**
     * Set in onCreateView, either from the async inflation helper or from a plain inflate.
     */
    var contentView: View? = null

    /**
     * onBackEvent passes isCast = true and onCastBackEvent passes false, so a cast back always
     * navigates up, even for playback opened from outside the app.
     */
    fun back(isCast: Boolean) {
        val playerView = requireView().findViewById<PlayerView>(R.id.xy)
        val params = playerView.data
        // Leaving a playback opened from outside the app ("2_" from) closes the whole activity; every
        // other path stays in the nav graph.
        if (PrefixChecks.isPrefixTwo(params?.from) && isCast) {
            DeepLinkHelper.originalLinkCache.evictAll()
            requireActivity().finish()
        } else {
            // Re-queues the controller pre-inflation only above LOLLIPOP, while onCreateView's
            // async path also covers LOLLIPOP itself.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                val context = requireContext()
                val forWho = PlayerControlView::class.java.simpleName
                val inflater = AsyncLayoutInflaterHelper.inflaterCache[context]
                // The cache key is the controller's simple class name joined to a fixed number,
                // and both cancel and remove use the same key. The old entry is cancelled without
                // interrupting and dropped before inflate is called, so the next inflation of
                // R.layout.jh for this context starts fresh.
                if (inflater != null) {
                    // drop any pending pre-inflation of the controller layout and start a fresh one
                    inflater.viewCache[forWho + "2131493294"]?.cancel(false)
                    inflater.viewCache.remove(forWho + "2131493294")
                    inflater.inflate(forWho, R.layout.jh, null, null)
                }
            }
            findNavController().navigateUp()
        }
    }

    /**
     * The back callback is tied to viewLifecycleOwner, so it is removed with the view. A stale
     * "browser_back" result is cleared before the listener is set, because the fragment library
     * delivers a pending result as soon as a listener is registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, mBackPressedCallback)
        parentFragmentManager.clearFragmentResult("browser_back")
        parentFragmentManager.setFragmentResultListener(
            "browser_back",
            this
        ) { _, _ -> onBackPressed() }
        // data has to be set before startPlayback. pendingParams is nulled only afterwards, so a
        // later creation cannot reuse the same params.
        requireView().findViewById<PlayerView>(R.id.xy).data =
            PlayerNavigationHelper.getInstance().pendingParams
        requireView().findViewById<PlayerView>(R.id.xy).startPlayback(false)
        requireView().findViewById<PlayerView>(R.id.xy).callback = this
        PlayerNavigationHelper.getInstance().pendingParams = null
        // The pen-drive list is observed only if it already holds a non-empty value. A null or
        // empty list at this point means no observer is attached for this view.
        val penDriveListLiveData = PenDriveManager.devicesLiveData
        penDriveListLiveData.value?.let {
            if (it.isNotEmpty()) {
                penDriveListLiveData.observe(viewLifecycleOwner, ListObserver(this))
            }
        }
    }

    /**
     * Enabled when created; onHiddenChanged turns it off while the fragment is hidden, so a hidden
     * player does not take system back presses.
     */
    private val mBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    /**
     * isFinish is ignored; every player back event leads to back(true).
     */
    override fun onBackEvent(isFinish: Boolean) {
        back(true)
    }

    fun onBackPressed() {
        val playerView = requireView().findViewById<PlayerView>(R.id.xy)
        // These two assignments run before any check, so they take effect even when a later check
        // consumes the back press.
        playerView.playState = 5
        OverlayPermission.overlayGranted = true
        val playerPresenter = playerView.presenter
        if (playerPresenter != null) {
            c.logDebug("QT_PlayerPresenter", "onBackPressed")
            val controllerView = playerPresenter.controllerViews as PlayerControlView?
            if (controllerView != null) {
                if (controllerView.isVideoSwitchShowing()) {
                    controllerView.stopSwitchCountDown()
                }
                // If any of these three checks returns true, the back press ends here and
                // isBackPressed is left unset.
                if (playerPresenter.checkLoadingTimeout() || playerPresenter.checkSiteAuth() || playerPresenter.checkPreRollAd()) {
                    return
                }
            }
            playerPresenter.isBackPressed = true
            val playerWrapper = playerPresenter.playerWrapper
            if (playerWrapper != null) {
                c.logDebug("QT_LocalMediaPlayerWrapper", "onBackPress")
                // Checks in order: the A-B repeat overlay, then a visible recorder panel, then the
                // next-video preview. The preview branch only reports and does not set handled, so
                // the back press continues.
                var handled = false
                val controllerHolder = playerWrapper.playerViewControllerManager
                if (controllerHolder != null) {
                    val controller = controllerHolder.playerView
                    if (controller != null) {
                        if (controller.isShowAbRepeat()) {
                            controller.hideAbRepeat()
                            handled = true
                        } else {
                            val panel = controller.recorderView
                            if (panel != null && panel.visibility == View.VISIBLE) {
                                panel.onBackPressed()
                                handled = true
                            } else if (controller.isVideoSwitchShowing()) {
                                PublishHostLocator.getHostBuilder("play_next_preview")
                                    .put("page", controller.switchPage())
                                    .put("act", "back")
                                    .report()
                            }
                        }
                    }
                }
                // A null playerManager or screenSwitch gives null, which is not true, so the back
                // press falls through to onBackEvent.
                if (handled || playerWrapper.playerManager?.screenSwitch?.refreshScreenState() == true) {
                    return
                }
            }
            // Reached only when a presenter exists. With no presenter, a back press does nothing
            // beyond the state changes above.
            playerView.onBackEvent(true)
        }
    }

    override fun onCastBackEvent() {
        back(false)
    }

    /**
     * If no "pull_up" monitor is registered, the timestamps go to a new PullUpReporter that is not
     * stored anywhere.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val startMonitor = TimeMonitorManager.instance().monitorMap["pull_up"] as PullUpReporter?
        (startMonitor ?: PullUpReporter()).record("PlayerFragment onCreateView start")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView = AsyncLayoutInflaterHelper
                .getInflatedView(requireContext(), "PlayerFragment", R.layout.ex, container)
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.ex, container, false)
        }
        val endMonitor = TimeMonitorManager.instance().monitorMap["pull_up"] as PullUpReporter?
        (endMonitor ?: PullUpReporter()).record("PlayerFragment onCreateView end")
        return contentView
    }


    /**
     * Each list change launches a check on Dispatchers.IO, and a null list is replaced by an empty
     * one. The coroutine uses the fragment's lifecycleScope, so it is cancelled when the fragment
     * is destroyed, not when its view is destroyed.
     */
    class ListObserver(val fragment: PlayerFragment) : Observer<List<*>?> {
        override fun onChanged(list: List<*>?) {
            fragment.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO, block = { PenDriveCheckCoroutine(this@ListObserver, list ?: emptyList<Any>()).check() })
        }
    }

    /**
     * The listener is detached before the player is released. Release here passes false, while
     * onHiddenChanged passes true when hiding.
     */
    override fun onDestroyView() {
        requireView().findViewById<PlayerView>(R.id.xy).callback = null
        requireView().findViewById<PlayerView>(R.id.xy).releasePlayer(false)
        firstVisit = true
        super.onDestroyView()
    }

    override fun onEnterFloat() {
        //do nothing
    }

    override fun onHiddenChanged(hidden: Boolean) {
        c.logDebug("PlayerFragment", "onHiddenChanged hidden:$hidden")
        // Set before the hidden/shown work, so the back callback's state matches visibility even
        // if that work throws.
        mBackPressedCallback.isEnabled = !hidden
        super.onHiddenChanged(hidden)
        var playerView = requireView().findViewById<PlayerView?>(R.id.xy)
        if (playerView != null) {
            if (hidden) {
                // Stores the current list position so that playback can resume there when the
                // fragment is shown again. The value falls back to 0 when there is no presenter or
                // model.
                val params = playerView.data
                params?.videoListIndex = playerView.presenter?.let { presenter ->
                    presenter.playerModel?.currentPos ?: 0
                } ?: 0
                if (playerView.presenter != null) {
                    c.logDebug("QT_PlayerPresenter", "onPause")
                }
                playerView.onStop(true)
                playerView.releasePlayer(true)
            } else {
                // In audio mode the view keeps its window state, registers a new volume receiver
                // and recreates the presenter in the background. Otherwise it restarts normal
                // playback.
                if (playerView.presenter?.isAudioMode == true) {
                    playerView.saveWindowState()
                    playerView.volumeReceiver = playerView.VolumeChangeReceiver()
                    playerView.context.registerReceiver(
                        playerView.volumeReceiver,
                        IntentFilter(playerView.volumeChangedAction)
                    )
                    playerView.presenter?.recreateInBackground(playerView.context, playerView)
                } else {
                    playerView.startPlayback(false)
                    playerView.setupWindowFlags()
                    playerView.onResume()
                }
            }
        }
    }

    override fun onMediaInfoBufferingEnd() {
        //do nothing
    }

    override fun onMediaInfoBufferingStart() {
        //do nothing
    }

    /**
     * launchWhenResumed suspends until the fragment is RESUMED, so a new video requested while
     * paused is applied on the next resume. The same presenter is destroyed with "switch" and then
     * created again with the new params.
     */
    fun onNewVideo(params: PlayerUiParams) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<PlayerView>(R.id.xy)?.let {
                c.logInfo(PlayerView.TAG, "onNewVideo")
                it.presenter?.performDestroy("switch")
                it.data = params
                it.presenter?.onCreate(it.context, params, it, false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<PlayerView>(R.id.xy).presenter != null) {
            c.logDebug("QT_PlayerPresenter", "onPause")
        }
    }

    override fun onPlayerComplete() {
        //do nothing
    }

    override fun onPlayerError() {
        //do nothing
    }

    override fun onPlayerPause() {
        //do nothing
    }

    override fun onPlayerStart() {
        //do nothing
    }

    override fun onPlayerSwitch() {
        //do nothing
    }

    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag, because onActivityCreated has already started
        // playback.
        if (firstVisit) {
            firstVisit = false
        } else if (!isHidden) {
            val playerView = requireView().findViewById<PlayerView>(R.id.xy)
            // The flag is reset before isOverlayGranted() is read. The sampled report fires only
            // when playState is 2 at that moment.
            OverlayPermission.overlayGranted = false
            if (playerView.playState == 2 && !OverlayPermission.isOverlayGranted()) {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("type", "video")
                    .put("act", "switch_back ")
                    .reportSampled(5)
            }
            playerView.playState = 3
            val playerPresenter = playerView.presenter
            playerPresenter?.let {
                val context = playerView.context
                c.logDebug("QT_PlayerPresenter", "onRestart")
                it.context = context
                // The presenter's context must be an Activity; any other context throws here,
                // after it has already been assigned.
                if (context !is Activity) {
                    throw RuntimeException("The context must be activity's content!")
                }
                it.playerView = playerView
                val playerModel = it.playerModel
                if (playerModel == null) {
                    c.logError("QT_PlayerPresenter", "PlayerModel is null", NullPointerException("PlayerModel is null"))
                } else {
                    val playerWrapper = it.playerWrapper
                    // Surface reset and ad resume apply only when playMode is 0.
                    // resetOutputSurface seeks to the history position truncated to Int, so 90500L
                    // becomes 90500.
                    if (playerWrapper != null && playerModel.playMode == 0) {
                        if (playerWrapper.isSurfaceReset) {
                            playerWrapper.resetOutputSurface(
                                playerView.playerViewContainer,
                                false,
                                it.videoInfo!!.videoInfo.historyInfo!!.currentPos.toInt()
                            )
                        } else {
                            if (it.isAdShowing) {
                                it.isAdShowing = false
                                playerWrapper.startPlayer()
                            }
                        }
                    }
                    // playMode 1 leaves float mode and tags the action source "auto". All other
                    // modes do the pending-permission start, the restore and the
                    // background-service stop instead.
                    if (playerModel.playMode == 1) {
                        FloatPlayer.actionSource = "auto"
                        it.exitFloatMode()
                    } else {
                        if (FloatPermissionHelper.permissionPending && !it.isPlaying) {
                            it.startPlayer()
                        }
                        if (it.isRestoringToVideo) {
                            it.isRestoringToVideo = false
                            it.preparePlayerInfo(it.context, it.playerView, it.videoInfo)
                        }
                        if (it.isInBackgroundPlay) {
                            it.isInBackgroundPlay = false
                            VideoPlayerService.stop(it.context!!)
                            it.stateListener = null
                        }
                    }
                }
            }
        }
        // Runs on every visible resume, including the first one.
        if (!isHidden) {
            requireView().findViewById<PlayerView>(R.id.xy)
                .onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        requireView().findViewById<PlayerView>(R.id.xy)?.let {
            // encryptIndex is cleared on the live params object before it is serialized under
            // "ui_params", so that field is not saved.
            it.data?.encryptIndex = null
            outState.putSerializable("ui_params", it.data)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Skipped while hidden; onHiddenChanged sets up window flags when the fragment is shown.
        if (!isHidden) {
            requireView().findViewById<PlayerView>(R.id.xy)
                .setupWindowFlags()
        }
    }

    override fun onStop() {
        super.onStop()
        // Skipped while hidden; onHiddenChanged has already stopped the view with onStop(true).
        if (!isHidden) {
            requireView().findViewById<PlayerView>(R.id.xy)
                .onStop(false)
        }
    }
}
