/*
 * Dropdown popup that shows one inflated row per given string. A tapped row's position and text go
 * to the supplied callback, and then the popup closes. The constructor builds everything: a
 * skin-dependent background, a fixed width, a focusable window that closes on an outside touch,
 * and a rounded, themed container. showAtAnchor then measures the content and places it just below
 * the anchor, right-aligned to it, in coordinates relative to the parent view.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.player.common.init.CommonUtils as ResUtils
import com.galrifen.skin.utils.SkinPreference

internal class DownloadMorePopupWindow(
    private val context: Context,
    private val items: List<String>,
    private val onItemClick: (position: Int, item: String) -> Unit,
) : PopupWindow(context) {

    private lateinit var itemContainer: ViewGroup

    init {
        val rootLayout = LayoutInflater.from(context).inflate(R.layout.l_, null, false)
        contentView = rootLayout
        // Only the white_light skin replaces the root background; other skins keep the layout's
        // own.
        if (SkinPreference.getInstance().skinName == "white_light") {
            rootLayout.setBackgroundResource(R.drawable.bp)
        }

        itemContainer = contentView.findViewById(R.id.uh)
        width = context.resources.getDimensionPixelOffset(R.dimen.m8)
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())

        val themeColor =
            ResUtils.getThemeColor(R.color.secondPageBackgroundColor)
        val dimenPx = ResUtils.getDimenPx(R.dimen.u2)
        val containerBackground = GradientDrawable()
        containerBackground.shape = GradientDrawable.RECTANGLE
        containerBackground.setColor(themeColor)
        if (dimenPx != 0) {
            containerBackground.cornerRadius = dimenPx.toFloat()
        }
        itemContainer.background = containerBackground
        // The container is cleared first, so it ends up holding exactly one row per item, in list
        // order.
        itemContainer.removeAllViews()
        items.forEachIndexed { index, item ->
            val view = LayoutInflater.from(context).inflate(R.layout.fn, itemContainer, false)

            view.setOnClickListener(DownloadMoreItemClickListener(index, item, this))
            val tvTitle = view.findViewById<TextView>(R.id.a5w)
            tvTitle.text = item
            itemContainer.addView(view)
        }
    }

    fun showAtAnchor(anchorView: View, parentView: View) {
        // Wrap-content sizing here replaces the fixed width set in the constructor, so the popup
        // fits its rows.
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        val anchorRect = Rect()
        val parentRect = Rect()
        anchorView.getGlobalVisibleRect(anchorRect)
        parentView.getGlobalVisibleRect(parentRect)
        // Measuring without constraints gives the content's natural width, which the x offset
        // needs before the popup is shown.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(unspecified, unspecified)
        // Aligns the popup's right edge with the anchor's right edge, shifted left by a margin.
        // For example, with the anchor left at 500, the parent left at 0, an anchor width of 100,
        // a popup width of 300 and a margin of 16, x = 500 - 0 - 300 + 100 - 16 = 284.
        val x = anchorRect.left - parentRect.left - contentView.measuredWidth + anchorView.width - ResUtils.getDimenPx(R.dimen.a3x)
        // Puts the popup's top at the anchor's bottom, raised by the same dimension used for the
        // container's corner radius.
        val y = anchorRect.top - parentRect.top + anchorView.height - ResUtils.getDimenPx(R.dimen.u2)
        showAtLocation(parentView, Gravity.TOP or Gravity.START, x, y)
    }

    /**
     * Per-row listener that holds its row's index and text; it runs the callback first and
     * dismisses the popup afterwards.
     */
    private class DownloadMoreItemClickListener(
        private val position: Int,
        private val item: String,
        private val popupWindow: DownloadMorePopupWindow,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow.onItemClick(position, item)
            popupWindow.dismiss()
        }
    }
}
