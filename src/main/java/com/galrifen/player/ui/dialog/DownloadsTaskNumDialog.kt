/*
 * Lets the user pick the maximum number of downloads that run at once, from one to six. initView
 * loads the saved value and marks its option. updateTaskList redraws the option rows whenever one
 * is tapped. The confirm button saves the choice, logs it if it changed, and passes it to the
 * download config and dispatcher.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.logMessage
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker

class DownloadsTaskNumDialog(context: Context, var from: String) : BaseDialog(context) {

    val taskCountData = arrayListOf(1, 2, 3, 4, 5, 6)
    /**
     * Index into taskCountData of the highlighted option; it stays 0, which is the value 1, when
     * the saved count is not in the list.
     */
    var curIndex = 0
    var lastCount = 0
    override fun getLayoutId(): Int {
        return R.layout.dw
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.re)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With nothing saved this is 3, which matches index 2, so the third row starts selected.
        lastCount = AudioPreferences.getInt2("max_download_task", 3)
        taskCountData.forEachIndexed { index, int ->
            if (int == lastCount) {
                curIndex = index
            }
        }
        updateTaskList()
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.aa0).setOnClickListener {
            // The preference is written on every confirm, even when unchanged; only the analytics
            // event depends on a change.
            AudioPreferences.putInt2("max_download_task", taskCountData[curIndex])
            if(lastCount != taskCountData[curIndex]){
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from", from,
                    "act", "max_tasks",
                    "state", "${taskCountData[curIndex]}"
                )
            }
            val maxTask = taskCountData[curIndex]
            logMessage("DownloadManger configMaxDownloadTask = $maxTask")
            DownloadConfig.setMaxDownloadTask(maxTask)
            // Runs after setMaxDownloadTask, so the dispatcher rebalances against the new limit.
            DownloadDispatcher.balanceDownloadTasks()
            dismiss()
        }
    }

    fun updateTaskList(){
        // Every tap rebuilds all rows from scratch, so the container is emptied first to avoid
        // duplicates.
        findViewById<LinearLayout>(R.id.u5).removeAllViews()
        taskCountData.forEachIndexed { index, int ->
            val view = LayoutInflater.from(context).inflate(R.layout.hh, findViewById<LinearLayout>(R.id.u5), false) as ViewGroup
            // The row layout must hold the icon as child 0 and the count label as child 1, or the
            // casts throw.
            val iv = view.getChildAt(0)
            if (index==curIndex){
                (iv as ImageView).setImageResource(R.drawable.tk)
                iv.isSelected = true
            }else{
                (iv as ImageView).setImageResource(R.drawable.tn)
                iv.isSelected = false
            }
            (view.getChildAt(1) as TextView).text = int.toString()
            view.setOnClickListener {
                curIndex = index
                updateTaskList()
            }
            findViewById<LinearLayout>(R.id.u5).addView(view)
        }
    }
}
