package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.dialog.BaseDialog

/**
 * The action list of one video: each row dismisses the dialog and then runs its callback.
 * page and from say where it was opened.
 */
class VideoOperationDialog(
    context: Context,
    val videoInfo: VideoInfo,
    val page: String,
    val from: String? = null
) : BaseDialog(context) {

    var onMutePlay: (() -> Unit)? = null
    var onRename: (() -> Unit)? = null
    var onDelete: (() -> Unit)? = null
    var onCollection: (() -> Unit)? = null
    var onNotDisplay: (() -> Unit)? = null
    var onShowInfo: (() -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.video_op_title)!!.text = videoInfo.title
        bind(R.id.video_op_mute_play) { onMutePlay }
        bind(R.id.video_op_rename) { onRename }
        bind(R.id.video_op_delete) { onDelete }
        bind(R.id.video_op_collection) { onCollection }
        bind(R.id.video_op_not_display) { onNotDisplay }
        bind(R.id.video_op_info) { onShowInfo }
    }

    private fun bind(id: Int, action: () -> (() -> Unit)?) {
        findViewById<TextView>(id)!!.setOnClickListener {
            dismiss()
            action()?.invoke()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_video_operation
    }
}
