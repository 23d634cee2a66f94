/*
 * Routes a play request to one target: a connected cast device, the floating player, a visible
 * PlayerFragment, or navigation to the player destination in MainActivity. startVideoPlayer checks
 * these in that order and stops at the first that applies. A single lazily created instance keeps
 * the last params and the time of the last fragment start. On creation it sets itself up as
 * PlayerPresenter's exitFloatCallback and floatCloseCallback, which reopen the player from a tag
 * or relaunch MainActivity.
 */
package com.galrifen.player.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.FragmentNavigator
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishConfig
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.fragment.PlayerFragment
import com.galrifen.player.utils.ext.getFragment

class PlayerNavigationHelper private constructor() {
    /**
     * Last params given to startVideoPlayer or built by PlayFromTagAction; a later call that
     * passes null keeps this value.
     */
    var pendingParams: PlayerUiParams? = null
    private val playerAction = PlayFromTagAction()
    private val launchAction = LaunchPlayerAction()

    /**
     * Runs once, since the constructor is private and only the lazy companion creates an instance;
     * it replaces any callbacks PlayerPresenter held before.
     */
    init {
        PlayerPresenter.exitFloatCallback = playerAction
        PlayerPresenter.floatCloseCallback = launchAction
    }

    /**
     * Time of the last fragment start or update, used to drop repeats within 2000 ms; -1 lets the
     * first call through.
     */
    private var lastStartTime = -1L

    fun startVideoPlayer(context: Context, paramsIn: PlayerUiParams? = null, originFrom: String = "") {
        c.logDebug("PlayerNavigationHelper", "startVideoPlayer1")
        // Nothing to play: there are neither new nor stored params.
        if (paramsIn == null && pendingParams == null) return

        if (paramsIn != null) pendingParams = paramsIn
        c.logDebug("PlayerNavigationHelper", "startVideoPlayer2")

        // Stops silently when the context yields no activity.
        b.getFragmentActivity(context)?.let {

            // Only MainActivity can navigate to the player.
            if (it !is MainActivity) return

            val navController = it.getNavController()
            // Stored pendingParams alone do not start playback here; only a call with fresh params
            // goes on.
            if (paramsIn == null) return
            var castPlayResult = false
            // Hand playback to a connected cast device first
            paramsIn.let { params ->
                (it as? AppCompatActivity)?.let { appAppCompatActivity ->
                    castPlayResult = CastPluginLoader.getCastDeviceController(appAppCompatActivity).isConnectedDevice()
                    // A connected device ends the call: YouTube items get a confirm dialog,
                    // anything else is cast, and local playback is skipped.
                    if (castPlayResult) {
                        // Requires switchList to be non-null, since the !! throws otherwise;
                        // videoListIndex picks the item that is checked.
                        if (params.switchList?.get(params.videoListIndex)!!.isYoutube()) {
                            val title = appAppCompatActivity.getString(R.string.cast_failed)
                            val message = appAppCompatActivity.getString(R.string.tip_cast_failed)
                            val callback = CastDisconnectListener(
                                appAppCompatActivity,
                                this,
                                params,
                                appAppCompatActivity,
                                originFrom
                            )
                            val yesTxt = appAppCompatActivity.getString(R.string.dialog_positive)
                            val noTxt = appAppCompatActivity.getString(R.string.dialog_negative)
                            val dialog =
                                NormalTipDialog(appAppCompatActivity, title, message, callback, yesTxt, noTxt, true)
                            dialog.show()
                        } else {
                            CastPlayHelper.instance
                                .playOnCast(
                                    appAppCompatActivity,
                                    params.switchList!!,
                                    params.videoListIndex,
                                    originFrom
                                )
                        }
                    }
                }
            }
            if (castPlayResult) return

            // With the float player visible and no special entry, the request goes to the float
            // player: the list moves into PublishConfig.videoList and is cleared on the params so
            // it is not passed along again.
            if (FloatPlayer.isFloatShowing() && paramsIn.isSpecialEnter().not()) {
                if (paramsIn.switchList != null) {
                    with(PublishConfig.getInstance()) {
                        videoList.clear()
                        videoList.addAll(paramsIn.switchList!!)
                        paramsIn.switchList = null
                    }
                }
                // Without overlay permission nothing is shown, even though the list has already
                // been moved above.
                if (FloatPermissionHelper.canDrawOverlay(it))
                    FloatPlayer.show("", paramsIn, paramsIn.from ?: "")
                if (PrefixChecks.isPrefixTwo(paramsIn.from)) {
                    it.finish()
                }
            } else {
                c.logDebug("PlayerNavigationHelper", "startVideoPlayer activity:$it navController$navController")
                val playerFragment = it.getFragment(PlayerFragment::class.java)
                // A visible PlayerFragment gets the new video in place; special entries and calls
                // within 2000 ms are dropped, e.g. a call 1500 ms after the last start returns
                // early without updating lastStartTime.
                if (playerFragment != null && !playerFragment.isHidden) {
                    if (paramsIn.isSpecialEnter()) return
                    if (System.currentTimeMillis() - lastStartTime < 2000) return
                    navController?.let {
                        playerFragment.onNewVideo(paramsIn)

                        val destination = navController.currentDestination
                        // Pops back to the player only when a different fragment destination is
                        // current.
                        if (destination is FragmentNavigator.Destination) {
                            if (destination.className != PlayerFragment::class.java.name) {
                                navController.navigate(R.id.action_pop_to_player)
                            }
                        }
                    }
                } else {
                    // No visible player fragment, so navigation waits until the activity is at
                    // least CREATED.
                    it.lifecycleScope.launchWhenCreated {
                        navController?.navigate(R.id.action_player)
                    }
                }
                // Set on both the update path and the navigate path, but not after an early
                // return.
                lastStartTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Registered as PlayerPresenter.exitFloatCallback: builds params from from and tag and stores
     * them as pendingParams. It then navigates inside MainActivity, or starts the player activity
     * when any other activity is current.
     */
    private inner class PlayFromTagAction : Function2<String, String, Unit> {
        override fun invoke(from: String, tag: String) {
            val builder = PlayerUiParams.Builder()
            builder.playEnterFlag = 3
            builder.from = from
            builder.tag = tag
            pendingParams = PlayerUiParams(builder)
            val activity = ActivityStack.getInstance().currentActivity
            when (activity) {
                is MainActivity -> {
                    val navController = activity.getNavController()
                    navController?.navigate(R.id.action_player)
                }
                else -> {
                    MainActivity.startPlayerActivity(CommonEnv.getContext(), pendingParams!!)
                }
            }
        }
    }

    /**
     * Registered as PlayerPresenter.floatCloseCallback: starts MainActivity with the session tag
     * and origin as extras.
     */
    private inner class LaunchPlayerAction : Function2<String, String, Unit> {
        override fun invoke(from: String, sessionTag: String) {
            Intent(CommonEnv.getContext(), MainActivity::class.java).apply {
                // Needed to start an activity from a context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("recreate_audio_mode_video_player", true)
                putExtra("session_tag", sessionTag)
                putExtra("from",from)
            }.run {
                CommonEnv.getContext().startActivity(this)
            }
        }
    }

    companion object {
        /**
         * Created on the first getInstance under a lock, which is also when the PlayerPresenter
         * callbacks get registered.
         */
        private val lazyInstance: PlayerNavigationHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PlayerNavigationHelper() }
        fun getInstance() = lazyInstance
    }
}
