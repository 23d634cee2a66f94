package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker

class CopyRightDialog(context: Context, private val type: Int, val closeCallback: () -> Unit) :
    BaseDialog(
        context
    ) {

    override fun getLayoutId(): Int {
        return R.layout.lm
    }

    override fun getWidth(): Int {
        return DimensionUtils.dpToPxInt(350)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val type1 = if (type == 1) "download" else "play"
        EventTracker.getInstance().logEventPairs(
            "no_copyright", "act", "imp", "type", type1
        )
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // Only the download case swaps in another content string; other types keep the layout's
        // text.
        if (type == 1) {
            findViewById<TextView>(R.id.a8q).text = context.getString(R.string.ad6)
        }
        val drawable =
            DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(4),
                CommonUtils.getThemeColor(R.color.colorPrimary)
            )

        findViewById<TextView>(R.id.arw).background = drawable

        findViewById<TextView>(R.id.arw).setOnClickListener {
            cancel()
        }

        // dismiss() would bypass this listener, so the button calls cancel() to make sure the exit
        // event and closeCallback both run.
        setOnCancelListener {
            EventTracker.getInstance().logEventPairs(
                "no_copyright", "act", "exit", "type", type1
            )
            closeCallback.invoke()
        }
    }
}
