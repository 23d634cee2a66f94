/*
 * Runs a full-screen detail page for one audio item. It reads the item from the launching intent,
 * fills the title, artist, duration, seek bar and cover art, and routes button taps to
 * AudioClientManager and to host services looked up by class. Playback state and position arrive
 * through two observers registered in onCreate, which feed onPlayerStateChanged and
 * onCurrentPosition. Those update mPlayStatus and mAudioInfoBean, which the play button, the
 * visualizer and updateViews then read. Spectrum data arrives through the VisualizerDataListener
 * callbacks between onResume and onPause, and isSeeking keeps position updates from moving the bar
 * while the user drags it.
 */
package com.galrifen.au.player.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.audio.player.client.AudioPlayerClient
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.listener.ButtonTouchListener
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.manager.AudioPlayQueueManager
import com.galrifen.au.player.publish.AudioHost as PlayServiceProxy
import com.galrifen.au.player.publish.PlayerActionCallback
import com.galrifen.au.player.publish.PlayerLayoutController
import com.galrifen.au.player.ui.dialog.AudioSpeedDialog
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.au.player.ui.dialog.PlayQueueDialog
import com.galrifen.au.player.ui.dialog.RingtoneDialogDelegate
import com.galrifen.au.player.ui.dialog.RoundedDialog
import com.galrifen.au.player.ui.widget.audiovisualizer.BaseVisualizerView
import com.galrifen.au.player.ui.widget.audiovisualizer.CircleVisualizerView
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.glide.MusicCoverModel
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.StorageUtils
import com.galrifen.pl.base.equalizer.EqualizerDialogFragment
import com.galrifen.pl.base.equalizer.mvp.EqualizerPresenter
import com.galrifen.pl.base.sleep.SleepDialogFragment
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.LocaleUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.blurry.Blurry
import com.galrifen.pl.base.utils.blurry.internal.BlurOptions
import com.galrifen.base.utils.setOnSafeClickListener
import de.hdodenhof.circleimageview.CircleImageView
import com.galrifen.pl.base.widget.MarqueeTextView
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.utils.SkinPreference
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioPlayerDetailActivity : AppCompatActivity(), View.OnClickListener, AudioVisualizer.VisualizerDataListener {
    /**
     * Set to true when the q2 view is tapped. onPermissionGranted reads it to decide whether to
     * record the page_view event.
     */
    private var fromClick = false
    private var mPlayQueueDialog: PlayQueueDialog? = null
    /**
     * The item on screen. initData fills it from the intent and each state change replaces it.
     * Many click handlers dereference it with !!, so they rely on it being set before a tap.
     */
    var mAudioInfoBean: AudioInfoBean? = null
    /**
     * Origin code taken from the "from" extra. onBackPressed passes true to handleBack only for 0
     * and notifies PlayerActionCallback only for 2.
     */
    private var mFrom = 0
    /**
     * Receives the remaining time from SleepHelper.liveData. In track-end mode it shows the fixed
     * string a7r instead of a time. It then calls checkSleep to show or hide the label.
     */
    private var sleepUpdateUIListener: (Long) -> Unit = {
        if (SleepHelper.isTrackEnd()) {
            findViewById<TextView>(R.id.aaz).text = getString(R.string.a7r)
        } else {
            val timeText = com.google.android.material.internal.c.formatDuration(it)
            findViewById<TextView>(R.id.aaz).text = timeText
        }
        checkSleep()
    }
    private var shouldShowRequestPermissionRationale = true
    private var mAudioSessionId: Int = EqualizerPresenter.getInstance().audioSessionId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "from" extra yields 0, which onBackPressed treats like an explicit 0.
        mFrom = intent.getIntExtra("from", 0)
        val controller = com.didiglobal.booster.instrument.c.r0(PlayerLayoutController::class.java)
        // The controller is detached before the new layout is set and then given three views from
        // it. ae_ is also the visualizer view that onFftData and onLoadFailed use.
        controller.detachViews()
        setContentView(R.layout.a2)
        controller.attachViews(
            findViewById(R.id.anc),
            findViewById(R.id.kb),
            findViewById(R.id.ae_)
        )

        // The status bar is made transparent and its dark icons are turned off, so the icons
        // contrast with the blurred cover behind them.
        StatusBarUtils.setTransparentStatusBar(window, 0f)
        StatusBarUtils.setStatusBarDarkIcon(window, false)
        shouldShowRequestPermissionRationale =
            AudioPreferences.getBoolean2("shouldShowRequestPermissionRationale", true)
        // Runs unconditionally at creation. It hides q2 and records the page view, since fromClick
        // is still false here.
        onPermissionGranted()
        com.google.android.material.internal.c.observePlayState(this) { state: Int, audioInfoBean: AudioInfoBean ->
            onPlayerStateChanged(state, audioInfoBean)
        }
        com.google.android.material.internal.c.observeProgress(this) { position: Long ->
            onCurrentPosition(position)
        }
        // initViews binds the listeners and styles the seek bar before initData fills it. Passing
        // false lets updateViews write the item's stored position into the bar.
        initViews()
        initData(false)
        // The listener value is wrapped into the Observer at this moment. A later
        // setSleepUpdateUIListener call does not change what this observer invokes.
        SleepHelper.liveData.observe(this, Observer(sleepUpdateUIListener))

        val availableDevices = PenDriveManager.devicesLiveData
        // The drive observer is registered only if at least one device is present at creation.
        // The observer follows this activity's lifecycle and is removed when it is destroyed.
        if (!availableDevices.value.isNullOrEmpty()) {
            availableDevices.observe(this, Observer { _ ->
                GlobalScope.launch(Dispatchers.IO) {
                    // Leave the page when the playing file is gone after a drive change
                    val path = mAudioInfoBean?.path
                    // The file check runs on the IO dispatcher because it touches storage. A null
                    // path skips it, and finish is switched back to the main thread.
                    if (path != null && !File(path).exists()) {
                        withContext(Dispatchers.Main) {
                            finish()
                        }
                    }
                }
            })
        }
    }

    /**
     * Only an AudioInfoBean parcelable under "AudioInfoBean" is accepted. Anything else calls
     * finish, but the play state is still read and the buttons refreshed below. The init flag is
     * passed on to updateViews, where true skips writing the stored position.
     */
    private fun initData(init: Boolean) {
        val audioBean = intent.getParcelableExtra<Parcelable>("AudioInfoBean")
        if (audioBean != null && audioBean is AudioInfoBean) {
            mAudioInfoBean = audioBean
            updateViews(init)
        } else {
            finish()
        }
        mPlayStatus = AudioClientManager.getInstance().getPlayState()
        refreshPlayerState()
        refreshLoopMode()
    }

    /**
     * Every listed button shares the onClick dispatcher below. q7 also gets a ButtonTouchListener
     * for touch handling and a safe-click registration instead of a plain one.
     */
    private fun initViews() {
        findViewById<View>(R.id.q8).setOnClickListener(this)
        findViewById<View>(R.id.q5).setOnClickListener(this)
        findViewById<View>(R.id.q9).setOnClickListener(this)
        findViewById<View>(R.id.q6).setOnClickListener(this)
        findViewById<View>(R.id.oo).setOnClickListener(this)
        findViewById<View>(R.id.q2).setOnClickListener(this)
        findViewById<View>(R.id.q7).setOnTouchListener(ButtonTouchListener())
        findViewById<ImageView>(R.id.q7).setOnSafeClickListener(this)
        findViewById<View>(R.id.bv).setOnClickListener(this)
        findViewById<View>(R.id.bw).setOnClickListener(this)
        findViewById<View>(R.id.bx).setOnClickListener(this)
        findViewById<View>(R.id.c1).setOnClickListener(this)
        findViewById<View>(R.id.by).setOnClickListener(this)
        findViewById<View>(R.id.qq).setOnClickListener(this)
        findViewById<View>(R.id.qj).setOnClickListener(this)

        // The thumb is tinted with the skin color ig using SRC_ATOP, so only its drawn pixels take
        // the color.
        findViewById<SeekBar>(R.id.a29).thumb.setColorFilter(
            SkinResources.getColor(
                this,
                R.color.ig
            ), PorterDuff.Mode.SRC_ATOP
        )
        // The track is built from white at alpha 0x66 (102 of 255, about 40% opacity), the skin
        // color ig and two 50.0f arguments.
        findViewById<SeekBar>(R.id.a29).progressDrawable =
            DrawableUtils.createProgressDrawable(
                Color.parseColor("#66ffffff"),
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(this, 50.0f),
                0,
                0,
                SkinResources.getColor(this, R.color.ig),
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(this, 50.0f)
            )
        updateSpeedText()
    }

    /**
     * Pushes a 1024-byte buffer of zeros through onFftData so the visualizer drops the previous
     * spectrum. That method forwards the buffer only while mPlayStatus is 2.
     */
    fun clearFft() {
        val f = ByteArray(1024)
        for (i in 0 until f.size) {
            f[i] = 0
        }
        onFftData(f)
    }

    /**
     * The delayed transition on fp animates the layout change caused by hiding q2.
     */
    private fun onPermissionGranted() {
        TransitionManager.beginDelayedTransition(findViewById(R.id.fp))
        findViewById<ImageView>(R.id.q2).visibility = View.GONE

        if (!fromClick) {
            AnalyticsHelper.getInstance().recordEvents("page_view", "page", "music_play", "state", "2")
        }
    }

    /**
     * Maps loop modes 3, 2 and 1 to an icon on q8 and, if asked, a toast. Any other value leaves
     * the icon unchanged. The default false keeps startup and the queue dialog's cancel silent,
     * while the q8 tap passes true after cycling the mode.
     */
    fun refreshLoopMode(showToast: Boolean = false) {
        when (AudioPlayQueueManager.getLoopMode()) {
            3 -> {
                if (showToast) {
                    val toast = getString(R.string.a0q)
                    ToastUtils.showToastWithDuration(toast)
                }
                findViewById<ImageView>(R.id.q8).setImageResource(R.drawable.qz)
            }
            2 -> {
                if (showToast) {
                    val toast = getString(R.string.a0r)
                    ToastUtils.showToastWithDuration(toast)
                }
                findViewById<ImageView>(R.id.q8).setImageResource(R.drawable.r2)
            }
            1 -> {
                if (showToast) {
                    val toast = getString(R.string.a0s)
                    ToastUtils.showToastWithDuration(toast)
                }
                findViewById<ImageView>(R.id.q8).setImageResource(R.drawable.qw)
            }
        }
    }

    /**
     * The positive button requests RECORD_AUDIO through requestPermission. Both buttons dismiss
     * the dialog.
     */
    private fun showPermissionDialog() {
        RoundedDialog(this).apply {
            onPositiveClick = {
                requestPermission()
                it.dismiss()
            }
            onNegativeClick = {
                it.dismiss()
            }
        }.show()
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced by the one LocaleUtils returns, so this activity's
        // resources resolve against its configuration.
        super.attachBaseContext(LocaleUtils.updateLocaleForActivity(newBase))
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout when no sleep timer is
     * running.
     */
    fun checkSleep() {
        if (SleepHelper.isSleeping()) {
            findViewById<TextView>(R.id.aaz).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.aaz).visibility = View.INVISIBLE
        }
    }

    fun getSleepUpdateUIListener(): (Long) -> Unit {
        return sleepUpdateUIListener
    }

    override fun onBackPressed() {
        // The base back handling runs first. The controller is notified only when an item was
        // loaded, with true only for origin 0.
        super.onBackPressed()
        if (mAudioInfoBean != null) {
            val controller = com.didiglobal.booster.instrument.c.r0(PlayerLayoutController::class.java)
            controller.handleBack(mFrom == 0)
        }

        if (mFrom == 2) {
            // The callback service may be absent, so onReady is called through a safe call.
            val service = io.github.prototypez.appjoint.AppJoint.service(
                PlayerActionCallback::class.java
            )
            service?.onReady()
        }
    }

    /**
     * Dispatches by view id. Most branches also send a "play_action" event whose "act" key names
     * the action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.q2 -> {
                fromClick = true
                showPermissionDialog()
            }
            R.id.q8 -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "mode")
                    .setMode(5)

                // The mode is cycled first so that refreshLoopMode reads the new value and shows
                // its toast.
                AudioClientManager.getInstance().cycleLoopMode()
                refreshLoopMode(true)
            }
            R.id.q7 -> {
                // The action depends on the last known state. States 2 and 4 pause. States 0, 5
                // and 6 start playback of mAudioInfoBean. State 3 resumes. Any other value, such
                // as 7, does nothing. This matches refreshPlayerState, which shows the r4 icon
                // only for 2 and 4.
                when (mPlayStatus) {
                    2 -> {
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("from", "music_play").put("type", "music").put("act", "pause")
                            .setMode(5)

                        AudioClientManager.getInstance().pause()
                    }
                    0, 5, 6 -> {
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("from", "music_play").put("type", "music").put("act", "play")
                            .setMode(5)

                        AudioClientManager.getInstance().play(mAudioInfoBean)
                    }
                    3 -> {
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("from", "music_play").put("type", "music").put("act", "play")
                            .setMode(5)

                        AudioClientManager.getInstance().resume()
                    }
                    4 -> {
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("from", "music_play").put("type", "music").put("act", "pause")
                            .setMode(5)
                        AudioClientManager.getInstance().pause()
                    }
                }
            }
            R.id.q9 -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "pre")
                    .setMode(5)

                AudioClientManager.getInstance().playPrevious()
                // Clearing right after the skip request removes the old track's spectrum before
                // new data arrives.
                clearFft()
            }
            R.id.q6 -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "next")
                    .setMode(5)

                AudioClientManager.getInstance().playNext()
                clearFft()
            }
            R.id.q5 -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "queue")
                    .setMode(5)

                // A new dialog is built on each tap and kept in mPlayQueueDialog so onNewIntent
                // can dismiss it. Cancelling it re-reads the loop mode without a toast.
                mPlayQueueDialog = PlayQueueDialog(this)
                mPlayQueueDialog?.setOnCancelListener {
                    refreshLoopMode(false)
                }
                mPlayQueueDialog?.show()
            }
            R.id.oo -> {
                // Unlike the other events, "from" here comes from the item itself, so this needs
                // mAudioInfoBean to be non-null.
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", mAudioInfoBean!!.from).put("type", "music").put("act", "back")
                    .setMode(5)
                onBackPressed()
            }
            R.id.bx -> {
                // The equalizer dialog is shown in its non-full-screen form. The qj menu's
                // equalizer entry reaches it by calling this branch.
                EqualizerDialogFragment.newInstance(false).also {
                    it.fullScreen = false
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(it, this, null, 2)
                }

                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "equalizer")
                    .setMode(5)
            }
            R.id.bw -> {
                lifecycleScope.launch {
                    val service = com.didiglobal.booster.instrument.c.r0(PlayServiceProxy::class.java)
                    // Asks for the opposite of the current selection. When the flow emits true,
                    // the icon, event and toast follow the state before the change, and the
                    // selection is flipped last. For example, with isSelected false a true
                    // emission shows qj, sends add_favorites, toasts b0 and sets isSelected to
                    // true. A false emission changes nothing.
                    service.checkFavorite(mAudioInfoBean!!.path, !findViewById<ImageView>(R.id.bw).isSelected).collect {
                        if (it && findViewById<ImageView>(R.id.bw) != null) {
                            val toast: String
                            if (!findViewById<ImageView>(R.id.bw).isSelected) {
                                findViewById<ImageView>(R.id.bw).setImageResource(R.drawable.qj)
                                PublishHostLocator.getHostBuilder("play_action")
                                    .put("from", "music_play").put("type", "music")
                                    .put("act", "add_favorites")
                                    .setMode(5)
                                toast = getString(R.string.b0)
                            } else {
                                findViewById<ImageView>(R.id.bw).setImageResource(R.drawable.qt)
                                PublishHostLocator.getHostBuilder("play_action")
                                    .put("from", "music_play").put("type", "music")
                                    .put("act", "remove_favorites")
                                    .setMode(5)
                                toast = getString(R.string.b2)
                            }
                            ToastUtils.showToastWithDuration(toast)
                            findViewById<ImageView>(R.id.bw).isSelected = !findViewById<ImageView>(R.id.bw).isSelected
                        }
                    }
                }
            }
            R.id.bv -> {
                // Passes only the item's path and this activity to the proxy.
                com.didiglobal.booster.instrument.c.r0(PlayServiceProxy::class.java)
                    .openAudioFile(mAudioInfoBean!!.path, this)
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "addsong_playlist")
                    .setMode(5)
            }
            R.id.by -> {
                // Passes the whole item, not just its path.
                com.didiglobal.booster.instrument.c.r0(PlayServiceProxy::class.java)
                    .startPlayback(this, mAudioInfoBean!!)
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "info")
                    .setMode(5)
            }
            R.id.c1 -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "sleep_timer")
                    .setMode(5)
                SleepDialogFragment.newInstance("music", "music_play").also {
                    it.fullScreen = false
                    // The chosen time is forwarded only while the service is connected, together
                    // with the current wall-clock time. The second callback argument is ignored,
                    // and a RemoteException is printed rather than rethrown.
                    it.timeSelectListener = { time, _ ->
                        val manager = AudioClientManager.getInstance()
                        val currentTimeMillis = System.currentTimeMillis()
                        try {
                            if (manager.isServiceConnected()) {
                                manager.playerService!!.setProgress(currentTimeMillis, time)
                            }
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(it, this, null, 2)
                }

            }
            R.id.qq -> {
                PublishHostLocator.getHostBuilder("play_action")
                    .put("from", "music_play").put("type", "music").put("act", "play_share")
                    .setMode(5)
                // Paths starting with "http" are shared as text with the r8 title. Everything else
                // is shared as a file, with a null item or path becoming an empty string.
                if (mAudioInfoBean != null && mAudioInfoBean!!.path != null && mAudioInfoBean!!.path.startsWith(
                        "http"
                    )
                ) {
                    ShareUtils.shareText(
                        this,
                        resources.getString(R.string.r8),
                        mAudioInfoBean!!.path,
                        null
                    )
                } else {
                    ShareUtils.shareFile(
                        applicationContext,
                        mAudioInfoBean?.path ?: "",
                        StorageUtils.getAppPath(applicationContext),
                        applicationContext.resources.getString(R.string.r8),
                        null
                    )
                }
            }
            R.id.qj -> {
                // The flag is stored even when no item is loaded and the menu does not open.
                AudioPreferences.putBoolean2("audio_is_click_more", true)
                var audio: AudioInfoBean? = mAudioInfoBean
                if (audio != null) {
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("from", "music_play").put("type", "music")
                        .put("act", "more").setMode(5)

                    val list = ArrayList<BottomListDialog.Item>()
                    val ringtoneItem =
                        BottomListDialog.Item(R.drawable.qq, getString(R.string.xd))
                    val speed = AudioClientManager.getInstance().speed
                    // A speed that matches no entry in speedList falls back to defalutSpeed. The
                    // label is then colored h_ for the default speed and with the primary color
                    // otherwise.
                    var currentSpeed =
                        AudioSpeedDialog.speedList.find { it.value == speed }
                    if (currentSpeed == null) {
                        currentSpeed = AudioSpeedDialog.defalutSpeed
                    }
                    val speedColor =
                        if (currentSpeed == AudioSpeedDialog.defalutSpeed) R.color.h_ else R.color.audio_player_colorPrimary
                    val speedItem = BottomListDialog.Item(
                        0,
                        getString(R.string.b6),
                        currentSpeed.text,
                        SkinResources.getColor(applicationContext, speedColor)
                    )
                    val equalizerItem =
                        BottomListDialog.Item(R.drawable.qp, getString(R.string.xc))
                    list.add(ringtoneItem)
                    val service = AudioClientManager.getInstance().playerService
                    var isPlaying = false
                    try {
                        isPlaying = service?.isPlaying ?: false
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    // The speed entry is listed only if the service reports playback at the moment
                    // the menu is built. A missing service or a RemoteException counts as not
                    // playing.
                    if (isPlaying) {
                        list.add(speedItem)
                    }
                    list.add(equalizerItem)
                    val bottomListDialog = BottomListDialog(BottomListDialog.Builder(this).apply {
                        setItems(list)
                        // With dismissOnClick off, each branch below closes the sheet itself.
                        dismissOnClick = false
                        setOnItemClick { dialog, _, item ->
                            when (item.key) {
                                ringtoneItem.key -> {
                                    PublishHostLocator.getHostBuilder("play_action")
                                        .put("from", "music_play").put("type", "music")
                                        .put("act", "ringtone").setMode(5)

                                    RingtoneDialogDelegate.showDialog(
                                        this@AudioPlayerDetailActivity,
                                        audio!!.path,
                                        audio.title,
                                        "music_play"
                                    )
                                    dialog.dismiss()
                                }
                                speedItem.key -> {
                                    // Playback is checked again on tap because it may have stopped
                                    // while the sheet was open. The sheet closes whether or not
                                    // the speed dialog appears.
                                    val speedService = AudioClientManager.getInstance().playerService
                                    var isPlaying = false
                                    try {
                                        isPlaying = speedService?.isPlaying ?: false
                                    } catch (e: RemoteException) {
                                        e.printStackTrace()
                                    }
                                    if (isPlaying) {
                                        val audioSpeedDialog = AudioSpeedDialog(this@AudioPlayerDetailActivity, SpeedClickListener(this@AudioPlayerDetailActivity))
                                        audioSpeedDialog.show()
                                    }
                                    dialog.dismiss()
                                }
                                equalizerItem.key -> {
                                    // Reuses the bx branch of onClick so both paths open the same
                                    // equalizer dialog and send the same event.
                                    onClick(findViewById(R.id.bx))
                                    dialog.dismiss()
                                }
                                else -> Unit
                            }
                        }
                    })
                    bottomListDialog.show()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The base class receives the configuration of the locale-updated context rather than
        // newConfig.
        val updateLocaleForActivity = LocaleUtils.updateLocaleForActivity(this)
        super.onConfigurationChanged(updateLocaleForActivity.resources.configuration)
    }

    fun onCurrentPosition(position: Long) {
        // Updates are dropped while the user drags the bar. Otherwise the bar and the ab6 label
        // are set on the UI thread, so this may be called from any thread.
        if (!isSeeking) {
            runOnUiThread {
                findViewById<SeekBar>(R.id.a29).progress = position.toInt()
                findViewById<TextView>(R.id.ab6).text = com.google.android.material.internal.c.formatDuration(position)
            }
        }
    }

    override fun onFftData(fft: ByteArray) {
        if (fft == null) return
        // The buffer reaches the visualizer only while mPlayStatus is 2. The view lookup uses a
        // safe call.
        runOnUiThread {
            com.didiglobal.booster.instrument.c.logInfo("AudioPlayerDetailActivity", "onFftData")
            if (mPlayStatus == 2) {
                (findViewById<BaseVisualizerView>(R.id.ae_))?.onCapture(fft)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The stored intent is replaced so initData reads the new extras. Passing true keeps
        // updateViews from writing the new item's stored position.
        this.intent = intent
        initData(true)
        // An open queue dialog is closed because it was built for the previous state.
        mPlayQueueDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Passing null clears the listener set in onResume, so spectrum callbacks stop while the
        // page is hidden.
        AudioPlayerClient.instance.addListener(null)
        val manager = AudioClientManager.getInstance()
        try {
            manager.isUiVisible = false
            // The manager is marked as not visible before the service call, so the flag changes
            // even if the call throws RemoteException.
            manager.playerService?.stop()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Last known playback state code. It starts at 0, initData reads it from the manager and
     * onPlayerStateChanged overwrites it.
     */
    var mPlayStatus = 0

    //播放的状态变化
    fun onPlayerStateChanged(status: Int, audioInfoBean: AudioInfoBean?) {
        // All work runs on the UI thread. The status is stored first so that clearFft and
        // onFftData see it. State 2 turns the visualizer on and reports "enter" once per instance,
        // using the previous item's "from" because the item is replaced later. States 3 and 5 turn
        // it off. The item and views are then refreshed, and state 5 finishes the page after that
        // refresh.
        runOnUiThread {
            mPlayStatus = status
            if (status == 2 || status == 7) {
                clearFft()
            }
            when (status) {
                2 -> {
                    if (AudioVisualizer.visualizer != null &&
                        !AudioVisualizer.visualizer!!.enabled
                    ) {
                        AudioVisualizer.visualizer!!.enabled = true
                    }
                    if (!mHasReportEnter) {
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("from", mAudioInfoBean!!.from).put("type", "music")
                            .put("act", "enter")
                            .setMode(5)
                        mHasReportEnter = true
                    }
                }
                5, 3 -> {
                    if (AudioVisualizer.visualizer != null &&
                        AudioVisualizer.visualizer!!.enabled
                    ) {
                        AudioVisualizer.visualizer!!.enabled = false
                    }
                }
            }
            mAudioInfoBean = audioInfoBean
            updateViews(false)
            refreshPlayerState()
            if (5 == status) {
                finish()
            }
        }
    }

    /**
     * Reset only by creating a new instance. onNewIntent does not clear it, so a reused page
     * reports "enter" once.
     */
    var mHasReportEnter = false
    override fun onResume() {
        super.onResume()

        // Registers this activity for spectrum and waveform callbacks, which onPause clears again.
        AudioPlayerClient.instance.addListener(this)
        val manager = AudioClientManager.getInstance()
        try {
            // The manager is marked as visible, then the service's stopService is called if a
            // service is bound.
            manager.isUiVisible = true
            manager.playerService?.stopService()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Only FFT data drives the visualizer, so waveform data is ignored.
     */
    override fun onWaveformData(waveform: ByteArray) {}

    fun refreshPlayerState() {
        // States 2 and 4 show r4 and state 7 keeps the current icon. Every other value, including
        // the initial 0, shows r3.
        when (mPlayStatus) {
            2, 4 -> {
                findViewById<ImageView>(R.id.q7).setImageResource(R.drawable.r4)
            }
            7 -> Unit
            else -> {
                findViewById<ImageView>(R.id.q7).setImageResource(R.drawable.r3)
            }
        }
    }

    fun requestPermission() {
        // Request code 101 identifies this RECORD_AUDIO request among permission results.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 101)
    }

    fun setSleepUpdateUIListener(listener: (Long) -> Unit) {
        // Replacing the listener after onCreate does not affect the observer already registered on
        // SleepHelper.liveData.
        sleepUpdateUIListener = listener
    }

    fun updateSpeedText() {
        // The ab2 label is hidden at the default speed and shows the matched speed's text
        // otherwise. An unmatched speed falls back to the default, so the label is hidden.
        val speed = AudioClientManager.getInstance().speed
        var currentSpeed =
            AudioSpeedDialog.speedList.find { it.value == speed }
        if (currentSpeed == null) currentSpeed = AudioSpeedDialog.defalutSpeed
        if (currentSpeed == AudioSpeedDialog.defalutSpeed) {
            findViewById<TextView>(R.id.ab2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ab2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ab2).text = currentSpeed.text
        }
    }

    @SuppressLint("CheckResult")
    fun updateUiState() {
        // Each call launches a new collector in lifecycleScope for the current path. Every
        // emission sets the bw icon and selection, so later favorite changes come through the
        // flow.
        lifecycleScope.launch {
            val service = com.didiglobal.booster.instrument.c.r0(PlayServiceProxy::class.java)
            service.observeAudioExists(mAudioInfoBean!!.path).collect {
                if (it) {
                    findViewById<ImageView>(R.id.bw).setImageResource(R.drawable.qj)
                    findViewById<ImageView>(R.id.bw).isSelected = true
                } else {
                    findViewById<ImageView>(R.id.bw).setImageResource(R.drawable.qt)
                    findViewById<ImageView>(R.id.bw).isSelected = false
                }
            }
        }

        findViewById<ImageView>(R.id.qq).run {
            // Share is offered for http paths and for paths that are existing regular files.
            visibility = if ((mAudioInfoBean != null && mAudioInfoBean!!.path != null &&
                        mAudioInfoBean!!.path.startsWith("http")) || File(
                    mAudioInfoBean!!.path
                ).isFile
            ) View.VISIBLE else View.GONE
        }
        if (StringUtils.isEmpty(mAudioInfoBean!!.path) || Pattern.compile("[a-zA-z]+://[^\\s]*")
                .matcher(mAudioInfoBean!!.path).matches()
        ) {
            findViewById<ImageView>(R.id.bw).visibility = View.GONE
            findViewById<ImageView>(R.id.bv).visibility = View.GONE
            findViewById<FrameLayout>(R.id.l0).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.bw).visibility =
                if (mAudioInfoBean!!.isVideo) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.bv).visibility =
                if (mAudioInfoBean!!.isVideo) View.GONE else View.VISIBLE
            findViewById<FrameLayout>(R.id.l0).visibility = View.VISIBLE
        }
    }


    /**
     * The background title lookup. Each updateViews call cancels the previous one so it cannot
     * overwrite a newer title.
     */
    var titleJob: Job? = null
    fun updateViews(init: Boolean) {
        val path = mAudioInfoBean!!.path
        var uri = Uri.parse(path)
        var file: File? = null
        // Paths without a scheme, or with "file", must exist on disk. If not, the method returns
        // before any view, the cover or updateUiState is touched. A schemed path whose URI has an
        // empty path part is tried as a file and used as one only if it exists.
        if (null == uri.scheme || "file" == uri.scheme) {
            file = File(path)
            if (!file.exists()) {
                return
            }
            uri = Uri.fromFile(file)
        } else if (TextUtils.isEmpty(uri.path)) {
            file = File(path)
            if (file.exists()) {
                uri = Uri.fromFile(file)
            }
        }

        var title = mAudioInfoBean!!.title
        titleJob?.cancel()
        if (TextUtils.isEmpty(title)) {
            // With no stored title, the metadata title is read on the IO dispatcher and shown on
            // the main thread, cut at its first dot. The retriever is released in finally even if
            // setDataSource throws.
            titleJob = lifecycleScope.launch(Dispatchers.IO) {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(this@AudioPlayerDetailActivity, uri)
                    title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: ""
                    if (!title.isNullOrEmpty()) {
                        withContext(Dispatchers.Main) {
                            findViewById<MarqueeTextView>(R.id.ab0)?.let {
                                var name = title
                                if (name != null && "" != name && name.contains(".")) {
                                    name = name.substring(0, name.indexOf(".", 0))
                                }
                                it.text = name
                            }
                        }
                    }
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("setDataSource", e.message)
                } finally {
                    mediaMetadataRetriever.release()
                }
                titleJob = null
            }
        }

        // Text after the first dot is dropped. "song.mp3" gives "song", "a.b.mp3" gives "a", and
        // an empty title gives the string aa4 until the background lookup replaces it.
        var f = if (!title.isNullOrEmpty())title!!.let {
            if ("" != it && it.contains(".")) {
                it.substring(0, it.indexOf(".", 0))
            } else it
        } else getString(R.string.aa4)
        title = f
        findViewById<TextView>(R.id.ab0).text = title
        // Focus is requested on the marquee view after its text is set.
        findViewById<MarqueeTextView>(R.id.ab0).requestFocus()

        var artist = mAudioInfoBean!!.artist
        // An empty artist is shown as the same aa4 string used for a missing title.
        if (StringUtils.isEmpty(artist)) {
            artist = getString(R.string.aa4)
        }
        findViewById<TextView>(R.id.a86).text = artist
        findViewById<TextView>(R.id.a9l).text =
            com.google.android.material.internal.c.formatDuration(mAudioInfoBean!!.duration)
        // The bar's max is the item's duration narrowed to Int. Positions written to the bar use
        // the same unit.
        findViewById<SeekBar>(R.id.a29).max = mAudioInfoBean!!.duration.toInt()
        // A new listener replaces the previous one on every call. onProgressChanged updates ab6
        // for both user and programmatic changes, because fromUser is ignored.
        findViewById<SeekBar>(R.id.a29).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.ab6).text =
                    com.google.android.material.internal.c.formatDuration(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While this flag is true, onCurrentPosition leaves the bar alone, so the drag is
                // not overwritten.
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val manager = AudioClientManager.getInstance()
                val id = mAudioInfoBean!!.id
                val progress = seekBar.progress
                // The item's id and the released position are stored on the manager, then the
                // position is passed to the service's setRepeatMode. isSeeking is cleared last,
                // even if that call throws RemoteException.
                manager.lastPlayAudioId = id
                manager.pendingPosition = progress
                try {
                    manager.playerService?.setRepeatMode(progress)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                isSeeking = false
            }
        })

        // Skipped when init is true, which is the onNewIntent path.
        if (!init) {
            findViewById<SeekBar>(R.id.a29).progress = mAudioInfoBean!!.position.toInt()
            findViewById<TextView>(R.id.ab6).text =
                com.google.android.material.internal.c.formatDuration(mAudioInfoBean!!.position.toLong())
        }

        // A non-default skin other than "white_light" uses img_page_background. Otherwise the l0
        // drawable is used. The same drawable serves as Glide's placeholder, its error image and
        // the failure background.
        val placeholder =
            if (!SkinCompatManager.getInstance().isDefaultSkin && SkinPreference.getInstance()
                    .skinName != "white_light"
            ) {
                R.drawable.img_page_background
            } else {
                R.drawable.l0
            }
        val drawable = SkinResources.getDrawable(this, placeholder)
        val options = RequestOptions().placeholder(drawable).error(drawable).centerCrop()
        // Glide rejects loads for a destroyed activity, so the method stops here. updateUiState is
        // not reached in that case.
        if (isDestroyed) return

        Glide.with(this).asBitmap()
            .load(MusicCoverModel(mAudioInfoBean!!.path))
            .apply(options)
            .into(object : CustomViewTarget<CircleImageView, Bitmap>(findViewById<CircleImageView>(R.id.p5)) {
                // Left empty, so the circle view keeps its last bitmap when the request is
                // cleared.
                override fun onResourceCleared(placeholder: Drawable?) {}

                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The cover fills p5, a blur with radius 80 and a black overlay at alpha 0x66
                    // goes into ov, and Palette then generates colors from the bitmap in the
                    // background, which it hands to PaletteColorListener.
                    findViewById<CircleImageView>(R.id.p5).setImageBitmap(bitmap)
                    val activity = this@AudioPlayerDetailActivity
                    View(activity).tag = Blurry.TAG
                    val blurOptions = BlurOptions()
                    blurOptions.radius = 80
                    blurOptions.color = Color.parseColor("#66000000")
                    Blurry.BlurTask(activity, bitmap, blurOptions, true, null)
                        .into(findViewById(R.id.ov))
                    Palette.from(bitmap).generate(PaletteColorListener(activity))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // On failure the placeholder becomes ov's background, p5 is made transparent
                    // and the visualizer falls back to white lines.
                    findViewById<ImageView>(R.id.ov).background = drawable
                    findViewById<ImageView>(R.id.ov).setImageDrawable(null)
                    findViewById<CircleImageView>(R.id.p5).setImageDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )
                    findViewById<CircleVisualizerView>(R.id.ae_).setLineColor(Color.WHITE)
                }
            })
        // Runs after the cover request is queued, whatever the load result, so the buttons update
        // without waiting for the image.
        updateUiState()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, audioInfoBean: AudioInfoBean?, from: Int) {
            val intent = Intent(context, AudioPlayerDetailActivity::class.java)
            intent.putExtra("AudioInfoBean", audioInfoBean)
            intent.putExtra("from", from)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            com.didiglobal.booster.instrument.c.r0(PlayerLayoutController::class.java).setBottomOffset(from)
        }
    }

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch of the seek bar.
     */
    var isSeeking = false
}
