/*
 * Provides a themed dialog with a fixed layout whose two text views report clicks through
 * DialogClickListener, tagged 0 and 1 together with this dialog. The background and size are
 * applied in show() after super.show(), on every show rather than once in onCreate. The background
 * colour comes from SkinResources.
 */
package com.galrifen.au.player.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import unnamed.DialogClickListener

open class RoundedDialog(context: Context, @StyleRes themeResId: Int = R.style.t_) :
    Dialog(context, themeResId) {
    /**
     * Both callbacks are null by default, and no code in this class calls them itself.
     */
    var onPositiveClick: ((dialog: Dialog) -> Unit)? = null

    var onNegativeClick: ((dialog: Dialog) -> Unit)? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.db)
        // Touching outside the window cancels the dialog.
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.aad)?.setOnClickListener(DialogClickListener(0, this))
        findViewById<TextView>(R.id.a_u)?.setOnClickListener(DialogClickListener(1, this))
    }

    override fun show() {
        super.show()
        window!!.setBackgroundDrawable(
            GradientDrawable().apply {
                val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f)
                setColor(SkinResources.getColor(context, R.color.secondPageBackgroundColor))
                shape = GradientDrawable.RECTANGLE
                // A zero result from b.dpToPx leaves the corners square.
                if (radius != 0) {
                    cornerRadius = radius.toFloat()
                }
            }
        )
        // Width is 80% of the value from b.getScreenWidth, truncated. For example, 1080 gives 864. Height wraps
        // the content.
        window!!.setLayout(
            (com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context).toDouble() * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
