/*
 * Builds the download settings panel from a layout and keeps its rows in step with stored
 * preferences: storage path, maximum task count, wifi-only switch, and download and upload speed
 * limits. Tapping a row opens the matching dialog or storage page, and each dialog calls
 * updateViews on dismiss to reread the stored values. The wifi-only switch writes the preference
 * and the in-memory DownloadConfig flag together, then asks DownloadDispatcher to resume tasks
 * waiting for network. While attached to a window it listens on EventBus for a chosen download
 * directory, stores it and refreshes the rows.
 */
package com.galrifen.player.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.helper.StorageNavigator
import com.galrifen.player.ui.dialog.DownloadSpeedInputDialog
import com.galrifen.player.ui.dialog.DownloadsTaskNumDialog
import com.galrifen.player.utils.EventTracker
import com.didiglobal.booster.instrument.sharedpreferences.io.b

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.max

@SuppressLint("SetTextI18n")
class DownloadSettingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Source tag passed to every dialog, to the storage page and to analytics events; set it
     * before the user taps a row.
     */
    var from: String = "download_setting"

    init {
        orientation = VERTICAL;
        inflate(context, R.layout.go, this);

        findViewById<TextView>(R.id.art).text = "0 : ${context.getString(R.string.a9z)}"
        findViewById<TextView>(R.id.asy).text = "0 : ${context.getString(R.string.a9z)}"

        // Runs before any listener is attached, so setting the switch here does not trigger the
        // wifi-only listener.
        updateViews()

        findViewById<RelativeLayout>(R.id.a0l).visibility =
            if (!CommonUtils.needsAllFilesAccess()) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.a0l).setOnClickListener {
            StorageNavigator.openStoragePage(context, from, false)
            EventTracker.getInstance().logEventPairs(
                "download_manager_action",
                "from",
                from,
                "act",
                "change_path"
            )
        }

        // Each dialog refreshes all rows when dismissed, whether or not a value changed.
        findViewById<RelativeLayout>(R.id.a0s).setOnClickListener {
            // No dialog opens when b.getActivity returns null for this context.
            b.getActivity(context)?.let {
                DownloadsTaskNumDialog(it, from).apply {
                    setOnDismissListener {
                        updateViews()
                    }
                }.show()
            }
        }

        findViewById<RelativeLayout>(R.id.apl).setOnClickListener {
            b.getActivity(context)?.let {
                // Same dialog class as the next row, told apart by the second argument: 0 here, 1
                // there.
                DownloadSpeedInputDialog(it, 0, from).apply {
                    setOnDismissListener {
                        updateViews()
                    }
                }.show()
            }
        }

        findViewById<RelativeLayout>(R.id.apq).setOnClickListener {
            b.getActivity(context)?.let {
                DownloadSpeedInputDialog(it, 1, from).apply {
                    setOnDismissListener {
                        updateViews()
                    }
                }.show()
            }
        }

        // Later updateViews calls that change isChecked also fire this listener. The stored value
        // then already matches, so nothing is logged, but the preference write, the DownloadConfig
        // update and the dispatcher call still run.
        findViewById<SwitchCompat>(R.id.aqj).setOnCheckedChangeListener { v, isChecked ->
            // only log when the stored value actually changes
            if (AudioPreferences.getBoolean2("download_wifi_only", false) != isChecked) {
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from",
                    from,
                    "act",
                    "change_wifi_only",
                    "state",
                    isChecked.toString()
                )
            }

            AudioPreferences.putBoolean2("download_wifi_only", isChecked)
            CommonUtils.log("DownloadManger configWifiOnly = $isChecked")
            DownloadConfig.wifiOnly = isChecked
            DownloadDispatcher.resumeWaitingNetworkTasks()
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateViews() {
        val curPath = DownloadPathHelper.getDownloadPath(context)
        val tmpPath = DownloadPathHelper.toDisplayPath(curPath, context)
        findViewById<TextView>(R.id.a8t).text = tmpPath

        // refresh task num
        findViewById<TextView>(R.id.abi).text =
            "${AudioPreferences.getInt2("max_download_task", 3)}"

        // refresh wifi only
        findViewById<SwitchCompat>(R.id.aqj).apply {
            isChecked = AudioPreferences.getBoolean2("download_wifi_only", false)
        }

        // refresh speed
        val maxDLSpeed = max(
            AudioPreferences.getInt2("max_bt_download_speed", 0),
            0
        )
        val maxULSpeed = max(
            AudioPreferences.getInt2("max_bt_upload_speed", 0),
            0
        )
        findViewById<TextView>(R.id.ars).text = "${maxDLSpeed}"
        findViewById<TextView>(R.id.asx).text = "${maxULSpeed}"
    }

    /**
     * For this event firstArg must be a String, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeDir(eventBusMessage: EventMessage) {
        if (eventBusMessage.eventName == "download_dir_selected") {
            AudioPreferences.putString2("sw_download_path", eventBusMessage.firstArg as String);
            updateViews()
        }
    }

    /**
     * Registered only while attached, so a directory chosen while the panel is detached is not
     * received; registration and unregistration must stay paired.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    fun setShowTitle(show: Boolean) {
        findViewById<TextView>(R.id.a9e).visibility = if (show) View.VISIBLE else View.GONE
    }
}
