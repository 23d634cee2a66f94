/*
 * Draws a rounded outline on top of the grid item of the active tab. onDrawOver matches each
 * visible child's adapter position against BrowserTabManager.tabs by tab id.
 * drawSelectedTabDecoration then sizes the outline from the child's bounds, padding and current
 * translation, so the outline follows an item while it is swiped. The stroke's alpha tracks the
 * child's alpha, so the outline fades along with the item.
 */
package com.galrifen.bwsr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.skin.content.res.SkinResources

class TabGridItemDecorator(context: Context) : RecyclerView.ItemDecoration() {

    private val borderRadius = context.resources.getDimensionPixelSize(R.dimen.a48).toFloat()
    private val borderWidth = context.resources.getDimensionPixelSize(R.dimen.o2).toFloat()
    private val borderPadding = context.resources.getDimensionPixelSize(R.dimen.r2).toFloat()
    /**
     * Anti-aliased outline stroke in the skin's browserPrimary color; its alpha is overwritten on
     * each draw.
     */
    private val borderStroke = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.a, typedValue, true)
        val strokeSize = Paint().strokeWidth
        val primaryColor = SkinResources.getColor(context, R.color.browserPrimary)
        val strokeColor = primaryColor
        color = strokeColor
    }
    /**
     * Shared rectangle, overwritten for every outlined child.
     */
    private val rectF = RectF()

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)

            // Skip children that have no adapter position.
            if (adapterPosition < 0) {
                continue
            }

            val tabs = BrowserTabManager.tabs
            val activeTab = BrowserTabManager.activeTab

            // The size check keeps the lookup in range when the tab list holds fewer entries than
            // the adapter, and no tab is outlined when there is no active tab.
            val isSelected = !tabs.isNullOrEmpty() && tabs.size > adapterPosition
                    && adapterPosition >= 0 && activeTab != null
                    && activeTab.id == tabs[adapterPosition].id

            if (isSelected) {
                drawSelectedTabDecoration(child, canvas)
            }
        }
        super.onDrawOver(canvas, parent, state)
    }

    /**
     * Draws a rounded border around the selected tab.
     */
    private fun drawSelectedTabDecoration(child: View, canvas: Canvas) {
        // A child alpha of 0.5 gives a stroke alpha of 127.
        borderStroke.alpha = (child.alpha * 255).toInt()

        val childLeft: Float = child.left.toFloat() + child.translationX
        val childRight: Float = child.right.toFloat() + child.translationX
        val childTop: Float = child.top.toFloat() + child.translationY
        val childBottom: Float = child.bottom.toFloat() + child.translationY
        // The outline sits outside the child by its padding plus borderPadding on each side; the
        // stroke is centered on this rectangle's edge.
        val startX: Float = childLeft - child.paddingLeft - borderPadding
        val endX: Float = childRight + child.paddingRight + borderPadding
        val startY: Float = childTop - child.paddingTop - borderPadding
        val endY: Float = childBottom + child.paddingBottom + borderPadding

        rectF.set(startX, startY, endX, endY)
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderStroke)
    }
}
