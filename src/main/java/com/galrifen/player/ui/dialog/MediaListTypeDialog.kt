/*
 * Shows a single-choice list built from the given models, one inflated row per entry, and passes
 * the chosen index to callback only when the confirm view is tapped. curPosition and
 * lastRadioButton carry the selection between row taps, so only the last tapped row stays checked.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SingleRadioButton
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.bean.MediaTypeModel

class MediaListTypeDialog(
    context: Context,
    val defaultPosition: Int,
    val list: List<MediaTypeModel>,
    val callback: (Int) -> Unit,
) : BaseDialog(context) {

    /**
     * Starts at defaultPosition, so confirming without any tap returns that index, even when it
     * lies outside the list.
     */
    private var curPosition = defaultPosition
    private var lastRadioButton: SingleRadioButton? = null

    override fun getLayoutId(): Int {
        return R.layout.lq
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.re)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Clearing first keeps rows from piling up if initView runs again.
        findViewById<LinearLayout>(R.id.am8).removeAllViews()
        list.forEachIndexed { index, mediaTypeModel ->
            val view = layoutInflater.inflate(
                R.layout.o_,
                findViewById<LinearLayout>(R.id.am8),
                false
            )
            val radioButton = view.findViewById<SingleRadioButton>(R.id.ap8)
            view.findViewById<TextView>(R.id.a8q).text = mediaTypeModel.title
            if (index == defaultPosition) {
                radioButton.isChecked = true
                lastRadioButton = radioButton
            } else {
                radioButton.isChecked = false
            }
            view.setOnClickListener {
                // Tapping the row that is already chosen does nothing. Example: with default 0,
                // tapping row 2 checks row 2, unchecks row 0 and sets curPosition to 2, and
                // confirm then calls callback(2).
                if (curPosition != index) {
                    curPosition = index
                    radioButton.isChecked = true
                    lastRadioButton?.isChecked = false
                    lastRadioButton = radioButton
                }
            }
            findViewById<LinearLayout>(R.id.am8).addView(view)
        }
        // Closes without calling callback, so any new choice is dropped.
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.aa0).setOnClickListener {
            callback(curPosition)
            dismiss()
        }
    }

}
