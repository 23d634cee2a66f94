package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ToastUtils

/**
 * The download manager's "add by link" box. A link is handed on only when it is an http(s) or
 * magnet address, the same check the address page makes.
 */
class DownloadLinkDialog(context: Context) : BaseDialog(context) {

    private var onDownListener: ((String) -> Unit)? = null

    fun setOnDownListner(listener: (String) -> Unit) {
        onDownListener = listener
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.download_link_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.download_link_download)!!.setOnClickListener {
            val link = findViewById<EditText>(R.id.download_link_input)!!.text.toString().trim()
            if (link.isEmpty()) {
                ToastUtils.showResToast(R.string.un)
                return@setOnClickListener
            }
            if (!(link.startsWith("magnet:?xt=") || link.startsWith("https://") || link.startsWith("http://"))) {
                ToastUtils.showResToast(R.string.ul)
                return@setOnClickListener
            }
            onDownListener?.invoke(link)
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_download_link
    }
}
