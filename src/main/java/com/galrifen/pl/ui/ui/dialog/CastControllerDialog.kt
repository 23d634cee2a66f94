/*
 * Full-screen dialog that remote-controls playback on a cast device. newInstance stores the
 * caller's entry point under "FROM". On view creation the dialog registers itself with the shared
 * cast presenter, reports an impression, styles its panels and seek bar, and fills in the device
 * and video names. initEvent subscribes three listeners to the lazily loaded cast device
 * controller and wires the buttons either to that controller or to CastControllerClickListener
 * with an action code; onDestroyView removes the listeners. Status callbacks keep the seek bar,
 * time labels and play/pause icon in step with the remote player, while a drag holds off those
 * updates and sends a seek on release.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.widget.MarqueeTextView
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.VideoSwitchListener
import com.galrifen.pl.ui.ui.widget.CastControllerView
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.Utils
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastPlayDestroyListener
import com.galrifen.tv.listener.CastSwitchDeviceListener
import com.galrifen.tv.listener.PlayerStatusListener
import com.galrifen.tv.model.CastStatusModel
import org.greenrobot.eventbus.EventBus

/**
 * As a VideoSwitchListener it refreshes only the video name and seek bar range when told the video
 * has changed.
 */
class CastControllerDialog : BaseDialogFragment(), VideoSwitchListener {

    /**
     * Last duration from the status callback, 0 until the first report arrives; seeks are not sent
     * while it is 0 or less.
     */
    var castDuration: Long = 0L
    /**
     * Shared presenter singleton; initView stores this dialog on it and onDismiss clears that
     * reference.
     */
    val mPresenter: CastPlayerPresenter = CastPlayerPresenter.getInstance()
    /**
     * True from touch start to touch stop on the seek bar, so status reports don't move the thumb
     * under the user's finger.
     */
    var mIsDraggingSeekBar: Boolean = false

    /**
     * Loaded on first use through requireContext, so it must not be read before the fragment is
     * attached; afterwards the same instance serves every add and remove call.
     */
    val castDeviceController: CastController by lazy {
        CastPluginLoader.getCastDeviceController(requireContext())
    }

    override fun getLayoutId(): Int = R.layout.ci

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getNeedAddToDialogManager(): Boolean = false

    override fun getBackgroundColor(): Int = Color.TRANSPARENT

    override fun getBackgroundRoundRadius(): Int = 0

    override fun getWindowAnimStyleId(): Int = R.style.f2

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * These listeners are fields so that onDestroyView can remove the very same objects added
     * here.
     */
    override fun initEvent() {
        castDeviceController.addOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.addOnCastPlayDestroyListener(castPlayerDestroyListener)
        castDeviceController.addOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)

        // Action 0 reports and closes; action 1 disconnects the device.
        requireView().findViewById<ImageView>(R.id.oo)
            .setOnClickListener(CastControllerClickListener(0, this))
        requireView().findViewById<ImageView>(R.id.p0)
            .setOnClickListener(CastControllerClickListener(1, this))

        // The directional control calls the controller directly; only the volume calls pass
        // controlCastPlayerListener, while fastForward and rewind pass no callback.
        requireView().findViewById<CastControllerView>(R.id.ea).clickListener = object : CastControllerView.ClickListener{
            override fun onTopRightClick() {
                castDeviceController.fastForward(null, from)
            }

            override fun onCenterClick() {
                castDeviceController.togglePlayback(from)
            }

            override fun onBottomClick() {
                castDeviceController.volumeDown(controlCastPlayerListener, from)
            }

            override fun onTopLeftClick() {
                castDeviceController.volumeUp(controlCastPlayerListener, from)
            }

            override fun onBottomLeftClick() {
                castDeviceController.rewind(null, from)
            }
        }

        requireView().findViewById<TextView>(R.id.a98)
            .setOnClickListener(CastControllerClickListener(2, this))
        requireView().findViewById<TextView>(R.id.aa_)
            .setOnClickListener(CastControllerClickListener(3, this))

        // The subtitle entry is dimmed to 30% and disabled, so its action 4 listener cannot fire
        // while isEnabled stays false.
        requireView().findViewById<TextView>(R.id.abd).apply {
            alpha = 0.3f
            isEnabled = false
            setOnClickListener(CastControllerClickListener(4, this@CastControllerDialog))
        }

        requireView().findViewById<SeekBar>(R.id.a2c)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    mIsDraggingSeekBar = true

                }

                // The thumb position is sent as the seek target in the units of the max taken from
                // contentDuration, e.g. max 120000 with the thumb halfway sends 60000.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    mIsDraggingSeekBar = false
                    // Before the first status report castDuration is 0, so an early drag only
                    // moves the thumb locally.
                    if (castDuration > 0) {
                        val progress = seekBar.progress
                        castDeviceController.seek(progress.toLong(), null, from)
                    }
                }
            })

        requireView().findViewById<ImageView>(R.id.wv)
            .setOnClickListener(CastControllerClickListener(5, this))
        requireView().findViewById<ImageView>(R.id.yq)
            .setOnClickListener(CastControllerClickListener(6, this))
    }

    /**
     * Puts this dialog on the presenter first, then reports a cast_control_page impression tagged
     * with from.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.castDialog = this

        val builder = PublishHostLocator.getHostBuilder("cast_action")
        builder.put("from", from)
        builder.put("imp" , "cast_control_page")
        builder.report()

        val mThemeColor: Int = resources.getColor(R.color.secondPageBackgroundColor)
        // only the top corners are rounded
        val radius: FloatArray = floatArrayOf(
            b.dpToPx(8).toFloat(),
            b.dpToPx(8).toFloat(),
            b.dpToPx(8).toFloat(),
            b.dpToPx(8).toFloat(),
            0f,
            0f,
            0f,
            0f
        )
        val rootBackground = GradientDrawable()
        rootBackground.setColor(mThemeColor)
        rootBackground.shape = GradientDrawable.RECTANGLE
        rootBackground.cornerRadii = radius
        requireView().findViewById<ConstraintLayout>(R.id.a0t).background = rootBackground
        // Seek bar layers come from two translucent whites and the current skin accent colour.
        requireView().findViewById<SeekBar>(R.id.a2c).progressDrawable =
            DrawableUtils.createProgressDrawable(
                0x66ffffff,
                0,
                0x99ffffff.toInt(),
                0,
                SkinResources.getColorSkin(context, R.color.player_ui_colorAccent),
                0
            )

        // The inner panel gets a faint white fill with all four corners rounded by 6dp; the check
        // skips the radius when the conversion yields 0.
        val topRadius: Int = b.dpToPx(6)
        val topBackground = GradientDrawable()
        topBackground.setColor(0x1affffff)
        topBackground.shape = GradientDrawable.RECTANGLE
        if (topRadius != 0) {
            topBackground.cornerRadius = topRadius.toFloat()
        }
        requireView().findViewById<ConstraintLayout>(R.id.u_).background = topBackground
        updateTitle()
        updateVideoName()

        // State 1 shows yj and any other state yk, the same mapping onChangePlaybackState uses for
        // states 1 and 2.
        if (castDeviceController.currentPlaybackState == 1) {
            requireView().findViewById<CastControllerView>(R.id.ea).setDrawableCenter(R.drawable.yj)
        } else {
            requireView().findViewById<CastControllerView>(R.id.ea).setDrawableCenter(R.drawable.yk)
        }
    }

    /**
     * Unsubscribes the three listeners added in initEvent, then posts "player_ui_destroy" on the
     * default EventBus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        castDeviceController.removeOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.removeOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)
        castDeviceController.removeOnCastPlayDestroyListener(castPlayerDestroyListener)
        EventBus.getDefault().post(EventMessage("player_ui_destroy"))
    }

    /**
     * Clearing the reference stops the singleton presenter from holding a dismissed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.castDialog = null
    }

    override fun onSwitchVideo(playerVideoInfo: PlayerUIEntity) {
        updateVideoName()
    }

    /**
     * Does nothing when the presenter has no videoInfo. Online videos get an empty name and local
     * ones the last path segment; the seek bar takes the saved history position (0 if none) and
     * the stored duration as max.
     */
    private fun updateVideoName() {
        mPresenter.videoInfo?.let {
            if (it.isOnlineVideo()) {
                requireView().findViewById<MarqueeTextView>(R.id.ac0)?.text = ""
            } else {
                requireView().findViewById<MarqueeTextView>(R.id.ac0)?.text =
                    getNameFromPath(it.getFilePath())
            }
            requireView().findViewById<SeekBar>(R.id.a2c).progress =
                it.videoInfo.historyInfo?.currentPos?.toInt() ?: 0
            requireView().findViewById<SeekBar>(R.id.a2c).max = it.videoInfo.durationTime.toInt()
        }
    }

    /**
     * Null or empty input comes back unchanged; otherwise the text after the last slash, e.g.
     * "/sdcard/Movies/a.mp4" gives "a.mp4", and a path with no slash is returned whole.
     */
    private fun getNameFromPath(path: String?): String? {
        if (path == null || path == "") {
            return path
        }
        return if (path.contains("/")) {
            path.substringAfterLast("/")
        } else {
            path
        }
    }

    /**
     * Shows the connected device's name, or empty text when no device is connected; onSwitchDevice
     * also calls it.
     */
    fun updateTitle() {
        requireView().findViewById<TextView>(R.id.abn)?.text =
            castDeviceController.connectedDevice?.name ?: ""
    }

    /**
     * Read once from the "FROM" argument, empty if the key is missing; requireArguments throws if
     * the dialog was created with no arguments.
     */
    val from by lazy {
        requireArguments().getString("FROM") ?: ""
    }

    private val onCastSwitchDeviceListener = object : CastSwitchDeviceListener {
        // This uses the presenter's castPlayer, not this dialog's lazy castDeviceController.
        override fun onSwitchDevice() {
            updateTitle()
            // keep the position reached on the previous device, then cast again
            val historyInfo = mPresenter.videoInfo!!.videoInfo.historyInfo
            // Without a history record no position is copied, but progress is still saved and
            // playback restarted.
            if (historyInfo != null) {
                historyInfo.currentPos = mPresenter.castPlayer!!.currentPosition
            }
            mPresenter.saveProgressHistory()
            mPresenter.startPlayer()
        }
    }

    /**
     * Cast Player Destroy
     */
    private val castPlayerDestroyListener = object : CastPlayDestroyListener {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the fragment's
        // state is saved.
        override fun onPlayDestroy() {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Each report updates castDuration, the seek bar range and position, and the played and total
     * time labels.
     */
    private val onCastPlayerStatusListener = object : PlayerStatusListener {
        override fun onSuccess(castStatusModel: CastStatusModel) {
            val contentPosition = castStatusModel.contentPosition
            val contentDuration = castStatusModel.contentDuration
            // Stored before any view work, so onStopTrackingTouch checks against the latest
            // duration.
            castDuration = contentDuration

            c.logDebug(
                TAG,
                "CastStatusModel:${castStatusModel}"
            )
            if (requireView().findViewById<SeekBar>(R.id.a2c) != null) {
                // max is reassigned only when the reported duration differs from it, and the Long
                // is narrowed with toInt.
                if (requireView().findViewById<SeekBar>(R.id.a2c).max.toLong() != contentDuration) {
                    requireView().findViewById<SeekBar>(R.id.a2c).max =
                        contentDuration.toInt()
                }
                // Skipped while dragging so the thumb stays under the finger; the time labels
                // still update.
                if (!mIsDraggingSeekBar) {
                    requireView().findViewById<SeekBar>(R.id.a2c).progress =
                        contentPosition.toInt()
                }
                // Both labels show the raw reported values formatted by Utils.convertTime.
                requireView().findViewById<TextView>(R.id.m4).text =
                    Utils.convertTime(contentPosition)
                requireView().findViewById<TextView>(R.id.im).text =
                    Utils.convertTime(contentDuration)
                c.logInfo(
                    TAG,
                    "has_played:${requireView().findViewById<TextView>(R.id.m4).text} duration:${
                        requireView().findViewById<TextView>(R.id.im).text
                    }"
                )
            }
        }

        // State 1 shows yj and may put the cast model's description in the title; state 2 shows
        // yk; other states change nothing.
        override fun onChangePlaybackState(state: Int) {
            when (state) {
                1 -> {
                    requireView().findViewById<CastControllerView>(R.id.ea).setDrawableCenter(R.drawable.yj)
                    // The description replaces the name set by updateVideoName only when it is
                    // non-empty.
                    val description = castDeviceController.currentCastModel.description
                    if (!TextUtils.isEmpty(description)) {
                        requireView().findViewById<MarqueeTextView>(R.id.ac0)?.text = description
                    }
                }
                2 ->
                    requireView().findViewById<CastControllerView>(R.id.ea).setDrawableCenter(R.drawable.yk)
            }

        }
    }

    /**
     * Callback passed with volume requests; it shows a toast only for NOT_SUPPORT failures.
     */
    val controlCastPlayerListener = CastControlErrorListener()

    companion object {
        @JvmStatic
        fun newInstance(from: String): CastControllerDialog {
            // Stores from under "FROM" so the lazy from property can read it through
            // requireArguments.
            val args = Bundle()
            args.putString("FROM", from)
            val dialog = CastControllerDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
