package com.didiglobal.booster.instrument.sharedpreferences.io

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.utils.ext.openAudio
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens a finished download from the download list: a video plays in the player (the cover view
 * starts the transition), an audio opens in the audio player within scope, and any other file in
 * an app that views its type. from is the play source that is reported.
 */
fun b.A0(task: TaskInfo, context: Context, scope: CoroutineScope, fragment: Fragment, coverView: ImageView?, from: String) {
    val path = File(task.fileDir, task.fileName).absolutePath
    when (b.Y0(task)) {
        1001 -> PlayerHelper.playDownloadTasks(context, listOf(task), 0, coverView, null, from)
        1002 -> scope.launch { openAudio(path, from) }
        else -> b.B0(path, b.G0(task))
    }
}
