/*
 * Popup shown for a finished download, with the file's name and a thumbnail loaded from its path
 * on disk. The constructor does all the work. It inflates the layout and sizes the window from
 * dimension resources. It gives the content a rounded, theme-coloured background. It wires a click
 * that logs an event and starts playback of this one task.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.skin.content.res.SkinResources
import java.io.File

internal class DownloadCompletePopupWindow(val taskInfo: TaskInfo, context: Context) :
    PopupWindow(context) {

    private val nameView: TextView
    private val coverView: ImageView
    private val rootLayout: ConstraintLayout

    init {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.cu, null, false)
        contentView = inflatedView
        nameView = contentView.findViewById(R.id.a_t)
        coverView = contentView.findViewById(R.id.p5)
        rootLayout = contentView.findViewById(R.id.ff)
        width = context.resources.getDimensionPixelOffset(R.dimen.sp)
        height = context.resources.getDimensionPixelOffset(R.dimen.a42)
        isOutsideTouchable = true
        // A non-null background is set together with outside-touchable so that touches outside can
        // dismiss the popup.
        setBackgroundDrawable(BitmapDrawable())
        // The thumbnail source is the full path built from the task's directory and file name; for
        // example, directory /a and name b.mp4 give /a/b.mp4.
        val taskPath = File(taskInfo.fileDir, taskInfo.fileName).absolutePath
        VideoThumbnailLoader.loadThumbnailUrl(taskPath, coverView, null)
        nameView.text = taskInfo.fileName
        val backgroundColor = SkinResources.getColor(
            context,
            R.color.secondPageBackgroundColor
        )
        val cornerRadiusPx = context.resources.getDimensionPixelOffset(R.dimen.u2)
        val layoutBackground = GradientDrawable()
        layoutBackground.shape = GradientDrawable.RECTANGLE
        layoutBackground.setColor(backgroundColor)
        // A zero radius leaves the corners square.
        if (cornerRadiusPx != 0) {
            layoutBackground.cornerRadius = cornerRadiusPx.toFloat()
        }
        rootLayout.background = layoutBackground
        rootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventTracker.getInstance().logEvent("download_succ_bar", "act", "enter")
                // Playback gets a one-item list that starts at position 0, so only this task
                // plays.
                PlayerHelper.playDownloadTasks(context, arrayListOf(taskInfo), 0, null,
                    context.resources.getString(R.string.ha)
                )
            }
        })
    }
}
