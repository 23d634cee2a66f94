/*
 * A confirmation dialog with a checkbox that can also be toggled by tapping its label. Cancel runs
 * onCancelListener and Done passes the checkbox state to onDoneListener, and both then dismiss.
 * Either listener may be null, and then its button only closes the dialog.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class NotShowHistoryDialog(
    context: Context,
    var onDoneListener: ((isCheckDontNotify: Boolean) -> Unit)? = null,
    var onCancelListener: (() -> Unit)? = null
) : BaseDialog(context) {

    override fun getLayoutId(): Int =
        R.layout.d_
    /**
     * 85% of b.getScreenWidth(context), e.g. 1080 gives 918.
     */
    override fun getWidth(): Int =
        (b.getScreenWidth(context) * 0.85).toInt()

    override fun initView(savedInstanceState: Bundle?) {
        //Cancel
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            // The listener runs before dismiss, while the dialog's views still exist.
            onCancelListener?.invoke()
            dismiss()
        }

        //Done
        findViewById<TextView>(R.id.a_z).setOnClickListener {
            if (onDoneListener != null) {
                // The checkbox is read when Done is tapped, so the state passed is the final
                // state.
                onDoneListener?.invoke(findViewById<AppCompatCheckBox>(R.id.ej).isChecked)
            }
            dismiss()
        }

        // Tapping the a8k label flips the ej checkbox, so the label works as part of the checkbox.
        findViewById<TextView>(R.id.a8k).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.ej).apply {
                isChecked = this@NotShowHistoryDialog.findViewById<AppCompatCheckBox>(R.id.ej).isChecked.not()
            }
        }
    }
}
