/*
 * Sets the spacing around grid items below a fixed block of leading items, giving each two-column
 * row inner gaps and edge margins. Items before `count - size` get no spacing. Each later item is
 * given a left or right column from its parity relative to that start, and the last two items get
 * the outer margin at the bottom. Left and right are swapped when `isRtl` is true.
 */
package com.galrifen.player.coins.page.game

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv

class GameItemDecoration(
    val size: Int,
	val marginOut: Int,
	val marginIn: Int,
) :
	RecyclerView.ItemDecoration() {
    
    /**
     * Half the inner margin goes on each side of a shared edge, so two neighbours add up to a full
     * `marginIn`.
     */
    private val span = marginIn / 2
    /**
     * Computed only once, on the first call where it is still 0, so later changes to the item
     * count or to `size` do not move it.
     */
    private var start = 0
	/**
	 * True when the integer resource `c` equals 180; it swaps which side gets the outer margin.
	 */
	private val isRtl = CommonEnv.getContext().resources.getInteger(R.integer.c) == 180 // 适配rtl

	override fun getItemOffsets(
		outRect: Rect, view: View, parent: RecyclerView,
		state: RecyclerView.State
	) {
		val count = parent.adapter?.itemCount ?: return
        
        if (start == 0) {
            // Example: 10 items and size 6 give start 4, so positions 0–3 get no offsets.
            start = count - size
        }
        val position: Int = parent.getChildAdapterPosition(view)
        if (position < start) {
            outRect.set(0, 0, 0, 0)
        } else {
			// The last two positions count as the bottom row. With 10 items these are positions 8
			// and 9.
			val end = count - 2
            if (position >= end) {
				// 底栏
                if ((position - start) % 2 == 0) {
					if (!isRtl) {
						outRect[marginOut, span, span] = marginOut
					} else {
						outRect.set(span, span, marginOut, marginOut)
                    }
                } else {
					if (isRtl) {
						outRect[marginOut, span, span] = marginOut
					} else {
						outRect.set(span, span, marginOut, marginOut)
                    }
                }
            } else {
				// 非底栏
                if ((position - start) % 2 == 0) {
					if (!isRtl) {
						outRect[marginOut, span, span] = span
					} else {
						outRect.set(span, span, marginOut, span)
                    }
                } else {
					if (isRtl) {
						outRect[marginOut, span, span] = span
					} else {
						outRect.set(span, span, marginOut, span)
                    }
                }
            }
        }

    }

}
