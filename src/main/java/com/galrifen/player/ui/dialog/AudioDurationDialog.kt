/*
 * Lets the user pick the audio duration setting from a fixed set of second values and saves it on
 * confirm. initLayout reads the current value from AudioDataManager, builds one row per list entry
 * and checks the row that matches. Tapping a row only changes curIgnoreDuration and refreshes
 * every row. Confirm writes the choice to MediaConfig and its preferences only when it differs,
 * then calls onChangeDurationCallback; the other button just dismisses and drops the selection.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SingleRadioButton
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.dialog.BaseDialog

class AudioDurationDialog(context: Context, var onChangeDurationCallback: ((second: Long) -> Unit)) :
    BaseDialog(context) {
    override fun getLayoutId() = R.layout.cd

    override fun getWidth() = context.resources.getDimensionPixelOffset(R.dimen.qh)

    companion object {
        @JvmField
        val AUDIO_DURATION_LIST: List<Long> = arrayListOf<Long>(30, 60, 90, 120, 180)
    }

    @JvmField
    var curIgnoreDuration: Long = AUDIO_DURATION_LIST[0]

    override fun initView(savedInstanceState: Bundle?) {
        initLayout()
    }

    private fun initLayout() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        curIgnoreDuration = AudioDataManager.getScanIntervalSeconds()
        // Cleared first so that the children are exactly the list entries, in order, which the
        // index lookup in updateAllItemStatus needs.
        findViewById<LinearLayout>(R.id.t8).removeAllViews()
        AUDIO_DURATION_LIST.forEach { integer ->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.gi, findViewById<LinearLayout>(R.id.t8), false) as ViewGroup
            updateItemStatus(view, integer)
            view.setOnClickListener {
                curIgnoreDuration = integer
                updateAllItemStatus()
            }
            findViewById<LinearLayout>(R.id.t8).addView(view)
        }

        findViewById<TextView>(R.id.a8g).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.a8p).setOnClickListener {
            // The comparison is in seconds, but the stored value is milliseconds. For example,
            // picking 90 when 60 is stored gives 90 × 1000 = 90,000, which is kept in MediaConfig
            // and under key_ignore_duration_audio.
            if (AudioDataManager.getScanIntervalSeconds() != curIgnoreDuration) {
                val ignoreDurationMillis = curIgnoreDuration * DateUtils.SECOND_IN_MILLIS
                MediaConfig.ignoreDuration = ignoreDurationMillis
                MediaConfig.getEditor().putLong("key_ignore_duration_audio", ignoreDurationMillis).apply()

                AudioDataManager.notifyConfigChanged("ignore_drution_second")
            }
            // Runs even when nothing changed, and always receives seconds rather than
            // milliseconds.
            onChangeDurationCallback?.invoke(curIgnoreDuration)
            dismiss()
        }
    }

    // The item layout holds the label as first child and the radio button as second child.
    private fun updateItemStatus(view: ViewGroup, time: Long) {
        (view.getChildAt(0) as TextView).setText("${time}s")
        val radioButton = view.getChildAt(1) as SingleRadioButton
        radioButton.setShowCancelAnimator(false)
        setCheck(curIgnoreDuration == time, radioButton)
    }

    private fun setCheck(show: Boolean, radioButton: SingleRadioButton) {
        radioButton.setChecked(show)
    }

    fun updateAllItemStatus() {
        val llParent = findViewById<LinearLayout>(R.id.t8)
        val childCount = llParent.childCount

        if (childCount > 0) {
            // Child i maps to AUDIO_DURATION_LIST[i], which holds only because initLayout adds one
            // row per entry in list order.
            for (index in 0 until childCount) {
                val childView = llParent.getChildAt(index)
                val curTime = AUDIO_DURATION_LIST[index]
                updateItemStatus(childView as ViewGroup, curTime)
            }
        }
    }
}
