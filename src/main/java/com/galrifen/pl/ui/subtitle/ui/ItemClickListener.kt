/*
 * Handles a tap on one row of a SubtitleListPopup. It passes the row's position and text to the
 * caller's callback, restyles every row so that only the tapped one looks selected, and then
 * dismisses the popup. Rows are matched to positions by their child index in popup.subtitleLayout,
 * so the popup must add its rows in list order, as SubtitleListPopup does.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

internal class ItemClickListener(
    private val position: Int,
    private val text: String,
    private val popup: SubtitleListPopup,
    private val onItemClickListener: (position: Int, text: String) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The callback runs before the restyling and the dismissal, so it runs while the popup is
        // still open.
        onItemClickListener(position, text)
        val finalSelected = position
        if (popup.subtitleLayout.childCount != 0) {
            for (checkViewIndex in 0 until popup.subtitleLayout.childCount) {
                val subtitleItemLayout =
                    popup.subtitleLayout.getChildAt(checkViewIndex) as ViewGroup
                val subtitleText = subtitleItemLayout.findViewById<TextView>(R.id.abn)
                val subtitleCheckBox = subtitleItemLayout.findViewById<ImageView>(R.id.avb)
                // Example: tapping position 2 of four rows gives child 2 the selected color and
                // the a4h drawable, and gives children 0, 1 and 3 the unselected color and a4i.
                if (checkViewIndex == finalSelected) {
                    subtitleText.setTextColor(Color.parseColor("#FFF5F5F5"))
                    subtitleCheckBox.setImageDrawable(
                        SkinResources.getDrawable(
                            popup.context,
                            R.drawable.a4h
                        )
                    )
                } else {
                    subtitleText.setTextColor(Color.parseColor("#B3FFFFFF"))
                    subtitleCheckBox.setImageDrawable(
                        SkinResources.getDrawable(
                            popup.context,
                            R.drawable.a4i
                        )
                    )
                }
            }
        }
        popup.dismiss()
    }

}
