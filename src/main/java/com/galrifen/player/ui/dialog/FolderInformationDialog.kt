/*
 * Shows a virtual folder's name, total size, distinct parent directories and newest modification
 * date. initView starts a GlobalScope coroutine on the IO dispatcher, which first has
 * VirtualFolderRepository.queryDetailInfo fill in the folder and then switches to Main to bind
 * every view, including the OK button. The Job is kept so that onStop can cancel it.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.repository.VirtualFolderRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap

class FolderInformationDialog(context: Context, var uifolder: UIFolder) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_folder_information

    private var job: Job? = null

    override fun initView(bundle: Bundle?) {
        job = GlobalScope.launch(Dispatchers.IO) {
            VirtualFolderRepository.queryDetailInfo(uifolder)
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.tvName).apply {
                    text = uifolder!!.name
                }
                findViewById<TextView>(R.id.tvSize).apply {
                    // The sizes of all videos are summed, and a null video list counts as 0.
                    text = FileUtils.formatSize(uifolder!!.videos?.sumOf {
                        it!!.size
                    } ?: 0L)
                }
                findViewById<TextView>(R.id.tvName).setTextIsSelectable(true)
                findViewById<TextView>(R.id.tvPath).setTextIsSelectable(true)
                findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dismiss()
                }
                // time keeps the largest dateModify seen. With no videos it stays 0, and 0 is what
                // gets formatted.
                var time = 0L
                val map = HashMap<String, String>()
                uifolder!!.videos?.forEach {
                    if (it != null) {
                        val url = it.path
                        if (url != null) {
                            // Keys are parent directories, so "/a/b/x.mp4" and "/a/b/y.mp4"
                            // collapse into the single entry "/a/b". The stored title is never
                            // read afterwards.
                            map[url.substring(0, url.lastIndexOf("/"))] = it.title ?: ""
                        }
                    }
                    if (it?.dateModify!! > time)
                    {
                        time = it!!.dateModify
                    }
                }
                var pathStr = ""
                // The lines follow HashMap iteration order, not the order of the videos.
                map.entries.forEach {
                    pathStr += it.key + "\n"
                }
                pathStr.takeIf {
                    it.isNotEmpty()
                }?.also {
                    // The last newline is dropped so that no empty line follows the final path.
                    pathStr = pathStr.substring(0, pathStr.length - 1)
                }
                findViewById<TextView>(R.id.tvPath).text = pathStr
                findViewById<TextView>(R.id.tvDate).text = CommonUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss")
            }
        }
    }

    // Dismissing stops the dialog, so the query is cancelled; initView starts it again on the next show.
    override fun onStop() {
        super.onStop()
        job?.cancel()
    }
}
