/*
 * A focusable, outside-touchable PopupWindow that lists one inflated px row per string in
 * itemList, in the same order, inside subtitleLayout. The row at selectedIndex gets the selected
 * color and the a4h drawable, and every other row gets the unselected pair. Each row carries an
 * ItemClickListener, which on a tap repeats this styling for the tapped index, calls
 * onItemClickListener and dismisses the popup.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

class SubtitleListPopup(val context: Context,
                        itemList: List<String>,
                        selectedIndex: Int,
                        onItemClickListener: (position: Int, text: String) -> Unit
) : PopupWindow() {
    /**
     * Public so that ItemClickListener can walk its children by index; child i corresponds to
     * itemList[i].
     */
    val subtitleLayout : ViewGroup
    init {
        contentView = View.inflate(context, R.layout.pw, null)
        subtitleLayout = contentView.findViewById<ViewGroup>(R.id.a4a)
        isOutsideTouchable = true
        isFocusable = true
        // Clears any children the layout file placed here, so child indexes start at 0 and line up
        // with list positions.
        subtitleLayout.removeAllViews()
        itemList.forEachIndexed { index, text ->
            val subtitleItemLayout =
                LayoutInflater.from(this.context).inflate(R.layout.px, subtitleLayout, false)
            val subtitleText = subtitleItemLayout.findViewById<TextView>(R.id.abn)
            subtitleText.text = text
            subtitleLayout.addView(subtitleItemLayout)
            val subtitleCheckBox = subtitleItemLayout.findViewById<ImageView>(R.id.avb)
            // A selectedIndex outside the list's range leaves every row unselected; an empty
            // itemList gives an empty popup.
            if (index == selectedIndex) {
                subtitleText.setTextColor(Color.parseColor("#FFF5F5F5"))
                subtitleCheckBox.setImageDrawable(
                    SkinResources.getDrawable(
                        this.context,
                        R.drawable.a4h
                    )
                )
            } else {
                subtitleText.setTextColor(Color.parseColor("#B3FFFFFF"))
                subtitleCheckBox.setImageDrawable(
                    SkinResources.getDrawable(
                        this.context,
                        R.drawable.a4i
                    )
                )
            }
            subtitleItemLayout.setOnClickListener(ItemClickListener(index, text, this, onItemClickListener))
        }
    }
}
