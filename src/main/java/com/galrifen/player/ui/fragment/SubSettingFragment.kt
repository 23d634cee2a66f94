/*
 * Shows one of three settings pages (general, video or audio) in a single fragment, chosen by the
 * setting_type argument that getNavigationArgs builds. initView inflates the matching ViewStub and
 * fills each control from stored values, and initEvent then attaches listeners. The listener
 * classes call back into this fragment for getButtonState, refreshSeekState, updateDurationTime
 * and view lookups. The fill must come before the listeners are attached, because setting
 * isChecked on a switch that already has a listener would run its handler and log an event. When
 * the view is torn down, two refresh messages go out over EventBus.
 */
package com.galrifen.player.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.LanguagePrefs
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.publish.SeekConfig
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.AppConstants
import com.galrifen.player.ui.dialog.AudioDurationDialog
import com.galrifen.player.ui.dialog.SeekSelectorDialog
import com.galrifen.player.ui.dialog.SpeedSelectorDialog
import com.galrifen.player.utils.EventTracker
import org.greenrobot.eventbus.EventBus

class SubSettingFragment : BaseTitleFragment(), PermissionCallback {

    companion object {
        private const val ARGS_SETTING_TYPE = "setting_type"

        // Values of the "setting_type" argument
        private const val SETTING_TYPE_GENERAL = 0
        private const val SETTING_TYPE_VIDEO = 1
        private const val SETTING_TYPE_AUDIO = 2

        /**
         * Builds the bundle this fragment reads. The SETTING_TYPE constants are private, so
         * outside callers pass the raw values 0, 1 or 2.
         */
        @JvmStatic
        fun getNavigationArgs(settingType: Int): Bundle {
            return Bundle().apply {
                putInt(ARGS_SETTING_TYPE, settingType)
            }
        }
    }

    /**
     * Read once, on first use. A missing key gives the general page, and requireArguments throws
     * if the fragment has no arguments bundle at all.
     */
    private val mSettingType by lazy {
        requireArguments().getInt(ARGS_SETTING_TYPE, SETTING_TYPE_GENERAL)
    }

    override fun onTitleRightViewClick(v: View, index: Int) {}

    /**
     * Both messages are posted every time the view is destroyed, whatever page was shown and
     * whether or not any setting changed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().post(EventMessage("video_history_update"))
        EventBus.getDefault().post(EventMessage("video_update"))
    }

    fun onClick() {}

    override fun getContentLayoutId(): Int {
        return R.layout.fa
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // An unknown type leaves the title empty and inflates no stub, and initEvent then attaches
        // nothing.
        val title = when (mSettingType) {
            SETTING_TYPE_GENERAL -> {
                initGeneralView()
                requireContext().getString(R.string.kj)
            }
            SETTING_TYPE_VIDEO -> {
                initVideoView()
                requireContext().getString(R.string.xu)
            }
            SETTING_TYPE_AUDIO -> {
                initAudioView()
                requireContext().getString(R.string.xg)
            }
            else -> ""
        }
        toolBar.setTitle(title)
        toolBar.setTitleGravity(Gravity.CENTER)
    }

    override fun initEvent() {
        // Must follow initView for the same type. The lookups in the init*Event methods find their
        // views only inside the stub inflated there, and calling a setter on a missing view would
        // fail.
        when (mSettingType) {
            SETTING_TYPE_GENERAL -> {
                initGeneralEvent()
            }
            SETTING_TYPE_VIDEO -> {
                initVideoEvent()
            }
            SETTING_TYPE_AUDIO -> {
                initAudioEvent()
            }
        }
    }

    private fun initGeneralView() {
        // inflate replaces the stub in the hierarchy, so this lookup succeeds only once per
        // created view.
        requireView().findViewById<ViewStub>(R.id.adp).inflate()
        val txtLan = requireView().findViewById<TextView>(R.id.acr)

        txtLan.text =
            getCurrentLanguage(this.toolBar.context)

        // Defaults differ: the history and home-site switches start off when never set, while push
        // starts on.
        val isShow = AudioPreferences.getBoolean2(
            "sw_not_show_history",
            false
        )
        val swHistory = requireView().findViewById<SwitchCompat>(R.id.a4u)
        swHistory.isChecked = isShow

        val isShowSites = AudioPreferences.getBoolean2(
            "show_sites_on_video_home",
            false
        )
        val swHomeSite = requireView().findViewById<SwitchCompat>(R.id.a4k)
        swHomeSite.isChecked = isShowSites

        val isReceivePush = AudioPreferences.getBoolean2(
            "receive_push",
            true
        )
        val swPush = requireView().findViewById<SwitchCompat>(R.id.aqh)
        swPush.isChecked = isReceivePush
    }

    /**
     * Only the duration labels need filling here, and initAudioEvent wires the two clickable rows.
     */
    private fun initAudioView() {
        requireView().findViewById<ViewStub>(R.id.ado).inflate()
        updateDurationTime()
    }

    /**
     * Each switch reads its own key and default; for example, float play starts off when unset,
     * while gesture, continuous play and video name start on.
     */
    private fun initVideoView() {
        requireView().findViewById<ViewStub>(R.id.adt).inflate()
        // Unlike the switches below, this state does not come from AudioPreferences: the player
        // reads it through PublishPanel.isResumePlayback ("resume_play").
        val isShowVideoName =
            com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java).isResumePlayback()
        val swScreenPlay = requireView().findViewById<SwitchCompat>(R.id.a4p)
        swScreenPlay.isChecked = isShowVideoName

        val isSubtitle = com.google.android.material.internal.c.getBoolean("key_is_subtitle_customization_all", true)
        val swSubTitle = requireView().findViewById<SwitchCompat>(R.id.a50)
        swSubTitle.isChecked = isSubtitle

        val isGesture = AudioPreferences.getBoolean2("sw_gesture_operation", true)
        val swGesture = requireView().findViewById<SwitchCompat>(R.id.a4t)
        swGesture.isChecked = isGesture

        val isContinues = AudioPreferences.getBoolean2("sw_continues", true)
        val swContinues = requireView().findViewById<SwitchCompat>(R.id.a4r)
        swContinues.isChecked = isContinues

        val isShowName = AudioPreferences.getBoolean2("sw_show_video_name", true)
        val swVideoName = requireView().findViewById<SwitchCompat>(R.id.a51)
        swVideoName.isChecked = isShowName

        val isLongPressAcc = AudioPreferences.getBoolean2("sw_long_press_accelerator", true)
        val swLongPress = requireView().findViewById<SwitchCompat>(R.id.aql)
        swLongPress.isChecked = isLongPressAcc

        val speed = AudioPreferences.getFloat2("sw_long_press_speed", 2.0F)
        val txtSpeed = requireView().findViewById<TextView>(R.id.as4)
        // A Float prints with its decimal point, so the 2.0 default shows as '2.0 x'.
        txtSpeed.text = "$speed x"

        val viewLongPress = requireView().findViewById<LinearLayout>(R.id.aqm)
        // The speed row is dimmed to 0.3 while long press is off. Its click handler checks the
        // stored flag rather than this alpha.
        viewLongPress.alpha = if (isLongPressAcc) 1.0F else 0.3F

        val isFloatPlay =
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getBoolean("sw_floting_play", false)
        // The switch shows on only when the stored flag is set and overlay permission is currently
        // granted. A permission revoked in system settings therefore shows the switch off without
        // changing the flag.
        val canFloatPlay = FloatPermissionHelper.canDrawOverlay(context) && isFloatPlay
        val swFloatPlay = requireView().findViewById<SwitchCompat>(R.id.a4s)
        swFloatPlay.isChecked = canFloatPlay

        val seekItem = requireView().findViewById<LinearLayout>(R.id.a4z)
        seekItem.setOnClickListener {
            SeekSelectorDialog(requireActivity()) { step ->
                requireView().findViewById<TextView?>(R.id.a9a)?.text = step.toString()
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "double_tap")
                    .put("state", step.toString())
                    .fire()
            }.show()
        }
        val seekStep = requireView().findViewById<TextView>(R.id.a9a)
        // Starts from SeekConfig's current step, and the dialog callback above replaces it after
        // each choice.
        seekStep.text = SeekConfig.getDoubleTapSeekStep().toString()

        val swDoubleSeek = requireView().findViewById<SwitchCompat>(R.id.aqn)
        swDoubleSeek.isChecked = AudioPreferences.getBoolean2("sw_double_tap_seek", true)
        // Applied here as well as in SwitchChangeListener, so the seek row matches the stored flag
        // as soon as the page opens.
        refreshSeekState(swDoubleSeek.isChecked)

        // The zoom row is visible only below API 24. From N onward it is hidden and its switch
        // keeps its layout default, but initVideoEvent still attaches the zoom listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val llDoubleScreenRatio = requireView().findViewById<RelativeLayout>(R.id.apr)
            llDoubleScreenRatio.visibility = View.VISIBLE
            val swZoomEnable = requireView().findViewById<SwitchCompat>(R.id.aqk)
            swZoomEnable.isChecked =
                AudioPreferences.getBoolean2("zoom_enable", true)

        } else {
            val llDoubleScreenRatio = requireView().findViewById<RelativeLayout>(R.id.apr)
            llDoubleScreenRatio.visibility = View.GONE
        }
    }

    /**
     * Enables the double-tap seek row at full alpha when true. When false it disables the row and
     * dims it to 0.4, and a disabled row no longer delivers clicks to the seek dialog listener. It
     * is called from initVideoView and from SwitchChangeListener.
     */
    fun refreshSeekState(isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<LinearLayout>(R.id.a4z).isEnabled = true
            requireView().findViewById<LinearLayout>(R.id.a4z).alpha = 1.0f
        } else {
            requireView().findViewById<LinearLayout>(R.id.a4z).isEnabled = false
            requireView().findViewById<LinearLayout>(R.id.a4z).alpha = 0.4f
        }
    }

    private fun getCurrentLanguage(context: Context): String {
        val languageValue = LanguagePrefs.getLanguage(context)
        // A stored value with no entry in LANGUAGE_MAP makes this map lookup return null.
        var language = AppConstants.LanguageConstants.LANGUAGE_MAP[languageValue]
        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(language)) {
            language = getString(R.string.k3)
        }
        return language!!
    }

    /**
     * Every view wired here lives in the stub that initGeneralView inflated.
     */
    private fun initGeneralEvent() {
        requireView().findViewById<SwitchCompat>(R.id.a4u).setOnCheckedChangeListener(
            SettingSwitchListener(
                SettingSwitchListener.INDEX_SW_NOT_SHOW_HISTORY,
                this
            )
        )

        requireView().findViewById<SwitchCompat>(R.id.a4k).setOnCheckedChangeListener(
            SettingSwitchListener(
                SettingSwitchListener.INDEX_SW_HOME_SITE,
                this
            )
        )
        requireView().findViewById<LinearLayout>(R.id.a4v).setOnClickListener(
            DialogClickListener(DialogClickListener.INDEX_LANGUAGE, this)
        )

        requireView().findViewById<SwitchCompat>(R.id.aqh).setOnCheckedChangeListener(
            SettingSwitchListener(
                SettingSwitchListener.INDEX_RECEIVE_PUSH,
                this
            )
        )

        requireView().findViewById<RelativeLayout>(R.id.apm).setOnClickListener(
            DialogClickListener(DialogClickListener.INDEX_NOT_DISPLAY, this)
        )
    }

    /**
     * Each listener object acts on its own index constant, so passing the wrong constant gives a
     * switch another switch's behavior.
     */
    private fun initVideoEvent() {

        requireView().findViewById<SwitchCompat>(R.id.aql).setOnCheckedChangeListener(
            SwitchChangeListener(
                SwitchChangeListener.INDEX_PRESS_ACC,
                this
            )
        )

        // Clicks do nothing while the stored long-press flag is off. SwitchChangeListener writes
        // that flag on every toggle, which keeps it in step with the switch.
        requireView().findViewById<LinearLayout>(R.id.aqm).setOnClickListener {
            val isLongPress =
                AudioPreferences.getBoolean2("sw_long_press_accelerator", true)
            if (isLongPress) {
                val activity = requireActivity()
                // The dialog opens on the stored speed, or 2.0 if none is stored.
                SpeedSelectorDialog(activity, AudioPreferences.getFloat2("sw_long_press_speed", 2.0F)) { speed ->
                    try {
                        // apply() saves asynchronously, and any exception is only printed, so the
                        // label and the event below still update.
                        AudioPreferences.preferencesLazy.value.edit()
                            .putFloat("sw_long_press_speed", speed).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    requireView().findViewById<TextView>(R.id.as4).text = "$speed x"
                    EventTracker.getInstance().logEventPairs(
                        "setting_action",
                        "object",
                        "playback_speed",
                        "state",
                        speed.toString()
                    )
                }.show()
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.a4p)
            .setOnCheckedChangeListener { _, isChecked ->
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "resume",
                    "state",
                    if (isChecked) "0" else "1"
                )
                com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("resume_play", isChecked)
            }

        requireView().findViewById<SwitchCompat>(R.id.a51)
            .setOnCheckedChangeListener { _, isChecked ->
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "video_name",
                    "old",
                    getButtonState(!isChecked),
                    "new",
                    getButtonState(isChecked)
                )
                EventBus.getDefault().post(EventMessage("video_isshow_name"))
                com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("sw_show_video_name", isChecked)
            }

        requireView().findViewById<SwitchCompat>(R.id.a4t).setOnCheckedChangeListener(
            SwitchChangeListener(
                SwitchChangeListener.INDEX_SW_GESTURE_OPERATION,
                this
            )
        )

        requireView().findViewById<SwitchCompat>(R.id.a4r).setOnCheckedChangeListener(
            SwitchChangeListener(
                SwitchChangeListener.INDEX_SW_IS_CONTINUES_ON,
                this
            )
        )

        // A shared companion instance with no reference to this fragment, unlike the other switch
        // listeners.
        requireView().findViewById<SwitchCompat>(R.id.a50).setOnCheckedChangeListener(
            ConstantSwitchListener.SUBTITLE_LISTENER
        )

        requireView().findViewById<SwitchCompat>(R.id.a4s).setOnCheckedChangeListener(
            SwitchChangeListener(
                SwitchChangeListener.INDEX_SW_FLOAT_PLAY,
                this
            )
        )

        requireView().findViewById<SwitchCompat>(R.id.aqn).setOnCheckedChangeListener(
            SwitchChangeListener(
                SwitchChangeListener.INDEX_SW_DOUBLE_TAP_SEEK,
                this
            )
        )

        requireView().findViewById<LinearLayout>(R.id.a4w).setOnClickListener(
            NavigationClickListener(NavigationClickListener.INDEX_PLAY_ORIENTATION, this)
        )

        requireView().findViewById<LinearLayout>(R.id.ui).setOnClickListener(
            NavigationClickListener(NavigationClickListener.INDEX_YOUTUBE_SETTING, this)
        )

        requireView().findViewById<SwitchCompat>(R.id.aqk).setOnCheckedChangeListener(
            ConstantSwitchListener.ZOOM_ENABLE_LISTENER
        )
        requireView().findViewById<LinearLayout>(R.id.amb).setOnClickListener(
            NavigationClickListener(
                NavigationClickListener.INDEX_VIDEO_TYPE,
                this
            )
        )
    }

    /**
     * Formats a state for the event logs: true gives 'on' and false gives 'off'. Listeners pass
     * !isChecked to get the 'old' value.
     */
    fun getButtonState(isChecked: Boolean): String {
        return if (isChecked) "on" else "off"
    }

    /**
     * Both rows belong to the stub inflated in initAudioView.
     */
    private fun initAudioEvent() {
        requireView().findViewById<ConstraintLayout>(R.id.a0m).setOnClickListener {
            AudioDurationDialog(requireActivity()) { duration ->
                updateDurationTime()
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "ignore_audio_duration",
                    "state",
                    duration.toString()
                )
            }.show()
        }
        requireView().findViewById<LinearLayout>(R.id.alt).setOnClickListener {
            findNavController().navigate(
                R.id.action_audio_setting,
                AudioSettingFragment.newArguments("setting")
            )
        }
    }

    /**
     * Fills two labels from the same AudioDataManager value. One goes through the R.string.ay
     * format and the other appears as the number with 's', so 30 gives '30s'.
     */
    fun updateDurationTime() {
        requireView().findViewById<TextView>(R.id.a88).text =
            String.format(
                requireContext().getString(R.string.ay),
                AudioDataManager.getScanIntervalSeconds()
            )

        requireView().findViewById<TextView>(R.id.arh).text =
            "${AudioDataManager.getScanIntervalSeconds()}s"
    }

    /**
     * Receives the overlay permission result and sets the float switch to it either way. Assigning
     * isChecked runs the switch's listener only when the value actually changes.
     */
    override fun onPermissionCallback(requestSuccess: Boolean) {
        requestSuccess.let { requestSuccess ->
            if (requestSuccess) {
                if (null != requireView().findViewById<SwitchCompat?>(R.id.a4s)) {
                    requireView().findViewById<SwitchCompat>(R.id.a4s).isChecked = true
                }

            } else {
                if (null != requireView().findViewById<SwitchCompat?>(R.id.a4s)) {
                    requireView().findViewById<SwitchCompat>(R.id.a4s).isChecked = false
                }
            }
            com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("sw_floting_play", requestSuccess)
        }
    }
}
