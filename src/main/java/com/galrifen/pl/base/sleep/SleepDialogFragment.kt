/*
 * Sleep timer menu offering end of track, four preset durations, stop, and a custom entry that
 * hands off to SleepCustomDialogFragment. Each choice goes to SleepHelper, logs a play_action
 * event with a state code, reports to timeSelectListener with false as its flag, and dismisses the
 * menu. On opening, it highlights the option matching SleepHelper.timerState.duration. It also
 * binds a switch to the timer_track_end preference, which SleepCountDownTimer checks when a
 * countdown finishes.
 */
package com.galrifen.pl.base.sleep

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.skin.content.res.SkinResources

class SleepDialogFragment : BaseChildDialogFragment(), View.OnClickListener {
    private val abq get() = requireView().findViewById<android.widget.TextView>(R.id.abq)
    private val abs get() = requireView().findViewById<android.widget.TextView>(R.id.abs)
    private val a_m get() = requireView().findViewById<android.widget.TextView>(R.id.a_m)
    private val a_n get() = requireView().findViewById<android.widget.TextView>(R.id.a_n)
    private val a_o get() = requireView().findViewById<android.widget.TextView>(R.id.a_o)
    private val a_p get() = requireView().findViewById<android.widget.TextView>(R.id.a_p)
    private val a8y get() = requireView().findViewById<android.widget.TextView>(R.id.a8y)
    private val aqo get() = requireView().findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.aqo)
    private val i8 get() = requireView().findViewById<android.view.View>(R.id.i8)
    private val agh get() = requireView().findViewById<android.view.View>(R.id.agh)
    private val oo get() = requireView().findViewById<android.view.View>(R.id.oo)

    override fun getLayoutId(): Int {
        return R.layout.pc
    }

    /**
     * Read lazily from the arguments set by newInstance; a missing key gives an empty string.
     */
    val mAnaType by lazy { requireArguments().getString("type", "") }
    val mAnaFrom by lazy { requireArguments().getString("from", "") }

    /**
     * Receives the chosen duration in milliseconds and whether it came from the custom picker; 0
     * with false means the timer was stopped.
     */
    var timeSelectListener: ((Long, Boolean) -> Unit)? = null

    override fun getWidth(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else {
            b.getScreenWidth(requireContext()) / 2
        }
    }

    override fun getHeight(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The end-of-track option's label depends on whether the type argument is "video".
        abq.text =
            if (mAnaType == "video") getString(R.string.ac0) else getString(R.string.abz)
        oo?.setOnClickListener { dismiss() }
        abs?.setOnClickListener {
            // stopSleep(false) makes SleepHelper post -2 rather than 0.
            SleepHelper.stopSleep(false)
            timeSelectListener?.invoke(0, false)
            PublishHostLocator.event("play_action")
                .put("from", mAnaFrom)
                .put("type", mAnaType)
                .put("act", "sleep_timer")
                .put("state", "0")
                .setMode(5)
            dismiss()
        }
        a8y?.setOnClickListener {
            // The custom picker inherits the type and from arguments, fullScreen and the same
            // listener, so its result reaches whoever opened this menu.
            val dialogFragment = SleepCustomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("type", this@SleepDialogFragment.mAnaType)
                    putString("from", this@SleepDialogFragment.mAnaFrom)
                }
                fullScreen = this@SleepDialogFragment.fullScreen
                timeSelectListener = this@SleepDialogFragment.timeSelectListener
            }
            b.showDialog(dialogFragment, requireContext())
            // This menu closes as soon as the picker is shown.
            dismiss()
        }
        // The end-of-track and preset options share onClick, which maps the view id to a duration.
        abq?.setOnClickListener(this)
        a_m?.setOnClickListener(this)
        a_n?.setOnClickListener(this)
        a_o?.setOnClickListener(this)
        a_p?.setOnClickListener(this)

        // Highlight the option matching the current timer
        val textView: TextView = when (SleepHelper.timerState.duration) {
            // 0 means no timer, so the stop option is highlighted, and -1 is end of track. A
            // duration that matches no preset, such as 20 minutes, highlights the custom option.
            0L -> abs
            -1L -> abq
            15 * 60 * 1000L -> a_m
            30 * 60 * 1000L -> a_n
            45 * 60 * 1000L -> a_o
            60 * 60 * 1000L -> a_p
            else -> a8y
        }
        textView.setTextColor(SkinResources.getColor(requireContext(), R.color.player_base_colorPrimary))

        aqo.isChecked = AudioPreferences.getBoolean2("timer_track_end", false)
        aqo.setOnCheckedChangeListener { buttonView, isChecked ->
            AudioPreferences.putBoolean2("timer_track_end", isChecked)
            PublishHostLocator.event("play_action")
                .put("from", mAnaFrom)
                .put("type", mAnaType)
                .put("act", "sleep_timer_end")
                .put("state", if (isChecked) "1" else "0")
                .setMode(5)
        }

        i8.visibility = View.GONE
        agh.visibility = View.GONE
    }

    companion object {

        /**
         * Builds the dialog with the type and from arguments that mAnaType and mAnaFrom read.
         */
        fun newInstance(type: String, from: String) =
            SleepDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("from", from)
                }
            }
    }

    /**
     * Only the five views registered in initView reach this method, so every click gets a duration
     * and a state code. An unlisted id would start SleepHelper with 0, which starts no countdown.
     */
    override fun onClick(v: View) {
        var duration = 0L
        var state = ""
        when (v.id) {
            R.id.abq -> {
                // -1 tells SleepHelper to wait for the track to end: it posts -1 and starts no
                // countdown.
                duration = -1L
                state = "-1"
            }
            R.id.a_m -> {
                // 15 minutes = 15 * 60 * 1000 = 900,000 ms; the other presets follow the same
                // pattern.
                duration = 15 * 60 * 1000L
                state = "1"
            }
            R.id.a_n -> {
                duration = 30 * 60 * 1000L
                state = "2"
            }
            R.id.a_o -> {
                duration = 45 * 60 * 1000L
                state = "3"
            }
            R.id.a_p -> {
                duration = 60 * 60 * 1000L
                state = "4"
            }
        }
        PublishHostLocator.event("play_action")
            .put("from", mAnaFrom)
            .put("type", mAnaType)
            .put("act", "sleep_timer")
            .put("state", state)
            .setMode(5)
        // Starting a new timer cancels any countdown already running inside SleepHelper.
        SleepHelper.startSleep(System.currentTimeMillis(), duration)
        timeSelectListener?.invoke(duration, false)
        ToastUtils.showResToast(R.string.tc)
        dismiss()
    }
}
