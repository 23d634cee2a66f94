/*
 * Dialog for a custom sleep duration, picked on two wheels for hours and minutes. initView fills
 * the wheels, and the confirm click reads the chosen entries back out of the same lists, so the
 * lists must be built before any click. A nonzero choice starts SleepHelper, shows a toast, logs a
 * play_action event and reports the duration to timeSelectListener with true as its flag.
 */
package com.galrifen.pl.base.sleep

import android.os.Bundle
import android.view.ViewGroup
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.widget.WheelView

class SleepCustomDialogFragment : BaseChildDialogFragment() {
    /**
     * Each access looks the WheelView up again, so these getters work only while the fragment's
     * view exists.
     */
    private val aeg get() = requireView().findViewById<WheelView>(R.id.aeg)
    private val aeh get() = requireView().findViewById<WheelView>(R.id.aeh)
    private val abn get() = requireView().findViewById<android.view.View>(R.id.abn)
    private val oo get() = requireView().findViewById<android.view.View>(R.id.oo)
    private val a8o get() = requireView().findViewById<android.view.View>(R.id.a8o)
    override fun getLayoutId(): Int {
        return R.layout.pd
    }

    val mAnaType by lazy { requireArguments().getString("type", "") }
    val mAnaFrom by lazy { requireArguments().getString("from", "") }

    /**
     * Set by the caller; SleepDialogFragment copies its own listener here before showing this
     * dialog.
     */
    var timeSelectListener: ((Long, Boolean) -> Unit)? = null

    lateinit var hourList: MutableList<String>
    lateinit var minList: MutableList<String>

    private fun initWheelView() {
        hourList = mutableListOf()
        // Hours 0 to 3, zero-padded to two digits, for example "02".
        for (i in 0..3) {
            if (i < 10) hourList.add("0$i")
            else hourList.add("$i")
        }
        aeg.setItems(hourList)

        minList = mutableListOf()
        // Minutes in 5-minute steps: 00, 05 … 55, which makes twelve entries.
        for (j in 0..59 step 5) {
            if (j < 10) minList.add("0$j")
            else minList.add("$j")
        }
        aeh.setItems(minList)
        aeh.setSelection(1)
    }

    override fun getWidth(): Int {
        // Full width in portrait; in landscape, about half the screen width.
        return if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else {
            requireContext().run {
                // Low-density screens get 20dp extra width
                (b.getScreenWidth(this) / 2 + if (resources.displayMetrics.density <= 1.5) {
                    b.dpToPx(this, 20f)
                } else 0)
            }
        }
    }

    override fun getHeight(): Int {
        return if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initView(savedInstanceState: Bundle?) {
        initWheelView()
    }

    override fun initEvent() {
        super.initEvent()
        abn.setOnClickListener {
            dismiss()
        }
        oo.setOnClickListener {
            dismiss()
        }
        a8o.setOnClickListener {
            // Entries are parsed back to numbers, so "01" and "30" give 1 hour and 30 minutes.
            val hour = hourList[aeg.getSelectedIndexWithoutOffset()].toInt()
            val minute = minList[aeh.getSelectedIndexWithoutOffset()].toInt()
            // For 1 h 30 min this gives 3,600,000 + 1,800,000 = 5,400,000 ms, which is logged as a
            // duration of 5400 seconds.
            val delayDuration = hour * 60 * 60 * 1000L + minute * 60 * 1000L
            // A 00:00 selection gives 0, so the click does nothing and the dialog stays open.
            if (delayDuration > 0L) {
                SleepHelper.startSleep(System.currentTimeMillis(), delayDuration)
                ToastUtils.showResToast(R.string.tc)
                PublishHostLocator.event("play_action")
                    .put("from", mAnaFrom)
                    .put("type", mAnaType)
                    .put("act", "sleep_timer")
                    .put("state", "5")
                    .put("duration", (delayDuration / 1000).toString())
                    .setMode(5)
                timeSelectListener?.invoke(delayDuration, true)
                dismiss()
            }
        }
    }
}
